package com.lanvalor.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.lanvalor.sdk.controller.PlacementController;

/**
 * This class offers a even wrapper layout defined for placement id.
 * This subclasses the {@link android.widget.LinearLayout} class, thus can be used similar to any
 * other Android View
 */
public class YMPlacementView extends LinearLayout {
  /**
   * Stays null until init() passes the SDK check, so every use below is guarded.
   */
  private PlacementController controller;
  protected YMPlacementListener listener;
  private boolean initialized = false;

  /**
   * Construct a YM Ad View with the given application context and attributes
   *
   * @param context - The Activity or other context in which the View is created.
   */
  public YMPlacementView(Context context) {
    super(context);
    // Assigned before init() so the listener exists before the controller, which receives this
    // view, is created.
    listener = new YMPlacementListener.EmptyPlacementListener();
    init();
  }

  /**
   * Construct a YM Ad View with the given application context and attributes
   *
   * @param context - The Activity or other context in which the View is created.
   * @param attrs Custom attributes can be added to the XML layout resource which will be used to
   *              pass settings to the view.
   *              For an example, controlling the placement id as follows:
   *              <pre><code>
   *              &lt;com.lanvalor.sdk.YMPlacementView
   *                  xmlns:ymplacement="http://schemas.android.com/apk/res-auto"
   *                  android:id="@+id/feature"
   *                  android:layout_width="wrap_content"
   *                  android:layout_height="wrap_content"
   *                  ymplacement:placementId="1347784747000380169"/&gt;
   *              </code></pre>
   */
  public YMPlacementView(Context context, AttributeSet attrs) {
    super(context, attrs);
    listener = new YMPlacementListener.EmptyPlacementListener();
    init();
    readAttributes(attrs);
  }

  /**
   * Construct a YM Ad View with the given application context and attributes
   *
   * @param context - The Activity or other context in which the View is created.
   * @param attrs Custom attributes can be added to the XML layout resource which will be used to
   *              pass settings to the view.
   *              For an example, controlling the placement id as follows:
   *              <pre><code>
   *              &lt;com.lanvalor.sdk.YMPlacementView
   *                  xmlns:ymplacement="http://schemas.android.com/apk/res-auto"
   *                  android:id="@+id/feature"
   *                  android:layout_width="wrap_content"
   *                  android:layout_height="wrap_content"
   *                  ymplacement:placementId="1347784747000380169"/&gt;
   *              </code></pre>
   * @param defStyle A style resource describing the default values of all the attributes.
   */
  public YMPlacementView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    listener = new YMPlacementListener.EmptyPlacementListener();
    init();
    readAttributes(attrs);
  }

  /**
   * Construct a YM Ad View with the given application context and attributes
   *
   * @param context - The Activity or other context in which the View is created.
   * @param placementId Placement ID for which Ad is shown
   * @param listener Ad response or failure listener for Ad controller
   */
  private YMPlacementView(Context context, String placementId, YMPlacementListener listener) {
    super(context);
    this.listener = listener;
    // init() must run before setPlacementId. Until the controller exists, setPlacementId ignores
    // the id.
    init();
    setPlacementId(placementId);
  }

  /**
   * Use this method to set or override a placement id to the View.
   * @param placementId The placement id provided by YM for widget
   */
  public void setPlacementId(String placementId) {
    // Has no effect while the controller is null, that is before init() has run.
    if (controller != null) {
      controller.setPlacementId(placementId);
    }
  }

  /**
   * Get the listener set on the current YM View
   *
   * @return {@link YMPlacementListener} set on the widget
   */
  public YMPlacementListener getListener() {
    return listener;
  }


  /**
   * The initialized flag makes repeated calls create only one controller. Throws YMException when
   * YMSdk.initialize has not run, so every constructor fails before the view is usable.
   */
  private void init() {
    if (!initialized) {
      // The SDK must be initialized before any placement view is created.
      if (!YMSdk.isInitialized()) {
        throw new YMException(
            "Can't create YMView because the YM Sdk is not initialized. "
                + "Please initialize the YM SDK in your Application onCreate() method."
        );
      }
      controller = new PlacementController(this);
      setGravity(Gravity.CENTER_HORIZONTAL);
      initialized = true;
    } // end if
  } // end init

  private void readAttributes(AttributeSet attrs) {
    // Reads the placementId attribute from the res-auto namespace. The value is null when the
    // attribute is absent and is passed on unchanged.
    String placementId =
        attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "placementId");
    setPlacementId(placementId);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Attach and detach state is forwarded so the controller tracks whether the view is in a
    // window.
    if (controller != null) {
      controller.setAttached(true);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (controller != null) {
      controller.setAttached(false);
    }
  }


  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (controller != null) {
      // MeasureSpec.getSize drops the mode. For example, AT_MOST 1080 reports 1080 even if the
      // view measured narrower.
      controller.onMeasured(MeasureSpec.getSize(widthMeasureSpec),
          MeasureSpec.getSize(heightMeasureSpec));
    }
  }

  /**
   * Builder class to convert to a view
   */
  public static class Builder {
    Context context;
    String placementId;
    YMPlacementListener listener;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder placementId(String placementId) {
      this.placementId = placementId;
      return this;
    }

    /**
     * delegate and listener write the same field, so the last call wins.
     */
    public Builder delegate(YMPlacementListener delegate) {
      this.listener = delegate;
      return this;
    }

    public Builder listener(YMPlacementListener listener) {
      this.listener = listener;
      return this;
    }

    /**
     * Only context and placement id are checked; the listener is passed through as given.
     */
    public YMPlacementView build() throws IllegalArgumentException {
      if (context == null) {
        throw new IllegalArgumentException("Unable to build YMPlacementView with null context");
      }
      // Null and empty ids are rejected; any other string, whitespace included, passes.
      if (placementId == null || placementId.isEmpty()) {
        throw new IllegalArgumentException(
            "Unable to build YMPlacementView with invalid placement ID");
      }
      return new YMPlacementView(context, placementId, listener);
    }
  }
}
