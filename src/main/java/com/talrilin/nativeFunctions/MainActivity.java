/*
 * onCreate starts the camera or the gallery picker as an activity that returns a result, or
 * finishes at once for any other "Method". onActivityResult turns the result into a path and sends
 * it with the intent's "callbackobject" and "callbackmethod" extras. The camera writes straight to
 * the file held in photo, so its path is known before the picture exists, while a picked image's
 * path is read from the media store.
 */
package com.talrilin.nativeFunctions;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Runs the image function that the "Method" extra names ("camera" or "gallery") and answers Unity
 * with the image's file path; finishes after its answer, or when the user cancels.
 */
public class MainActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String method = getIntent().getStringExtra("Method");
        if ("camera".equals(method)) {
            // The current time in milliseconds keeps file names apart between shots. Files go in
            // the app's own pictures folder.
            photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "photo_" + System.currentTimeMillis() + ".jpg");
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            startActivityForResult(i, REQUEST_CAMERA);
        } else if ("gallery".equals(method)) {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The request code picks the source: the camera's path was fixed in onCreate, while
            // the gallery's comes from the returned Uri.
            String path = requestCode == REQUEST_CAMERA ? photo.getPath() : pathOf(data.getData());
            ToUnity.instance().SendNativeResponse(path, getIntent().getStringExtra("callbackobject"),
                    getIntent().getStringExtra("callbackmethod"));
        }
        finish();
    }

    /** The file path of a picked image, read from the media store. */
    private String pathOf(Uri image) {
        Cursor cursor = getContentResolver().query(image,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }
}
