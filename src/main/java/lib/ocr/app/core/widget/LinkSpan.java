package lib.ocr.app.core.widget;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.app.ocr.ui.WebViewActivity;

/**
 * A link in a text that opens WebViewActivity with its title and URL.
 */
public class LinkSpan extends ClickableSpan {

    private final String title;
    private final String url;
    private final int color;

    public LinkSpan(String title, String url, int color) {
        this.title = title;
        this.url = url;
        this.color = color;
    }

    @Override
    public void onClick(@NonNull View widget) {
        Intent intent = new Intent(widget.getContext(), WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        widget.getContext().startActivity(intent);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
