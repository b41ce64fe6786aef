/*
 * Animates a countdown ad's ribbon, text and background in and out as its container moves into and
 * out of full view. The container reports visibility percentages to onVisibilityChanged, which
 * uses the shared state field to choose playIntro or playOutro. Each play cancels the running
 * animator and starts a 500 ms integer animation of the ribbon's width between 0 and fullWidth.
 * Every frame turns the current width into a 0..1 progress value. That value drives the opacity of
 * the text, button and countdown, the darkening mask, and a copy of the background bitmap run
 * through MantisUtils.zoomBitmap and scaleBitmap.
 */
package com.lanvalor.sdk;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.lanvalor.sdk.mantis.ContainerPresenter;
import com.lanvalor.sdk.mantis.CountdownPresenter;
import com.lanvalor.sdk.mantis.CtaButtonPresenter;
import com.lanvalor.sdk.mantis.ImageViewPresenter;
import com.lanvalor.sdk.mantis.MantisUtils;
import com.lanvalor.sdk.mantis.PlainImageView;
import com.lanvalor.sdk.mantis.RibbonPresenter;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.util.YMLogger;

public class TickerController implements ContainerPresenter.VisibilityListener {

    /**
     * Set only from the animators' start and end callbacks; onVisibilityChanged reads it so an
     * intro or outro that is running or finished is not started again.
     */
    enum AnimationState {
        INTRO_ANIMATING, INTRO_ANIMATED, OUTRO_ANIMATING, OUTRO_ANIMATED
    }

    /**
     * Ribbon width in pixels that the intro grows to and the outro shrinks from. -34 marks it as
     * not yet captured; the first intro fills it from the ribbon's laid-out width and then keeps
     * it, because later reads would return the width the animation itself set.
     */
    int                 fullWidth = -34;

    ValueAnimator animator;

    ImageViewPresenter     backgroundImagePresenter;

    ContainerPresenter     imageMaskPresenter;

    RibbonPresenter        ribbonPresenter;

    TextPresenter          titlePresenter;

    TextPresenter          descriptionPresenter;

    CtaButtonPresenter     ctaPresenter;

    CountdownPresenter     countdownClockPresenter;

    /**
     * Read from the background view before any frame replaces its image, and never re-read, so
     * each frame is built from this bitmap rather than from the previous frame's output.
     */
    Bitmap                 originalBitmap;

    boolean                introStarted;

    /**
     * Starting at OUTRO_ANIMATED means an outro can only follow an intro that has started, by
     * which time fullWidth has been captured.
     */
    private AnimationState state = AnimationState.OUTRO_ANIMATED;

    public TickerController(ImageViewPresenter backgroundImagePresenter, ContainerPresenter imageMaskPresenter,
            RibbonPresenter ribbonPresenter, TextPresenter titlePresenter, TextPresenter descriptionPresenter,
            CtaButtonPresenter ctaPresenter, CountdownPresenter countdownClockPresenter) {
        this.backgroundImagePresenter = backgroundImagePresenter;
        this.imageMaskPresenter = imageMaskPresenter;
        this.ribbonPresenter = ribbonPresenter;
        this.titlePresenter = titlePresenter;
        this.descriptionPresenter = descriptionPresenter;
        this.ctaPresenter = ctaPresenter;
        this.countdownClockPresenter = countdownClockPresenter;
        introStarted = false;
    }

