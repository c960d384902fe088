/*
 * Opens PictureSelector's image album with the app's style and Glide thumbnails; the activity gets
 * the pick back under REQUEST_PHOTO.
 */
package com.example.rczyclientapp.utils;

import android.app.Activity;

import cn.lorlavel.wzlibrary.utils.GlideEngine;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.rx.rczy.product.R;

/**
 * Opens PictureSelector's album for images; the pick returns as REQUEST_PHOTO.
 */
public class PictureSelectHelper {
    public static final PictureSelectHelper instance = new PictureSelectHelper();

    public static PictureSelectHelper getInstance() {
        return instance;
    }

    public void openAlbum(Activity activity, int maxSelectNum) {
        // Images only, no camera tile in the grid, at most maxSelectNum picks; the result comes
        // back to the activity with REQUEST_PHOTO as its request code.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .isCamera(false)
                .maxSelectNum(maxSelectNum)
                .isWeChatStyle(false)
                .theme(R.style.picture_zy_style)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(AppConstants.REQUEST_PHOTO);
    }
}
