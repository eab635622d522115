package lib.ocr.app.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.tencent.app.ocr.TheApplication;
import com.tencent.app.ocr.model.UserInfo;
import com.tencent.app.ocr.model.UserPackage;

import java.io.File;

/**
 * The app's stored settings and signed-in user, kept in SharedPreferences.
 */
public final class AppSettings {

    private static final String TOKEN = "token";
    private static final String USER = "user";
    private static final String USER_PACKAGE = "user_package";
    private static final String FREE_CHANCE = "free_chance";
    private static final String TRIAL = "trial";
    private static final String PRIVACY_AGREED = "privacy_agreed";
    private static final String AD = "ad";
    private static final Gson GSON = new Gson();

    private AppSettings() {
    }

    private static SharedPreferences prefs() {
        return TheApplication.getInstance().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static void saveToken(String token) {
        prefs().edit().putString(TOKEN, token).apply();
    }

    public static String getToken() {
        return prefs().getString(TOKEN, null);
    }

    public static void saveUser(UserInfo user) {
        prefs().edit().putString(USER, GSON.toJson(user)).apply();
    }

    public static UserInfo getUser() {
        return GSON.fromJson(prefs().getString(USER, null), UserInfo.class);
    }

    public static void saveUserPackage(UserPackage userPackage) {
        prefs().edit().putString(USER_PACKAGE, GSON.toJson(userPackage)).apply();
    }

    public static UserPackage getUserPackage() {
        return GSON.fromJson(prefs().getString(USER_PACKAGE, null), UserPackage.class);
    }

    public static boolean isLoggedIn() {
        return getToken() != null;
    }

    /**
     * Holds only while the stored package has not expired; an expiresTime of -1 never expires.
     */
    public static boolean isVip() {
        UserPackage userPackage = getUserPackage();
        return userPackage != null && (userPackage.getExpiresTime() == -1
                || userPackage.getExpiresTime() > System.currentTimeMillis() / 1000);
    }

    /** One free use at first, spent by the features that VIP opens. */
    public static boolean hasFreeChance() {
        return prefs().getBoolean(FREE_CHANCE, true);
    }

    public static void setFreeChance(boolean freeChance) {
        prefs().edit().putBoolean(FREE_CHANCE, freeChance).apply();
    }

    public static boolean isPrivacyAgreed() {
        return prefs().getBoolean(PRIVACY_AGREED, false);
    }

    public static void setPrivacyAgreed(boolean agreed) {
        prefs().edit().putBoolean(PRIVACY_AGREED, agreed).apply();
    }

    /** Ads: off until the channel config turns them on. */
    public static boolean isAdEnabled() {
        return prefs().getBoolean(AD, false);
    }

    public static void setAdEnabled(boolean enabled) {
        prefs().edit().putBoolean(AD, enabled).apply();
    }

    public static boolean isBannerAdEnabled() {
        return true;
    }

    public static boolean isPermissionRequestEnabled() {
        return true;
    }

    /** The channel that the manifest names. */
    public static String getChannel() {
        return MetaDataUtils.getMetaData("CHANNEL");
    }

    /** The trial of the PDF tools: on until the channel config turns it off. */
    public static boolean isTrialEnabled() {
        return prefs().getBoolean(TRIAL, true);
    }

    public static void setTrialEnabled(boolean enabled) {
        prefs().edit().putBoolean(TRIAL, enabled).apply();
    }

    /** Where the files that the PDF tools write go. */
    public static String getOutputDir() {
        return dir("output");
    }

    /** Where the documents that the user makes are saved. */
    public static String getSaveDir() {
        return dir("save");
    }

    public static String getCacheDirPath() {
        return TheApplication.getInstance().getCacheDir().getPath();
    }

    /** Where pictures are kept while they are being worked on. */
    public static String getTempDirPath() {
        return dir("temp");
    }

    private static String dir(String name) {
        File dir = TheApplication.getInstance().getExternalFilesDir(name);
        dir.mkdirs();
        return dir.getPath();
    }

    public static void logout() {
        prefs().edit().remove(TOKEN).remove(USER).remove(USER_PACKAGE).apply();
    }
}
