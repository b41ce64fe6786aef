package com.jalvilix.android.wedgie;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvilix.android.player.R;
import com.jalvilix.android.player.util.JalvilixDebuger;

/**
 * Seek bar drawn as two thick lines, the background and then the filled part, plus an optional
 * thumb bitmap, in one of four directions. Progress runs from 0 to m_progress_max and maps
 * linearly onto the bar length in pixels.
 */
public class JalvilixControlBar extends View implements View.OnClickListener, View.OnLongClickListener , View.OnTouchListener {

    public String TAG = "JalvilixBar";


    // listener that used to progress change
    public interface OnBarChangeListener {

        // progress is 0-max
        // fromUser true is change by user,otherwise by system
        void onProgressChanged(JalvilixControlBar otherSeekBar,long progress,boolean fromUser);


        void onStartTrackingTouch(JalvilixControlBar otherSeekBar);


        void onStopTrackingTouch(JalvilixControlBar otherSeekBar);
    }



    // some public constants
    // bar mode
    public static final int BAR_MODE_VERTICAL = 1; // vertical
    public static final int BAR_MODE_HORIZONTAL = 2;

    // bar direction
    public static final int BAR_MODE_MAX_AT_RIGHT = 5;
    public static final int BAR_MODE_MAX_AT_LEFT = 6;
    public static final int BAR_MODE_MAX_AT_TOP = 8;
    public static final int BAR_MODE_MAX_AT_BOTTOM = 7;

    public static final int BAR_MODE_2D = 1;
    public static final int BAR_MODE_3D = 2;

    private boolean changeable = true; // can user change the bar ?

    private Paint m_2D_bar_paint;
    private Paint m_2D_bar_bg_paint;
    private Paint m_test_paint;

    private Paint m_thumb_paint; // for drawing the thumb bitmap
    private Bitmap thumb = null;

    private int m_bar_color;
    private int m_bar_bk_color;

    // parameter use by onDraw
    private int m_bar_background_start_x;
    private int m_bar_background_start_y;
    private int m_bar_background_end_x;
    private int m_bar_background_end_y;

    private int m_bar_front_start_x;
    private int m_bar_front_start_y;
    private int m_bar_front_end_x;
    private int m_bar_front_end_y;

    private int m_thumb_point_x; // where the thumb is drawn
    private int m_thumb_point_y;



    private int m_view_width;
    private int m_view_hight;

    private int m_bar_draw_mode; // 3D,2D

    protected   int m_bar_height; // this is width in direction
    protected   int m_progress_max;
    private int m_bar_width; // direction width

    private int m_bar_mode; // vertical(up,down), horizontal(left,right)
    private int m_bar_dir; // BAR_MODE_MAX_AT_RIGHT....

    /**
     * Pixel length of the filled part along the bar; m_old_bar_end_point lets calculateEndBar
     * report whether it moved.
     */
    private int m_bar_end_point; // how many pixels
    private int m_old_bar_end_point;

    private long m_progress_current;  // current progress to settle
    private int m_thumb_progress_length; // for thumb cord, it is different with bar length, because it include thumb in one direction

    /**
     * -1 means no user height; resetBar then uses half of the view's cross size.
     */
    private int m_user_defined_bar_height = -1 ;   // user defined progress one

    private OnBarChangeListener m_on_change = null;

    public JalvilixControlBar(Context context) {
        super(context);

        this.init();
    }

