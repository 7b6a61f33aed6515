/*
 * Stand-in for linchaolong's ImagePicker (the library is not served): it asks the system for a
 * picture from the album or the camera, then crops it in process (centre crop to the aspect ratio,
 * scaled to the requested size) and hands back the cropped file's Uri.
 */
package com.linchaolong.android.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.linchaolong.android.imagepicker.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImagePicker {

    public static final int REQUEST_GALLERY = 0x5201;
    public static final int REQUEST_CAMERA = 0x5202;

    /** What the caller hears: the picked image, the crop settings, the cropped image. */
    public abstract static class Callback {
        public abstract void onPickImage(Uri imageUri);

        public void cropConfig(CropImage.ActivityBuilder builder) {
        }

        public void onCropImage(Uri imageUri) {
        }
    }

    private String title;
    private boolean cropImage;
    private Callback callback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCropImage(boolean cropImage) {
        this.cropImage = cropImage;
    }

    public void startGallery(Activity activity, Callback callback) {
        this.callback = callback;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(pick, title), REQUEST_GALLERY);
    }

    public void startCamera(Activity activity, Callback callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    /**
     * Does nothing. The library uses this call to go on with a pick once a permission it asked for
     * is granted, and this stub never asks for one.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (callback == null || resultCode != Activity.RESULT_OK || data == null
                || (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA)) {
            return;
        }
        try {
            Bitmap picked;
            Uri pickedUri;
            if (requestCode == REQUEST_GALLERY) {
                pickedUri = data.getData();
                try (InputStream in = activity.getContentResolver().openInputStream(pickedUri)) {
                    picked = BitmapFactory.decodeStream(in);
                }
            } else {
                // Without EXTRA_OUTPUT, Android's camera hands back only a small thumbnail bitmap
                // in the "data" extra. So camera pictures are thumbnail-sized here, unlike the
                // library, which has the camera write a full image to a file.
                picked = (Bitmap) data.getExtras().get("data");
                pickedUri = save(activity, picked, "camera");
            }
            callback.onPickImage(pickedUri);
            if (!cropImage || picked == null) {
                return;
            }
            CropImage.ActivityBuilder crop = new CropImage.ActivityBuilder();
            callback.cropConfig(crop);
            callback.onCropImage(save(activity, crop(picked, crop), "crop"));
        } catch (Exception e) {
            // nothing usable was picked
        }
    }

    private static Bitmap crop(Bitmap source, CropImage.ActivityBuilder crop) {
        int w = source.getWidth();
        int h = source.getHeight();
        if (crop.aspectX > 0 && crop.aspectY > 0) {
            if (w * crop.aspectY > h * crop.aspectX) {
                w = h * crop.aspectX / crop.aspectY;
            } else {
                h = w * crop.aspectY / crop.aspectX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        if (crop.width > 0 && crop.height > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, crop.width, crop.height, true);
        }
        return cropped;
    }

    private static Uri save(Activity activity, Bitmap bitmap, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
