/*
 * Draws one of two backgrounds chosen by mode at construction. Mode 0 paints a circular direction
 * pad built from four quarter-ring paths, and its highlighted segment is read from the activity's
 * lastCommand string each time draw runs. Mode 1 decodes a resource bitmap once, then scales it to
 * cover the bounds and lays a vertical darkening gradient over it. One Paint is reused across
 * steps, so shaders, shadows and styles are cleared after each use.
 */
package app.remote.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.telvadex.remote.RemoteActivity;
import com.telvadex.remote.premiumtest.R;

public final class RemoteBackgroundDrawable extends Drawable {

    // 0 draws the direction pad, any other value the scaled background image
    public final int mode;
    // The activity in mode 0, the decoded background bitmap otherwise
    public final Object source;
    public final Paint paint;

    public RemoteBackgroundDrawable(RemoteActivity activity, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1: {
                // Anti-aliasing plus bitmap filtering for the scaled image.
                paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inScaled false keeps the bitmap at its stored pixel size without density
                // scaling, since draw computes its own scale.
                options.inScaled = false;
                // RGB_565 carries no alpha and uses two bytes per pixel, which fits the opaque
                // image mode.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                source = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_telvadex_premium, options);
                return;
            }
            default:
                source = activity;
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                return;
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        switch (mode) {
            case 0: {
                Rect bounds = getBounds();
                float centerX = bounds.exactCenterX();
                float centerY = bounds.exactCenterY();
                // The pad fills 48.7% of the shorter side and the hub 43% of that; 400 x 300
                // bounds give outer 146.1 and inner about 62.8.
                float outerRadius = Math.min(bounds.width(), bounds.height()) * 0.487F;
                float innerRadius = 0.43F * outerRadius;
                paint.setStyle(Paint.Style.FILL);
                RemoteActivity activity = (RemoteActivity) source;
                // The shadow goes only on the outermost rim disk and is cleared before the darker
                // disk drawn over it.
                paint.setShadowLayer(activity.dp(10.0F), 0.0F, activity.dp(2.0F), -1563913150);
                paint.setColor(-4420799);
                canvas.drawCircle(centerX, centerY, activity.dp(2.0F) + outerRadius, paint);
                paint.clearShadowLayer();
                paint.setColor(-14674933);
                canvas.drawCircle(centerX, centerY, activity.dp(1.0F) + outerRadius, paint);
                // One quarter-ring segment per direction
                for (int segment = 0; segment < 4; segment++) {
                    // Angles run clockwise from 3 o'clock, so segments 0 to 3 start at -135, -45,
                    // 45 and 135 degrees, covering up, right, down and left, matching the
                    // activeSegment values below.
                    float startAngle = segment * 90 - 135;
                    Path path = new Path();
                    float left = centerX - outerRadius;
                    float top = centerY - outerRadius;
                    float right = centerX + outerRadius;
                    float bottom = centerY + outerRadius;
                    RectF outerRect = new RectF(left, top, right, bottom);
                    RectF innerRect = new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
                    // The outer arc runs forward and the inner arc back, leaving 1 degree on each
                    // side so neighbouring segments are 2 degrees apart; close joins the ends into
                    // a ring wedge.
                    path.arcTo(outerRect, startAngle + 1.0F, 88.0F);
                    path.arcTo(innerRect, startAngle + 89.0F, -88.0F);
                    path.close();
                    // Up and down segments share one palette, right and left the other.
                    int[] segmentColors = segment % 2 == 0 ? new int[] {-7516, -6131918, -8312, -5343696}
                            : new int[] {-5715, -4685006, -471178, -6789852};
                    // The gradient spans the whole pad square diagonally, so each segment shows a
                    // different part of it.
                    paint.setShader(new LinearGradient(left, top, right, bottom, segmentColors, null, Shader.TileMode.CLAMP));
                    canvas.drawPath(path, paint);
                    paint.setShader(null);
                    paint.setColor(-1439490034);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(activity.dp(1.2F));
                    canvas.drawPath(path, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
                // Starts at 2 so a DOWN command keeps it; UP gives 0, RIGHT 1, LEFT 3, and any
                // other value, including null, gives -1 and no highlight.
                int activeSegment = 2;
                paint.setColor(-4879545);
                Paint.Style stroke = Paint.Style.STROKE;
                paint.setStyle(stroke);
                paint.setStrokeWidth(activity.dp(2.0F));
                canvas.drawCircle(centerX, centerY, outerRadius - activity.dp(2.0F), paint);
                paint.setColor(-1126005);
                paint.setStrokeWidth(activity.dp(0.7F));
                canvas.drawCircle(centerX, centerY, outerRadius - activity.dp(6.0F), paint);
                Paint.Style fill = Paint.Style.FILL;
                paint.setStyle(fill);
                paint.setShadowLayer(activity.dp(6.0F), 0.0F, activity.dp(2.0F), -872415232);
                paint.setColor(-16448251);
                canvas.drawCircle(centerX, centerY, activity.dp(2.0F) + innerRadius, paint);
                paint.clearShadowLayer();
                paint.setShader(new LinearGradient(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius,
                        centerY + innerRadius, new int[] {-14015460, -16579836, -15658993}, null, Shader.TileMode.CLAMP));
                canvas.drawCircle(centerX, centerY, innerRadius, paint);
                paint.setShader(null);
                paint.setStyle(stroke);
                paint.setStrokeWidth(activity.dp(1.5F));
                paint.setColor(-2445734);
                canvas.drawCircle(centerX, centerY, innerRadius - activity.dp(2.0F), paint);
                if ("UP".equals(activity.lastCommand)) {
                    activeSegment = 0;
                } else if ("RIGHT".equals(activity.lastCommand)) {
                    activeSegment = 1;
                } else if (!"DOWN".equals(activity.lastCommand)) {
                    if ("LEFT".equals(activity.lastCommand)) {
                        activeSegment = 3;
                    } else {
                        activeSegment = -1;
                    }
                }
                // Glowing arc over the pressed direction
                if (activeSegment >= 0) {
                    paint.setShader(null);
                    paint.setStyle(stroke);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setColor(-6494);
                    paint.setStrokeWidth(activity.dp(3.0F));
                    paint.setShadowLayer(activity.dp(8.0F), 0.0F, 0.0F, -302002059);
                    // The arc sits 5 dp inside the outer edge and starts 8 degrees into the
                    // segment with a 74 degree sweep, leaving 8 degrees at each end; RIGHT spans
                    // -37 to 37 degrees.
                    canvas.drawArc(new RectF(centerX - outerRadius + activity.dp(5.0F),
                            centerY - outerRadius + activity.dp(5.0F), centerX + outerRadius - activity.dp(5.0F),
                            centerY + outerRadius - activity.dp(5.0F)), activeSegment * 90.0F - 135.0F + 8.0F, 74.0F, false, paint);
                    paint.clearShadowLayer();
                    paint.setStyle(fill);
                }
                paint.setStyle(fill);
                return;
            }
            default: {
                Rect bounds = getBounds();
                // Fills the canvas first, so a missing bitmap still leaves a solid backdrop under
                // the overlay.
                canvas.drawColor(-16579836);
                Bitmap bitmap = (Bitmap) source;
                // Skips the image for a failed decode, a recycled bitmap, or empty bounds, where
                // the scale would be meaningless.
                if (bitmap != null && !bitmap.isRecycled() && bounds.width() > 0 && bounds.height() > 0) {
                    // Scale to cover the bounds and center the image
                    float scale = Math.max((float) bounds.width() / bitmap.getWidth(),
                            (float) bounds.height() / bitmap.getHeight());
                    // Negative offsets center the overflow; a 1000 x 1000 image in 1080 x 1920
                    // bounds scales by 1.92 and shifts left by 420 px.
                    float dx = (bounds.width() - bitmap.getWidth() * scale) * 0.5F;
                    float dy = (bounds.height() - bitmap.getHeight() * scale) * 0.5F;
                    // save and restore keep the translate and scale from affecting the gradient
                    // overlay drawn next.
                    canvas.save();
                    canvas.translate(dx, dy);
                    canvas.scale(scale, scale);
                    canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
                    canvas.restore();
                }
                paint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, bounds.height(), new int[] {-1459617792, 1946157056, 1996488704, -1224736768}, new float[] {0.0F, 0.24F, 0.67F, 1.0F}, Shader.TileMode.CLAMP));
                canvas.drawRect(bounds, paint);
                paint.setShader(null);
                return;
            }
        }
    }

    /**
     * Ignores the alpha, so alpha set on the drawable has no effect.
     */
    @Override
    public final void setAlpha(int alpha) {
    }

    /**
     * Ignores the filter, so color filters have no effect.
     */
    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * The pad leaves its corners transparent, while the image mode fills the canvas with
     * drawColor.
     */
    @Override
    public final int getOpacity() {
        switch (mode) {
            case 0:
                return PixelFormat.TRANSLUCENT;
            default:
                return PixelFormat.OPAQUE;
        }
    }
}
