/*
 * Robolectric tests walk one picture through the document screens. CaptureActivity hands the photo
 * to EditActivity, whose crop and gate lead to the result, export, translate or VIP screens, and
 * DocExportActivity turns the picture into a PDF, a gallery copy, a share or a recognition. Before
 * each test, setUp starts the API server, empties FileProvider's root cache and writes a picture
 * showing HELLO 2026 into the temp folder; the servers stop once after the class. Recognition,
 * translation and PDF output are polled with await, since they arrive after the screen is set up.
 * The reward flag is cleared after each test so that unlock state does not carry over.
 */
package com.tencent.app.ocr.ui;

import static com.tencent.app.ocr.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.gson.Gson;
import com.tencent.app.ocr.R;
import com.tencent.app.ocr.StandIns;
import com.tencent.app.ocr.model.UserPackage;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.util.Arrays;

import lib.ocr.app.core.util.AppSettings;
import lib.ocr.app.core.util.FileUtils;
import lib.ocr.app.core.util.PdfMaker;
import lib.ocr.app.core.widget.UnlockDialog;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentsTest {

    /**
     * Rewritten by setUp before each test; edit() and the export, result and translate intents all
     * pass its path, and saving a crop overwrites this same file.
     */
    private File picture;

    @Before
    public void setUp() throws Exception {
        StandIns.apiServer();
        // FileProvider keeps the roots it found in a static cache; each test has new folders
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        // recognitionShowsTheLinesRead expects the HELLO text drawn here to be read back from this
        // file.
        picture = StandIns.textPicture(new File(AppSettings.getTempDirPath(), "p.jpg"), "HELLO 2026");
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stopServers();
    }

    @After
    public void noReward() {
        // The reward flag is set through a static call, so a test that sets it, such as the unlock
        // test, would otherwise leave it true for the next one.
        TTAdSdk.setRewardVerified(false);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Reads from the application shadow, so it sees starts made by any activity; each call takes
     * one intent off the queue, so the order of calls matters.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Runs EditActivity through setup on the shared picture; type selects the mode, e.g. general,
     * doc_scan or pictrans below.
     */
    private EditActivity edit(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("path", picture.getPath()).putExtra("type", type);
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    /**
     * Fails the test unless a dialog entry with exactly this text was found and clicked.
     */
    private static void choose(String text) {
        assertTrue(StandIns.clickInDialog(text));
    }

    @Test
    public void captureTakesAPictureAndOpensEdit() throws Exception {
        // index 0 with type 1 should give the handwriting edit type, matching
        // captureIndexGivesTheEditType.
        Intent home = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("index", 0).putExtra("type", 1);
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, home).setup().get();
        // The capture screen starts the camera at once on setup, passing an EXTRA_OUTPUT uri that
        // points at activity.picture.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Plays the camera app by writing a picture into the output file before RESULT_OK is
        // delivered.
        StandIns.textPicture(activity.picture, "A");
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(activity.picture.getPath(), edit.getStringExtra("path"));
        assertEquals("handwriting", edit.getStringExtra("type"));
        assertEquals(0, edit.getIntExtra("index", -1));

        // A second capture whose output file is never written: RESULT_OK on its own must give the
        // failure toast and finish the screen.
        CaptureActivity none = Robolectric.buildActivity(CaptureActivity.class, home).setup().get();
        shadowOf(none).receiveResult(shadowOf(none).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(str(R.string.capture_take_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void captureIndexGivesTheEditType() {
        // For index 0 the type extra chooses between general and handwriting; indexes 1 to 6 each
        // map to one fixed edit type.
        assertEquals("general", CaptureActivity.editType(0, 0));
        assertEquals("handwriting", CaptureActivity.editType(0, 1));
        assertEquals("accurate", CaptureActivity.editType(1, 0));
        assertEquals("doc_scan", CaptureActivity.editType(2, 0));
        assertEquals("numbers", CaptureActivity.editType(3, 0));
        assertEquals("form", CaptureActivity.editType(4, 0));
        assertEquals("pictrans", CaptureActivity.editType(5, 0));
        assertEquals("idcard", CaptureActivity.editType(6, 0));
    }

    @Test
    public void cropFindsThePageRotatesTogglesAndSavesTheCrop() throws Exception {
        // a photo of a white 500x600 page on a dark desk
        Bitmap photo = Bitmap.createBitmap(800, 1000, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF303030);
        Paint page = new Paint();
        page.setColor(Color.WHITE);
        // The page spans x 150..650 and y 200..800, so the detected crop should be 500 wide and
        // 600 high.
        new Canvas(photo).drawRect(150, 200, 650, 800, page);
        FileUtils.saveBitmap(photo, picture.getPath());
        EditActivity activity = edit("general");
        // onefee is visible while the free chance is unused; the gate test sees it GONE after
        // setFreeChance(false).
        assertEquals(View.VISIBLE, activity.findViewById(R.id.onefee).getVisibility());
        assertEquals(500, activity.cropView.crop().getWidth());
        assertEquals(600, activity.cropView.crop().getHeight());
        // Rotating right turns the 800x1000 bitmap into 1000x800, and the detected 500x600 page
        // becomes 600 wide; rotating left restores 800.
        activity.onRightRotate(null);
        assertEquals(1000, activity.bitmap.getWidth());
        assertEquals(800, activity.bitmap.getHeight());
        assertEquals(600, activity.cropView.crop().getWidth());
        activity.onLeftRotate(null);
        assertEquals(800, activity.bitmap.getWidth());
        TextView auto = activity.findViewById(R.id.auto);
        // The first click keeps the detected 500-wide crop and relabels the button edit_full; the
        // second click switches to the full frame, so the saved picture below is the whole
        // 800x1000 photo.
        auto.performClick();
        assertEquals(str(R.string.edit_full), auto.getText().toString());
        assertEquals(500, activity.cropView.crop().getWidth());
        auto.performClick();
        assertEquals(str(R.string.edit_auto_choose), auto.getText().toString());

        // operate saves the current crop over the picture, opens WordResultActivity and spends the
        // free chance.
        activity.findViewById(R.id.operate).performClick();
        Intent result = nextStarted();
        assertEquals(WordResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(picture.getPath(), result.getStringExtra("path"));
        assertEquals(800, BitmapFactory.decodeFile(picture.getPath()).getWidth());
        assertEquals(1000, BitmapFactory.decodeFile(picture.getPath()).getHeight());
        assertFalse(AppSettings.hasFreeChance());
    }

    @Test
    public void editGateSendsNonVipWithoutChanceToVip() {
        // With the free chance gone and no package saved, scanning shows the VIP tip and opens
        // OpenVipActivity while the edit screen stays open.
        AppSettings.setFreeChance(false);
        EditActivity activity = edit("doc_scan");
        assertEquals(View.GONE, activity.findViewById(R.id.onefee).getVisibility());
        activity.onScan(null);
        assertEquals(str(R.string.open_vip_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(OpenVipActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // After a package parsed from {"expiresTime":-1} is saved, the same scan passes the gate
        // and opens DocExportActivity.
        AppSettings.saveUserPackage(new Gson().fromJson("{\"expiresTime\":-1}", UserPackage.class));
        activity.onScan(null);
        assertEquals(DocExportActivity.class.getName(), nextStarted().getComponent().getClassName());

        EditActivity translate = edit("pictrans");
        // The target spinner position 1 is passed as to=1, and from keeps the source spinner's
        // position 0.
        translate.toSpinner.setSelection(1);
        translate.onScan(null);
        Intent next = nextStarted();
        assertEquals(WordTranslateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("from", -1));
        assertEquals(1, next.getIntExtra("to", -1));
    }

    @Test
    public void unlockRunsOnlyWhenTheAdRewards() {
        // A plain Activity hosts the dialog; the positive button runs the ad, and the listener
        // must fire only when the reward flag is set.
        Activity activity = Robolectric.setupActivity(Activity.class);
        boolean[] unlocked = {false};
        UnlockDialog dialog = new UnlockDialog(activity);
        dialog.setActivity(activity);
        dialog.setOnUnlockListener(() -> unlocked[0] = true);
        dialog.show();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling runs the posted callbacks, so any unlock would already have happened by this
        // assert.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(unlocked[0]);
        TTAdSdk.setRewardVerified(true);
        dialog.show();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(unlocked[0]);
    }

    @Test
    public void docExportMakesPdfSavesSharesAndRecognises() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocExportActivity.class)
                .putExtra("path", picture.getPath()).putExtra("type", "doc_scan");
        DocExportActivity activity = Robolectric.buildActivity(DocExportActivity.class, intent).setup().get();
        // The export dialog is reopened through onExportClick before each choice: PDF, then
        // gallery, then share.
        activity.onExportClick(null);
        choose(str(R.string.doc_export_pdf));
        // The PDF is written later, so the test polls until the finished dialog offers the open
        // button and then clicks it.
        await(() -> StandIns.clickInDialog(str(R.string.pdf_open_file)));
        // The started intent wraps the real VIEW intent in EXTRA_INTENT.
        Intent open = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // Takes the first listed file in the save folder as the new PDF.
        File pdf = new File(AppSettings.getSaveDir()).listFiles()[0];
        try (PDDocument document = PDDocument.load(pdf)) {
            assertEquals(1, document.getNumberOfPages());
        }

        activity.onExportClick(null);
        choose(str(R.string.doc_export_gallary));
        assertEquals(str(R.string.doc_export_save_tip), ShadowToast.getTextOfLatestToast());
        activity.onExportClick(null);
        choose(str(R.string.doc_export_share));
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());

        // Recognition from export asks for the accurate type, even though this screen was opened
        // with doc_scan.
        activity.onRecognizeClick(null);
        Intent recognise = nextStarted();
        assertEquals(WordResultActivity.class.getName(), recognise.getComponent().getClassName());
        assertEquals("accurate", recognise.getStringExtra("type"));
        activity.goHome(null);
        assertEquals("com.tencent.app.ocr.ui.MainActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void pdfHasOnePagePerPictureInOrder() throws Exception {
        // second is first written with text and then overwritten by a blank 50x80 bitmap, so its
        // page size differs from the first.
        File second = StandIns.textPicture(new File(AppSettings.getTempDirPath(), "q.jpg"), "B");
        Bitmap tall = Bitmap.createBitmap(50, 80, Bitmap.Config.ARGB_8888);
        FileUtils.saveBitmap(tall, second.getPath());
        File pdf = new File(AppSettings.getSaveDir(), "two.pdf");
        new PdfMaker().imagesToPdf(Arrays.asList(picture.getPath(), second.getPath()), pdf.getPath());
        try (PDDocument document = PDDocument.load(pdf)) {
            assertEquals(2, document.getNumberOfPages());
            // Pages take their images' sizes: page 1 is 80 high like the 50x80 bitmap, and 420 is
            // the width expected for the HELLO picture.
            assertEquals(420, document.getPage(0).getMediaBox().getWidth(), 0.1);
            assertEquals(80, document.getPage(1).getMediaBox().getHeight(), 0.1);
        }
    }

    @Test
    public void recognitionShowsTheLinesRead() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordResultActivity.class)
                .putExtra("path", picture.getPath()).putExtra("type", "general");
        WordResultActivity activity = Robolectric.buildActivity(WordResultActivity.class, intent).setup().get();
        assertEquals(str(R.string.word_rec_result), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        await(() -> activity.resultText.getText().toString().contains("HELLO"));

        // The same intent is reused with a path to a file that does not exist; the failure shows
        // up as the network_error toast.
        intent.putExtra("path", new File(picture.getParent(), "missing.jpg").getPath());
        Robolectric.buildActivity(WordResultActivity.class, intent).setup();
        await(() -> str(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void translationShowsTheTranslatedText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordTranslateActivity.class)
                .putExtra("path", picture.getPath()).putExtra("type", "pictrans").putExtra("from", 0).putExtra("to", 1);
        WordTranslateActivity activity = Robolectric.buildActivity(WordTranslateActivity.class, intent).setup().get();
        assertEquals(str(R.string.word_trans_result), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Waits for either the translated text or any toast, then requires that no toast appeared,
        // so a failure ends the wait early instead of timing out.
        await(() -> activity.resultText.getText().toString().contains("[en] HELLO") || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
