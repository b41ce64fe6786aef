package com.lanvalor.sdk.mantis;

import android.graphics.Bitmap;
import android.view.View;

import com.lanvalor.sdk.ScrollEvent;
import com.lanvalor.sdk.ScrollEventGenerator;
import com.lanvalor.sdk.model.AssetManager;

/**
 * Base for image presenters; keeps the image hidden until its asset loads and forwards scroll
 * events.
 */
public abstract class ImagePresenter extends ViewPresenter implements ScrollTrackingView.ScrollListener, AssetManager.AssetListener {

    //this stores the last known screen location of this view as a percentage of screen height
    private float relativeTop = 0f;
    //used to track scroll events
    private ScrollEventGenerator eventGenerator;
    //the bitmap associated with this image
    protected Bitmap image;

    public ImagePresenter(ViewDetails details) {
        super(details);
    }

    @Override
    public void setView(View view) {
        // Hidden until onSuccess runs; onFailure leaves it hidden.
        super.setView(view);
        //start in hidden state till we know there is an asset to display
        setVisibility(View.GONE);
    }

    @Override
    public void applyCustomization(TemplateCustomization customization) {

    }

    public void loadImage(String url) {
        // The result arrives later through onSuccess or onFailure.
        AssetManager.getInstance().requestAsset(url, this);
    }

    public void setEventGenerator(ScrollEventGenerator eventGenerator) {
        this.eventGenerator = eventGenerator;
    }

    //<editor-fold desc="AssetManager Listener">
    @Override
    public void onSuccess(String url) {//bitmap is now ready for use
        image = AssetManager.getInstance().getBitmap(url);
        this.setVisibility(View.VISIBLE);
        // Replays the last stored position so overrides of onRelativePosition see it once the
        // image is set.
        onRelativePosition(relativeTop); //update the relative location for this image
    }

    @Override
    public void onFailure(String url) {//currently nothing to do here
    }
    //</editor-fold>

    //<editor-fold desc="ScrollListenerAPIs">

    //as this view gets drawn onto the screen, update its location relative to the total screen height
    @Override
    public void onRelativePosition(float relativePositionFromTop) {
        this.relativeTop = relativePositionFromTop;
    }

    //report scroll events (if we have a handler for them)
    @Override
    public void onScrolled(ScrollEvent.ScrollDirection direction, float velocity, float yPosition) {
        // Scrolls are dropped until an event generator is set.
        if (eventGenerator != null) {
            eventGenerator.recordScroll(direction, velocity, yPosition);
        }
    }
    //</editor-fold>
}
