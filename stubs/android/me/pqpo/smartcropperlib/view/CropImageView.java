// Stand-in for SmartCropper's CropImageView, which no registry here serves. It holds the picture,
// draws the selection over it, lets the user drag the selection's corners, and crops the selected
// area for real. Auto scan finds the page in the plainest way: the bounding box of the pixels that
// differ clearly from the picture's border colour, or the whole picture when nothing stands out.
// Not rebuilt: SmartCropper's edge detection and its four-sided selection (this one stays a
// rectangle), and its magnifier.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class CropImageView extends AppCompatImageView {

    /** How far a pixel's red, green and blue may differ in all from the border colour and still be background. */
    private static final int BACKGROUND_DIFFERENCE = 96;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private Bitmap bitmap;
    private boolean autoScan;
    private Rect selection;
    /** The corner being dragged, as in {@link #corners()}, or -1. */
    private int dragged = -1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(0xFF1E6FFF);
        paint.setStrokeWidth(2 * density);
        touchRadius = 24 * density;
    }

    public void setAutoScanEnable(boolean enable) {
        autoScan = enable;
    }

    /** Shows the picture and selects the detected area (with auto scan) or the whole picture. */
    public void setImageToCrop(Bitmap bmp) {
        bitmap = bmp;
        setImageBitmap(bmp);
        selection = autoScan ? detectEdges(bmp) : whole(bmp);
        invalidate();
    }

    public void setFullImgCrop() {
        selection = whole(bitmap);
        invalidate();
    }

    /** The selected area as a new bitmap. */
    public Bitmap crop() {
        return Bitmap.createBitmap(bitmap, selection.left, selection.top, selection.width(), selection.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selection == null) {
            return;
        }
        float[] corners = corners();
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], paint);
            canvas.drawCircle(corners[i], corners[i + 1], touchRadius / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selection == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = nearestCorner(event.getX(), event.getY());
                return dragged >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragged < 0) {
                    return false;
                }
                float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
                Matrix toPicture = new Matrix();
                getImageMatrix().invert(toPicture);
                toPicture.mapPoints(point);
                int x = Math.max(0, Math.min(bitmap.getWidth(), Math.round(point[0])));
                int y = Math.max(0, Math.min(bitmap.getHeight(), Math.round(point[1])));
                if (dragged == 0 || dragged == 3) {
                    selection.left = Math.min(x, selection.right - 1);
                } else {
                    selection.right = Math.max(x, selection.left + 1);
                }
                if (dragged == 0 || dragged == 1) {
                    selection.top = Math.min(y, selection.bottom - 1);
                } else {
                    selection.bottom = Math.max(y, selection.top + 1);
                }
                invalidate();
                return true;
            default:
                dragged = -1;
                return true;
        }
    }

    /** The selection's corners on the view, x and y each: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        float[] corners = {selection.left, selection.top, selection.right, selection.top,
                selection.right, selection.bottom, selection.left, selection.bottom};
        getImageMatrix().mapPoints(corners);
        for (int i = 0; i < 8; i += 2) {
            corners[i] += getPaddingLeft();
            corners[i + 1] += getPaddingTop();
        }
        return corners;
    }

    private int nearestCorner(float x, float y) {
        float[] corners = corners();
        int nearest = -1;
        double best = touchRadius;
        for (int i = 0; i < 4; i++) {
            double distance = Math.hypot(corners[2 * i] - x, corners[2 * i + 1] - y);
            if (distance <= best) {
                best = distance;
                nearest = i;
            }
        }
        return nearest;
    }

    private static Rect detectEdges(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        long red = 0;
        long green = 0;
        long blue = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (i < w || i >= pixels.length - w || i % w == 0 || i % w == w - 1) {
                red += Color.red(pixels[i]);
                green += Color.green(pixels[i]);
                blue += Color.blue(pixels[i]);
            }
        }
        int count = w * h - Math.max(0, w - 2) * Math.max(0, h - 2);
        int borderRed = (int) (red / count);
        int borderGreen = (int) (green / count);
        int borderBlue = (int) (blue / count);
        int left = w;
        int top = h;
        int right = -1;
        int bottom = -1;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            if (Math.abs(Color.red(p) - borderRed) + Math.abs(Color.green(p) - borderGreen)
                    + Math.abs(Color.blue(p) - borderBlue) > BACKGROUND_DIFFERENCE) {
                left = Math.min(left, i % w);
                right = Math.max(right, i % w);
                top = Math.min(top, i / w);
                bottom = Math.max(bottom, i / w);
            }
        }
        return right < 0 ? whole(bmp) : new Rect(left, top, right + 1, bottom + 1);
    }

    private static Rect whole(Bitmap bmp) {
        return new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
    }
}
