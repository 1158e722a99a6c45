/*
 * Saves a base64 image from the web layer to the device's shared image collection. The data is
 * decoded, checked by decoding it into a Bitmap, and written back as a PNG into a new MediaStore
 * row that holds the name, MIME type and timestamps. Missing data, undecodable input, a failed
 * insert or a failed write each reject the call; a successful write resolves it with no data.
 */
package com.valralix.app;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.OutputStream;

/**
 * Writes a base64 image into the shared image collection, under Pictures/ValraLix from Android
 * 10.
 */
@CapacitorPlugin(name = "MediaStore")
public class MediaStorePlugin extends Plugin {
    private static final String TAG = "MediaStorePlugin";

    @PluginMethod
    public void saveImage(PluginCall call) {
        String base64Data = call.getString("base64");
        // A caller-supplied name is used as given; only the default is built from the current time
        // in milliseconds.
        String filename = call.getString("filename", "image_" + System.currentTimeMillis() + ".png");

        if (base64Data == null) {
            call.reject("Base64 data is required");
            return;
        }

        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // below turns into a rejection.
            byte[] imageBytes = Base64.decode(base64Data, Base64.DEFAULT);
            // Any format BitmapFactory can read is accepted here and is saved as PNG below.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            if (bitmap == null) {
                throw new IllegalArgumentException("not an image");
            }

            Context context = getContext();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // DATE_ADDED is in seconds, so the millisecond clock is divided by 1000; DATE_TAKEN
            // stays in milliseconds.
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            // RELATIVE_PATH exists only from API 29, so below that the provider chooses where the
            // file goes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/ValraLix");
            }

            Uri uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (uri != null) {
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    // PNG is lossless, so the quality value 100 has no effect; try-with-resources
                    // closes the stream before resolve.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                call.resolve();
            } else {
                call.reject("Failed to create MediaStore entry");
            }
        } catch (Exception e) {
            call.reject("Failed to save image: " + e.getMessage(), e);
        }
    }
}
