package com.tencent.app.ocr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.app.ocr.model.Data;
import com.tencent.app.ocr.model.Result;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import lib.ocr.app.core.api.ApiClient;
import lib.ocr.app.core.util.AppSettings;
import org.robolectric.shadows.ShadowDialog;
import standin.ApiServer;
import standin.OcrServer;

/** The stand-in servers, started once per test JVM, and waiting for the app's async work. */
public final class StandIns {

    private static ApiServer apiServer;
    private static OcrServer ocrServer;

    private StandIns() {
    }

    public static synchronized ApiServer apiServer() throws IOException {
        if (apiServer == null) {
            apiServer = new ApiServer(Path.of("stubs/server"));
            apiServer.start(ApiServer.DEFAULT_PORT);
            ocrServer = new OcrServer(Path.of("stubs/server"));
            ocrServer.start(OcrServer.DEFAULT_PORT);
        }
        return apiServer;
    }

    /** Each Robolectric sandbox has its own copy of this class: a test class stops what it started. */
    public static synchronized void stopServers() {
        if (apiServer != null) {
            apiServer.stop();
            ocrServer.stop();
            apiServer = null;
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Clicks the view with this text in the dialog on top, if it shows one. */
    public static boolean clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && click(dialog.getWindow().getDecorView(), text);
    }

    public static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Signs a new user in through the API, as the phone login does, and stores the token. */
    public static String loginByApi(String mobile) throws IOException {
        ApiClient.getInstance().sendSmsCode(mobile, "mobilelogin").blockingFirst();
        Result<Data> result = ApiClient.getInstance().loginByMobile(mobile, apiServer().smsCode(mobile)).blockingFirst();
        AppSettings.saveToken(result.getData().getUser().getToken());
        return result.getData().getUser().getToken();
    }

    /** Plays WeChat's payment notice: the newest order of the signed-in user becomes paid. */
    public static void payNewestOrder() throws IOException {
        HttpURLConnection orders = open("/api/orders", AppSettings.getToken());
        String json = new String(orders.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher newest = Pattern.compile("\"orderNo\":\"([^\"]+)\"").matcher(json);
        newest.find();
        post("/api/order/paid", "orderNo=" + newest.group(1), null);
    }

    private static HttpURLConnection open(String path, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + ApiServer.DEFAULT_PORT + path).openConnection();
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        return connection;
    }

    /** A picture of a line of text, as a camera would save it. */
    public static File textPicture(File file, String text) throws IOException {
        BufferedImage image = new BufferedImage(420, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 420, 100);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
        g.drawString(text, 20, 70);
        g.dispose();
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static int post(String path, String body, String token) throws IOException {
        HttpURLConnection connection = open(path, token);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }
}
