/*
 * Shows a two-row bottom sheet for picking a photo. The first row starts the system camera under
 * REQUEST_CODE_CAMERA when all permissions are held, else asks for them; the second row opens
 * PictureSelectHelper's album limited to maxSelectNum.
 */
package com.example.rczyclientapp.utils;

import android.content.Intent;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import cn.lorlavel.wzlibrary.ui.BottomItemDialog;
import cn.lorlavel.wzlibrary.utils.PermissionHelper;
import cn.lorlavel.wzlibrary.utils.PermissionRequest;

import java.util.Arrays;
import java.util.List;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Camera-or-album sheet for a web page, headed by the page's hint (name and image). The camera
 * needs the camera and storage permissions; without them they are requested under
 * REQUEST_CODE_PERMISSIONS. Results return to the activity's onActivityResult.
 */
public class ImageSelector {
    /**
     * Eager singleton with no state of its own.
     */
    public static final ImageSelector instance = new ImageSelector();

    public static ImageSelector getInstance() {
        return instance;
    }

    /**
     * name and image head the sheet; maxSelectNum only limits the album pick.
     */
    public void select(AppCompatActivity activity, int maxSelectNum, String name, String image) {
        List<String> items = Arrays.asList("拍摄", "从手机相册选择");
        BottomItemDialog dialog = new BottomItemDialog(activity, items, name, image);
        dialog.setOnItemClickListener(position -> {
            // Position 0 is the first item, the camera row.
            if (position == 0) {
                // All three permissions must be granted; if any one is missing the camera isn't
                // started.
                if (PermissionHelper.hasPermissions(activity, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)) {
                    activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), AppConstants.REQUEST_CODE_CAMERA);
                } else {
                    // This branch only asks for the permissions; the camera doesn't open on this
                    // tap.
                    PermissionRequest request = PermissionHelper.request(activity);
                    request.setRequestCode(AppConstants.REQUEST_CODE_PERMISSIONS);
                    request.permissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
                    request.start();
                }
            } else {
                PictureSelectHelper.getInstance().openAlbum(activity, maxSelectNum);
            }
        });
        // Any other position goes to the album.
        dialog.showDialog();
    }
}
