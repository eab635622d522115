/*
 * Runs picture recognition off the main thread and shows the result. onCreate reads "path", asks
 * recognize for the lines of the kind that recognitionType gives, joins them with newlines and
 * hands that text to show. show keeps a loading dialog up until either the text or an error
 * arrives. recognize makes two blocking form POSTs through post, first for an access token and
 * then for the recognition, and turns an error answer into an IOException. A subclass changes the
 * kind or the handling of the text by overriding recognitionType and show.
 */
package com.tencent.app.ocr.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lib.loading.view.LoadingDialog;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the picture at "path" to the OCR service for the kind in "type" and shows the lines it
 * reads.
 */
public class WordResultActivity extends AppCompatActivity {

    /**
     * One client shared by every request of this class and its subclass, so connections and
     * threads are reused across screens.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public TextView resultText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).init();
        setContentView(R.layout.activity_word_result);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title)).setText(R.string.word_rec_result);
        resultText = findViewById(R.id.text);
        // Nothing is sent until show subscribes. The join turns the lines abc and def into
        // "abc\ndef", and since recognitionType is overridable, a subclass's kind is used here.
        show(recognize(this, getIntent().getStringExtra("path"), recognitionType())
                .map(lines -> TextUtils.join("\n", lines)));
    }

    /** The kind of recognition to ask the OCR service for. */
    String recognitionType() {
        // The value becomes the last path segment of the recognition URL that recognize builds.
        return getIntent().getStringExtra("type");
    }

    /** Shows the text that the source gives, or network_error when it fails. */
    void show(Observable<String> text) {
        // A new, non-cancelable dialog for each call, so the screen stays blocked until one of the
        // two callbacks dismisses it.
        LoadingDialog loading = new LoadingDialog(this);
        loading.showLoading();
        // subscribeOn runs the whole chain, including the network calls and any map a subclass
        // adds, on an io thread; observeOn brings the outcome back to the main thread, where views
        // and toasts must be touched.
        text.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    loading.dismissLoading();
                    resultText.setText(result);
                }, e -> {
                    loading.dismissLoading();
                    // Any exception in the chain ends here with the same network_error toast; its
                    // message is not shown.
                    Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Gets a token from the OCR service with the app's key and secret, then sends it the picture
     * for recognition of that kind.
     */
    public static Observable<List<String>> recognize(Context context, String path, String type) {
        // fromCallable defers all the work to subscription, so calling recognize alone sends
        // nothing, and any exception thrown inside becomes the observable's error.
        return Observable.fromCallable(() -> {
            String base = context.getString(R.string.ocr_domain);
            // Client-credentials grant: the key and secret from string resources are exchanged for
            // an access token, which the second request carries as a query parameter.
            JsonObject token = post(base + "oauth/2.0/token", new FormBody.Builder()
                    .add("grant_type", "client_credentials")
                    .add("client_id", context.getString(R.string.baidu_appkey))
                    .add("client_secret", context.getString(R.string.baidu_secretkey)));
            // An answer without access_token counts as a failure, and its error_description
            // becomes the exception message; String.valueOf gives "null" instead of throwing when
            // that field is missing.
            if (!token.has("access_token")) {
                throw new IOException(String.valueOf(token.get("error_description")));
            }
            // The whole file is read into memory and Base64-encoded with NO_WRAP, so the form
            // value holds no line breaks.
            String image = Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
            // With the kind general, the path ends in ocr/v1/general, followed by the token as the
            // access_token query parameter.
            JsonObject result = post(base + "rest/2.0/ocr/v1/" + type + "?access_token="
                    + token.get("access_token").getAsString(), new FormBody.Builder().add("image", image));
            // The service reports errors in the body through error_code, and post never looks at
            // the HTTP status, so this check is what separates a failure from a result.
            if (result.has("error_code")) {
                throw new IOException(String.valueOf(result.get("error_msg")));
            }
            List<String> lines = new ArrayList<>();
            // Each entry of words_result gives its "words" string as one line, in the service's
            // order; an empty array yields an empty list, which shows as empty text.
            for (JsonElement line : result.getAsJsonArray("words_result")) {
                lines.add(line.getAsJsonObject().get("words").getAsString());
            }
            return lines;
        });
    }

    /**
     * Posts the form on the calling thread and parses the body as a JSON object; it is static and
     * package-visible so that WordTranslateActivity can reuse it.
     */
    static JsonObject post(String url, FormBody.Builder form) throws IOException {
        // try-with-resources closes the response once its body has been read, whether or not
        // parsing succeeds.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }
}
