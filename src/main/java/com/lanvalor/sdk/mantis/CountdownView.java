/*
 * Shows a days, hours, minutes and seconds countdown to an absolute wall-clock time, using eight
 * single-digit TextViews inflated from a layout. setExpirationTime starts a CountDownTimer that
 * ticks once a second. On each tick, updateFromMillis splits the remaining milliseconds into
 * units, and updateDigits animates only the digits that differ from the last values sent. The
 * timer is cancelled on detach and rebuilt from the current clock on reattach, so time that passes
 * while detached is still counted.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvalor.sdk.R;

import java.util.concurrent.TimeUnit;

public class CountdownView extends LinearLayout{

    /**
     * Last digit values handed to animateDigit. -1 matches no digit, so the first update animates
     * all eight.
     */
    int lastDaysTens = -1;
    int lastDaysOnes = -1;
    int lastHoursTens = -1;
    int lastHoursOnes = -1;
    int lastMinsTens = -1;
    int lastMinsOnes = -1;
    int lastSecsTens = -1;
    int lastSecsOnes = -1;

    TextView daysTensView;
    TextView daysOnesView;
    TextView hoursTensView;
    TextView hoursOnesView;
    TextView minsTensView;
    TextView minsOnesView;
    TextView secsTensView;
    TextView secsOnesView;

    View spacerOne;
    View spacerTwo;
    View spacerThree;

    TextView daysLabel;
    TextView hoursLabel;
    TextView minsLabel;
    TextView secsLabel;

    private int mainColor;
    /**
     * Milliseconds since the epoch, compared with System.currentTimeMillis.
     */
    private long expirationTime;
    private CountDownTimer timer;

    /**
     * Restarts the countdown at once, whether or not the view is attached.
     */
    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
        startCountdown();
    }

    /**
     * Applies at once; the digit views already exist because the constructor inflates them.
     */
    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
        applyColor();
    }

    public CountdownView(Context context) {
        super(context);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only if a timer was created earlier. The remaining time is recomputed from the
        // clock, so a timer cancelled on detach picks up the correct value.
        if (timer != null) {
            startCountdown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticks while detached; onAttachedToWindow starts a new timer.
        if (timer != null) {
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void initViews() {
        inflate(getContext(), R.layout.countdown_clock, this);

        daysTensView = (TextView) findViewById(R.id.daysTenDigit);
        daysOnesView = (TextView) findViewById(R.id.daysOneDigit);

        hoursTensView = (TextView) findViewById(R.id.hoursTensDigit);
        hoursOnesView = (TextView) findViewById(R.id.hoursOnesDigit);

        minsTensView = (TextView) findViewById(R.id.minsTensDigit);
        minsOnesView = (TextView) findViewById(R.id.minsOnesDigit);

        secsTensView = (TextView) findViewById(R.id.secsTensDigit);
        secsOnesView = (TextView) findViewById(R.id.secsOnesDigit);

        spacerOne = findViewById(R.id.spacerOne);
        spacerTwo = findViewById(R.id.spacerTwo);
        spacerThree = findViewById(R.id.spacerThree);

        daysLabel = (TextView) findViewById(R.id.daysLabel);
        hoursLabel = (TextView) findViewById(R.id.hoursLabel);
        minsLabel = (TextView) findViewById(R.id.minsLabel);
        secsLabel = (TextView) findViewById(R.id.secsLabel);

        // Child views may draw beyond their own bounds without being clipped by this layout.
        setClipChildren(false);
    }

    /**
     * Digits and labels take the colour as text colour, while the three spacers take it as their
     * background.
     */
    private void applyColor(){
        daysTensView.setTextColor(mainColor);
        daysOnesView.setTextColor(mainColor);
        daysLabel.setTextColor(mainColor);

        spacerOne.setBackgroundColor(mainColor);

        hoursTensView.setTextColor(mainColor);
        hoursOnesView.setTextColor(mainColor);
        hoursLabel.setTextColor(mainColor);

        spacerTwo.setBackgroundColor(mainColor);

        minsTensView.setTextColor(mainColor);
        minsOnesView.setTextColor(mainColor);
        minsLabel.setTextColor(mainColor);

        spacerThree.setBackgroundColor(mainColor);

        secsTensView.setTextColor(mainColor);
        secsOnesView.setTextColor(mainColor);
        secsLabel.setTextColor(mainColor);
    }

    private void startCountdown() {
        // Remaining time is measured at call time, so each restart counts from the clock rather
        // than from where a cancelled timer stopped.
        long timeRemaining = expirationTime - System.currentTimeMillis();

        if (timeRemaining > 0) {
            // The old timer is cancelled first, so two timers do not update the digits at once.
            if (timer != null) {
                timer.cancel();
            }

            // Ticks once per second. onFinish shows all zeros.
            timer = new CountDownTimer(timeRemaining, TimeUnit.SECONDS.toMillis(1)) {
                @Override
                public void onTick(long millisUntilFinished) {
                    updateFromMillis(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    updateFromMillis(0);
                }
            }.start();
        } else {
            // An expired or zero time stops any running timer and shows all zeros right away.
            if (timer != null) {
                timer.cancel();
            }
            updateFromMillis(0);
        }
    }

    private void updateFromMillis(long timeRemaining) {
        // Each unit is peeled off in turn. 90,061,000 ms gives 1 day, leaving 3,661,000; then 1
        // hour, leaving 61,000; then 1 minute, leaving 1,000; then 1 second. Leftover milliseconds
        // are truncated.
        long daysRemaining = TimeUnit.MILLISECONDS.toDays(timeRemaining);
        timeRemaining -= TimeUnit.DAYS.toMillis(daysRemaining);

        long hoursRemaining = TimeUnit.MILLISECONDS.toHours(timeRemaining);
        timeRemaining -= TimeUnit.HOURS.toMillis(hoursRemaining);

        long minutesRemaining = TimeUnit.MILLISECONDS.toMinutes(timeRemaining);
        timeRemaining -= TimeUnit.MINUTES.toMillis(minutesRemaining);

        long secondsRemaining = TimeUnit.MILLISECONDS.toSeconds(timeRemaining);

        updateDigits(daysRemaining, hoursRemaining, minutesRemaining, secondsRemaining);
    }

    private void updateDigits(long daysRemaining, long hoursRemaining, long minutesRemaining, long secondsRemaining) {
        // Tens come from division and ones from modulo, so 47 gives 4 and 7. A digit is animated
        // only when it differs from the last value sent, so going from 58 to 57 seconds animates
        // only the seconds ones digit.
        int daysTensDigit = (int) (daysRemaining / 10);
        if (lastDaysTens != daysTensDigit) {
            animateDigit(daysTensView, daysTensDigit);
            // Recorded now, although the text changes only when the animation ends, so the next
            // tick compares against the incoming value.
            lastDaysTens = daysTensDigit;
        }

        int daysOnesDigit = (int) (daysRemaining % 10);
        if (lastDaysOnes != daysOnesDigit) {
            animateDigit(daysOnesView, daysOnesDigit);
            lastDaysOnes = daysOnesDigit;
        }

        int hoursTensDigit = (int) (hoursRemaining / 10);
        if (lastHoursTens != hoursTensDigit) {
            animateDigit(hoursTensView, hoursTensDigit);
            lastHoursTens = hoursTensDigit;
        }

        int hoursOnesDigit = (int) (hoursRemaining % 10);
        if (lastHoursOnes != hoursOnesDigit) {
            animateDigit(hoursOnesView, hoursOnesDigit);
            lastHoursOnes = hoursOnesDigit;
        }

        int minsTensDigit = (int) (minutesRemaining / 10);
        if (lastMinsTens != minsTensDigit) {
            animateDigit(minsTensView, minsTensDigit);
            lastMinsTens = minsTensDigit;
        }

        int minsOnesDigit = (int) (minutesRemaining % 10);
        if (lastMinsOnes != minsOnesDigit) {
            animateDigit(minsOnesView, minsOnesDigit);
            lastMinsOnes = minsOnesDigit;
        }

        int secsTensDigit = (int) (secondsRemaining / 10);
        if (lastSecsTens != secsTensDigit) {
            animateDigit(secsTensView, secsTensDigit);
            lastSecsTens = secsTensDigit;
        }

        int secsOnesDigit = (int) (secondsRemaining % 10);
        if (lastSecsOnes != secsOnesDigit) {
            animateDigit(secsOnesView, secsOnesDigit);
            lastSecsOnes = secsOnesDigit;
        }
    }

    private void animateDigit(final TextView digitView, final int nextValue) {
        if (digitView != null) {
            // A fresh Animation is loaded per call, so each digit view gets its own listener and
            // target value.
            final Animation digitCounterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.countdown_digit_anim);
            if (digitCounterAnim != null) {
                digitCounterAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The old digit stays visible during the animation; the new value appears
                        // only when it ends.
                        digitView.setText(Integer.toString(nextValue));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                digitView.startAnimation(digitCounterAnim);
            }
        }
    }
}
