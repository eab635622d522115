/*
 * Supplies the picture picker library with image loading, all of it done by Glide through one
 * shared instance that getInstance hands out. Each method loads the url into the given view with
 * Glide bound to the given context. Folder and grid thumbnails are centre-cropped to fill their
 * cells, while full pictures keep Glide's default fit.
 */
package com.ocr.app.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector's image engine: loads the pictures through Glide.
 */
public final class PictureEngine implements ImageEngine {

    /**
     * Created when the class loads; the engine keeps no state, so this one instance serves every
     * caller.
     */
    private static final PictureEngine INSTANCE = new PictureEngine();

    private PictureEngine() {
    }

    public static PictureEngine getInstance() {
        return INSTANCE;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView,
            OnImageCompleteCallback callback) {
        // Delegates to the three-argument overload, so the picture is drawn into imageView alone,
        // and neither longImageView nor the callback is touched.
        loadImage(context, url, imageView);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // centerCrop scales the picture to cover the whole view and trims what overflows, so a
        // thumbnail of any aspect ratio leaves no empty bands.
        Glide.with(context).load(url).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().into(imageView);
    }
}
