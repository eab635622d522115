/*
 * Lets the user crop and rotate the photo at "path" before handing it to the screen chosen by the
 * "type" extra. The bitmap decoded in onCreate is the working copy: rotation replaces it and
 * reloads the crop view, and the auto toggle switches between detected borders and the whole
 * image. If VIP status or a free chance allows, confirming crops the image and writes it back over
 * the same path. It then starts document export, picture translation or the text result screen
 * with the original extras.
 */
package com.tencent.app.ocr.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;

import lib.ocr.app.core.util.FileUtils;
import lib.ocr.app.core.util.AppSettings;
import lib.ocr.app.core.widget.UnlockDialog;

import java.io.File;
import java.io.IOException;

import me.pqpo.smartcropperlib.view.CropImageView;

/**
 * <pre>
 *     desc   : 拍照或图片编辑信息
 * </pre>
 */
public class EditActivity extends AppCompatActivity {

    /**
     * Mode from the intent. "pictrans" and "doc_scan" change the layout and the destination; any
     * other value leads to the text result screen.
     */
    public String type;

    public String path;
    public TextView vipTip;
    public CropImageView cropView;
    public Spinner fromSpinner;
    public Spinner toSpinner;
    /**
     * The current bitmap the crop view works on, possibly rotated.
     */
    public Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).init();
        type = getIntent().getStringExtra("type");
        path = getIntent().getStringExtra("path");
        setContentView(R.layout.activity_edit);
        findViewById(R.id.back).setOnClickListener(this::onBack);
        fromSpinner = findViewById(R.id.fromSpinner);
        toSpinner = findViewById(R.id.toSpinner);
        // Translation mode shows the language pickers in place of the title. Document scan
        // retitles the screen, hides the tip and relabels the action button as "next".
        if ("pictrans".equals(type)) {
            findViewById(R.id.title).setVisibility(View.GONE);
            findViewById(R.id.pictrans).setVisibility(View.VISIBLE);
        } else if ("doc_scan".equals(type)) {
            ((TextView) findViewById(R.id.title)).setText(R.string.edit_crop);
            findViewById(R.id.edit_tip).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.operate)).setText(R.string.edit_next);
        }
        vipTip = findViewById(R.id.oneVip);
        cropView = findViewById(R.id.iv_crop);
        bitmap = BitmapFactory.decodeFile(path);
        cropView.setAutoScanEnable(true);
        // Auto scan starts enabled, so the first image opens with detected borders proposed.
        cropView.setImageToCrop(bitmap);
    }

    private void onBack(View view) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The one-free banner shows only to non-VIP users who still have a free chance. It is
        // checked on every resume, so coming back from the purchase screen updates it.
        if (AppSettings.isVip() || !AppSettings.hasFreeChance()) {
            findViewById(R.id.onefee).setVisibility(View.GONE);
        } else {
            findViewById(R.id.onefee).setVisibility(View.VISIBLE);
            vipTip.setText(R.string.tip_one_free);
        }
    }

    private void onCropConfirmed() {
        saveAndNavigate();
    }

    public final void saveAndNavigate() {
        final Bitmap crop = cropView.crop();
        try {
            new File(path).deleteOnExit();
            // The crop overwrites the file it came from, so the next screen reads the cropped
            // image under the same path.
            FileUtils.saveBitmap(crop, path);
            Intent intent;
            switch (type) {
                case "doc_scan":
                    intent = new Intent(this, DocExportActivity.class);
                    break;
                case "pictrans":
                    intent = new Intent(this, WordTranslateActivity.class);
                    // Spinner positions are passed as "from" and "to", not language codes.
                    intent.putExtra("from", fromSpinner.getSelectedItemPosition());
                    intent.putExtra("to", toSpinner.getSelectedItemPosition());
                    break;
                default:
                    intent = new Intent(this, WordResultActivity.class);
                    break;
            }
            Bundle extras = getIntent().getExtras();
            // The original extras are copied first, and "path" is then written explicitly after
            // them.
            intent.putExtras(extras);
            intent.putExtra("path", path);
            startActivity(intent);
            // The editor closes, so going back from the next screen skips it.
            finish();
        } catch (IOException e) {
            // If saving fails, the user stays on this screen and sees a toast.
            e.printStackTrace();
            Toast.makeText(this, R.string.capture_take_fail, Toast.LENGTH_SHORT).show();
        }
    }

    public void onScan(View view) {
        // With neither VIP nor a free chance, the user must unlock or buy. Otherwise the
        // free-chance flag is cleared, for VIP users too, and the crop goes ahead.
        if (!AppSettings.isVip() && !AppSettings.hasFreeChance()) {
            // 需要开通vip
            if ("com.shitong.app.ocr".equals(getPackageName())) {
                UnlockDialog dialog = new UnlockDialog(this);
                dialog.setActivity(this);
                dialog.setOnUnlockListener(this::onCropConfirmed);
                dialog.show();
            } else {
                Toast.makeText(this, R.string.open_vip_tip, Toast.LENGTH_SHORT).show();
                OpenVipActivity.start(this);
            }
        } else {
            AppSettings.setFreeChance(false);
            saveAndNavigate();
        }
    }

    public void onLeftRotate(View view) {
        this.rotateBitmap(-90);
    }

    public void onRightRotate(View view) {
        this.rotateBitmap(90);
    }

    public void onAuto(View view) {
        // The tag holds "true" or "false" as text. A null tag becomes "null", which parses as
        // false, so the first tap yields true and then alternates.
        boolean tag = !Boolean.valueOf(String.valueOf(view.getTag()));
        TextView tv = (TextView) view;
        view.setTag(String.valueOf(tag));
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, tag ? R.mipmap.capture_edit_reset : R.mipmap.capture_edit_auto, 0, 0);
        // True reloads the current bitmap with auto-detected borders; false selects the whole
        // image as the crop.
        if (tag) {
            tv.setText(R.string.edit_full);
            cropView.setAutoScanEnable(true);
            cropView.setImageToCrop(bitmap);
        } else {
            tv.setText(R.string.edit_auto_choose);
            cropView.setFullImgCrop();
        }
    }

    /**
     * Builds a filtered, rotated copy of the whole bitmap. For ±90 degrees the size swaps, e.g.
     * 4000×3000 becomes 3000×4000. Reloading the crop view drops the earlier crop points.
     */
    public final void rotateBitmap(int rotateDegrees) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        cropView.setImageToCrop(bitmap);
    }
}
