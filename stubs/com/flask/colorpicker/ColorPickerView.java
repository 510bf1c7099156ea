/*
 * Stand-in for com.flask.colorpicker.ColorPickerView (QuadFlask colorpicker), which no registry
 * serves. It offers `density` colours, hues spread evenly round the colour wheel, as round swatches
 * laid like petals in a ring (the FLOWER wheel type); a tap picks the nearest swatch, which is drawn
 * with a ring. The first colour is picked until the user taps another.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Integer[] colors;
    private int selectedIndex = 0;

    public ColorPickerView(Context context, int density) {
        super(context);
        colors = new Integer[density];
        for (int i = 0; i < density; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * i / density, 0.8f, 0.9f});
        }
    }

    public int getSelectedColor() {
        return colors[selectedIndex];
    }

    public Integer[] getAllColors() {
        return colors;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A square, as wide as the dialog lets it be.
        setMeasuredDimension(width, width);
    }

    private float ringRadius() {
        return Math.min(getWidth(), getHeight()) * 0.33f;
    }

    private float swatchRadius() {
        return Math.min(getWidth(), getHeight()) * 0.1f;
    }

    private float swatchX(int i) {
        return getWidth() / 2f + ringRadius() * (float) Math.sin(2 * Math.PI * i / colors.length);
    }

    private float swatchY(int i) {
        return getHeight() / 2f - ringRadius() * (float) Math.cos(2 * Math.PI * i / colors.length);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < colors.length; i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawCircle(swatchX(i), swatchY(i), swatchRadius(), paint);
            if (i == selectedIndex) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(swatchRadius() / 4);
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(swatchX(i), swatchY(i), swatchRadius() * 1.2f, paint);
            }
        }
        // The picked colour also fills the centre of the flower.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colors[selectedIndex]);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, swatchRadius() * 1.5f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int nearest = 0;
            float nearestDistance = Float.MAX_VALUE;
            for (int i = 0; i < colors.length; i++) {
                float dx = event.getX() - swatchX(i);
                float dy = event.getY() - swatchY(i);
                float distance = dx * dx + dy * dy;
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = i;
                }
            }
            selectedIndex = nearest;
            invalidate();
        }
        return true;
    }
}
