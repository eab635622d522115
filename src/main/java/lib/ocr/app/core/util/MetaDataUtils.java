package lib.ocr.app.core.util;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.app.ocr.TheApplication;

/**
 * Reads the meta-data that the manifest gives the application.
 */
public final class MetaDataUtils {

    private MetaDataUtils() {
    }

    /** Where the channel config is fetched from. */
    public static String getConfigUrl() {
        return getMetaData("CONFIG_URL");
    }

    public static String getMetaData(String key) {
        TheApplication app = TheApplication.getInstance();
        try {
            Bundle metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
