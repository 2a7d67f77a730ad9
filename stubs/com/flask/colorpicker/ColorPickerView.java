// Stand-in for the com.flask.colorpicker library, which no registry here serves.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of colours: hue runs round the wheel in SEGMENTS steps and saturation outwards in
 * density rings. The disc in the middle shows the selected colour; a touch on the wheel selects
 * the colour under it.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE {FLOWER}

    static final int SEGMENTS = 24;

    public int density = 10;
    public int selectedColor = Color.WHITE;
    public OnColorSelectedListener listener;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    int ringColor(int ring, int segment) {
        return Color.HSVToColor(new float[]{(segment + 0.5f) * 360f / SEGMENTS, (ring + 1f) / density, 1f});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, step = radius() / (density + 1);
        for (int ring = density - 1; ring >= 0; ring--) {
            float r = step * (ring + 2);
            for (int segment = 0; segment < SEGMENTS; segment++) {
                paint.setColor(ringColor(ring, segment));
                canvas.drawArc(cx - r, cy - r, cx + r, cy + r, segment * 360f / SEGMENTS, 360f / SEGMENTS, true, paint);
            }
        }
        paint.setColor(selectedColor);
        canvas.drawCircle(cx, cy, step, paint);
    }

    /**
     * The colour drawn at (x, y), or null in the middle disc and outside the wheel.
     */
    Integer colorAt(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        int ring = (int) (Math.hypot(dx, dy) / (radius() / (density + 1))) - 1;
        if (ring < 0 || ring >= density) {
            return null;
        }
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        return ringColor(ring, (int) (angle * SEGMENTS / 360) % SEGMENTS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Integer color = colorAt(event.getX(), event.getY());
        if (color != null) {
            selectedColor = color;
            invalidate();
            if (listener != null) {
                listener.onColorSelected(color);
            }
        }
        return true;
    }
}
