/*
 * Places each registered child at a fixed rectangle in design units and converts it to pixels with
 * one uniform scale that fits the design into the measured size, centering it horizontally. Height
 * left over after scaling becomes a small top offset, downward shifts for lower rows and extra
 * height for the activity's mousePanel. onMeasure sets scale, offsetX, topOffset and extraHeight,
 * which onLayout then reads, and both maps keep insertion order.
 */
package app.remote.ui;

import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvadex.remote.RemoteActivity;

import java.util.LinkedHashMap;
import java.util.Map;

// Lays children out on a 941 x 1672 design canvas scaled to fit the view
public final class RemoteLayout extends FrameLayout {

    public final RemoteActivity activity;
    public final LinkedHashMap<View, RectF> frames = new LinkedHashMap<>();
    /**
     * Base text sizes in design units, rescaled to pixels on every measure.
     */
    public final LinkedHashMap<TextView, Float> textSizes = new LinkedHashMap<>();
    public float scale = 1.0F;
    public float offsetX = 0.0F;
    public float topOffset = 0.0F;
    public float extraHeight = 0.0F;

    public RemoteLayout(RemoteActivity activity, RemoteActivity context) {
        super(context);
        this.activity = activity;
        setClipChildren(false);
        setClipToPadding(false);
        setBackground(new RemoteBackgroundDrawable(activity, 1));
        setFocusableInTouchMode(true);
    }

    public final void putTextSize(TextView view, float size) {
        textSizes.put(view, size);
    }

    public final void addFrame(View view, float x, float y, float width, float height) {
        frames.put(view, new RectF(x, y, x + width, y + height));
        // The wrap-content params do not decide size, since onMeasure measures each framed child
        // exactly.
        addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public final void onLayout(boolean changed,  int left,  int top,  int right,  int bottom) {
        for (Map.Entry<View, RectF> entry : frames.entrySet()) {
            RectF frame = entry.getValue();
            View child = entry.getKey();
            float shift = 0.0F;

            // Lower rows are pushed down into the spare height
            if (frame.top >= 520.0F) {
                shift = this.extraHeight * 0.32F;
            }

            if (frame.top >= 1180.0F && child != this.activity.mousePanel) {
                shift += this.extraHeight * 0.275F;
            }

            int childLeft = Math.round(frame.left * this.scale + this.offsetX);
            int childTop = Math.round(frame.top * this.scale + this.topOffset + shift);
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        this.setMeasuredDimension(width, height);
        // A 1080 x 2400 view gives scale about 1.148, offsetX 0 and extraHeight about 481;
        // topOffset is then the smaller of 20 dp and 72 px.
        this.scale = Math.min(width / 941.0F, height / 1672.0F);
        this.offsetX = (width - 941.0F * this.scale) * 0.5F;
        this.extraHeight = Math.max(0.0F, height - this.scale * 1672.0F);
        this.topOffset = Math.min(this.activity.dp(20.0F), this.extraHeight * 0.15F);
        for (Map.Entry<TextView, Float> entry : this.textSizes.entrySet()) {
            // Text never drops below 8 px however small the scale.
            entry.getKey().setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(8.0F, entry.getValue() * this.scale));
        }

        for (Map.Entry<View, RectF> entry : this.frames.entrySet()) {
            RectF frame = entry.getValue();
            View child = entry.getKey();
            int childWidth = Math.max(1, Math.round(frame.width() * this.scale));
            int childHeight = Math.max(1, Math.round(frame.height() * this.scale));
            if (child == this.activity.mousePanel) {
                // mousePanel grows by 55% of the spare height instead of taking the 27.5% shift
                // applied to other low rows.
                childHeight += Math.round(this.extraHeight * 0.55F);
            }

            // Each child gets exactly its scaled frame size.
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }
}
