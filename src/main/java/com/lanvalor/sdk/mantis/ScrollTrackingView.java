package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.lanvalor.sdk.DisplaySettings;
import com.lanvalor.sdk.ScrollEvent;
import com.lanvalor.sdk.util.YMLogger;

/**
 * A {@link PlainImageView} specialized to track its position on the screen and report its
 * relative position to its screen height upon each draw
 *
 * Additionally, tracks scrolls if they are found to have originate from a ScrollView, AbsListView or
 * RecyclerView and notifies its listener whenever it occurs
 */
public class ScrollTrackingView extends PlainImageView implements GestureDetector.OnGestureListener, View.OnTouchListener {

    private static String TAG = "ScrollFormatView";

    public interface ScrollListener {
        void onRelativePosition(float relativePositionFromTop);
        void onScrolled(ScrollEvent.ScrollDirection direction, float velocity, float yPosition);
    }

    //stores the last known screen location of this view as a percentage of screen height
    private float lastRelativeTop;
    //used to react to scroll events
    private GestureDetectorCompat gestureDetector;
    //handler which gets notified whenever this view gets redrawn or when a
    //scroll event occurs on its primary scroller
    private ScrollListener listener;

    //<editor-fold desc="Creation API">
    public ScrollTrackingView(Context context) {
        super(context);
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }
    //</editor-fold>

    //<editor-fold desc="Scroll Listening APIs">

    /**
     * Instantiates a gestureDetector on a container that this view can attach itself to and start receiving
     * scroll events from when they happen
     */
    private void initScrollListener(){
        // With no scrolling ancestor the container is null and setOnTouchListener throws; the
        // error is logged and no scroll events arrive. A found container has any earlier touch
        // listener replaced.
        try{
            View container = this.getPrimaryScroller();
            gestureDetector = new GestureDetectorCompat(getContext(), this);
            container.setOnTouchListener(this);
        } catch(Exception e){
            YMLogger.e(TAG, "Error initializing scroll listener", e);
        }
    }

    /**
     * Traverses parent of this view until it either encounters a ScrollView, AbsListView or RecyclerView
     * @return a container ScrollView, AbsListView or RecyclerView, if present
     */
    private View getPrimaryScroller(){
        ViewParent parent = this.getParent();
        Class<?> recycler = null;
        boolean hasRecyclerView = false;
        try {
            // Looked up by name so the app need not include the support RecyclerView; without it
            // only ScrollView and AbsListView can match.
            recycler = Class.forName("android.support.v7.widget.RecyclerView");
            if (recycler != null) {
                hasRecyclerView = true;
            }
        } catch (ClassNotFoundException exception) {
            YMLogger.i(TAG, "RecyclerView class not in application");
        }
        // The nearest matching ancestor wins.
        while(parent != null){
            if(parent instanceof ScrollView){
                return (View) parent;
            } else if(parent instanceof AbsListView){
                return (View) parent;
            } else if (hasRecyclerView && recycler.isAssignableFrom(parent.getClass())){
                return (View) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    //</editor-fold>

    // <editor-fold desc="Redraw APIs">
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        reportPosition();
        // Requesting another draw keeps the position reported on every frame while the view is
        // drawn.
        invalidate();
    }

    //get location on screen, convert it relative screen height, and notify interested parties
    protected void reportPosition(){
        final int[] locationInWindow = new int[2];
        this.getLocationOnScreen(locationInWindow);
        int screenHeight = DisplaySettings.getInstance().getHeightPixels();
        int y = locationInWindow[1];
        // Half the height is taken in integer math first: y=800, height=400, screenHeight=2000
        // gives (800-200)/2000 = 0.3.
        float relativeYFromTop = ((float)(y - this.getHeight()/2)/(float)screenHeight);
        // Reported only on change; lastRelativeTop starts at 0, so a first position of exactly 0
        // is not reported.
        if(relativeYFromTop != lastRelativeTop && listener != null) {
            listener.onRelativePosition(relativeYFromTop);
        }
        lastRelativeTop = relativeYFromTop;

    }
    //</editor-fold>

    //<editor-fold desc="Gesture (Scroll) Listener APIs">
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The scroller is only reachable through parents once attached, so the listener is wired
        // here.
        initScrollListener();
        reportPosition();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        //noop
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        //not of interest
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        //noop
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A finger moving up gives a negative distance, which reportScroll maps to DOWN. Any
        // exception here is logged and the fling is ignored.
        try {
            //find direction from original touch and subsequent position of pointer
            reportScroll(e2.getY() - e1.getY());
        } catch (Exception e) {
            YMLogger.e(TAG, "Error handling scroll event");
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(motionEvent);
        }
        // Returning false leaves the container's own touch handling and scrolling untouched.
        return false;
    }


    /**
     * Notifies the handler of this view of a scroll event and its properties
     *
     * @param velocity         the total distance in pixels the pointer travelled in the course      of the scroll
     */
    private void reportScroll(float velocity){
        // Nothing is reported while this view or an ancestor is not visible.
        if (listener != null && this.isShown()) {
            // Distance measured in view heights: -300 px on a 150 px view gives 2.0, direction
            // DOWN.
            float normalizedVelocity = Math.abs(velocity/(float)this.getHeight());
            ScrollEvent.ScrollDirection direction = ScrollEvent.ScrollDirection.UP;
            if(velocity < 0 ){
                direction = ScrollEvent.ScrollDirection.DOWN;

            }
            int[] screenPos = new int[2];
            this.getLocationOnScreen(screenPos);

            // yPosition is the view's top in screen pixels.
            listener.onScrolled(direction, normalizedVelocity, screenPos[1]);
        }
    }
    //</editor-fold>

}
