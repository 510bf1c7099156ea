/*
 * Draws a filled square with rounded corners, sized to the canvas clip bounds times the
 * constructor's scale and centred in them. Optional rotation and scaling about the centre are
 * applied through a matrix before the shape is drawn. The path is cached at its computed fit scale
 * and rebuilt only when that scale changes. setRotation and setScale store values that the next
 * draw reads; they do not request a redraw.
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

public class MediaButtonStopDrawable extends  Drawable implements PlayButtonDrawable {
    /**
     * Path design space as min x, min y, width and height; each corner curve spans about 45.65 of
     * its 277.33 units, so corners keep their proportion at any size.
     */
    private static final float[] VIEW_BOX = {0,0,277.33f,277.33f};

    private Matrix matrix = new Matrix();
    private Path path;
    /**
     * Scale of the cached path; a different computed scale triggers a rebuild.
     */
    private float lastFactorScale = -9999;
    private Paint paint;

    /**
     * Fixed fraction of the bounds the shape fills; scale below is the separate animation factor,
     * where 1 means none.
     */
    private float originalScale;
    private float scale;
    private float rotation;

    public MediaButtonStopDrawable (int color , float scale) {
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
            bounds = canvas.getClipBounds();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        float viewPortRatio = viewPortWidth / viewPortHeight;
        float boundsRatio = (float) bounds.width() / (float) bounds.height();
        float factorScale = 0f;

        // With bounds of 100 by 100 and originalScale 0.8, factorScale is 100 / 277.33 × 0.8 ≈
        // 0.288, giving an 80 by 80 box and margins of 20 each.
        if (boundsRatio > viewPortRatio) {
            factorScale = (float) bounds.height() / viewPortHeight;
        } else {
            factorScale = (float) bounds.width() / viewPortWidth;
        }
        factorScale = factorScale * originalScale ;
        int newViewPortHeight = Math.round(factorScale * viewPortHeight);
        int newViewPortWidth = Math.round(factorScale * viewPortWidth);
        int marginX = bounds.width() - newViewPortWidth;
        int marginY = bounds.height() - newViewPortHeight;

        matrix.reset();
        // Pivot uses integer division, 10 + 40 = 50 here, the centre of the bounds; zero or
        // negative angles are skipped.
        if (rotation > 0)
            matrix.postRotate(rotation, marginX/2+newViewPortWidth/2, marginY/2+newViewPortHeight/2);
        if (scale != 1)
            matrix.postScale(scale ,scale , marginX/2+newViewPortWidth/2, marginY/2+newViewPortHeight/2);

        // Concatenated with the canvas matrix, so a translated canvas keeps its offset.
        canvas.concat(matrix);
        // The int is truncated after scaling: 20 * 0.98 becomes 19, and the offset
        // Math.round(9.5f) = 10 still matches the centred value.
        marginX *=0.98;
        marginY *= 0.98;
        canvas.translate(Math.round((float) marginX / 2), Math.round((float) marginY / 2));
        canvas.clipRect(0, 0, newViewPortWidth, newViewPortHeight);
        // No-op for this box, since its origin is 0, 0.
        canvas.translate(-Math.round(VIEW_BOX[0] * factorScale), -Math.round(VIEW_BOX[1] * factorScale));

        // Only a change of fit, such as resized bounds, rebuilds the path; rotation and scale go
        // through the matrix and never do.
        if (path == null || factorScale != lastFactorScale) {
            if(path == null) {
                path = new Path();
            }
            path.reset();
            path.moveTo(231.677f * factorScale, 0f * factorScale);
            path.lineTo(45.665f * factorScale, 0f * factorScale);
            path.cubicTo(20.45f * factorScale, 0f * factorScale, 0f * factorScale, 20.442f * factorScale, 0f * factorScale, 45.657f * factorScale);
            path.rLineTo( 0f, 186.021f * factorScale);
            path.rCubicTo(0f * factorScale, 25.207f * factorScale, 20.45f * factorScale, 45.652f * factorScale, 45.665f * factorScale, 45.652f * factorScale);
            path.rLineTo(186.012f * factorScale, 0f);
            path.rCubicTo(25.223f * factorScale, 0f * factorScale, 45.653f * factorScale, -20.445f * factorScale, 45.653f * factorScale, -45.652f * factorScale);
            path.lineTo(277.33002f * factorScale, 45.657f * factorScale);
            path.cubicTo(277.338f * factorScale, 20.434f * factorScale, 256.899f * factorScale, 0f * factorScale, 231.677f * factorScale, 0f * factorScale);
            path.close();
            path.moveTo(231.677f * factorScale, 0f * factorScale);
            lastFactorScale = factorScale;
        }
        canvas.drawPath(path, paint);

        canvas.restore();

    }

    /**
     * Takes effect on the next draw, which the caller must trigger.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
    public void setScale(float scale) {
        this.scale = scale;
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
}
