/*
 * Draws one vector icon, chosen by its name string, inside a custom View. onDraw maps a 48-unit
 * grid onto the view's smaller side and centres it there. It then builds a single Path for the
 * name; any unknown name gets a rounded square. That path is painted in layers: a shifted solid
 * base with a drop shadow, a gradient face, a thin outline, and extra detail for MOUSE and CURSOR.
 * UP, DOWN, LEFT and RIGHT use a dark palette and a softer shadow, while every other name uses
 * warm gold tones, and one Paint field is reset and reused on each draw.
 */
package app.remote.ui;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.telvadex.remote.RemoteActivity;

public final class IconView extends View {
  public final String iconName;
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public IconView(RemoteActivity activity, String iconName) {
    super(activity);
    this.iconName = iconName;
    // Software rendering is needed for the shadow layer, because hardware-accelerated canvases on
    // older Android versions ignore setShadowLayer on anything but text.
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  }

  // Icons are drawn on a 48-unit grid centred in the view.
  @Override public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // A zero-sized view would give a scale of 0, so drawing is skipped.
    if (getWidth() < 1 || getHeight() < 1) return;
    float size = 48f;
    // Example: a 96×144 view gives min(96, 144) / 48 = 2, so grid coordinates from −24 to 24 span
    // the 96 pixels.
    float scale = Math.min(getWidth(), getHeight()) / size;
    // This outer save is balanced by the final restore at the end of onDraw.
    canvas.save();
    canvas.translate(getWidth() * 0.5f, getHeight() * 0.5f);
    canvas.scale(scale, scale);
    Path top = new Path();
    // Under even-odd filling, any contour nested inside another becomes a hole whatever its
    // direction, which several icons below rely on.
    top.setFillType(Path.FillType.EVEN_ODD);
    switch (iconName) {
      case "POWER":
        top.addCircle(0f, 1f, 12f, Path.Direction.CW);
        // The inner circle leaves a ring 12 − 8.8 = 3.2 units thick.
        top.addCircle(0f, 1f, 8.8f, Path.Direction.CCW);
        // The gap is cut out of the ring alone; under even-odd the rectangle would also fill in
        // where it lies outside the ring.
        Path gap = new Path();
        gap.addRect(new RectF(-5f, -14f, 5f, -3f), Path.Direction.CCW);
        top.op(gap, Path.Op.DIFFERENCE);
        // The stem is added after the cut, so it stays solid and sits in the 10-unit gap with its
        // 3.2-unit width.
        top.addRoundRect(new RectF(-1.6f, -14f, 1.6f, 2f), 1.5f, 1.5f, Path.Direction.CW);
        break;
      case "MUTE":
        top.moveTo(-14f, -5f); top.lineTo(-8f, -5f); top.lineTo(0f, -12f); top.lineTo(0f, 12f);
        top.lineTo(-8f, 5f); top.lineTo(-14f, 5f); top.close();
        // A single closed 12-point outline forms the X beside the speaker.
        top.moveTo(6f, -9f); top.lineTo(9f, -6f); top.lineTo(12f, -9f); top.lineTo(15f, -6f);
        top.lineTo(12f, -3f); top.lineTo(15f, 0f); top.lineTo(12f, 3f); top.lineTo(9f, 0f);
        top.lineTo(6f, 3f); top.lineTo(3f, 0f); top.lineTo(6f, -3f); top.lineTo(3f, -6f);
        top.close();
        break;
      // "VOL−" uses the Unicode minus sign rather than an ASCII hyphen, so callers must pass
      // exactly that character.
      case "VOL−": case "VOL+":
        top.moveTo(-14f, -5f); top.lineTo(-8f, -5f); top.lineTo(0f, -12f); top.lineTo(0f, 12f);
        top.lineTo(-8f, 5f); top.lineTo(-14f, 5f); top.close();
        top.addRoundRect(new RectF(4f, -1.7f, 15f, 1.7f), 1f, 1f, Path.Direction.CW);
        if ("VOL+".equals(iconName)) {
          // Non-zero winding, so the two bars of the plus add up instead of cancelling.
          top.setFillType(Path.FillType.WINDING);
          // The vertical bar crosses the horizontal one where x is 8 to 11 and y is −1.7 to 1.7.
          top.addRoundRect(new RectF(8f, -6f, 11f, 6f), 1f, 1f, Path.Direction.CW);
        }
        break;
      case "UP":
        // Each arrow is one triangle; for UP the tip is at (0, −11) and the base lies on y = 5.
        addTriangle(top, 0f, -11f, -8f, 5f, 8f, 5f);
        break;
      case "DOWN":
        addTriangle(top, 0f, 11f, -8f, -5f, 8f, -5f);
        break;
      case "LEFT":
        addTriangle(top, -11f, 0f, 5f, -8f, 5f, 8f);
        break;
      case "RIGHT":
        addTriangle(top, 11f, 0f, -5f, -8f, -5f, 8f);
        break;
      case "PLAY":
        addTriangle(top, -14f, -11f, -14f, 11f, 0f, 0f);
        top.addRoundRect(new RectF(4f, -10f, 8f, 10f), 1f, 1f, Path.Direction.CW);
        top.addRoundRect(new RectF(11f, -10f, 15f, 10f), 1f, 1f, Path.Direction.CW);
        break;
      case "PREV":
        top.addRoundRect(new RectF(-12f, -11f, -9f, 11f), 1f, 1f, Path.Direction.CW);
        addTriangle(top, -7f, 0f, 10f, -11f, 10f, 11f);
        break;
      case "NEXT":
        top.addRoundRect(new RectF(9f, -11f, 12f, 11f), 1f, 1f, Path.Direction.CW);
        addTriangle(top, 7f, 0f, -10f, -11f, -10f, 11f);
        break;
      case "HOME":
        top.moveTo(-13f, -1f); top.lineTo(0f, -13f); top.lineTo(13f, -1f); top.lineTo(10f, 2f);
        top.lineTo(10f, 12f); top.lineTo(-10f, 12f); top.lineTo(-10f, 2f); top.close();
        // The door rectangle sits inside the house outline, so even-odd filling turns it into a
        // cut-out.
        top.addRect(new RectF(-3.2f, 3.5f, 3.2f, 12.2f), Path.Direction.CCW);
        break;
      case "APP_HOME":
        top.moveTo(-13f, -1f); top.lineTo(0f, -13f); top.lineTo(13f, -1f); top.lineTo(10f, 2f);
        top.lineTo(10f, 12f); top.lineTo(-10f, 12f); top.lineTo(-10f, 2f); top.close();
        // The triangle lies wholly inside the house, so it shows as a hole rather than filling in.
        addTriangle(top, -3f, 1f, -3f, 9f, 5f, 5f);
        break;
      case "BACK":
        top.moveTo(-13f, -3f); top.lineTo(-4f, -11f); top.lineTo(-4f, -6f); top.lineTo(5f, -6f);
        top.cubicTo(18f, -6f, 17f, 10f, 4f, 11f); top.lineTo(-2f, 11f); top.lineTo(-2f, 6f);
        top.lineTo(4f, 6f); top.cubicTo(11f, 6f, 11f, -1f, 4f, -1f); top.lineTo(-4f, -1f);
        top.lineTo(-4f, 5f); top.close();
        break;
      case "MENU":
        // y takes the values −9, 0 and 9, giving three bars each 3.6 units tall.
        for (int y = -9; y <= 9; y += 9) {
          top.addRoundRect(new RectF(-12f, y - 1.8f, 12f, y + 1.8f), 1.7f, 1.7f, Path.Direction.CW);
        }
        break;
      case "KEYBOARD":
        top.addRoundRect(new RectF(-15f, -10f, 15f, 10f), 3f, 3f, Path.Direction.CW);
        // The inner rectangle hollows out the frame. Keys drawn inside that hole are filled again,
        // because each key adds a third nested contour.
        top.addRoundRect(new RectF(-12f, -7f, 12f, 7f), 1f, 1f, Path.Direction.CCW);
        for (int y = -5; y <= 0; y += 5) {
          // x runs −9, −3, 3, 9 for each of the two rows (y = −5 and 0), giving eight keys in all.
          for (int x = -9; x <= 9; x += 6) {
            top.addRect(new RectF(x, y, x + 3f, y + 3f), Path.Direction.CW);
          }
        }
        top.addRect(new RectF(-7f, 5f, 7f, 6.7f), Path.Direction.CW);
        break;
      case "LINK":
        // Each link is an outer rounded rectangle with a smaller one cut out of it; even-odd
        // parity decides how the overlap of the two links shows.
        top.addRoundRect(new RectF(-14f, -7f, 3f, 6f), 6f, 6f, Path.Direction.CW);
        top.addRoundRect(new RectF(-11f, -4f, 0f, 3f), 3f, 3f, Path.Direction.CCW);
        top.addRoundRect(new RectF(-2f, -6f, 14f, 7f), 6f, 6f, Path.Direction.CW);
        top.addRoundRect(new RectF(1f, -3f, 11f, 4f), 3f, 3f, Path.Direction.CCW);
        break;
      case "MOUSE":
        top.addRoundRect(new RectF(-8f, -13f, 8f, 13f), 8f, 8f, Path.Direction.CW);
        // The slot is cut out of the body; the divider line drawn later runs through it.
        top.addRoundRect(new RectF(-1.5f, -10f, 1.5f, -2f), 1f, 1f, Path.Direction.CCW);
        break;
      case "CURSOR":
        top.moveTo(-12f, -17f); top.lineTo(13f, 3f); top.lineTo(3f, 5f); top.lineTo(9f, 16f);
        top.lineTo(3f, 19f); top.lineTo(-4f, 8f); top.lineTo(-12f, 15f); top.close();
        break;
      case "TV":
        top.addRoundRect(new RectF(-13f, -10f, 13f, 7f), 3f, 3f, Path.Direction.CW);
        top.addRoundRect(new RectF(-10f, -7f, 10f, 4f), 1f, 1f, Path.Direction.CCW);
        top.addRect(new RectF(-2f, 7f, 2f, 11f), Path.Direction.CW);
        top.addRoundRect(new RectF(-8f, 10f, 8f, 12f), 1f, 1f, Path.Direction.CW);
        break;
      case "SEARCH":
        top.addCircle(-3f, -3f, 8f, Path.Direction.CW);
        top.addCircle(-3f, -3f, 4.5f, Path.Direction.CCW);
        top.moveTo(2f, 4f); top.lineTo(5f, 1f); top.lineTo(14f, 10f); top.lineTo(11f, 13f); top.close();
        break;
      case "SETTINGS":
        // This makes 24 vertices 15° (π/12) apart, starting straight up, with the radius
        // alternating 13/10 to form 12 teeth. For example, i = 1 gives angle −75° and radius 10.
        for (int i = 0; i < 24; i++) {
          double angle = -Math.PI / 2 + i * Math.PI / 12;
          float r = i % 2 == 0 ? 13f : 10f;
          float x = (float) Math.cos(angle) * r;
          float y = (float) Math.sin(angle) * r;
          if (i == 0) top.moveTo(x, y); else top.lineTo(x, y);
        }
        top.close();
        // The centre hole is nested in the gear outline, so it stays empty.
        top.addCircle(0f, 0f, 4.5f, Path.Direction.CCW);
        break;
      default:
        top.addRoundRect(new RectF(-9f, -9f, 9f, 9f), 3f, 3f, Path.Direction.CW);
        break;
    }
    boolean directional = "UP".equals(iconName) || "DOWN".equals(iconName)
        || "LEFT".equals(iconName) || "RIGHT".equals(iconName);
    // reset also drops leftovers from the last draw, such as the CURSOR stroke join, the stroke
    // width and any shader. It clears the constructor's anti-alias flag too, hence the next line.
    paint.reset();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(directional ? 0xff1c1308 : 0xff4e2b0d);
    // The blur radius is 1 or 3.5 units, with the shadow cast 2 units downward.
    paint.setShadowLayer(directional ? 1f : 3.5f, 0f, 2f, directional ? 0x66000000 : 0xa5000000);
    canvas.save();
    // This pass paints the shape in solid colour, shifted 2.6 units down, with its shadow a
    // further 2 units lower. The gradient face drawn next at the original position leaves this
    // base showing along the lower edge.
    canvas.translate(0f, 2.6f);
    canvas.drawPath(top, paint);
    canvas.restore();
    // Without this, the face and outline would each cast their own shadow.
    paint.clearShadowLayer();
    int[] colors = directional
        ? new int[]{0xff050505, 0xff372719, 0xff010101, 0xff100a07}
        : new int[]{0xfffff3c7, 0xffffdb86, 0xff9b6523, 0xfff3bf59, 0xff6f441c};
    // The gradient runs from top-left to bottom-right. Passing null positions spaces the colours
    // evenly, and CLAMP holds the end colours beyond that line.
    paint.setShader(new LinearGradient(
        -14f, -16f, 14f, 17f, colors, null, Shader.TileMode.CLAMP));
    canvas.drawPath(top, paint);
    paint.setShader(null);
    paint.setStyle(Paint.Style.STROKE);
    // At a scale of 2, the 0.65-unit outline is 1.3 pixels wide.
    paint.setStrokeWidth(0.65f);
    paint.setColor(directional ? 0xff382818 : 0xffffe8aa);
    canvas.drawPath(top, paint);
    if ("MOUSE".equals(iconName)) {
      paint.setStrokeWidth(1.1f);
      paint.setColor(0xfff5c96f);
      // The line runs from the top edge of the body down through the slot, splitting the mouse's
      // top half into two buttons.
      canvas.drawLine(0f, -13f, 0f, -1f, paint);
    }
    if ("CURSOR".equals(iconName)) {
      // The gradient face is overpainted black. A 2-unit gradient stroke centred on the edge is
      // then added, leaving a black arrow with a gold border about 1 unit outside.
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(0xff030303);
      canvas.drawPath(top, paint);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(2f);
      paint.setStrokeJoin(Paint.Join.ROUND);
      int[] strokeColors = new int[]{0xffffefbc, 0xfff2b84f, 0xffffd98a};
      paint.setShader(new LinearGradient(
          -13f, -17f, 13f, 19f, strokeColors, null, Shader.TileMode.CLAMP));
      canvas.drawPath(top, paint);
      paint.setShader(null);
    }
    // This balances the first save, undoing the translate and scale for later drawing on the
    // canvas.
    canvas.restore();
  }

  /**
   * The triangle is appended as a new closed contour. It does not replace the path, so the path's
   * fill rule still applies to any overlap with earlier contours.
   */
  public static void addTriangle(Path path, float x1, float y1, float x2, float y2, float x3, float y3) {
    path.moveTo(x1, y1);
    path.lineTo(x2, y2);
    path.lineTo(x3, y3);
    path.close();
  }
}
