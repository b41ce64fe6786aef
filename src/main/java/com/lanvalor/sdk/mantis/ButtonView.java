/*
 * A Button with bold 14sp text and no padding, restyled through applyStyle with a rounded,
 * 1dp-bordered background and a text color. On each measure pass it can report the width its
 * parent offers, converted to dp, to a MeasureListener.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.widget.Button;

import com.lanvalor.sdk.DisplaySettings;

public class ButtonView extends Button {

    /**
     * Optional; while it is null, onMeasure reports nothing.
     */
    private MeasureListener listener;
    public void setListener(MeasureListener listener) {
        this.listener = listener;
    }

    public ButtonView(Context context) {
        super(context);
        applyDefaultStyle();
    }

    private void applyDefaultStyle() {
        setPadding(0,0,0,0);
        setTypeface(null, Typeface.BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    public void applyStyle(int backgroundColor, int borderColor, int textColor, float cornerRadii) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        // The radius is cast to int before the dp-to-px conversion, so 4.7 becomes 4dp.
        gradientDrawable.setCornerRadius(DisplaySettings.getInstance().dpToPx((int) cornerRadii));
        gradientDrawable.setStroke(DisplaySettings.getInstance().dpToPx(1), borderColor);
        // setBackground exists from API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(gradientDrawable);
        } else {
            setBackgroundDrawable(gradientDrawable);
        }

        setTextColor(textColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (listener != null) {
            // The value comes from the width spec passed in, which is the size the parent offers,
            // not from getMeasuredWidth.
            int widthInPx = MeasureSpec.getSize(widthMeasureSpec);
            listener.onMeasuredWidth(DisplaySettings.getInstance().pxToDp(widthInPx));
        }
    }

    public interface MeasureListener {
        void onMeasuredWidth(int width);
    }
}
