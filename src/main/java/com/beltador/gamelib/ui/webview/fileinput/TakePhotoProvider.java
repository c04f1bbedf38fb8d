package com.beltador.gamelib.ui.webview.fileinput;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Shares the camera's output file (external files "web/") with the camera app. Authority:
 * <package>.dalremex.takephoto (manifest provider, paths res/xml/dalremex_take_photo_paths.xml).
 */
public class TakePhotoProvider extends FileProvider {

    public static String authority(Context context) {
        return context.getPackageName() + ".dalremex.takephoto";
    }

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, authority(context), file);
    }
}
