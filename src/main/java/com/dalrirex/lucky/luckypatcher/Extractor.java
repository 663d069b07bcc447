/*
 * Copies the APK file at the path the package manager gave an installed app into one fixed folder
 * on external storage, naming the copy after the app. It hands back the copy's absolute path for
 * the caller to show.
 */
package com.dalrirex.lucky.luckypatcher;

import android.content.pm.ApplicationInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an installed app's APK to external storage.
 */
public class Extractor {
    private static final String FOLDER = "ExtractedApks";

    /**
     * Copies the APK at app.sourceDir, byte for byte, to FOLDER/appName.apk on external storage
     * and returns the copy's path. Throws when the APK can't be read or the copy can't be written.
     */
    public static String extractWithoutRoot(ApplicationInfo app, String appName) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), FOLDER);
        folder.mkdirs();
        File copy = new File(folder, appName + ".apk");
        InputStream in = new FileInputStream(app.sourceDir);
        try {
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 only at end of file and may fill less than the buffer, so only
                // the bytes just read are written. With full reads, a 300000-byte APK takes 37
                // loops, and the last one writes 5088 bytes.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // The nested finally blocks close the output even when a write fails, and close
                // the input even when the output could not be opened. A failed copy therefore
                // leaves neither stream open.
                out.close();
            }
        } finally {
            in.close();
        }
        return copy.getAbsolutePath();
    }
}
