/*
 * Draws a filled, rounded, right-pointing play triangle by fitting a square design box into the
 * canvas clip bounds, with optional rotation and scaling about the centre. Each draw recomputes
 * the fit and reuses the cached path unless the fit scale changed. setRotation and setScale only
 * store values that the next draw applies.
 */
package ir.sybevio.inside.mediabuttontest.MediaButtonPackage;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MediaButtonPlayDrawable extends  Drawable implements PlayButtonDrawable {
    /**
     * Design space of the path as min x, min y, width and height; path coordinates are in these
     * units.
     */
    private static final float[] VIEW_BOX = {0,0,163.861f,163.861f};

    private Matrix matrix = new Matrix();
    private Path path;
    /**
     * Fit scale the cached path was built with.
     */
    private float lastFactorScale = -9999;
    private Paint paint;

    /**
     * Animation scale about the centre; at 1 the transform is skipped.
     */
    private float scale;
    private float rotation;
    /**
     * Constructor's scale, multiplied into the fit so the shape fills that fraction of the bounds.
     */
    private float originalScale;

    public MediaButtonPlayDrawable (int color , float scale) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        originalScale = scale;
        this.scale = 1;
        rotation = 0;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        float viewPortWidth = VIEW_BOX[2];
        float viewPortHeight = VIEW_BOX[3];

        canvas.save();
        Rect bounds;
        try {
            // If the clip bounds cannot be read, nothing is drawn.
            bounds = canvas.getClipBounds();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        float viewPortRatio = viewPortWidth / viewPortHeight;
        float boundsRatio = (float) bounds.width() / (float) bounds.height();
        float factorScale = 0f;

        // The box ratio is 1: bounds 200 by 100 are wider, so the fit uses height, 100 / 163.861 ≈
        // 0.610, and originalScale 0.5 gives 0.305, a 50 by 50 box with margins 150 and 50.
        if (boundsRatio > viewPortRatio) {
            factorScale = (float) bounds.height() / viewPortHeight;
        } else {
            factorScale = (float) bounds.width() / viewPortWidth;
        }
        factorScale = factorScale  * originalScale ;
        int newViewPortHeight = Math.round(factorScale * viewPortHeight);
        int newViewPortWidth = Math.round(factorScale * viewPortWidth);
        int marginX = bounds.width() - newViewPortWidth;
        int marginY = bounds.height() - newViewPortHeight;

        matrix.reset();
        // Pivot uses integer division, 75 + 25 = 100 and 25 + 25 = 50 in the example, the centre
        // of the bounds; only positive angles apply.
        if (rotation > 0)
            matrix.postRotate(rotation, marginX/2+newViewPortWidth/2, marginY/2+newViewPortHeight/2);
        if (scale != 1)
            matrix.postScale(scale ,scale , marginX/2+newViewPortWidth/2, marginY/2+newViewPortHeight/2);

        // Concatenated with the canvas matrix, so a translated canvas keeps its offset.
        canvas.concat(matrix);
        // The int is truncated after scaling: 150 * 1.1 gives 165, so the offset is
        // Math.round(82.5f) = 83 instead of the centred 75, nudging the shape right; the 0.98
        // nudges it slightly up.
        marginX *=1.1;
        marginY *= 0.98;
        canvas.translate(Math.round((float) marginX / 2), Math.round((float) marginY / 2));
        canvas.clipRect(0, 0, newViewPortWidth, newViewPortHeight);
        // Zero for this box, as its origin is 0, 0.
        canvas.translate(-Math.round(VIEW_BOX[0] * factorScale), -Math.round(VIEW_BOX[1] * factorScale));

        // Points are pre-multiplied by factorScale instead of scaled through the canvas, so a
        // cached path is valid for one scale only.
        if (path == null || factorScale != lastFactorScale) {
            if(path == null) {
                path = new Path();
            }
            path.reset();
            path.moveTo(34.857f * factorScale, 3.613f * factorScale);
            path.cubicTo(20.084f * factorScale, -4.861f * factorScale, 8.107f * factorScale, 2.081f * factorScale, 8.107f * factorScale, 19.106f * factorScale);
            path.rLineTo(0, 125.637f * factorScale);
            path.rCubicTo(0 * factorScale, 17.042f * factorScale, 11.977f * factorScale, 23.975f * factorScale, 26.75f * factorScale, 15.509f * factorScale);
            path.lineTo(144.67f * factorScale, 97.275f * factorScale);
            path.rCubicTo(14.778f * factorScale, -8.477f * factorScale, 14.778f * factorScale, -22.211f * factorScale, 0 * factorScale, -30.686f * factorScale);
            path.lineTo(34.857f * factorScale, 3.613f * factorScale);
            path.close();
            path.moveTo(34.857f * factorScale, 3.613f * factorScale);
            lastFactorScale = factorScale;
        }
        canvas.drawPath(path, paint);
        canvas.restore();

    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public int getMinimumHeight() {
        return 10 ;
    }

    @Override
    public int getMinimumWidth() {
        return 10 ;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
    public void setScale(float scale) {
        this.scale = scale;
    }
}
