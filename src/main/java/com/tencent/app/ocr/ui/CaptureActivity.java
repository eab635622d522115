package com.tencent.app.ocr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tencent.app.ocr.R;

import java.io.File;

import lib.ocr.app.core.util.AppSettings;
import lib.ocr.app.core.util.FileUtils;

/**
 * Takes a picture through the camera app into a file the app owns, then opens EditActivity with
 * it. The "index" extra (and "type" for index 0) says what the picture is for.
 */
public class CaptureActivity extends AppCompatActivity {

    private static final int REQUEST_CAPTURE = 1;

    public File picture;

    /**
     * The String "type" that EditActivity goes by: "doc_scan" and "pictrans" lead to their own
     * screens, every other value is the recognition kind that WordResultActivity asks for.
     */
    public static String editType(int index, int type) {
        switch (index) {
            case 0:
                return type == 1 ? "handwriting" : "general";
            case 2:
                return "doc_scan";
            case 3:
                return "numbers";
            case 4:
                return "form";
            case 5:
                return "pictrans";
            case 6:
                return "idcard";
            default:
                return "accurate";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picture = new File(AppSettings.getTempDirPath(), "capture_" + System.currentTimeMillis() + ".jpg");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.uriOf(this, picture))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(camera, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && picture.length() > 0) {
            Intent edit = new Intent(this, EditActivity.class);
            edit.putExtras(getIntent());
            edit.putExtra("path", picture.getPath());
            edit.putExtra("type", editType(getIntent().getIntExtra("index", 0), getIntent().getIntExtra("type", 0)));
            startActivity(edit);
        } else {
            Toast.makeText(this, R.string.capture_take_fail, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
