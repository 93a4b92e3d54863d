package com.alrozo.reallife_exp.customview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the text fits on one line of the view's width.
 * The size set in the layout or with setTextSize is the largest size used; the text never gets
 * smaller than 8sp.
 */
public class FontFitTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    /** Largest text size in pixels; 0 until the constructor has run. */
    private float maxTextSize;
    private float minTextSize;
    private Paint testPaint;

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    private void initialise() {
        testPaint = new Paint();
        testPaint.set(getPaint());
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (testPaint == null) {
            return;
        }
        maxTextSize = getTextSize();
        refitText(getText().toString(), getWidth());
    }

    /**
     * Lowers the text size one pixel at a time, starting from the largest size, until the text
     * fits into the width minus the padding.
     */
    private void refitText(String text, int textWidth) {
        if (testPaint == null || textWidth <= 0 || text == null) {
            return;
        }
        int targetWidth = textWidth - getPaddingLeft() - getPaddingRight();
        if (targetWidth <= 0) {
            return;
        }

        float size = maxTextSize;
        testPaint.set(getPaint());
        testPaint.setTextSize(size);
        while (size > minTextSize && testPaint.measureText(text) > targetWidth) {
            size -= 1;
            testPaint.setTextSize(size);
        }
        size = Math.max(size, Math.min(minTextSize, maxTextSize));
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
