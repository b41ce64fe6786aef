/*
 * A LinearLayout that meets Checkable by passing each call to one child, named by the
 * checkableChild XML attribute; ListView uses this interface to show a row's checked state. The
 * child is found in onFinishInflate. Until then, or without the attribute, setChecked and toggle
 * do nothing and isChecked returns false.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable
{

	private Checkable checkableChild;
	private int checkableChildId;

	public CheckableLinearLayout(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableLinearLayout);
		// -1 stands for an absent attribute, and onFinishInflate then skips the lookup.
		checkableChildId = a.getResourceId(R.styleable.CheckableLinearLayout_checkableChild, -1);
		a.recycle();
	}
	public CheckableLinearLayout(final Context context)
	{
		super(context);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		if (checkableChildId != -1)
		{
			// Children exist only once inflation has finished; a child that is not Checkable
			// throws ClassCastException here.
			checkableChild = (Checkable) findViewById(checkableChildId);
		}
	}

	@Override
	public void setChecked(final boolean b)
	{
		if (checkableChild != null)
			checkableChild.setChecked(b);
	}

	@Override
	public boolean isChecked()
	{
		return checkableChild != null && checkableChild.isChecked();
	}

	@Override
	public void toggle()
	{
		if (checkableChild != null)
			checkableChild.toggle();
	}
}
