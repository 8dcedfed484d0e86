/*
 * Draws three stroked lines about the centre of its bounds. It moves their ends linearly with
 * parameter and turns the whole figure by parameter times 180 degrees. Every setter asks for a
 * redraw, and all sizes derive from 24 dp, so the figure scales with density.
 */
package com.vn.lorradex.app.views;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The drawer indicator: three bars at parameter 0 that morph into a back arrow at 1, turning half
 * a turn on the way. Flipped, it keeps turning the same way while it closes.
 */
public class DrawerArrowDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float size;
    private float parameter;
    private boolean flip;

    public DrawerArrowDrawable(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        // At density 2 this is 48 px, so draw uses half 19.2, gap 12 and head 15.36, and the
        // stroke is 4 px wide.
        size = 24 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2 * density);
    }

    public void setParameter(float parameter) {
        this.parameter = parameter;
        invalidateSelf();
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
        invalidateSelf();
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float half = size * 0.4f;
        float gap = size * 0.25f;
        float head = half * 0.8f;
        float p = parameter;
        // save and restore keep the translate and rotate from reaching whatever draws on this
        // canvas afterwards.
        canvas.save();
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
        canvas.rotate(flip ? 360 - p * 180 : p * 180);
        // The outer bars swing onto the tip of the middle one, which becomes the shaft.
        float startX = -half + (2 * half - head) * p;
        float startY = gap + (head - gap) * p;
        float endY = gap * (1 - p);
        // At p=0 the outer lines run from (-half, ∓gap) to (half, ∓gap), the top and bottom bars.
        // At p=1 they run from (half-head, ∓head) to (half, 0) and meet at the middle line's tip,
        // which the 180-degree turn points left.
        canvas.drawLine(startX, -startY, half, -endY, paint);
        canvas.drawLine(-half, 0, half, 0, paint);
        canvas.drawLine(startX, startY, half, endY, paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) size;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the strokes are painted, and the rest of the bounds stays clear.
        return PixelFormat.TRANSLUCENT;
    }
}
