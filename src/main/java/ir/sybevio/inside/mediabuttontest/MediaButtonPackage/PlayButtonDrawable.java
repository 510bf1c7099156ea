/*
 * Drawing, alpha, rotation and scale operations shared by the play and stop drawables.
 */
package ir.sybevio.inside.mediabuttontest.MediaButtonPackage;

import android.graphics.Canvas;

public interface PlayButtonDrawable {
    public void draw(Canvas canvas);
    public void setAlpha(int alpha);
    public void setRotation(float rotation);
    public void setScale(float scale);
}
