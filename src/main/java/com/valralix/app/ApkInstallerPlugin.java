/*
 * Launches the package installer on the APK named by the call's path option, rejecting the call
 * when the option is missing or the file does not exist, before any intent is built.
 */
package com.valralix.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;

/**
 * Opens the package installer on a downloaded APK in the app's storage.
 */
@CapacitorPlugin(name = "ApkInstaller")
public class ApkInstallerPlugin extends Plugin {
    @PluginMethod
    public void install(PluginCall call) {
        String path = call.getString("path");

        if (path == null) {
            call.reject("APK path is required");
            return;
        }

        File apkFile = new File(path);
        if (!apkFile.exists()) {
            call.reject("APK file not found: " + path);
            return;
        }

        try {
            Context context = getContext();
            // Throws when no root of the app's .fileprovider paths holds the file, such as a file
            // outside app storage; the catch below rejects with that message.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI of a file that is private to
            // this app.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            call.resolve();
        } catch (Exception e) {
            call.reject("Failed to open the installer: " + e.getMessage(), e);
        }
    }
}
