package com.lanvalor.sdk;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvalor.sdk.controller.WrapperPlacementController;
import com.lanvalor.sdk.model.AssetManager;
import com.lanvalor.sdk.model.PlacementConfig;
import com.lanvalor.sdk.util.YMLogger;

/**
 * This class offers a even wrapper layout defined for placement id.
 * This subclasses the {@link android.widget.LinearLayout} class, thus can be used similar to any
 * other Android View
 */
public class YMWrapperPlacementView extends LinearLayout {
  /**
   * Must be set through setController before the first measure pass, because onMeasure calls it
   * unconditionally.
   */
  private WrapperPlacementController controller;
  /**
   * Stays 0 until an asset is shown, so setProportionalHeight yields height 0 before then.
   */
  private int maxHeight = 0;
  /**
   * True while animateHeight runs. It blocks setProportionalHeight from fighting the animation.
   */
  private boolean animating = false;

  private YMWrapperContentView contentView = null;

  /**
   * Construct a YM Ad View with the given application context and attributes
   *
   * @param context - The Activity or other context in which the View is created.
   */
  public YMWrapperPlacementView(Context context) {
    super(context);
    initContent();
  }

  /**
   * Construct a YM Ad View with the given application context and attributes
   *
   * @param context - The Activity or other context in which the View is created.
   * @param attrs   Custom attributes can be added to the XML layout resource which will be used to
   *                pass settings to the view.
   */
  public YMWrapperPlacementView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initContent();
  }

  /**
   * Construct a YM Ad View with the given application context and attributes
   *
   * @param context  - The Activity or other context in which the View is created.
   * @param attrs    Custom attributes can be added to the XML layout resource which will be used to
   *                 pass settings to the view.
   * @param defStyle A style resource describing the default values of all the attributes.
   */
  public YMWrapperPlacementView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initContent();
  }

  public void setController(WrapperPlacementController controller) {
    this.controller = controller;
  }

  public void showDownloadedAsset(String downloadedAssetUrl, PlacementConfig.DeviceType assetType) {

    if (contentView != null) {
      if (AssetManager.getInstance().isCached(downloadedAssetUrl)) {

        final Bitmap asset = AssetManager.getInstance().getBitmap(downloadedAssetUrl);

        if (asset != null) {
          contentView.setOriginalBitmap(asset);

          // Phones get 30% of the width, other device types 15%. At a measured width of 1080 that
          // is 324 px and 162 px. If the view is unmeasured, width is 0 and so is maxHeight.
          float heightRatio =
              (assetType == PlacementConfig.DeviceType.PHONE) ? 0.3F : 0.15F;

          maxHeight = (int) (getMeasuredWidth() * heightRatio);

          // CENTER_CROP fills the view and crops the overflow, keeping the aspect ratio.
          contentView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              controller.triggerCta(getContext());
            }
          });
        }
      } else {
        // An uncached asset only logs; the view and maxHeight are left unchanged.
        YMLogger.e("YMWrapperPlacementView", "Downloaded Bitmap not present in Cache");
      }
    }
  }

  public int getMaxHeight() {
    return maxHeight;
  }

  public int getCurrentHeight() {
    // Requires layout params, so the view must already be in a parent.
    return this.getLayoutParams().height;
  }

  /**
   * Method which initializes the custom holder content view
   */
  private void initContent() {
    // The content view fills the wrapper; the wrapper's own height controls how much of it shows.
    contentView = new YMWrapperContentView(getContext());
    ViewGroup.LayoutParams contentLayoutParams =
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    contentView.setLayoutParams(contentLayoutParams);
    addView(contentView);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    controller.setWidth(getMeasuredWidth());
  }

  public void animateHeight() {
    // Animates from the current height to maxHeight over 750 ms. Each frame updates the layout
    // params and the content view.
    ValueAnimator anim = ValueAnimator.ofInt(getLayoutParams().height, maxHeight);
    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int val = (Integer) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = val;
        setLayoutParams(layoutParams);

        if (contentView != null) {
          contentView.updateHeight(val, getMaxHeight());
        }
      }
    });
    anim.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        animating = true;
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        animating = false;
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        animating = false;
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
        // Intentionally left blank
      }
    });
    anim.setDuration(750L);
    anim.start();
  }

  public void setBackgroundColor(String bkgColor) {
    // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
    // IllegalArgumentException on unknown strings.
    int color = Color.parseColor(bkgColor);
    setBackgroundColor(color);
  }

  /* Sets the height of wrapper depending on the proportion of available visible view
   Takes argument of float value between 0 - 1 and calculates the height */

  public void setProportionalHeight(float value) {
    // Ignored while animating so scroll-driven updates don't override the animation.
    if (!animating) {
      // Value is the visible proportion. With 0.5 and maxHeight 324, the height is 162; values
      // above 1 are clamped to maxHeight.
      int contentHeight = (int) (maxHeight * value);
      int currHeight = Math.min(contentHeight, maxHeight);
      // Skips the relayout when the height is unchanged.
      if (currHeight != getLayoutParams().height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = currHeight;
        setLayoutParams(layoutParams);

        if (contentView != null) {
          contentView.updateHeight(currHeight, maxHeight);
        }
      }
    }
  }
}
