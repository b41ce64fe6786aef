package com.lanvalor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows the wrapper creative inside a header or footer YMWrapperPlacementView, whose height grows
 * and shrinks with scrolling.
 */
public class YMWrapperContentView extends ImageView {

  public YMWrapperContentView(Context context) {
    super(context);
  }

  public void setOriginalBitmap(Bitmap bitmap) {
    setImageBitmap(bitmap);
  }

  /**
   * Called on every height step of the wrapper; the scale type crops the bitmap to the new height.
   */
  public void updateHeight(int currentHeight, int maxHeight) {
    requestLayout();
  }
}
