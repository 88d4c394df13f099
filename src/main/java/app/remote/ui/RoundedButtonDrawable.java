/*
 * Paints a layered button face from the current bounds: an outline with shadow, a diagonal
 * gradient body, a dark inset panel, a gradient rim, a top shine, and in the pressed state a
 * stronger glow and a light edge stroke. The pressed flag and corner radius are fixed per
 * instance, so each state needs its own drawable. Lengths pass through activity.dp, and nothing is
 * drawn when the bounds are under 1 px or the 3 dp inset leaves less than 2 px.
 */
package app.remote.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.telvadex.remote.RemoteActivity;

public final class RoundedButtonDrawable extends Drawable {

    public final RemoteActivity activity;
    public final Paint paint;
    public final boolean pressed;
    public final int radius;

    public RoundedButtonDrawable(RemoteActivity activity, boolean pressed, int radius) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.activity = activity;
        this.pressed = pressed;
        this.radius = radius;
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float width = bounds.width();
        float height = bounds.height();
        if (!(width < 1.0F) && !(height < 1.0F)) {
            RemoteActivity raw = this.activity;
            float inset = raw.dp(3.0F);
            // Radii of 40 and more mean a fully rounded pill
            float corner = radius >= 40 ? Math.min(width, height) * 0.49F : Math.min(raw.dp(radius), Math.min(width, height) * 0.46F);
            // Coordinates start at 0,0 and use width and height, not bounds.left and bounds.top.
            RectF rect = new RectF(inset, inset, width - inset, height - inset);
            if (!(rect.width() < 2.0F) && !(rect.height() < 2.0F)) {
                // reset clears the shader, shadow and style left from the previous draw before
                // anti-aliasing is restored.
                paint.reset();
                paint.setAntiAlias(true);
                if (pressed) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(raw.dp(4.0F));
                    paint.setColor(-1711290771);
                    paint.setShadowLayer(raw.dp(9.0F), 0.0F, 0.0F, -671104929);
                    canvas.drawRoundRect(rect, corner, corner, paint);
                    paint.clearShadowLayer();
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(raw.dp(2.0F));
                    paint.setColor(1615805739);
                    paint.setShadowLayer(raw.dp(3.0F), 0.0F, raw.dp(1.0F), -1979711488);
                    canvas.drawRoundRect(rect, corner, corner, paint);
                    paint.clearShadowLayer();
                }
                paint.setStyle(Paint.Style.FILL);
                int[] gradientColors = { -5713, -5342664, -11390952, -10102 };
                float[] gradientStops = { 0.0F, 0.28F, 0.7F, 1.0F };
                if (pressed) {
                    // Only the colors change when pressed; the stops stay the same.
                    gradientColors = new int[]{ -4151, -10625, -7053271, -7782 };
                    gradientStops = new float[]{ 0.0F, 0.28F, 0.7F, 1.0F };
                }
                paint.setShader(new LinearGradient(0.0F, 0.0F, width, height, gradientColors, gradientStops, Shader.TileMode.CLAMP));
                canvas.drawRoundRect(rect, corner, corner, paint);
                paint.setShader(null);
                RectF inner = new RectF(rect);
                inner.inset(raw.dp(2.2F), raw.dp(2.2F));
                // The panel's corner shrinks by the same 2.2 dp as its inset so edges stay
                // parallel, with a 3 dp floor.
                float innerRadius = Math.max(raw.dp(3.0F), corner - raw.dp(2.2F));
                paint.setShader(new LinearGradient(0.0F, inner.top, 0.0F, inner.bottom, new int[] {-15987442, -16777216, -16711422, -16448251}, new float[] {0.0F, 0.23F, 0.77F, 1.0F}, Shader.TileMode.CLAMP));
                canvas.drawRoundRect(inner, innerRadius, innerRadius, paint);
                paint.setShader(null);
                RectF rim = new RectF(inner);
                rim.inset(raw.dp(1.5F), raw.dp(1.5F));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(raw.dp(1.2F));
                paint.setShader(new LinearGradient(0.0F, rim.top, 0.0F, rim.bottom, new int[] {-318771000, 915043413, 285212672, -1113818809}, null, Shader.TileMode.CLAMP));
                // The rim radius drops another 1.5 dp to match its inset, never below 2 dp.
                canvas.drawRoundRect(rim, Math.max(raw.dp(2.0F), innerRadius - raw.dp(1.5F)), Math.max(raw.dp(2.0F), innerRadius - raw.dp(1.5F)), paint);
                paint.setShader(null);
                paint.setColor(pressed ? 1543499457 : 949849711);
                paint.setStyle(Paint.Style.FILL);
                float left = inner.left + raw.dp(6.0F);
                float top = inner.top + raw.dp(2.0F);
                float right = inner.right - raw.dp(6.0F);
                // The shine reaches 15% of the full height below the panel top, at least 3 dp; an
                // 80 px button gives 12 px.
                float bottom = Math.max(raw.dp(3.0F), height * 0.15F) + inner.top;
                RectF shine = new RectF(left, top, right, bottom);
                // Narrow buttons skip the shine once the 6 dp side insets leave 6 dp or less.
                if (shine.width() > raw.dp(6.0F)) {
                    // The shine fades to fully transparent at its bottom edge.
                    paint.setShader(new LinearGradient(0.0F, shine.top, 0.0F, shine.bottom, new int[] {pressed ? 1442839009 : 898598767, 0}, null, Shader.TileMode.CLAMP));
                    canvas.drawRoundRect(shine, raw.dp(18.0F), raw.dp(18.0F), paint);
                    paint.setShader(null);
                }
                if (pressed) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(raw.dp(1.35F));
                    paint.setColor(-7008);
                    // The pressed edge stroke is drawn last so it sits over the body and panel.
                    canvas.drawRoundRect(rect, corner, corner, paint);
                }
                paint.setStyle(Paint.Style.FILL);
            }
        }
    }

    /**
     * Alpha set on this drawable is ignored.
     */
    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * Translucent because the 3 dp inset and rounded corners leave pixels unpainted.
     */
    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
