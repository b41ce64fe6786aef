/*
 * Converts mid-roll times into x positions along the bar's width and draws a short white tick at
 * each. Positions are recomputed on every draw, so they follow width changes. Each x is time ×
 * width × 1000 / max, so times are in units 1000 times those of the max: with max 60000, width 600
 * and time 30, x is 300, the middle.
 */
package com.jalvilix.android.wedgie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.jalvilix.android.player.util.JalvilixDebuger;

/**
 * Seek bar that draws mid-roll markers over the bar that JalvilixControlBar draws.
 */
public class JalvilixSeekBar extends JalvilixControlBar {
	/**
	 * Parallel arrays: the times as given and their x positions.
	 */
	private int [] mMidRollTimeLine, mMidRollXs;

	public JalvilixSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public JalvilixSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JalvilixSeekBar(Context context) {
		super(context);
	}

	public void setMax(int mVideoDuration) {
		m_progress_max = mVideoDuration;
	}

	public void setMidRollTimeLine(int [] timeLine){
		JalvilixDebuger.d(TAG, "Get the middle roll point:" + ((timeLine !=null) ? timeLine.length: "NULL"));
		this.mMidRollTimeLine = timeLine;
		// Computes early only if positions are missing and a max is set; draw recomputes them
		// anyway.
		if(mMidRollXs == null && getMax() != 0) prepareMidRollXs();	
	}
	
	private void prepareMidRollXs(){
		int  length = getWidth();
		// While the width or max is 0, earlier positions are kept; a null or empty timeline clears
		// them.
		if(length != 0 && getMax() != 0 && mMidRollTimeLine != null && mMidRollTimeLine.length != 0){
			this.mMidRollXs = new int [mMidRollTimeLine.length];
			for(int i = 0 ; i < mMidRollTimeLine.length ; i++){
				// Float arithmetic keeps time × width × 1000 from overflowing an int.
				float t = mMidRollTimeLine[i];
				t *= length * 1000;
				t /= getMax();
				mMidRollXs[i] = (int) t;
			}
		} else if(mMidRollTimeLine == null || mMidRollTimeLine.length == 0){
			this.mMidRollXs = null;
		}		
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		// super.draw runs first so the ticks land on top.
		super.draw(canvas);
		prepareMidRollXs();
		if(mMidRollXs != null){
			Paint p = new Paint();
			p.setColor(Color.WHITE);
			p.setAntiAlias(true);
			// Each tick is a 2-pixel segment along the bar, drawn at mid-height with a stroke two
			// pixels thicker than m_bar_height.
			p.setStrokeWidth(m_bar_height + 2);
			int length = 2;
			int y = getHeight() / 4;
			y = getHeight() / 2;
			for(int i = 0 ; i< mMidRollXs.length;i++){
				canvas.drawLine(mMidRollXs[i], y, mMidRollXs[i] + length, y, p);
			}
		}
	}
		
}