    /**
     * The intro plays only at 100% of both width and height and only when no intro is running or
     * done; any smaller percentage makes an outro a candidate. For example, 100/100 after an outro
     * plays the intro, while 100/80 during an intro, with the view low in the window, cancels the
     * intro and plays the outro.
     */
    @Override
    public void onVisibilityChanged(int widthPercentage, int heightPercentage) {
        if (widthPercentage == 100 && heightPercentage == 100 && state != AnimationState.INTRO_ANIMATED
                && state != AnimationState.INTRO_ANIMATING) {
            playIntro();
        } else if ((widthPercentage < 100 || heightPercentage < 100)) {
            // Once no longer fully visible, play the outro if the view sits
            // in the lower half of the window
            if (state != AnimationState.OUTRO_ANIMATED && state != AnimationState.OUTRO_ANIMATING) {
                int[] location = new int[2];
                // location[1] is the top edge of the background view in window pixels. On a
                // 1920-pixel display a top at 1200 plays the outro and a top at 300 does not.
                backgroundImagePresenter.getView().getLocationInWindow(location);
                if (location[1] > (DisplaySettings.getInstance().getHeightPixels() / 2.0f)) {
                    playOutro();
                }
            }
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * The mask gets half the progress, so the background is darkened by at most 50%; any view that
     * is null is skipped.
     */
    private void applyAlpha(float alpha) {
        if (countdownClockPresenter.getView() != null) {
            countdownClockPresenter.getView().setAlpha(alpha);
        }
        if (imageMaskPresenter.getView() != null) {
            imageMaskPresenter.getView().setAlpha(alpha * .5f);
        }
        if (descriptionPresenter.getView() != null) {
            descriptionPresenter.getView().setAlpha(alpha);
        }
        if (titlePresenter.getView() != null) {
            titlePresenter.getView().setAlpha(alpha);
        }
        if (ctaPresenter.getView() != null) {
            ctaPresenter.getView().setAlpha(alpha);
        }
    }

    /**
     * Runs on every animation frame. At alpha 0.5 the zoom is 0.05, the radius is (int) 1.0 = 1
     * and the mask alpha is 0.25; the cast keeps the radius at 0 below alpha 0.5, and it reaches 2
     * only at alpha 1.
     */
    private void applyZoomAndBlur(float alpha) {
        loadOriginalBitmap();

        PlainImageView img = (PlainImageView) backgroundImagePresenter.getView();
        if (img != null && originalBitmap != null) {
            // Zoom based on alpha
            float zoom = .1f * alpha;
            Bitmap zoomed = MantisUtils.zoomBitmap(originalBitmap, zoom);

            // Blur based on alpha
            int radius = (int) (2 * alpha);
            Bitmap blurred = MantisUtils.scaleBitmap(zoomed, radius);

            // Darken based on alpha
            float darkAlpha = .5f * alpha;
            imageMaskPresenter.getView().setAlpha(darkAlpha);

            img.setImageBitmap(blurred);
        }
    }

    /**
     * If the view has no BitmapDrawable yet, the cast or getBitmap fails and the failure is
     * logged; the field stays null and the next frame tries again.
     */
    private void loadOriginalBitmap() {
        if (originalBitmap == null) {
            try {
                originalBitmap = ((BitmapDrawable) ((PlainImageView) backgroundImagePresenter.getView()).getDrawable())
                        .getBitmap();
            } catch (Exception e) {
                YMLogger.d("TickerController", "Error initializing original Bitmap");
            }
        }
    }

    /**
     * The animation always starts from width 0, so an interrupted outro snaps the ribbon to zero
     * before it grows.
     */
    private void playIntro() {
        cancelAnimation();
        try {
            final View view = ribbonPresenter.getView();
            if (fullWidth == -34) {
                fullWidth = view.getWidth();
            }
            final int finishWidth = fullWidth;
            animator = ObjectAnimator.ofInt(0, finishWidth);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (Integer) animation.getAnimatedValue();
                    // Progress is the current width over the captured full width; for example, 200
                    // of 400 pixels gives 0.5.
                    float alpha = (float) val / fullWidth;
                    try {
                        applyAlpha(alpha);
                        applyZoomAndBlur(alpha);
                    } catch (Exception e) {
                        YMLogger.d("TickerController", "Ticker Animation Error - " + e.getMessage());
                    }
                    // The binder starts the ribbon at alpha 0; it becomes opaque only once it is
                    // wider than 10 pixels.
                    if (val > 10) {
                        view.setAlpha(1);
                    }
                    view.getLayoutParams().width = val;
                    view.requestLayout();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    state = AnimationState.INTRO_ANIMATING;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    state = AnimationState.INTRO_ANIMATED;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animator.setDuration(500);
            animator.start();
        } catch (Exception e) {
            YMLogger.w("TickerController", "Error starting ticker intro animation" + e.getMessage());
        }
    }

    private void playOutro() {
        try {
            cancelAnimation();
            final View view = ribbonPresenter.getView();
            // The outro starts from the captured full width, so if it interrupts an intro partway,
            // the ribbon first snaps to full width.
            final int startWidth = fullWidth;
            animator = ObjectAnimator.ofInt(startWidth, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (Integer) animation.getAnimatedValue();
                    float alpha = (float) val / fullWidth;
                    try {
                        applyAlpha(alpha);
                        applyZoomAndBlur(alpha);
                    } catch (Exception e) {
                        YMLogger.d("TickerController", "Ticker Animation Error - " + e.getMessage());
                    }
                    if (val < 10) {
                        view.setAlpha(0);
                    }
                    view.getLayoutParams().width = val;
                    view.requestLayout();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    state = AnimationState.OUTRO_ANIMATING;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    state = AnimationState.OUTRO_ANIMATED;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animator.setDuration(500);
            animator.start();
        } catch (Exception e) {
            YMLogger.w("TickerController", "Error starting outtro animation" + e.getMessage());

        }

    }
}
