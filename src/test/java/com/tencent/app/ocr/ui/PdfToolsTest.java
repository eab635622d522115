/*
 * Robolectric tests cover the picture-to-PDF screen and the search screen that compresses PDFs or
 * turns them into Word files. A content provider registered under the media authority plays the
 * media store: it returns its PDFS list only for a PDF mime query made after storage permission is
 * granted. Each test therefore fills PDFS before search() opens the screen and grants the
 * permission prompt. Lists are measured and laid out by hand so their rows exist to click, and
 * dialogs, toasts and started intents are read from Robolectric shadows. Background work is
 * awaited, except in the last test, where it is queued and run only after the screens are
 * destroyed.
 */
package com.tencent.app.ocr.ui;

import static com.tencent.app.ocr.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.StandIns;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipFile;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import lib.ocr.app.core.util.AppSettings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfToolsTest {

    /** The media store: the paths of the PDFs it knows, in its own order, shown once storage access is granted. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so that tests can fill it before the screen queries; setUp clears it for each
         * test.
         */
        static final List<String> PDFS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns come from the caller's projection, while each row carries only the path;
            // MatrixCursor.addRow throws when the value count differs from the column count, so
            // only a one-column projection works.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The selection args must be non-null with the mime type first; any other query, or
            // one made before READ_EXTERNAL_STORAGE is granted, gets an empty cursor.
            if ("application/pdf".equals(args[0])
                    && getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                for (String path : PDFS) {
                    cursor.addRow(new Object[] {path});
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File dir;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Cleared after the provider is set up, so each test starts with an empty media store.
        MediaStoreProvider.PDFS.clear();
        dir = RuntimeEnvironment.getApplication().getFilesDir();
        // PDFBox must load its resources before the tests build or read documents.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Plays the user's answer to the permission request. */
    private static void answerPermissions(Activity activity, boolean grant) {
        // Checks that the system permission screen was started, then answers with 0 (granted) or
        // -1 (denied) for every requested permission and runs the main-thread work this posts.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        if (grant) {
            // Granting in the application shadow before the callback matters, because the provider
            // checks the permission itself when the screen queries.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? 0 : -1);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Without an explicit measure and layout, the RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private File picture(String name, Bitmap.CompressFormat format) throws Exception {
        // A 60x40 solid picture; the size label test reads back the file's length.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    private Intent picked(File... files) {
        List<LocalMedia> medias = new ArrayList<>();
        for (File file : files) {
            LocalMedia media = new LocalMedia();
            media.setRealPath(file.getPath());
            // Only a .webp name gets image/webp; the screen stores that picture as a .jpg in the
            // save folder, as checked on imagePaths.get(1).
            media.setMimeType(file.getName().endsWith(".webp") ? "image/webp" : "image/jpeg");
            medias.add(media);
        }
        return PictureSelector.putIntentResult(medias);
    }

    @Test
    public void imagesToPdfPicksOrdersAndMakesOnePdf() throws Exception {
        // When permission is denied, the screen shows the no-permission toast and never starts the
        // picker.
        PicToPDFActivity denied = Robolectric.setupActivity(PicToPDFActivity.class);
        answerPermissions(denied, false);
        assertEquals(str(R.string.tip_no_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(denied).getNextStartedActivityForResult());

        PicToPDFActivity activity = Robolectric.setupActivity(PicToPDFActivity.class);
        answerPermissions(activity, true);
        assertEquals(PictureConfig.CHOOSE_REQUEST, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        File a = picture("a.jpg", Bitmap.CompressFormat.JPEG);
        activity.onActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK,
                picked(a, picture("b.webp", Bitmap.CompressFormat.WEBP), picture("c.jpg", Bitmap.CompressFormat.JPEG)));
        // The middle webp is converted, so all three paths are kept and the count label shows 3.
        assertEquals(3, activity.imagePaths.size());
        assertTrue(activity.imagePaths.get(1).startsWith(AppSettings.getSaveDir()) && activity.imagePaths.get(1).endsWith(".jpg"));
        assertEquals("图片转PDF（3张）", activity.countText.getText().toString());

        RecyclerView list = laidOut(activity.findViewById(R.id.recyclerview));
        // Rows are numbered from 1, and the size is the file length divided by 1048576, shown with
        // two decimals and an M suffix.
        PicToPDFActivity.PicAdapter.PicViewHolder first = (PicToPDFActivity.PicAdapter.PicViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("1", ((TextView) first.itemView.findViewById(R.id.num)).getText().toString());
        assertEquals(String.format("%.2f", a.length() / (1024f * 1024)) + "M",
                ((TextView) first.itemView.findViewById(R.id.size)).getText().toString());
        // Deleting the first row leaves two pictures, so position 2 is now the plus cell, which
        // reopens the picker.
        first.itemView.findViewById(R.id.delete).performClick();
        assertEquals(2, activity.imagePaths.size());
        Thread.sleep(1000); // the picker ignores a second open within a moment of the first
        laidOut(list).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(PictureConfig.CHOOSE_REQUEST, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Builds a PDF from the two remaining pictures; the share button appears only once the
        // file is written.
        activity.onOKClick(null);
        await(() -> StandIns.clickInDialog(str(R.string.pdf_share_file)));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        File[] pdfs = new File(AppSettings.getSaveDir()).listFiles((d, name) -> name.endsWith(".pdf"));
        try (PDDocument document = PDDocument.load(pdfs[0])) {
            assertEquals(2, document.getNumberOfPages());
        }
        // The first PDF spent the free chance, so a second OK hits the VIP gate.
        assertFalse(AppSettings.hasFreeChance());
        activity.onOKClick(null);
        assertEquals(str(R.string.open_vip_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(OpenVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dragMovesPicturesButNeverThePlusCell() throws Exception {
        PicToPDFActivity activity = Robolectric.setupActivity(PicToPDFActivity.class);
        // With A, B and C, adapter position 3 is the plus cell that follows the pictures.
        activity.imagePaths.addAll(Arrays.asList("A", "B", "C"));
        activity.adapter.notifyDataSetChanged();
        RecyclerView list = laidOut(activity.findViewById(R.id.recyclerview));
        // The callback is read from ItemTouchHelper's private mCallback, so onMove can be called
        // directly without touch events.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(activity.itemTouchHelper, "mCallback");
        // Moves from or onto the plus cell are refused in both directions.
        assertFalse(drag.onMove(list, list.findViewHolderForAdapterPosition(3), list.findViewHolderForAdapterPosition(0)));
        assertFalse(drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(3)));
        // Moving 0 to 2 takes A out and inserts it at the end, giving B, C, A rather than a swap;
        // moving 2 back to 0 restores A, B, C.
        assertTrue(drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2)));
        assertEquals(Arrays.asList("B", "C", "A"), activity.imagePaths);
        assertTrue(drag.onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(0)));
        assertEquals(Arrays.asList("A", "B", "C"), activity.imagePaths);
    }

    private ActivityController<SearchFileActivity> search(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchFileActivity.class).putExtra("type", type);
        ActivityController<SearchFileActivity> search = Robolectric.buildActivity(SearchFileActivity.class, intent).setup();
        answerPermissions(search.get(), true); // a first start: the user grants storage access
        return search;
    }

    @Test
    public void pagesFilterTheMediaStoreListAndRefreshAfterAScan() {
        // One file in the public download folder and one under each of two app data folders, so
        // each filtered page gets exactly one.
        String own = "/sdcard/Download/a.pdf";
        String wechat = "/sdcard/Android/data/com.tencent.mm/MicroMsg/Download/b.pdf";
        String qq = "/sdcard/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/c.pdf";
        MediaStoreProvider.PDFS.addAll(Arrays.asList(own, wechat, qq));
        ActivityController<SearchFileActivity> search = search("compress");
        SearchFileActivity activity = search.get();
        assertEquals(str(R.string.search_pdf_compress), activity.titleView.getText().toString());
        // Page 0 lists every file in the reverse of the provider's order; pages 1 to 3 each keep
        // only the files of their own folder.
        assertEquals(Arrays.asList(qq, wechat, own), activity.fragments.get(0).files);
        assertEquals(Arrays.asList(wechat), activity.fragments.get(1).files);
        assertEquals(Arrays.asList(qq), activity.fragments.get(2).files);
        assertEquals(Arrays.asList(own), activity.fragments.get(3).files);

        MediaStoreProvider.PDFS.add("/sdcard/d.pdf");
        // A MEDIA_SCANNER_FINISHED broadcast makes the screen query again, so the added d.pdf
        // brings page 0 to 4 files.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_FINISHED", Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, activity.fragments.get(0).files.size());

        activity = search.recreate().get(); // the screen turns: its restored pages show the list
        // The restored page's adapter must also hold the files, not only its files list.
        assertEquals(4, ((RecyclerView) activity.fragments.get(0).getView().findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    private View row(SearchFileActivity activity, int position) {
        // Lays out page 0's list each time, so rows exist even after the earlier clicks.
        return laidOut(activity.fragments.get(0).getView().findViewById(R.id.recyclerview))
                .findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void sizeLabelsPickTheUnit() throws Exception {
        for (String name : new String[] {"big.pdf", "small.pdf"}) {
            try (RandomAccessFile file = new RandomAccessFile(new File(dir, name), "rw")) {
                // 1572864 bytes is 1.5 x 1048576 and should show 1.50MB; 512000 is 500 x 1024 and
                // should fall back to 500.00KB.
                file.setLength(name.equals("big.pdf") ? 1572864 : 512000);
            }
            // Each file is inserted at the front, so the provider order is small, big and the
            // reversed page shows big at row 0.
            MediaStoreProvider.PDFS.add(0, new File(dir, name).getPath());
        }
        SearchFileActivity activity = search("compress").get();
        assertEquals("1.50MB", ((TextView) row(activity, 0).findViewById(R.id.size)).getText().toString());
        assertEquals("500.00KB", ((TextView) row(activity, 1).findViewById(R.id.size)).getText().toString());
    }

    @Test
    public void compressWritesASmallerPdfOnceInTheTrial() throws Exception {
        // Seeded random noise JPEG-encoded at full quality makes a large source that compression
        // can shrink.
        Bitmap noise = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                noise.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        File source = new File(dir, "scan.pdf");
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.drawImage(JPEGFactory.createFromImage(document, noise, 1f), 0, 0);
            }
            document.save(source);
        }
        File broken = new File(dir, "broken.pdf");
        java.nio.file.Files.write(broken.toPath(), "not a pdf".getBytes(StandardCharsets.UTF_8));
        // Provider order broken, source; the page reverses it, so row 0 is scan.pdf and row 1 is
        // the unreadable file.
        MediaStoreProvider.PDFS.addAll(Arrays.asList(broken.getPath(), source.getPath()));
        SearchFileActivity activity = search("compress").get();

        row(activity, 0).performClick();
        await(() -> StandIns.clickInDialog(str(R.string.search_pdf_open)));
        assertEquals(str(R.string.search_pdf_compress_success), ShadowToast.getTextOfLatestToast());
        File target = new File(AppSettings.getOutputDir()).listFiles()[0];
        // The output name is the source name followed by 14 digits.
        assertTrue(target.getName().matches("scan\\d{14}\\.pdf"));
        assertTrue(target.length() < source.length());
        try (PDDocument document = PDDocument.load(target)) {
            assertEquals(1, document.getNumberOfPages());
        }
        // The first compression spends the trial, so row 1 first hits the VIP gate; after the
        // trial is restored, it fails on the unreadable file.
        assertFalse(AppSettings.isTrialEnabled());

        row(activity, 1).performClick();
        assertEquals(str(R.string.open_vip_tip), ShadowToast.getTextOfLatestToast());
        AppSettings.setTrialEnabled(true);
        row(activity, 1).performClick();
        await(() -> str(R.string.search_pdf_compress_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pdfToWordWritesThePagesText() throws Exception {
        File source = new File(dir, "letter.pdf");
        try (PDDocument document = new PDDocument()) {
            for (String text : new String[] {"Hello Word", "Second page"}) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 24);
                    content.newLineAtOffset(72, 700);
                    content.showText(text);
                    content.endText();
                }
            }
            document.save(source);
        }
        MediaStoreProvider.PDFS.add(source.getPath());
        SearchFileActivity activity = search("pdf_to_word").get();
        row(activity, 0).performClick();
        // The conversion finishes later; the open button appears only when the Word file is
        // written.
        await(() -> StandIns.clickInDialog(str(R.string.search_word_open)));
        assertEquals(str(R.string.search_pdftoword_success), ShadowToast.getTextOfLatestToast());
        Intent open = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/msword", open.getType());
        File docx = new File(AppSettings.getOutputDir()).listFiles()[0];
        try (ZipFile zip = new ZipFile(docx)) {
            String xml = new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
            // The output is a zip; w:br tags become | and all other tags are dropped, so the text
            // of both pages can be compared in order.
            String text = xml.replaceAll("<w:br[^>]*>", "|").replaceAll("<[^>]+>", "");
            assertEquals("Hello Word|Second page", text.trim());
        }
    }

    @Test
    public void leavingWhileAPdfIsMadeReportsNothingLater() throws Exception {
        // the background work runs when the test says, and an error that would end the app is kept
        List<Runnable> io = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        // Every io-scheduler task goes into the io list instead of running, so the work only runs
        // when the test loops over it.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io::add));
        // Errors that RxJava would hand to the thread's handler are collected; the test requires
        // the list to stay empty.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            ActivityController<PicToPDFActivity> pictures = Robolectric.buildActivity(PicToPDFActivity.class).setup();
            pictures.get().imagePaths.add(picture("a.jpg", Bitmap.CompressFormat.JPEG).getPath());
            pictures.get().onOKClick(null);
            MediaStoreProvider.PDFS.add(new File(dir, "scan.pdf").getPath());
            ActivityController<SearchFileActivity> search = search("compress");
            row(search.get(), 0).performClick();
            // The loading dialog opened by the compress click; no later dialog may replace it.
            Dialog loading = ShadowDialog.getLatestDialog();
            pictures.pause().stop().destroy();
            search.pause().stop().destroy();
            // The queued PDF and compress work runs only now, after both screens are destroyed,
            // and the main looper then delivers what it posts.
            io.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(loading, ShadowDialog.getLatestDialog());
            assertNull(ShadowToast.getTextOfLatestToast());
            assertEquals(List.of(), errors);
        } finally {
            // Restores the default schedulers and error handler so that the hooks do not affect
            // other tests.
            RxJavaPlugins.reset();
        }
    }
}
