package lib.sheet.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices at the bottom of the screen, with a cancel line under them.
 */
public class ActionSheet {

    private final Dialog dialog;

    private ActionSheet(Dialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {

        private final Context context;
        private final List<String> texts = new ArrayList<>();
        private final List<View.OnClickListener> listeners = new ArrayList<>();
        private String cancelText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addItem(String text, View.OnClickListener listener) {
            texts.add(text);
            listeners.add(listener);
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public ActionSheet create() {
            Dialog dialog = new Dialog(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            for (int i = 0; i < texts.size(); i++) {
                layout.addView(item(texts.get(i), listeners.get(i)));
            }
            if (cancelText != null) {
                TextView cancel = item(cancelText, v -> dialog.dismiss());
                cancel.setTextColor(Color.GRAY);
                layout.addView(cancel);
            }
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            return new ActionSheet(dialog);
        }

        private TextView item(String text, View.OnClickListener listener) {
            TextView view = new TextView(context);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.BLACK);
            view.setTextSize(16);
            view.setText(text);
            view.setOnClickListener(listener);
            return view;
        }
    }
}
