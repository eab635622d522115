/*
 * Shows the page image named by the "path" extra and lets the user export it as a PDF, save it to
 * the gallery or share it. PDF creation runs on an IO thread; when it finishes, a second sheet
 * offers to open or share the new file. The dialog field is shared: each sheet replaces it, and
 * each sheet action first dismisses whichever sheet it holds. Recognition sends the same extras on
 * to the text result screen.
 */
package com.tencent.app.ocr.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.app.ocr.R;
import com.tencent.app.ocr.TheApplication;

import lib.loading.view.LoadingDialog;
import lib.ocr.app.core.util.FileUtils;
import lib.ocr.app.core.util.PdfMaker;
import lib.ocr.app.core.util.AppSettings;
import lib.sheet.view.ActionSheet;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * <pre>
 *     desc   : 预览文档编辑信息
 * </pre>
 */
public class DocExportActivity extends AppCompatActivity {

    /**
     * Path of the image being exported. It is read once in onCreate, and each export action works
     * from it.
     */
    public String imagePath;

    /**
     * The sheet now on screen. onExportClick and showPdfDialog each overwrite it, and item
     * handlers dismiss it before they act.
     */
    public ActionSheet dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_export);
        findViewById(R.id.back).setOnClickListener(this::onBack);

        Intent intent = getIntent();
        imagePath = intent.getStringExtra("path");
        ImageView iv = findViewById(R.id.pic);
        iv.setImageURI(Uri.parse(imagePath));
    }

    private void onBack(View view) {
        finish();
    }

    public void onExportClick(View view) {
        ActionSheet.Builder builder = new ActionSheet.Builder(this);
        builder.addItem(getString(R.string.doc_export_pdf), this::onExportPdfClick);
        builder.addItem(getString(R.string.doc_export_gallary), this::saveToGallery);
        builder.addItem(getString(R.string.doc_export_share), this::shareImage);
        builder.setCancelText(getString(android.R.string.cancel));
        dialog = builder.create();
        dialog.show();
    }

    public void onRecognizeClick(View view) {
        Intent intent = new Intent(this, WordResultActivity.class);
        Bundle arguments = getIntent().getExtras();
        intent.putExtras(arguments);
        // All incoming extras, "path" among them, are copied first, and "type" is then set to
        // "accurate". The result screen therefore gets the same image in that mode.
        intent.putExtra("type", "accurate");
        startActivity(intent);
    }

    private void onExportPdfClick(View view) {
        dialog.dismiss();
        //转换为pdf
        exportPdf();
    }

    /**
     * A loading dialog covers the work. On success, onPdfReady closes it and shows the file sheet.
     * On error it is only dismissed, and no message is shown.
     */
    public final void exportPdf() {
        final LoadingDialog loading = new LoadingDialog(this);
        loading.showLoading();
        // 执行Pdf导出
        Observable.create(this::generatePdf)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> onPdfReady(loading, file), e -> loading.dismissLoading());
    }

    private void onPdfReady(LoadingDialog loading, File file) throws Throwable {
        loading.dismissLoading();
        showPdfDialog(file);
    }

    private void generatePdf(ObservableEmitter<File> emitter) throws Throwable {
        // The file name is the local time to the second, so two exports in the same second map to
        // the same name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        File saveFile = new File(AppSettings.getSaveDir(), format.format(new Date()) + ".pdf");
        // The empty target file is created first if needed. An IOException here ends in the
        // subscriber's error handler.
        if (!saveFile.exists()) {
            saveFile.createNewFile();
        }
        // The single image is wrapped in a one-element list for the PDF maker.
        new PdfMaker().imagesToPdf(Arrays.asList(imagePath), saveFile.getPath());
        emitter.onNext(saveFile);
    }

    public final void showPdfDialog(File file) {
        ActionSheet.Builder builder = new ActionSheet.Builder(this);
        // Each item captures the file, so both actions work on the PDF just produced.
        builder.addItem(getString(R.string.pdf_open_file), view -> openPdf(file, view));
        builder.addItem(getString(R.string.pdf_share_file), view -> sharePdf(file, view));
        builder.setCancelText(getString(android.R.string.cancel));
        dialog = builder.create();
        dialog.show();
    }

    private void openPdf(File file, View view) {
        dialog.dismiss();
        FileUtils.openFile(this, file, "application/pdf");
    }

    private void sharePdf(File file, View view) {
        dialog.dismiss();
        FileUtils.shareFile(this, file, "application/pdf");
    }

    private void saveToGallery(View view) {
        dialog.dismiss();
        try {
            // The image is inserted into the media store under the export title. A missing file is
            // caught and logged, and in that case no toast appears.
            MediaStore.Images.Media.insertImage(getContentResolver(), imagePath, getString(R.string.doc_export_title), null);
            Toast.makeText(this, R.string.doc_export_save_tip, Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void shareImage(View view) {
        dialog.dismiss();
        FileUtils.shareFile(this, new File(imagePath), "image/jpeg");
    }

    public void goHome(View view) {
        TheApplication.backToHome();
    }
}