    /**
     * loadThumb runs before init, so the colors it reads are in place when init builds the paints.
     * The single-argument constructor skips it, leaving both colors 0, which is fully transparent.
     */
    public JalvilixControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadThumb(context,attrs); // load thumb and other parameters
        this.init();
    }


    public JalvilixControlBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadThumb(context,attrs);
        this.init();
    }


    private void loadThumb(Context context, AttributeSet attrs) {

        // Attribute indices read here: 0 thumb image, 1 and 2 thumb width and height (default 20
        // px), 3 bar height, 4 background color, 5 bar color.
        TypedArray thumbAtt = context.getTheme().obtainStyledAttributes(attrs, R.styleable.JalvilixControlBar
                , 0, 0);
        try {
            // the param name is in attrs.xml file
            int pictureid = thumbAtt.getResourceId(0,0);
            int thumb_w = thumbAtt.getDimensionPixelSize(1,20);
            int thumb_h = thumbAtt.getDimensionPixelSize(2,20);

            if(pictureid != 0) {

                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),pictureid);
                if (thumb != null) {
                    setThumb(thumb, thumb_w, thumb_h);
                }
            }

            m_bar_color = thumbAtt.getColor(5,0xffffb600);
            m_bar_bk_color = thumbAtt.getColor(4,0xff7b7b7b);

            m_user_defined_bar_height = thumbAtt.getDimensionPixelSize(3,-1);
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            // recycle sits in finally, so the TypedArray is returned even when decoding the bitmap
            // throws.
            thumbAtt.recycle();
        }
    }

    private void init() {

        setOnClickListener(this);
        setOnLongClickListener(this);
        setOnTouchListener(this);

        m_bar_draw_mode = BAR_MODE_2D;

        m_bar_dir = BAR_MODE_MAX_AT_RIGHT; // default is right
        m_bar_mode = BAR_MODE_HORIZONTAL; // default it horizontal


        m_2D_bar_paint = new Paint();
        m_2D_bar_paint.setColor(m_bar_color);
        m_2D_bar_paint.setAntiAlias(true);

        m_2D_bar_bg_paint = new Paint();
        m_2D_bar_bg_paint.setColor(m_bar_bk_color);
        m_2D_bar_bg_paint.setAntiAlias(true);

        m_test_paint = new Paint();
        m_test_paint.setColor(0xffff0000);
        m_test_paint.setAntiAlias(true);
        m_test_paint.setStrokeWidth(1);


        m_thumb_paint = new Paint();
        m_thumb_paint.setAntiAlias(true); // yes, have a smooth edge


        m_progress_max = 1000;
        m_progress_current = 0;
        // -1 never equals a real size, so the first onDraw always runs the full resetBar.
        m_view_width = -1; // use to reset bar
        m_view_hight = -1;

        m_bar_width = 0;
        m_bar_height = 0;

        // -1 is never a pixel count, so the first calculateEndBar always reports a change.
        m_old_bar_end_point = -1;  // firsttime have problem to calculate
        this.calculateEndBar();
    }


    // set bar direction
    public void setBarDir(int dir) {
        // Unknown values are ignored and leave the direction unchanged.
        if(dir != BAR_MODE_MAX_AT_RIGHT && dir != BAR_MODE_MAX_AT_LEFT
                && dir != BAR_MODE_MAX_AT_TOP && dir != BAR_MODE_MAX_AT_BOTTOM) {
            // bad mode return
            return ;
        }

        // Top and bottom imply a vertical bar; left and right imply a horizontal one.
        if(dir == BAR_MODE_MAX_AT_TOP|| dir == BAR_MODE_MAX_AT_BOTTOM) {
            m_bar_mode = BAR_MODE_VERTICAL;
        }
        else {
            m_bar_mode = BAR_MODE_HORIZONTAL;
        }

        JalvilixDebuger.d(TAG,"mode:"+m_bar_mode);
        m_bar_dir = dir;

        // Forces resetBar to recompute the coordinates for the new direction on the next draw.
        m_view_width = -1;

        invalidate();
    }

    // set the max progress
    public void setProgressMax(int max) {
        // illegal value
        if(max < 0) {
            return;
        }
        else {
            m_progress_max = max;
        }
        // Only marks the geometry stale; it is rebuilt on the next onDraw.
        m_view_width = -1;  // reset the bar

    }

    // debug bar name

    public void setDebugName(String name) {
        TAG = name;
    }

    // set and reset view parameter
    private void resetBar() {
        // Recomputes only when the view size changed or a setter reset m_view_width to -1.
        int w = getWidth();
        int h = getHeight();

        if(w == m_view_width && h == m_view_hight) {
            // the size is not changed ,so need not to reset
            return;
        }

        m_view_hight = h;
        m_view_width = w;

        JalvilixDebuger.d(TAG," bar reset,w:"+w+" h:"+h+" dir:"+m_bar_dir);
        // set bar center position
        if(m_bar_mode == BAR_MODE_VERTICAL) {
            JalvilixDebuger.d(TAG,"bar is virtical");

            m_bar_background_start_y = 0;
            m_bar_background_start_x = w/2;

            m_bar_background_end_y = h;
            m_bar_background_end_x = w/2;

            m_bar_front_start_x = w/2;
            m_bar_front_start_y = 0;
            m_bar_front_end_x = w/2;
            m_bar_front_end_y = h;


            // Along the bar, m_bar_width is the length (the view height here) and m_bar_height is
            // the stroke thickness, half the cross size unless the user set one.
            m_bar_width = h;      // this is width not h
            m_bar_height = w/2;

            if (thumb != null) {
                // The thumb travels the bar length minus its own size, so it never leaves the
                // view; e.g. a 400 px bar and a 20 px thumb give 380.
                m_thumb_progress_length = m_bar_width  - thumb.getHeight();
            }
        }
        else  {
            JalvilixDebuger.d(TAG,"bar is horizontail:"+m_bar_dir);
            m_bar_background_start_y = h/2;
            m_bar_background_start_x = 0;

            m_bar_background_end_y = h/2;
            m_bar_background_end_x = w;

            m_bar_front_start_y = h/2;
            m_bar_front_start_x = 0;
            m_bar_front_end_y = h/2;
            m_bar_front_end_x = w;


            // set bar width and height
            m_bar_width = w;     // This is width
            m_bar_height = h/2;

            if (thumb != null) {
                m_thumb_progress_length = m_bar_width  - thumb.getWidth();
            }

        }


        // A user height replaces the half-size default on every reset.
        if(m_user_defined_bar_height != -1 ) {
            m_bar_height = m_user_defined_bar_height;
        }

        m_2D_bar_paint.setStrokeWidth(m_bar_height);
        m_2D_bar_bg_paint.setStrokeWidth(m_bar_height);

        if(thumb != null) {
            JalvilixDebuger.d(TAG,"thumb:w"+thumb.getWidth()+" h:"+thumb.getHeight());
        }

        // get the position for thumb
        calculateEndBar();
        JalvilixDebuger.d(TAG,"m_thumb_progress_length:"+ m_thumb_progress_length +" bar width:"+m_bar_width);
    }


    /**
     * Maps m_progress_current to pixels; e.g. 250 of 1000 on a 400 px bar gives end point 100 and,
     * with 380 px of thumb travel, a thumb offset of 95. Returns true only when the fill's end
     * pixel changed, which callers use to decide on invalidate.
     */
    private boolean calculateEndBar() {
        boolean ret = false;
        if ( m_progress_max == 0) {
            m_bar_end_point=0;
            m_thumb_point_x = 0;
            m_thumb_point_y = 0;
        }
        else {
            m_bar_end_point = Math.round(
                    ((float)m_progress_current) * m_bar_width / m_progress_max); // how many pixels;
        }

        // get the position for thumb

        final int thumb_progress_end = Math.round(
                    ((float)m_progress_current) * m_thumb_progress_length/ m_progress_max);

        int thumb_w = 0;
        int thumb_h = 0;
        if(thumb != null) {
            thumb_w = thumb.getWidth();
            thumb_h = thumb.getHeight();
        }
        switch (m_bar_dir) {
            case BAR_MODE_MAX_AT_RIGHT:
                m_bar_front_end_x = m_bar_end_point;
                m_thumb_point_x = thumb_progress_end;
                // Subtracting half the thumb size centers the thumb on the bar line.
                m_thumb_point_y = m_bar_front_end_y - thumb_h/2;
                break;
            case BAR_MODE_MAX_AT_LEFT:

                // With max at the left, the fill starts from the right edge, so its start point
                // moves while its end stays at the bar end.
                m_bar_front_start_x = m_bar_width - m_bar_end_point;
                m_thumb_point_x = m_thumb_progress_length - thumb_progress_end;
                m_thumb_point_y = m_bar_front_end_y - thumb_h/2;
                break;
            case BAR_MODE_MAX_AT_BOTTOM:
                m_bar_front_end_y = m_bar_end_point;
                m_thumb_point_y = thumb_progress_end;
                m_thumb_point_x = m_bar_front_end_x - thumb_w/2;
                break;
            case BAR_MODE_MAX_AT_TOP:
                // The same mirroring for max at the top: the fill grows upward from the bottom.
                m_bar_front_start_y = m_bar_width - m_bar_end_point;
                m_thumb_point_y = m_thumb_progress_length - thumb_progress_end;
                m_thumb_point_x = m_bar_front_end_x - thumb_w/2;
                break;
            }

        if(m_bar_end_point != m_old_bar_end_point) {
            m_old_bar_end_point = m_bar_end_point;
            ret = true;
        }

        return ret;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w;
        int h;

        // Same value as MeasureSpec.EXACTLY.
        final int EXACTLY = 0x40000000;

        if(thumb != null) {
            w = thumb.getWidth();
            h = thumb.getHeight();
        }
        else {
            w = 0;
            h = 20; // default height for vertical
        }

        // Only an exact height is taken; otherwise the height is the thumb's height, or 20 px
        // without a thumb.
        switch(MeasureSpec.getMode(heightMeasureSpec)) {
            case EXACTLY:
                // all set by view itself, must good ,so keep what it is defined
                h = MeasureSpec.getSize(heightMeasureSpec);
                break;
        }

        // The three cases cover every mode, so the width always comes from the spec and the thumb
        // width above is never used.
        switch(MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                // all defined by layout part
                w = MeasureSpec.getSize(widthMeasureSpec);

                break;
            case MeasureSpec.AT_MOST://AT_MOST :
                // the size is defined by what in the layout part
                w = MeasureSpec.getSize(widthMeasureSpec);
                break;

            case EXACTLY:
                // all set by view itself, must good ,so keep what it is defined
                w = MeasureSpec.getSize(widthMeasureSpec);  // screen includ decorator
                break;
        }

        setMeasuredDimension(w, h);

    }

    /**
     * Background first, then the fill, then the thumb, so each is painted over the previous one.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // to cal the with /x position
        resetBar();

        // check for 2D style
        if(m_bar_draw_mode == BAR_MODE_2D) {
            // draw a scroll bar

            // draw the whole background

            canvas.drawLine(
                        m_bar_background_start_x,m_bar_background_start_y,
                        m_bar_background_end_x,m_bar_background_end_y,
                        m_2D_bar_bg_paint);
            // draw the scroll bar part
            canvas.drawLine(
                        m_bar_front_start_x,m_bar_front_start_y,
                        m_bar_front_end_x,m_bar_front_end_y,
                        m_2D_bar_paint);


        }
        // draw thumb at end position

        if(thumb != null) {

            canvas.drawBitmap(thumb,m_thumb_point_x, m_thumb_point_y,m_thumb_paint);

        }
    }


    /**
     * Both sizes 0 keep the bitmap as is. If only one is 0, it is derived from the source aspect
     * ratio with integer division; e.g. a 40x20 source with h 10 gives w 20. Two nonzero sizes
     * scale without keeping the ratio.
     */
    public void setThumb(Bitmap bitmapDrawable,int w,int h) {

        // if set the w/h the same as source
        if(w == 0 && h == 0) {
            thumb = bitmapDrawable;
        }
        else {
            // if w,h is not set, compute it by keep ratio
            // if you set one coord only, make sure the coord is bigger then zero
            if(w == 0 && h != 0) {
                if(bitmapDrawable.getHeight() == 0) {
                    w = 0;
                }
                else {
                    w = h * bitmapDrawable.getWidth()/ bitmapDrawable.getHeight();
                }
            }
            else {
                if(w !=0 && h == 0) {
                    if(bitmapDrawable.getWidth() == 0) {
                        h = 0;
                    }
                    else {
                        h = w * bitmapDrawable.getHeight() / bitmapDrawable.getWidth();
                    }
                }
            }
            thumb = Bitmap.createScaledBitmap(bitmapDrawable,w,h,true);

        }

        JalvilixDebuger.d(TAG,"get the thumb,h:"+thumb.getHeight()+" w"+thumb.getWidth());

        // make sure the control view is enough for thumb
        // need modify the height if vertical
        m_view_width = -1;  // make the view reset
        // The reset of m_view_width above makes the next draw recompute the thumb travel for the
        // new thumb size.
        invalidate ();

    }
    public void setThumb(BitmapDrawable bitmapDrawable,int w,int h) {
        Bitmap temp = bitmapDrawable.getBitmap();
        setThumb(temp,w,h);
    }

    /**
     * Clamps to 0..max. The listener is told on every call with fromUser false, even when the
     * value did not change; a redraw happens only when the fill moved by a pixel.
     */
    public void setProgress(long progress) {
        if(progress > m_progress_max) {
            m_progress_current = m_progress_max;
        }
        else if(progress < 0) {
            m_progress_current = 0;
        }
        else {
            m_progress_current = progress;
        }

        if(m_on_change != null) {
            m_on_change.onProgressChanged(this,m_progress_current,false);
        }
        if ( calculateEndBar()) {
            invalidate();
        }
        return ;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = true;

        JalvilixDebuger.d(TAG, "touch X:" + event.getX() + " Y:" + event.getY() + " width:" + getWidth());

        // Returning false when not changeable lets the view's own touch handling run, so onClick
        // and onLongClick can fire only then; returning true consumes the event and skips them.
        if ( changeable == false) {
            ret = false;
        }
        else {
            if (m_bar_mode == BAR_MODE_HORIZONTAL) {
                float x = event.getX();

                if (x < 0) {
                    x = 0;
                }

                if (x > m_bar_width) {
                    x = m_bar_width;
                }

                // m_bar_width is 0 before the first layout; this branch avoids dividing by it.
                if (m_bar_width == 0) {
                    m_progress_current = 0;
                } else {
                    // change touch point position range according to mode
                    // if max in left,need va such as first pixel is end
                    if(m_bar_dir == BAR_MODE_MAX_AT_LEFT) {
                        // Mirrors the touch so the left edge means max; e.g. on a 400 px bar with
                        // max 1000, x = 100 gives 250, or 750 when max is at the left.
                        x = m_bar_width - x;
                    }

                    m_progress_current = Math.round(((float) m_progress_max) * x / m_bar_width);
                }

            } else {
                float y = event.getY();

                if (y < 0) {
                    y = 0;
                }

                if (y > m_bar_width) {
                    y = m_bar_width;
                }

                if (m_bar_width == 0) {
                    m_progress_current = 0;
                } else {
                    if(m_bar_dir == BAR_MODE_MAX_AT_TOP) {
                        y = m_bar_width - y;
                    }
                    m_progress_current = Math.round(((float) m_progress_max) * y / m_bar_width);
                }
            }

            JalvilixDebuger.d(TAG, "ev action:" + event.getActionMasked());
            // DOWN only starts tracking without reporting a value; UP reports the final value
            // before stopping; CANCEL only stops tracking; moves and all other actions report
            // each value.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_CANCEL:
                    if (m_on_change != null) {
                        m_on_change.onStopTrackingTouch(this);
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    if (m_on_change != null) {
                        m_on_change.onStartTrackingTouch(this);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (m_on_change != null) {
                        m_on_change.onProgressChanged(this, m_progress_current, true);
                        m_on_change.onStopTrackingTouch(this);
                    }
                    break;


                default:
                    if (m_on_change != null) {
                        m_on_change.onProgressChanged(this, m_progress_current, true);
                    }
                    break;
            }

            if (m_on_change != null) {
                JalvilixDebuger.d(TAG, "onTouch1,x:" + event.getX() + " y:" + event.getY() + "  m_progress_current:" + m_progress_current);
            } else {
                JalvilixDebuger.d(TAG, "onTouch2,x:" + event.getX() + " y:" + event.getY() + "  m_progress_current:" + m_progress_current);
            }

            if (calculateEndBar()) {
                // redraw if the bar need to move
                invalidate();
                JalvilixDebuger.d(TAG, "do the  redraw");
            } else {
                JalvilixDebuger.d(TAG, "Don not need redraw");
            }
        }
        return  ret;
    }


    @Override
    public boolean onLongClick(View v) {
        JalvilixDebuger.d(TAG,"onLongClick");
        return true; // do not process any more
    }

    @Override
    public void onClick(View v) {
        JalvilixDebuger.d(TAG,"onClick");
    }


    public long getProgress() {
        return m_progress_current;
    }

    // color is coded by 00RRGGBB
    public void setBarColor(int color) {
        // Alpha is forced to opaque: 0x00FF0000 becomes 0xFFFF0000.
        m_2D_bar_paint.setColor(0xFF000000|color);
    }


    public void setBarBgColor(int color) {
        m_2D_bar_bg_paint.setColor(0xFF000000|color);
    }

    // set the bar height to replace the default one
    // progress one
    public void setBarHeight(int height) {
        // Stored as the user height so that later resets keep it instead of the half-size default.
        this.m_user_defined_bar_height = height;
        this.m_bar_height = height;

        this.m_2D_bar_paint.setStrokeWidth(m_bar_height);
        this.m_2D_bar_bg_paint.setStrokeWidth(m_bar_height);
    }


    public void setOnSeekBarChangeListener(OnBarChangeListener listener) {
        m_on_change = listener;
    }

    public boolean isChangeable() {
        return changeable;
    }

    public void setChangeable(boolean changeable) {
        this.changeable = changeable;
    }


    public int getMax() {
        return m_progress_max;
    }
}
