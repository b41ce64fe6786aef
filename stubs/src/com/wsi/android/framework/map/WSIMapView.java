/*
 * Stand-in for the weather-map renderer's view (com.wsi.android.framework.map), which is not served.
 * It draws a plain placeholder: a base colour by map type, a radar band that moves with the animation frame and
 * fades with the active layer's transparency, and a caption naming the layer, frame and centre.
 */
package com.wsi.android.framework.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WSIMapView extends View {

    private final WSIMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WSIMapView(Context context) {
        this(context, null);
    }

    public WSIMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMap = new WSIMap(this, context);
        mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    public WSIMap getWSIMap() {
        return mMap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        switch (mMap.getMapType()) {
            case HYBRID:
                canvas.drawColor(Color.rgb(120, 130, 90));
                break;
            case SATELLITE:
                canvas.drawColor(Color.rgb(40, 70, 50));
                break;
            default:
                canvas.drawColor(Color.rgb(230, 225, 205));
        }
        WSIMapRasterLayer layer = mMap.getActiveRasterLayer();
        int bandWidth = width / 3;
        int left = (width - bandWidth) * mMap.getFrameIndex() / (WSIMap.FRAME_COUNT - 1);
        mPaint.setColor(Color.rgb(40, 170, 60));
        mPaint.setAlpha(255 * (100 - layer.getTransparency()) / 100);
        canvas.drawRect(left, height / 4, left + bandWidth, height * 3 / 4, mPaint);
        mPaint.setColor(Color.BLACK);
        canvas.drawText(layer.getName() + "  " + (mMap.getFrameIndex() + 1) + "/" + WSIMap.FRAME_COUNT, 10, mPaint.getTextSize() + 10, mPaint);
        canvas.drawText(mMap.getCenterLatitude() + ", " + mMap.getCenterLongitude(), 10, 2 * mPaint.getTextSize() + 20, mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        mMap.stopAnimation();
        super.onDetachedFromWindow();
    }
}
