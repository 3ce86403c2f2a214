package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the RangeSeekBar library: a bar with two thumbs over min..max. A drag moves the
 * thumb nearer to the touch and reports each move as from the user; setValue reports as not.
 */
public class RangeSeekBar extends View {
    public static final int SEEKBAR_MODE_RANGE = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = SEEKBAR_MODE_RANGE;
    private float min = 0f;
    private float max = 100f;
    private float left = 0f;
    private float right = 100f;
    private boolean draggingLeft;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        // Only the standard View attributes take effect here. The library's own XML attributes for
        // range, mode and look are ignored, so min, max and mode keep the defaults above until
        // they are set in code.
        super(context, attrs);
    }

    public void setSeekBarMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        setValue(left, right);
    }

    public void setValue(float leftValue, float rightValue) {
        update(leftValue, rightValue, false);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private void update(float leftValue, float rightValue, boolean fromUser) {
        right = clamp(rightValue, min, max);
        left = mode == SEEKBAR_MODE_RANGE ? clamp(leftValue, min, right) : min;
        invalidate();
        if (listener != null) listener.onRangeChanged(this, left, right, fromUser);
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }

    private float thumbRadius() {
        return getHeight() / 4f;
    }

    private float toX(float value) {
        float r = thumbRadius();
        return r + (max > min ? (value - min) / (max - min) : 0f) * (getWidth() - 2 * r);
    }

    private float toValue(float x) {
        float r = thumbRadius();
        float width = getWidth() - 2 * r;
        return min + (width > 0 ? clamp((x - r) / width, 0f, 1f) : 0f) * (max - min);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = mode == SEEKBAR_MODE_RANGE && Math.abs(value - left) < Math.abs(value - right);
                if (listener != null) listener.onStartTrackingTouch(this, draggingLeft);
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveThumb(value);
                if (listener != null) listener.onStopTrackingTouch(this, draggingLeft);
                return true;
            default:
                return false;
        }
    }

    private void moveThumb(float value) {
        if (draggingLeft) update(value, right, true);
        else update(left, Math.max(value, left), true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius() / 2f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(min), y, toX(max), y, paint);
        paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        canvas.drawLine(toX(left), y, toX(right), y, paint);
        canvas.drawCircle(toX(right), y, thumbRadius(), paint);
        if (mode == SEEKBAR_MODE_RANGE) canvas.drawCircle(toX(left), y, thumbRadius(), paint);
    }
}
