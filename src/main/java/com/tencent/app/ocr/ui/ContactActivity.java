/*
 * A static screen: styles the status bar, inflates the contact layout that already holds the
 * texts, makes the back button close the screen and sets the title.
 */
package com.tencent.app.ocr.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;

/**
 * Shows how to reach the app's makers: name, e-mail and QQ (texts in the layout).
 */
public class ContactActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same status-bar setup as the app's other simple screens: dark icons, with the
        // content padded below the bar.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
        setContentView(R.layout.activity_contact);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.title);
        title.setText(R.string.mine_contact_us);
    }
}
