/*
 * Paints a rounded-rectangle outline with a triangular arrow on one side, behind the children of a
 * LinearLayout. The arrow's direction, its position along its side, its head length and its tail
 * width are set through setArrow. They come either from XML in loadCustomAttr or from callers, and
 * each is a pixel value or a fraction of the shape's inner area. onDraw rebuilds two paths through
 * calculateDrawParameters and calculateLineSet only when the size differs from the last build, or
 * after reDraw clears the cached size, then fills and strokes them. init must run before
 * loadCustomAttr, which colours the paints that init creates.
 */
package com.jalvilix.android.wedgie;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalvilix.android.player.R;
import com.jalvilix.android.player.util.JalvilixDebuger;

public class ArrowLinearLayout extends LinearLayout {
	private static final String TAG = "ArrowLinearLayout";
	/**
	 * Direction codes are matched in calculateDrawParameters and calculateLineSet; ARROW_NO, or
	 * any other unmatched value, leaves every side straight and gives a plain rounded rectangle.
	 */
	public static final int ARROW_NO = 0;
	public static final int ARROW_RIGHT = 1;
	public static final int ARROW_LEFT = 2;
	public static final int ARROW_TOP = 3;
	public static final int ARROW_BOTTOM = 4; 
	
	/**
	 * MODE_RELATIVE values are fractions of the area inside the corners, MODE_ABSOLUTE values are
	 * pixels.
	 */
	public static final int MODE_RELATIVE = 0;
	public static final int MODE_ABSOLUTE = 1;
	
	
	/**
	 * Each *_mod field picks which of the paired absolute or relative fields is in force;
	 * calculateDrawParameters writes relative values into the absolute fields, so calculateLineSet
	 * reads only the absolute ones.
	 */
	private int m_arrow_direct, m_arrow_position_mod, m_arrow_header_to_tailer_mod, m_arrow_tailer_width_mod;
	private int m_arrow_position_absolute, m_arrow_header_to_tailer_absolute, m_arrow_tailer_width_absolute;
	private double m_arrow_position_relative, m_arrow_header_to_tailer_relative, m_arrow_tailer_width_relative;
	/**
	 * Built by calculateDrawParameters; both stay null until the first draw at a nonzero size.
	 */
	private Path m_outer_lines, m_inner_lines;
	private Paint m_outer_line_paint, m_inner_line_paint, m_fill_paint;
	/**
	 * The size the paths were last built for; onDraw rebuilds whenever the current size differs.
	 */
	private int m_old_w, m_old_h;
	/**
	 * Hex form of the view id, used only in log text; the one-argument constructor never sets it,
	 * so it logs as null.
	 */
	private String mId;
	
	/**
	 * Without attributes the init defaults hold: a right-pointing arrow centred on its side, a
	 * 30-pixel head and a 20-pixel tail width.
	 */
	public ArrowLinearLayout(Context context) {
		super(context);
		init();
	}
		
