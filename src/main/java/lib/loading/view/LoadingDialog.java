/*
 * Wraps a plain Dialog around a layout built in code: a centred vertical column with a progress
 * spinner above an optional line of text. The dialog and the text view are made once and reused on
 * every show. showLoading is showWithText with no text, which hides the line, and dismissLoading
 * closes the dialog.
 */
package lib.loading.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal spinner, with a line of text when one is given.
 */
public class LoadingDialog {

    private final Dialog dialog;
    private final TextView text;

    public LoadingDialog(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 24 dp of padding converted to pixels; on an xhdpi screen, with density 2, that is 48 px
        // on each side.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        text = new TextView(context);
        layout.addView(text);
        dialog = new Dialog(context);
        // Not cancelable, so neither the back key nor a tap outside closes it; only dismissLoading
        // does.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
    }

    public void showLoading() {
        showWithText(null);
    }

    public void showWithText(String message) {
        text.setText(message);
        // GONE rather than INVISIBLE, so an absent message takes no room and the spinner stays
        // centred.
        text.setVisibility(message == null ? TextView.GONE : TextView.VISIBLE);
        dialog.show();
    }

    public void dismissLoading() {
        dialog.dismiss();
    }
}
