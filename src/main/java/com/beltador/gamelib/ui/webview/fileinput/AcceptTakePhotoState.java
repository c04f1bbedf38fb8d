/*
 * Takes a photo for a web page's file input. When the page opens a chooser, the callback is stored
 * and the camera and image-read permissions are requested in turn. When both are granted, the
 * system camera is launched and writes into a file under the app's external "web" directory. The
 * result comes back through onActivityResult, which hands the saved file's URI, or null, to
 * onReceiveValue. A denial or a stream error also ends the request with null. imageUri is the
 * state shared between the launch and the result.
 */
package com.beltador.gamelib.ui.webview.fileinput;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.R;
import com.beltador.gamelib.rx.CompliancePermissionObservable;
import com.beltador.gamelib.utils.MainThreadUtil;
import com.beltador.gamelib.utils.Res;
import com.beltador.gamelib.utils.Results;

import java.io.File;

public class AcceptTakePhotoState extends BaseAcceptState {

    /**
     * Request code that ties the camera launch to its result; onActivityResult answers null for
     * any other code.
     */
    private static final int REQUEST_CAMERA = 999;

    private final Activity activity;

    private Uri imageUri;

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public AcceptTakePhotoState(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Without a callback there is nothing to answer, so the chooser is declined by returning
        // false.
        if (filePathCallback == null) {
            return false;
        }
        setFilePathCallback(filePathCallback);
        onTakePhoto();
        return true;
    }

    private void onTakePhoto() {
        CompliancePermissionObservable.create(CAMERA)
            .flatMap(compliance -> {
                // Throwing here skips the image-permission request and lands in the error handler
                // below, which ends the request with null after the camera tips are shown.
                if (!Results.isSuccess(compliance) || !compliance.isGranted()) {
                    InputFilePermissions.shouldShowTips(activity, getAcceptType(), CAMERA);
                    throw new RuntimeException();
                }
                return CompliancePermissionObservable.create(Manifest.permission.READ_MEDIA_IMAGES);
            })
            .subscribe(compliance -> {
                // A denied image permission shows a dialog, and the request is only ended with
                // null once that dialog is dismissed.
                if (!Results.isSuccess(compliance) || !compliance.isGranted()) {
                    showPromptDialog(Res.getString(R.string.dalremex_webview_denie_access_album_with_camera),
                        Res.getString(R.string.dalremex_webview_ok),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                PGLog.d("prompt dialog dismiss");
                                onReceiveValue(null);
                            }
                        });
                    return;
                }
                // The millisecond timestamp gives each capture its own file name in the
                // app-specific "web" folder.
                File picPath = new File(activity.getExternalFilesDir("web"), System.currentTimeMillis() + ".jpg");
                imageUri = Uri.fromFile(picPath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = TakePhotoProvider.getUriForFile(activity, picPath);
                }
                chooseImageFromCamera(activity, imageUri, REQUEST_CAMERA);
            }, e -> {
                onReceiveValue(null);
            });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri[] result = null;
        // Both the matching request code and RESULT_OK are needed; a cancelled capture or a stray
        // result is answered with null.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            if (imageUri != null) {
                result = new Uri[]{imageUri};
                // Cleared so a later result cannot return the same photo a second time.
                imageUri = null;
            }
        }
        onReceiveValue(result);
    }

    @Override
    public AcceptType getAcceptType() {
        return AcceptType.IMAGE;
    }

    private void showPromptDialog(final CharSequence text, CharSequence btnText, DialogInterface.OnDismissListener onDismissListener) {
        // The dialog is built on the main thread because the permission callback may arrive on
        // another thread.
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setMessage(text)
                    .setPositiveButton(btnText, null)
                    .setOnDismissListener(onDismissListener)
                    .create();
                dialog.show();
            }
        });
    }

    /**
     * 从相机选择图片
     *
     */
    public static void chooseImageFromCamera(Activity activity, Uri uri, int requestCode) {
        // From N the camera app needs the read grant to reach the content URI; with EXTRA_OUTPUT
        // set, the photo is written to that URI, and without it the camera returns only a small
        // thumbnail in the result Intent.
        Intent cameraIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        if (uri != null) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        if (activity != null) {
            activity.startActivityForResult(cameraIntent, requestCode);
        }
    }

}
