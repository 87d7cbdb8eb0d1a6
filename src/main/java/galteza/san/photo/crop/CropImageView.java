/*
 * Draws a bitmap scaled to fit and centred, with a crop frame over it that is kept in bitmap
 * pixels: touch deltas are divided by the fit scale, drawing multiplies by it, and getCroppedImage
 * cuts the frame out directly. setImageBitmap must come before any touch or crop, since both read
 * the bitmap's size.
 */
package galteza.san.photo.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** An image with a crop frame, kept in the image's pixels: a finger drags it, two resize it. */
public class CropImageView extends View {

    public enum Guidelines {OFF, ON}

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.OFF;
    private boolean multiTouchEnabled;
    /**
     * The previous event's pointer mean and spread; each move turns their change into a shift and
     * a size ratio.
     */
    private float lastX, lastY, lastSpan;
    private boolean fingerLifted;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    /** The frame starts on the middle half of the image. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // E.g. a 200x200 image starts with the frame at 50..150 on both axes.
        frame.set(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f);
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
        this.multiTouchEnabled = multiTouchEnabled;
    }

    public Bitmap getCroppedImage() {
        Rect r = new Rect();
        // round snaps the float frame to whole pixels, giving createBitmap an integer region
        // inside the image.
        frame.round(r);
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    /** View pixels per image pixel, with the whole image fitted in the view. */
    private float scale() {
        // E.g. a 400x600 view on a 200x200 image gives min(2, 3) = 2.
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float s = scale();
        canvas.save();
        canvas.translate((getWidth() - bitmap.getWidth() * s) / 2, (getHeight() - bitmap.getHeight() * s) / 2);
        canvas.scale(s, s);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Divided by the scale so the stroke is 3 view pixels wide on the scaled canvas.
        paint.setStrokeWidth(3 / s);
        canvas.drawRect(frame, paint);
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3, y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, paint);
                canvas.drawLine(frame.left, y, frame.right, y, paint);
            }
        }
        canvas.restore();
    }

    /** Moves the frame with the pointers' mean; with multi-touch, scales it by their spread. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int n = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < n; i++) {
            x += event.getX(i) / n;
            y += event.getY(i) / n;
        }
        // Zero with one pointer or with multi-touch off, which skips the resizing below.
        float span = multiTouchEnabled && n > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
        // The first move after a finger lifts only takes the new positions.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !fingerLifted) {
            float s = scale();
            frame.offset((x - lastX) / s, (y - lastY) / s);
            if (span > 0 && lastSpan > 0) {
                // Scales about the centre by the spread ratio, each side held between 16 and the
                // image's size; e.g. 100 wide with the spread going from 200 to 100 gives 50.
                float hw = Math.min(Math.max(frame.width() * span / lastSpan, 16), bitmap.getWidth()) / 2;
                float hh = Math.min(Math.max(frame.height() * span / lastSpan, 16), bitmap.getHeight()) / 2;
                frame.set(frame.centerX() - hw, frame.centerY() - hh, frame.centerX() + hw, frame.centerY() + hh);
            }
            // Shifts the frame back inside the image; e.g. left 2900 and width 50 on a 200-wide
            // image moves by -2750 to 150..200.
            frame.offset(Math.max(0, -frame.left) - Math.max(0, frame.right - bitmap.getWidth()),
                    Math.max(0, -frame.top) - Math.max(0, frame.bottom - bitmap.getHeight()));
            invalidate();
        }
        fingerLifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP;
        // Every event updates the baseline, so a finger going down never moves the frame.
        lastX = x;
        lastY = y;
        lastSpan = span;
        return true;
    }
}
