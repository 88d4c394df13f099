/*
 * Paints a round indicator lamp from the public glow field: a dark backing disk, a shaded dome,
 * then either a red core with a soft halo and highlight when glow exceeds 0.01 or a dim highlight
 * otherwise, and finally an outline ring. Every size derives from one radius, and the shared Paint
 * is reset at the start of each draw.
 */
package app.remote.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import com.telvadex.remote.RemoteActivity;

public final class GlowDotView extends View {

    public final Paint paint;
    public float glow;

    public GlowDotView(RemoteActivity activity) {
        super(activity);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glow = 0.0F;
        // Software layer so the shadow layer is rendered
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cX = 0.5F * getWidth();
        float cY = 0.5F * getHeight();
        // Radius is 31% of the shorter side with a 2 px floor; a 100 x 60 view gives 18.6.
        float radius = Math.max(2.0F, Math.min(getWidth(), getHeight()) * 0.31F);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(-14348276);
        canvas.drawCircle(cX, cY, radius * 1.24F, paint);
        paint.setShader(new RadialGradient(cX - radius * 0.3F, cY - radius * 0.34F, radius * 1.55F, new int[] {-7661802, -12252663, -15269116}, null, Shader.TileMode.CLAMP));
        canvas.drawCircle(cX, cY, radius, paint);
        paint.setShader(null);
        if (glow > 0.01F) {
            // Core alpha grows with glow and is capped at 220, so glow 0.5 gives 102.
            paint.setColor(Color.argb(Math.min(220, (int)(glow * 205.0F)), 255, 25, 13));
            paint.setShadowLayer(radius * 1.4F, 0.0F, 0.0F, -285275898);
            canvas.drawCircle(cX, cY, radius * 0.91F, paint);
            paint.clearShadowLayer();
            paint.setColor(Color.argb((int)(glow * 230.0F), 255, 100, 70));
            canvas.drawCircle(cX - radius * 0.23F, cY - radius * 0.25F, radius * 0.25F, paint);
        } else {
            paint.setColor(1716198162);
            canvas.drawCircle(cX - radius * 0.25F, cY - radius * 0.23F, radius * 0.26F, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(0.8F, radius * 0.1F));
        paint.setColor(-7642561);
        canvas.drawCircle(cX, cY, radius * 1.14F, paint);
        paint.setStyle(Paint.Style.FILL);
    }
}
