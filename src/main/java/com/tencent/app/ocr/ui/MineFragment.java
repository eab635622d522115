/*
 * Shows the account page. On the googleplay channel it hides the contact, login and logout rows
 * and shows the VIP state from the stored package. On other channels it shows either a logged-out
 * prompt or the stored user's name, avatar and VIP badge. onCreateView wires the rows to onClick,
 * which either opens another screen or acts in place by clearing cache files on a background
 * thread or confirming logout. onResume rereads AppSettings each time the page resumes, so a login
 * made on another screen shows on return.
 */
package com.tencent.app.ocr.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tencent.app.ocr.R;
import com.tencent.app.ocr.model.UserInfo;
import com.tencent.app.ocr.model.UserPackage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import lib.ocr.app.core.util.AppSettings;
import lib.ocr.app.core.util.MetaDataUtils;

public class MineFragment extends Fragment implements View.OnClickListener {

    public View unloginView;
    public View userInfoView;
    public TextView usernameView;
    public ImageView portraitView;
    public View iconVipView;
    public View openVipLayoutView;
    public View logoutView;

    /**
     * Fixed per instance and checked in onCreateView, onResume and onClick, so the layout chosen
     * here matches what onResume later fills in.
     */
    public final String channel = MetaDataUtils.getMetaData("CHANNEL");

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        this.portraitView = view.findViewById(R.id.portrait);
        this.unloginView = view.findViewById(R.id.unlogin);
        this.userInfoView = view.findViewById(R.id.userInfo);
        this.usernameView = view.findViewById(R.id.username);
        this.iconVipView = view.findViewById(R.id.iconVip);
        this.openVipLayoutView = view.findViewById(R.id.openVipLayout);
        this.logoutView = view.findViewById(R.id.logout);
        this.unloginView.setOnClickListener(this);
        view.findViewById(R.id.openVip).setOnClickListener(this);
        view.findViewById(R.id.order).setOnClickListener(this);
        view.findViewById(R.id.about).setOnClickListener(this);
        view.findViewById(R.id.contact).setOnClickListener(this);
        view.findViewById(R.id.privacy).setOnClickListener(this);
        view.findViewById(R.id.clean).setOnClickListener(this);
        view.findViewById(R.id.logout).setOnClickListener(this);
        // The googleplay branch hides logout here, while the other branch leaves its visibility to
        // refreshUserInfo, which onResume calls.
        if ("googleplay".equalsIgnoreCase(channel)) {
            view.findViewById(R.id.contact).setVisibility(View.GONE);
            view.findViewById(R.id.login_info).setVisibility(View.GONE);
            view.findViewById(R.id.openVipLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.logout).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.contact).setVisibility(View.VISIBLE);
            view.findViewById(R.id.login_info).setVisibility(View.VISIBLE);
            view.findViewById(R.id.openVipLayout).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if ("googleplay".equalsIgnoreCase(channel)) {
            boolean isVip = AppSettings.isVip();
            // getView() is only non-null after onCreateView has returned a view, which has
            // happened by the time the fragment resumes.
            TextView view = getView().findViewById(R.id.vip_right);
            if (isVip) {
                getView().findViewById(R.id.openVip).setVisibility(View.GONE);
                UserPackage userPackage = AppSettings.getUserPackage();
                String packageTitle = userPackage.getPackageTitle();
                String text = null;
                // The stored package title picks the label, for example "annual" gives "12 Month
                // VIP"; a title not listed keeps whatever text vip_right already shows.
                switch (packageTitle) {
                    case "annual":
                        text = "12 Month VIP";
                        break;
                    case "lifetime":
                        text = "LIFETIME VIP";
                        break;
                    case "monthly":
                        text = "1 Month VIP";
                        break;
                    default:
                        break;
                }
                if (null != text) {
                    view.setText(text);
                }
            } else {
                getView().findViewById(R.id.openVip).setVisibility(View.VISIBLE);
                view.setText(R.string.mine_open_vip);
            }
        } else {
            refreshUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        int id = v.getId();
        // Branches that act in place (openVip, logout, clean) and unknown ids return early. The
        // others build an intent and fall through to the single startActivity, so intent is never
        // null when it is started.
        if (id == R.id.openVip) {
            OpenVipActivity.start(getContext());
            return;
        } else if (id == R.id.unlogin) {
            intent = new Intent(getContext(), LoginActivity.class);
        } else if (id == R.id.logout) {
            showLogoutDialog();
            return;
        } else if (id == R.id.order) {
            // Orders open without login on the googleplay channel; elsewhere a logged-out user is
            // sent to the login screen instead.
            if (AppSettings.isLoggedIn() || "googleplay".equalsIgnoreCase(channel)) {
                intent = new Intent(getContext(), OrderActivity.class);
            } else {
                intent = new Intent(getContext(), LoginActivity.class);
            }
        } else if (id == R.id.privacy) {
            intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.privacy_policy));
            intent.putExtra("url", getString(R.string.privacy_url));
        } else if (id == R.id.contact) {
            intent = new Intent(getContext(), ContactActivity.class);
        } else if (id == R.id.about) {
            intent = new Intent(getContext(), AboutActivity.class);
        } else if (id == R.id.clean) {
            clearCache();
            return;
        } else {
            return;
        }

        startActivity(intent);
    }

    /**
     * There are two layouts. With no stored user, the login prompt, the default portrait and the
     * open-VIP row are shown and logout is hidden. With a stored user, the name and a
     * circle-cropped avatar are shown, and the VIP badge and the open-VIP row are shown opposite
     * each other by AppSettings.isVip().
     */
    public final void refreshUserInfo() {
        UserInfo userInfo = AppSettings.getUser();
        if (userInfo == null) {
            this.unloginView.setVisibility(View.VISIBLE);
            this.userInfoView.setVisibility(View.GONE);
            this.openVipLayoutView.setVisibility(View.VISIBLE);
            this.portraitView.setImageResource(R.mipmap.mine_portrait);
            this.logoutView.setVisibility(View.GONE);
            return;
        }
        this.unloginView.setVisibility(View.GONE);
        this.userInfoView.setVisibility(View.VISIBLE);
        this.usernameView.setText(userInfo.getNickname());
        Glide.with(this)
                .load(userInfo.getAvatar())
                .placeholder(R.mipmap.mine_portrait_login)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(this.portraitView);
        boolean isVip = AppSettings.isVip();
        this.iconVipView.setVisibility(isVip ? View.VISIBLE : View.GONE);
        this.openVipLayoutView.setVisibility(isVip ? View.GONE : View.VISIBLE);
        this.logoutView.setVisibility(View.VISIBLE);
    }

    /**
     * Deletion runs on the io scheduler and the toast on the main thread; any error is swallowed,
     * so a failure shows no message at all.
     */
    public final void clearCache() {
        Observable.create(
                        (e) -> {
                            cleanCacheAsync(e);
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (value) -> {
                            // 清理成功
                            onCacheCleaned(value);
                        },
                        (e) -> {
                            // 忽略错误
                        });
    }

    /**
     * The cache directory is emptied before the temp directory, and true is emitted only after
     * both calls return, so the toast follows both.
     */
    private void cleanCacheAsync(ObservableEmitter<Object> emitter) throws Throwable {
        deleteFilesIn(new File(AppSettings.getCacheDirPath()));
        deleteFilesIn(new File(AppSettings.getTempDirPath()));
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void onCacheCleaned(Object result) throws Throwable {
        Toast.makeText(getContext(), R.string.mine_cleaned, Toast.LENGTH_SHORT).show();
    }

    /**
     * Deletes only the direct children of a directory, ignoring each delete result. A child
     * directory that still holds files stays, since File.delete removes only empty directories,
     * and a path that is not a directory is left alone.
     */
    public final void deleteFilesIn(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                child.delete();
            }
        }
    }

    /**
     * Only the OK button logs out; cancel just closes the dialog.
     */
    public final void showLogoutDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.mine_logout_title)
                .setPositiveButton(
                        android.R.string.ok,
                        (dialog, which) -> {
                            onLogoutConfirmed(dialog, which);
                        })
                .setNegativeButton(
                        android.R.string.cancel,
                        (dialog, which) -> {})
                .create()
                .show();
    }

    /**
     * The session is cleared through AppSettings and the header is redrawn at once, rather than
     * waiting for a later onResume.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        AppSettings.logout();
        refreshUserInfo();
    }
}