	public ArrowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		// Runs after init because it sets colours on the paints that init creates.
		loadCustomAttr(context, attrs);
	}


	/**
	 * Reads the styleable by index: direction, modes and sizes go through setArrow, then the three
	 * paint colours are set. Position and head length are read as whole pixel sizes.
	 */
	private void loadCustomAttr(Context context, AttributeSet attrs){
		TypedArray typedArray = context.getTheme().obtainStyledAttributes( 
                attrs,    
                R.styleable.ArrowLinearLayout,    
                0, 0);
		
		mId = String.format("%h", getId());
		
		try {
			// Absent attributes fall back to a bottom arrow with an absolute position of 0 and a
			// head length of 10.
			int arrow_direct = typedArray.getInt(1, ARROW_BOTTOM);
			int arrow_position_mod = typedArray.getInt(2, MODE_ABSOLUTE);
			double arrow_position_value = typedArray.getDimensionPixelSize(5, 0);
			int arrow_tailer_width = typedArray.getInt(3, 1);
			// With no tail-width mode attribute, the default of 10 matches neither mode, so
			// setArrow keeps the tail width from init.
			int arrow_tailer_width_mod = typedArray.getInt(6, 10);
			double arrow_header_to_tailer = typedArray.getDimensionPixelSize(0, 10);
			int arrow_header_to_tailer_mod = typedArray.getInt(4, MODE_ABSOLUTE);
			this.setArrow(arrow_direct, 
						arrow_position_mod, arrow_position_value,
						arrow_header_to_tailer_mod, arrow_header_to_tailer,
						arrow_tailer_width_mod, arrow_tailer_width);
			// cc is read only for the log line below.
			int cc = (int) typedArray.getColor(7, 0x325465);
			JalvilixDebuger.d(TAG, "m_outer_line_paint color:" + String.format("%h", cc));
			// A default of -1 is opaque white, the same colour init uses.
			m_outer_line_paint.setColor(typedArray.getColor(7, -1));
			m_inner_line_paint.setColor(typedArray.getColor(8, Color.BLACK));
			m_fill_paint.setColor(typedArray.getColor(9, 0x7B7B7B7B));
		} catch (Exception e) {
			e.printStackTrace();
		}finally {      
			typedArray.recycle();    
		}
	}
	
	/**
	 * The cached size is set to negative values that no laid-out view can have, so the next onDraw
	 * rebuilds both paths; this is needed after setArrow, which neither rebuilds nor invalidates.
	 */
	public void reDraw(){
		this.m_old_h = -1;
		this.m_old_w = -2;
		this.invalidate();		
	}
	
	/**
	 * Paints are read on each draw, so no path rebuild is needed, but nothing here invalidates;
	 * the new colour shows on the next draw.
	 */
	public void setOuterLineColor(int color){
		m_outer_line_paint.setColor(color);
	}
	
	public void setInnerLineColor(int color){
		m_inner_line_paint.setColor(color);
	}	
	

	/**
	 * @param dir ArrowLinearLayout.ARROW_*
	 * @param positionMode, ArrowLinearLayout.MODE_*
	 * @param positionValue, relative (double)/ absolute(int)
	 * @param headTailLengMode, ArrowLinearLayout.MODE_*
	 * @param headTailLengValue, relative (double)/ absolute(int)
	 * @param tailWidthMode, ArrowLinearLayout.MODE_*
	 * @param tailWidthValue, relative (double) absolute(int)
	 */
	public void setArrow(int dir, int positionMode, double positionValue, int headTailLengMode, double headTailLengValue, int tailWidthMode, double tailWidthValue){
		JalvilixDebuger.d(TAG, "setArrow id:" + mId
				+ " dir:" + dir
				+ " pmode:" + positionMode
				+ " pvalue:" + positionValue
				+ " htLengMode:" + headTailLengMode
				+ " htLeng:" + headTailLengValue
				+ " tailWidthMode:" + tailWidthMode
				+ " tailWidthValue:" + tailWidthValue);
		// The direction is stored without any check.
		m_arrow_direct = dir;
		
		// Each of the three settings follows the same rule: a relative value is taken only when
		// strictly between 0 and 1, an absolute one is truncated to int, and any other pair leaves
		// the previous mode and value in place. For example, MODE_RELATIVE with 1.5, or an unknown
		// mode, changes nothing. The paths are not rebuilt here; call reDraw afterwards if the
		// size stays the same.
		if(headTailLengMode == MODE_RELATIVE && headTailLengValue > 0 && headTailLengValue < 1){
			this.m_arrow_header_to_tailer_relative = headTailLengValue;
			this.m_arrow_header_to_tailer_mod = MODE_RELATIVE;
		}else if(headTailLengMode == MODE_ABSOLUTE){
			this.m_arrow_header_to_tailer_absolute = (int) headTailLengValue;
			this.m_arrow_header_to_tailer_mod = MODE_ABSOLUTE;
		}
		
		if(positionMode == MODE_RELATIVE && positionValue > 0 && positionValue < 1){
			this.m_arrow_position_relative = positionValue;
			this.m_arrow_position_mod = MODE_RELATIVE;
		}else if(positionMode == MODE_ABSOLUTE){
			this.m_arrow_position_absolute = (int) positionValue;
			this.m_arrow_position_mod = MODE_ABSOLUTE;
		}
		
		if(tailWidthMode == MODE_RELATIVE && tailWidthValue > 0 && tailWidthValue < 1){
			this.m_arrow_tailer_width_relative = tailWidthValue;
			this.m_arrow_tailer_width_mod = MODE_RELATIVE;
		}else if(tailWidthMode == MODE_ABSOLUTE){
			this.m_arrow_tailer_width_absolute = (int) tailWidthValue;
			this.m_arrow_tailer_width_mod = MODE_ABSOLUTE;
		}
	}
	
	private void init(){
		JalvilixDebuger.d(TAG, "set the default value");
		// LinearLayout skips onDraw by default when it has no background; this turns drawing on so
		// the shape gets painted.
		setWillNotDraw(false);
		m_outer_line_paint = new Paint();
		m_outer_line_paint.setColor(Color.WHITE);
		m_outer_line_paint.setAntiAlias(false);
		// Lines are one pixel wide, matching the one-pixel inset between the outer and inner
		// paths.
		m_outer_line_paint.setStrokeWidth(1);
		m_outer_line_paint.setStyle(Paint.Style.STROKE);
		
		m_inner_line_paint = new Paint();
		m_inner_line_paint.setColor(Color.BLACK);
		m_inner_line_paint.setAntiAlias(false);
		m_inner_line_paint.setStyle(Paint.Style.STROKE);
		m_inner_line_paint.setStrokeWidth(1);
				
		m_fill_paint = new Paint();
		m_fill_paint.setColor(0x7B7B7B7B);
		m_fill_paint.setStyle(Paint.Style.FILL);
		m_fill_paint.setAntiAlias(false);
		
		m_arrow_direct = ARROW_RIGHT;
		m_arrow_header_to_tailer_mod = MODE_ABSOLUTE;
		m_arrow_header_to_tailer_relative = 0.0;
		m_arrow_header_to_tailer_absolute = 30;
		m_arrow_tailer_width_mod = MODE_ABSOLUTE;
		m_arrow_tailer_width_relative= 0.0;
		m_arrow_tailer_width_absolute = 20;
		m_arrow_position_mod = MODE_RELATIVE;
		m_arrow_position_relative = 0.5;
		m_arrow_position_absolute = 0;
		
		// -1 never equals a drawn size, so the first onDraw at a nonzero size builds the paths.
		m_old_h = m_old_w = -1;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		int w = this.getWidth(), h = this.getHeight();
		JalvilixDebuger.d(TAG, this.mId + " onDraw,w:" + w + " h:"  + h);
		// At zero width or height nothing is drawn, since the paths may not exist yet.
		if(w > 0 && h > 0) {
			JalvilixDebuger.d(TAG, "start draw");
			if(w != m_old_w || h != m_old_h){
				//need re-layout
				m_old_w = w;
				m_old_h = h;
				calculateDrawParameters();
			}
			// The fill goes first, then the inner stroke, then the outer stroke last so the outer
			// edge sits on top; children are drawn after onDraw returns, over the shape.
			canvas.drawPath(this.m_outer_lines, m_fill_paint);
			canvas.drawPath(this.m_inner_lines, this.m_inner_line_paint);
			canvas.drawPath(this.m_outer_lines, this.m_outer_line_paint);
		}
		super.onDraw(canvas);
	}
	
	private void calculateDrawParameters(){
		// The corner radius is an eighth of the shorter side; for example, 200 x 80 gives
		// cornerWidth 10, affectW 180 and affectH 60.
		int min = (m_old_h > m_old_w) ? m_old_w: m_old_h;
		int cornerWidth = min / 8;
		
		int wv = m_old_w, hv = m_old_h;
		int affectW = m_old_w - 2 * cornerWidth, affectH = m_old_h - 2 * cornerWidth; // affectW & affectH not include the width of line
		int affectStartX = 0, affectStartY = 0;		// affectStart* not include the width of line
		
		// For side arrows the head length is taken across the width, and the tail width and
		// position along the height; top and bottom arrows swap them. In the example, a right
		// arrow with head 0.1, tail 0.5 and position 0.5 gets head 18, tail 30 and position 30,
		// and wv drops to 182.
		if(m_arrow_direct == ARROW_LEFT || m_arrow_direct == ARROW_RIGHT){			
			if(this.m_arrow_header_to_tailer_mod == MODE_RELATIVE) m_arrow_header_to_tailer_absolute = (int) (affectW * m_arrow_header_to_tailer_relative);
			if(this.m_arrow_tailer_width_mod == MODE_RELATIVE) m_arrow_tailer_width_absolute = (int) (affectH * m_arrow_tailer_width_relative);
			if(this.m_arrow_position_mod == MODE_RELATIVE) m_arrow_position_absolute = (int) (affectH * m_arrow_position_relative);
			// A left or top arrow shifts the shape's start by the head length, and a right or
			// bottom one shortens its far edge, so the tip stays inside the view.
			if(m_arrow_direct == ARROW_LEFT){
				affectStartX += this.m_arrow_header_to_tailer_absolute;
			}else{
				wv -= this.m_arrow_header_to_tailer_absolute;
			}
		}
		if (m_arrow_direct == ARROW_TOP || m_arrow_direct == ARROW_BOTTOM){
			if(this.m_arrow_header_to_tailer_mod == MODE_RELATIVE) m_arrow_header_to_tailer_absolute = (int) (affectH * m_arrow_header_to_tailer_relative);
			if(this.m_arrow_tailer_width_mod == MODE_RELATIVE) m_arrow_tailer_width_absolute = (int) (affectW * m_arrow_tailer_width_relative);
			if(this.m_arrow_position_mod == MODE_RELATIVE) m_arrow_position_absolute = (int) (affectW * m_arrow_position_relative);
			if(m_arrow_direct == ARROW_TOP){
				affectStartY += this.m_arrow_header_to_tailer_absolute;
			}else{
				hv -= this.m_arrow_header_to_tailer_absolute;
			}
		}
		JalvilixDebuger.d(TAG, "m_arrow_position_absolute:" + this.m_arrow_position_absolute
				+ " m_arrow_header_to_tailer_absolute:" + this.m_arrow_header_to_tailer_absolute
				+ " m_arrow_tailer_width_absolute:" + this.m_arrow_tailer_width_absolute);
		// The outer path ends at wv - 1 and hv - 1 so its stroke falls in the last pixel row and
		// column; the inner path is inset one pixel on each side. In the example x2 is 181, and
		// the right tip lands at 199.
		this.m_outer_lines = this.calculateLineSet(affectStartX, affectStartY, wv - 1, hv - 1, cornerWidth);
		this.m_inner_lines = this.calculateLineSet(affectStartX + 1, affectStartY + 1, wv - 2, hv - 2, cornerWidth);
	}
	
	/**
	 * Traces the outline clockwise: top-left arc, top edge, top-right arc, right edge,
	 * bottom-right arc, bottom edge leftwards, bottom-left arc, left edge upwards. Angles run
	 * clockwise from three o'clock, so a start of 180 with a sweep of 90 goes from left to top.
	 */
	private Path calculateLineSet(int x1, int y1, int x2, int y2, int cornerWidth){
		// The tip sits at cornerWidth plus the position, counted from the view's left or top edge,
		// not from x1 or y1; in the example that is 40, the middle of an 80-pixel height.
		int aHeadPoint = cornerWidth + this.m_arrow_position_absolute;
		int halfArrowTailWidth = this.m_arrow_tailer_width_absolute / 2;
		Path pa = new Path();
		// Each corner's bounding square is twice cornerWidth on a side, so the radius is
		// cornerWidth.
		int arc2R = 2 * cornerWidth;
		Point leftLineTop = new Point(x1, y1 + cornerWidth);
		Point leftLineBottom = new Point(x1, y2 - cornerWidth);
		Arc arcLeftTop = new Arc(x1, y1, x1 + arc2R, y1 + arc2R, 180, 90);
		
		Point topLineLeft = new Point(x1 + cornerWidth, y1);
		Point topLineRight = new Point(x2 - cornerWidth, y1);
		Arc arcRightTop = new Arc(x2 - arc2R, y1, x2, y1 + arc2R, 270, 90);
		
		Point rightLineTop = new Point(x2, y1 + cornerWidth);
		Point rightLineBottom = new Point(x2, y2 - cornerWidth);
		Arc arcRightBottom = new Arc(x2 - arc2R, y2 - arc2R, x2, y2, 0, 90);
		
		Point bottomLineLeft = new Point(x1 + cornerWidth, y2);
		Point bottomLineRight = new Point(x2 - cornerWidth, y2);
		Arc arcLeftBotttom = new Arc(x1, y2 - arc2R, x1 + arc2R, y2, 90, 90);
		
		// addArc starts the contour at the left end of the top-left arc, and each arcTo joins its
		// arc to the current point with a straight line. The path is not closed explicitly; the
		// last lineTo ends where the first arc began.
		pa.addArc(arcLeftTop.m_oval, arcLeftTop.m_start, arcLeftTop.m_sweep);
		if(this.m_arrow_direct != ARROW_TOP){
			pa.lineTo(topLineRight.x, topLineRight.y);
		}else{			
			// On the arrow's side the edge detours to the tip. Each base point is added only if it
			// falls strictly inside the straight part of the edge; otherwise the edge runs from
			// the corner end directly to the tip.
			if(aHeadPoint - halfArrowTailWidth > topLineLeft.x){
				pa.lineTo(aHeadPoint - halfArrowTailWidth, y1);
			}
			pa.lineTo(aHeadPoint, y1 - m_arrow_header_to_tailer_absolute);
			if(aHeadPoint + halfArrowTailWidth < topLineRight.x){
				pa.lineTo(aHeadPoint + halfArrowTailWidth, y1);
			}
			pa.lineTo(topLineRight.x, topLineRight.y);
		}
		
		pa.arcTo(arcRightTop.m_oval, arcRightTop.m_start, arcRightTop.m_sweep);
		if(this.m_arrow_direct != ARROW_RIGHT){
			pa.lineTo(rightLineBottom.x, rightLineBottom.y);
		}else{
			if(aHeadPoint - halfArrowTailWidth > rightLineTop.y){
				pa.lineTo(x2, aHeadPoint - halfArrowTailWidth);
			}
			// The right tip lies one head length beyond x2, inside the view because
			// calculateDrawParameters shrank wv by that much.
			pa.lineTo(x2 + m_arrow_header_to_tailer_absolute, aHeadPoint);
			if(aHeadPoint + halfArrowTailWidth < rightLineBottom.y){
				pa.lineTo(x2, aHeadPoint + halfArrowTailWidth);
			}
			pa.lineTo(rightLineBottom.x, rightLineBottom.y);
		}
		
		pa.arcTo(arcRightBottom.m_oval, arcRightBottom.m_start, arcRightBottom.m_sweep);
		if(this.m_arrow_direct != ARROW_BOTTOM){		
			pa.lineTo(bottomLineLeft.x, bottomLineLeft.y);
		}else{
			// The bottom edge runs right to left, so the right base point comes first.
			if(aHeadPoint + halfArrowTailWidth < bottomLineRight.x){
				pa.lineTo(aHeadPoint + halfArrowTailWidth, y2);
			}
			pa.lineTo(aHeadPoint, y2 + m_arrow_header_to_tailer_absolute);
			if(aHeadPoint - halfArrowTailWidth > bottomLineLeft.x){
				pa.lineTo(aHeadPoint - halfArrowTailWidth, y2);
			}
			pa.lineTo(bottomLineLeft.x, bottomLineLeft.y);
		}
		
		pa.arcTo(arcLeftBotttom.m_oval, arcLeftBotttom.m_start, arcLeftBotttom.m_sweep);
		if(this.m_arrow_direct != ARROW_LEFT){			
			pa.lineTo(leftLineTop.x, leftLineTop.y);
		}else{
			// The left edge runs bottom to top, so the lower base point comes first.
			if(aHeadPoint + halfArrowTailWidth < leftLineBottom.y){
				pa.lineTo(x1, aHeadPoint + halfArrowTailWidth);
			}
			pa.lineTo(x1 - m_arrow_header_to_tailer_absolute, aHeadPoint);
			if(aHeadPoint - halfArrowTailWidth > leftLineTop.y){
				pa.lineTo(x1, aHeadPoint - halfArrowTailWidth);
			}
			pa.lineTo(leftLineTop.x, leftLineTop.y);
		}
		
		return pa;
	}
	
	/**
	 * A plain float coordinate pair used for edge endpoints.
	 */
	private class Point{
		public float x, y;
		
		public Point(float x0, float y0){
			this.x = x0;
			this.y = y0;
		}
	}
	
	/**
	 * A bounding oval plus start and sweep angles in degrees, in the form that Path.addArc and
	 * arcTo take.
	 */
	private class Arc{
		public RectF m_oval;
		public float m_start, m_sweep;
		public Arc(int x1, int y1, int x2, int y2, float start, float sweep){
			m_oval = new RectF(x1, y1, x2, y2);
			this.m_start = start;
			this.m_sweep = sweep;
		}
	}
}
