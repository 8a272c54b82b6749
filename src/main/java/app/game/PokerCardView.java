/*
 * Renders a playing card as a bitmap: setCard stores the text and size, then createBitmap scales
 * the card-border drawable to that size and draws the text on it, bold and centred. The view's own
 * onDraw draws nothing.
 */
package app.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.welsavex.game24.R;

public class PokerCardView extends View {
  public final int padding = com.blankj.utilcode.util.SizeUtils.dp2px(4.0F);
  private String text;
  private int width;
  private int height;
  public PokerCardView(Context context) {
    super(context);
  }

  @Override protected void onDraw(Canvas canvas) {}

  public Bitmap createBitmap() {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    Resources resources = getResources();
    paint.setColor(resources.getColor(R.color.poker_digit));
    paint.setTypeface(Typeface.DEFAULT_BOLD);
    paint.setStyle(Paint.Style.FILL);
    // The text size is a third of the width; for example, a width of 90 px gives 30 px text, using
    // integer division.
    paint.setTextSize(width / 3);
    Paint.FontMetrics metrics = paint.getFontMetrics();
    // Centres the text horizontally: for a width of 90 and text 40 px wide, x is 25.
    float textX = (width - paint.measureText(text)) / 2;
    // The baseline sits at half of the height plus the font's bottom extent; for a height of 120
    // and a bottom of 8, y is 64.
    float textY = (height + metrics.bottom) / 2;
    Bitmap source = BitmapFactory.decodeResource(resources, R.drawable.poker_border);
    Bitmap border = source.copy(Bitmap.Config.ARGB_8888, true);
    Bitmap bitmap = Bitmap.createScaledBitmap(border, width, height, true);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawText(text, textX, textY, paint);
    return bitmap;
  }

  /**
   * This must be called before createBitmap, which reads all three fields.
   */
  public void setCard(String cardText, int width, int height) {
    text = cardText;
    this.width = width;
    this.height = height;
  }
}
