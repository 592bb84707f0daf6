package com.brabera.zaishengzhan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.brabera.zaishengzhan.ZaishenghuoApplication;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Camera and gallery: the device's own apps, and the multi-image picker for several images. Each
 * opener starts its screen for result with the request code the callers' onActivityResult reads:
 * 200 camera, 100 one gallery image, 1000 several gallery images. The context must be an Activity.
 */
public class ImagePicker {

    /** The camera writes its photo here; UserInfoActivity reads this file on request 200. */
    private static File cameraFile() {
        // Always the same name, so each shot replaces the last one until handleShootResult moves
        // it away.
        File file = new File(ZaishenghuoApplication.picCacheDir + "/headerimg/header.png");
        // The folder must exist before the camera writes the photo there; mkdirs does nothing when
        // it is already present.
        file.getParentFile().mkdirs();
        return file;
    }

    public static void openCamera(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo to this file instead of returning it in the result
        // intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile()));
        ((Activity) context).startActivityForResult(intent, 200);
    }

    public static void openImagePicker(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(intent, 100);
    }

    /** The multi-image picker: up to max of the device's images, answered as the paths in "select_result". */
    public static void openImagePickerWithMax(Context context, int max) {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_MAX_COUNT, max);
        ((Activity) context).startActivityForResult(intent, 1000);
    }

    /**
     * After request 200: moves the photo to a file of its own, so the next shot does not overwrite
     * it, and returns its path; empty when the camera wrote nothing.
     */
    public static ArrayList<String> handleShootResult() {
        ArrayList<String> paths = new ArrayList<String>();
        File shot = cameraFile();
        // Named by the current time in ms, so two shots kept in different milliseconds never
        // clash.
        File kept = new File(shot.getParent(), System.currentTimeMillis() + ".png");
        // renameTo gives false when the camera left no file, as when the shot was cancelled; the
        // list then stays empty.
        if (shot.renameTo(kept)) {
            paths.add(kept.getPath());
        }
        return paths;
    }
}
