/*
 * Image view that paints a play icon and a frame over its normal image each time it draws.
 */
package upload.com.storymaker.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import upload.com.storymaker.R;

public class PlayImageView extends AppCompatImageView {

    /**
     * Field initializers run after the super constructor, so getResources is already usable here;
     * each instance decodes its own bitmaps.
     */
    private final Bitmap gridFrame = BitmapFactory.decodeResource(getResources(), R.drawable.select_grid_frame);
    private final Bitmap playIcon
            = BitmapFactory.decodeResource(getResources(), R.drawable.play_icon);

    final Paint paint = new Paint();

    public PlayImageView(Context context) {
        super(context);
    }

    public PlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The icon's top-left corner, not its centre, sits at the canvas midpoint: on a 200×200
        // canvas it starts at (100, 100). The frame is drawn last, unscaled from (0, 0), so it
        // lies on top.
        canvas.drawBitmap(playIcon, canvas.getWidth() / 2, canvas.getHeight() / 2, paint);
        canvas.drawBitmap(gridFrame, 0, 0, paint);
    }
}
