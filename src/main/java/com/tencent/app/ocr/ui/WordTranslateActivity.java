/*
 * Reuses WordResultActivity's flow with two changes. Recognition always asks for the general kind,
 * and show maps the joined text through one translation request before handing it to the parent's
 * show. The loading dialog and the error toast therefore stay the same. The title set by the
 * parent's onCreate is replaced afterwards.
 */
package com.tencent.app.ocr.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.app.ocr.R;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;

import okhttp3.FormBody;

/**
 * Recognises the picture at "path", then translates its text from the language at position
 * "from" to the one at "to" of the language list, and shows the translation.
 */
public class WordTranslateActivity extends WordResultActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate already starts recognition and calls show, which is the override
        // below, so the language extras are read during this call.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText(R.string.word_trans_result);
    }

    @Override
    String recognitionType() {
        return "general";
    }

    @Override
    void show(Observable<String> text) {
        String[] codes = getResources().getStringArray(R.array.language_code);
        // "from" and "to" are positions in the language_code array and default to 0 when absent;
        // both must lie within the array.
        String from = codes[getIntent().getIntExtra("from", 0)];
        String to = codes[getIntent().getIntExtra("to", 0)];
        // The map runs on the io thread that the parent's subscribeOn sets up, after recognition
        // has finished, so the translation POST stays off the main thread.
        super.show(text.map(source -> {
            JsonObject result = post(getString(R.string.ocr_domain) + "translate",
                    new FormBody.Builder().add("q", source).add("from", from).add("to", to));
            // A missing trans_result is treated as failure, with error_msg (or "null") as the
            // message, and ends in the parent's network_error toast.
            if (!result.has("trans_result")) {
                throw new IOException(String.valueOf(result.get("error_msg")));
            }
            StringBuilder translation = new StringBuilder();
            for (JsonElement line : result.getAsJsonArray("trans_result")) {
                // Each entry's dst becomes one line, and the separator goes only between lines:
                // entries Hi and Bye give "Hi\nBye".
                translation.append(translation.length() > 0 ? "\n" : "").append(line.getAsJsonObject().get("dst").getAsString());
            }
            return translation.toString();
        }));
    }
}
