/*
 * A static info screen: after styling the status bar, it inflates its layout, makes the back
 * button close the screen, and fills the title and a version line taken from the installed
 * package's versionName.
 */
package com.tencent.app.ocr.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;

/**
 * Shows the app's name, its version and its maker.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dark status-bar icons suit the light page, and fitsSystemWindows pads the content below
        // the status bar instead of letting it be drawn underneath.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
        setContentView(R.layout.activity_about);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.title);
        title.setText(R.string.about);
        TextView version = findViewById(R.id.version);
        // For a versionName of 1.2.0 the line reads V1.2.0; the checked NameNotFoundException must
        // be caught, and if it occurs the line is left empty.
        try {
            version.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            version.setText("");
        }
    }
}
