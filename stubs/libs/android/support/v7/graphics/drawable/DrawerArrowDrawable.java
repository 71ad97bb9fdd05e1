/* Stand-in for the support library's DrawerArrowDrawable (28.0.0): the drawer indicator that
   turns from three bars (progress 0) into a back arrow (progress 1). */
package android.support.v7.graphics.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawerArrowDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float progress;

    public DrawerArrowDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorControlNormal});
        paint.setColor(a.getColor(0, 0xffffffff));
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
    }

    public void setProgress(float progress) {
        if (this.progress != progress) {
            this.progress = progress;
            invalidateSelf();
        }
    }

    /**
     * The support library's drawable also spins the icon as progress changes and mirrors it for
     * right-to-left layouts, but this stub draws unrotated, unmirrored lines.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float cx = b.exactCenterX(), cy = b.exactCenterY();
        float half = 9 * density, gap = 5 * density, p = progress;
        float left = cx - half;
        canvas.drawLine(left, cy, cx + half, cy, paint);
        // top and bottom bars swing from parallel bars into the two strokes of the arrow head
        canvas.drawLine(left, cy - gap * (1 - p), cx + half - half * p, cy - gap - (half - gap) * p, paint);
        canvas.drawLine(left, cy + gap * (1 - p), cx + half - half * p, cy + gap + (half - gap) * p, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(24 * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(24 * density);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
