// Stand-in for SmartCropper's CropImageView, which no registry here serves. It holds the picture
// and crops the selected area for real; edge detection is not rebuilt, so the detected area is
// the whole picture.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CropImageView extends AppCompatImageView {

    private Bitmap bitmap;
    private boolean autoScan;
    private Rect selection;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoScanEnable(boolean enable) {
        autoScan = enable;
    }

    /** Shows the picture and selects the detected area (with auto scan) or the whole picture. */
    public void setImageToCrop(Bitmap bmp) {
        bitmap = bmp;
        setImageBitmap(bmp);
        selection = autoScan ? detectEdges(bmp) : whole(bmp);
    }

    public void setFullImgCrop() {
        selection = whole(bitmap);
        invalidate();
    }

    /** The selected area as a new bitmap. */
    public Bitmap crop() {
        return Bitmap.createBitmap(bitmap, selection.left, selection.top, selection.width(), selection.height());
    }

    private static Rect detectEdges(Bitmap bmp) {
        return whole(bmp);
    }

    private static Rect whole(Bitmap bmp) {
        return new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
    }
}
