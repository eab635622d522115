package lib.ocr.app.core.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.tencent.app.ocr.R;

import lib.ocr.app.core.util.AdHelper;

/**
 * Offers to unlock one use by watching a reward video; the listener runs only when the ad
 * reports the reward.
 */
public class UnlockDialog {

    public interface OnUnlockListener {
        void onUnlock();
    }

    private final Context context;
    private Activity activity;
    private OnUnlockListener listener;

    public UnlockDialog(Context context) {
        this.context = context;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.unlock_title)
                .setMessage(R.string.unlock_message)
                .setPositiveButton(R.string.unlock_watch, (dialog, which) ->
                        AdHelper.showRewardVideo(activity, listener::onUnlock))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
