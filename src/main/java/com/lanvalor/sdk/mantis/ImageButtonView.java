/*
 * A LinearLayout holding one Button that fills it except for a 1 dp margin on each side, so the
 * layout's own background shows as a thin border around the button. The bitmap becomes the
 * button's background, and click listeners go to the button.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanvalor.sdk.DisplaySettings;
import com.lanvalor.sdk.util.YMLogger;

public class ImageButtonView extends LinearLayout {

    private Button button;

    public ImageButtonView(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {
        setBackgroundColor(0xffe3e3e3);
        button = new Button(context);
        int borderPx = DisplaySettings.getInstance().dpToPx(1);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(borderPx, borderPx, borderPx, borderPx);
        addView(button, layoutParams);
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            button.setBackgroundColor(Color.TRANSPARENT);
            BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), bitmap);
            // setBackground exists from API 16; older versions use setBackgroundDrawable.
            if(Build.VERSION.SDK_INT<16) {
                button.setBackgroundDrawable(backgroundDrawable);
            }else{
                button.setBackground(backgroundDrawable);
            }
        } else {
            YMLogger.w("ImageButtonView","");
        }
    }

    /**
     * Colours the 1 dp frame visible around the button.
     */
    public void setBorderColor(int borderColor) {
        setBackgroundColor(borderColor);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        button.setOnClickListener(onClickListener);
    }
}
