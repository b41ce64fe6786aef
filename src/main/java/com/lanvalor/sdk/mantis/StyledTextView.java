/*
 * A TextView subclass that restyles itself by role: setRole stores the new role and calls
 * applyRoleStyle, which sets the typeface, size and color for that role. onMeasure collapses the
 * view to zero height whenever it holds no text.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view styled by its role in a template
 */
public class StyledTextView extends TextView {

    private TextRole role;

    public TextRole getRole() {
        return this.role;
    }

    public void setRole(TextRole role) {
        // Setting the same role again does nothing, so typeface, size or color set later by other
        // code is not reset by a repeated call.
        if (role != this.role) {
            this.role = role;
            applyRoleStyle();
        }
    }

    public enum TextRole {
        CALLOUT, TITLE, DESCRIPTION, SUBTEXT, UNSPECIFIED
    }

    public enum TextTransform {
        UPPERCASE, LOWERCASE, CAPITALIZE, NONE
    }

    public StyledTextView(Context context) {
        super(context);
    }

    /**
     * CALLOUT only turns bold and keeps its size and color; UNSPECIFIED matches no case and leaves
     * the view unchanged.
     */
    private void applyRoleStyle() {
        switch (role) {
            case TITLE:
                setTypeface(null, Typeface.BOLD);
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case DESCRIPTION:
                setTypeface(null, Typeface.NORMAL);
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                setTextColor(Color.parseColor("#000000"));
                break;
            case SUBTEXT:
                setTypeface(null, Typeface.NORMAL);
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                setTextColor(Color.parseColor("#00A7FF"));
                break;
            case CALLOUT:
                setTypeface(null, Typeface.BOLD);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Empty text forces an EXACTLY 0 height spec, so an empty view takes no vertical space
        // while its width is still measured from the parent's spec.
        boolean isEmpty = this.getText().toString().isEmpty();
        super.onMeasure(widthMeasureSpec, isEmpty ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY) : heightMeasureSpec);
    }
}
