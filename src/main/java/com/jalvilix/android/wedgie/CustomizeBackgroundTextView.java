/*
 * Draws a stretched three-part background (header at the left, middle, tailer at the right) and an
 * optional picture beneath the TextView's text. The setters only store source bitmaps and layout
 * values. onDraw scales them to the view's height the first time it draws at a new size and caches
 * the results in m_backgrounds and m_picture. On each draw it paints those before TextView draws
 * the text. Nothing else resets the cached size, so the setters take effect only before the first
 * draw or after the view's size changes.
 */
package com.jalvilix.android.wedgie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomizeBackgroundTextView extends TextView {
	private static final String TAG = "CustomizeBackgroundTextView";
	private Bitmap m_oriHeader = null, m_oriTailer = null, m_oriMiddle = null;
	/**
	 * Scaled slices with their x offsets, rebuilt together on each size change; null until the
	 * first build.
	 */
	List<DrawingBitmap> m_backgrounds = null;
	private int m_width = 0, m_height = 0;

	private Bitmap m_picture = null, m_oriPicture = null;
	private Paint m_bitmap_paint;
	private int m_pic_align, m_pic_mar_top, m_pic_mar_bot, m_pic_mar_leftRight, m_pic_image_height;
	/**
	 * The side margin after shrinking, so that the picture and margin fit in the width.
	 */
	private int m_pic_mar_side;
	
	/**
	 * ALIGN_CENTER is 0, so it is the alignment until setPicture sets another.
	 */
	public static final int ALIGN_LEFT = 2;
	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_RIGHT = 1;
		
	public CustomizeBackgroundTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomizeBackgroundTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomizeBackgroundTextView(Context context) {
		super(context);
	}

	public void setHeader(Bitmap header) {
		this.m_oriHeader = header;
	}

	public void setTailer(Bitmap tailer) {
		this.m_oriTailer = tailer;
	}

	public void setMiddle(Bitmap m) {
		this.m_oriMiddle = m;
	}
		
	/**
	 * An imageHeight of 0 makes the picture fill the height minus both margins; a nonzero height
	 * replaces the top and bottom margins when drawn.
	 */
	public void setPicture(Bitmap p, int align, int imageHeight, int marginTop, int marginBottom, int marginLeftRight){
		this.m_oriPicture = p;
		this.m_pic_align = align;
		this.m_pic_mar_top = marginTop;
		this.m_pic_mar_bot = marginBottom;
		this.m_pic_mar_leftRight = marginLeftRight;
		this.m_pic_image_height = imageHeight;
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = this.getWidth(), height = this.getHeight();
		// Both sizes start at 0, so a view drawn at 0 x 0 never builds and draws only its text.
		if ((width != this.m_width || height != this.m_height)) {
			this.m_width = width;
			this.m_height = height;
			int headerWidth = 0, tailerWidth = 0, middleWidth = 0;
			// Header and tailer keep their aspect ratios at the view's height; if together they
			// are wider than the view, the width is split between them in proportion. Example: at
			// height 40, a 20 x 40 header and a 60 x 40 tailer give 20 and 60; a 60-wide view is
			// 20 short, so the header becomes 15, the tailer 45 and the middle 0.
			if(m_oriHeader != null && m_oriTailer != null){			
				float headerRatio = (float)m_oriHeader.getWidth() / m_oriHeader.getHeight();
				float tailerRatio = (float)m_oriTailer.getWidth() / m_oriTailer.getHeight();

				headerWidth = (int) (height * headerRatio);
				tailerWidth = (int) (height * tailerRatio);
				int ht = headerWidth + tailerWidth;
				if(ht > this.m_width){
					headerWidth = this.m_width * headerWidth / ht;
					tailerWidth = this.m_width - headerWidth;
				}
				middleWidth = this.m_width - headerWidth - tailerWidth;
			}else if(m_oriHeader != null){
				float headerRatio = (float)m_oriHeader.getWidth() / m_oriHeader.getHeight();
				headerWidth = (int) (height * headerRatio);
				if(headerWidth > this.m_width) headerWidth = this.m_width;
				middleWidth = this.m_width - headerWidth;
			}else if(m_oriTailer != null){
				float tailerRatio = (float)m_oriTailer.getWidth() / m_oriTailer.getHeight();
				tailerWidth = (int) (height * tailerRatio);
				if(tailerWidth > this.m_width) tailerWidth = this.m_width;
				middleWidth = this.m_width - tailerWidth;
			}else{
				middleWidth = this.m_width;
			}
			
			this.m_backgrounds = new ArrayList<DrawingBitmap>();
			int drawingX = 0;
			if(headerWidth != 0) {
				this.m_backgrounds.add(new DrawingBitmap(Bitmap.createScaledBitmap(m_oriHeader, headerWidth, this.m_height, true), drawingX));
				drawingX += headerWidth;
			}
			// Without a middle bitmap that span is left unpainted, but x still advances so the
			// tailer stays flush with the right edge.
			if(middleWidth != 0){
				if(m_oriMiddle != null){					
					this.m_backgrounds.add(new DrawingBitmap(Bitmap.createScaledBitmap(m_oriMiddle, middleWidth, this.m_height, true), drawingX));
				}
				drawingX += middleWidth;
			}
			if(tailerWidth != 0)	this.m_backgrounds.add(new DrawingBitmap(Bitmap.createScaledBitmap(m_oriTailer, tailerWidth, this.m_height, true), drawingX));		
			
			this.m_bitmap_paint = new Paint();
			m_bitmap_paint.setAntiAlias(true);
			
			if(m_oriPicture != null){
				int ph;
				if(this.m_pic_image_height == 0){
					ph = this.m_height - this.m_pic_mar_top - this.m_pic_mar_bot;			
				}else{
					ph = this.m_pic_image_height;
					if(ph > this.m_height) ph = this.m_height;
					// A given height, capped at the view's height, centres the picture vertically:
					// at view height 50 and image height 30, both margins become 10.
					this.m_pic_mar_top = this.m_pic_mar_bot = ((this.m_height - ph) / 2);
				}
				if(ph < 0) ph = 0;
				// Width follows the source's aspect ratio in integer math; if wider than the view,
				// it is cut to the view's width and the height is recomputed from the same ratio.
				int pw = m_oriPicture.getWidth() * ph / m_oriPicture.getHeight();
				
				if(pw > this.m_width){
					pw = this.m_width;
					ph  = this.m_oriPicture.getHeight() * pw / this.m_oriPicture.getWidth();
				}
				m_pic_mar_side = m_pic_mar_leftRight;
				// The side margin shrinks to whatever room is left, down to 0 when the picture
				// fills the width, so an aligned picture stays inside the view.
				if(this.m_width - pw < m_pic_mar_side) m_pic_mar_side = this.m_width - pw;
				// A zero width or height leaves no picture to draw.
				this.m_picture = (pw > 0 && ph > 0) ? Bitmap.createScaledBitmap(m_oriPicture, pw, ph, true) : null;
			}
		}
		
		if(m_backgrounds != null){
			Iterator<DrawingBitmap> iterator = this.m_backgrounds.iterator();
			while(iterator.hasNext()) {
				DrawingBitmap dbm = iterator.next();
				canvas.drawBitmap(dbm.bitmap, dbm.x, 0, m_bitmap_paint);
			}
		}
		if(m_picture != null){
			int x;
			// ALIGN_CENTER (0) centers the picture, ALIGN_LEFT places it m_pic_mar_side (the side
			// margin, shrunk to fit) from the left edge, and any other value from the right edge.
			if(m_pic_align == ALIGN_CENTER){
				x = (m_width - m_picture.getWidth()) / 2;
			}else if(m_pic_align == ALIGN_LEFT){
				x = this.m_pic_mar_side;
			}else{
				x = m_width - this.m_pic_mar_side - m_picture.getWidth();
			}
			// super.onDraw below then draws the text over the background and picture.
			canvas.drawBitmap(m_picture, x, this.m_pic_mar_top, m_bitmap_paint);
		}
		super.onDraw(canvas);
	}
	
	/**
	 * A scaled slice and its left x; slices are drawn at y 0.
	 */
	public class DrawingBitmap {
		 public int x;
		 public Bitmap bitmap;
		 public DrawingBitmap(Bitmap b, int _x) {
			 x = _x;
			 bitmap = b;
		 }
	}
}
