/*
 * Lets an activity pick an image from a content provider and receive it as a decoded Bitmap.
 * showImagePicker first requests READ_EXTERNAL_STORAGE if it is missing. The activity must forward
 * its permission results and activity results to onRequestPermissionsResult and onActivityResult,
 * which reuse the same request code to open the picker and then decode the chosen image. The
 * activity must also implement ImagePickerCallback, because onActivityResult casts it to deliver
 * the image. saveBitmap writes a bitmap to disk as JPEG.
 */
package com.teldatra.supports;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImagePicker {

    Activity activity;

    public interface ImagePickerCallback {
        void onImageReady(int requestCode, String imagePath, Bitmap bitmap, Uri uri);
    }

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    private void startPicker(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public void showImagePicker(int requestCode) {
        // The request code also serves as the permission request code, so
        // onRequestPermissionsResult can open the picker for the same caller once the permission
        // is granted.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else {
            startPicker(requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, since just one permission is requested; a denial
        // leaves the picker closed and no callback fires.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPicker(requestCode);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, and replies that carry no URI, end here without a callback.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream returns null for data it cannot decode, so the callback fires only for
            // a decoded image. imagePath receives just the URI's last path segment.
            if (bitmap != null) {
                ((ImagePickerCallback) activity).onImageReady(requestCode, uri.getLastPathSegment(), bitmap, uri);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates dirPath if needed and writes name inside it at JPEG quality 100. Passing recycle as
     * true frees the bitmap afterwards, so the caller must not draw it again.
     */
    public void saveBitmap(Bitmap bitmap, String name, String dirPath, boolean recycle) {
        File dir = new File(dirPath);
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (recycle) {
            bitmap.recycle();
        }
    }
}
