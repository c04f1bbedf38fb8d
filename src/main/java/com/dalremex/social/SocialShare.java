/*
 * Shares text, images and videos to a fixed target app package by building ACTION_SEND intents and
 * starting a chooser from the activity taken at init. share picks the content kind and package
 * from the share type, and unsupported types fail with -9 through the share callback. Images given
 * as web URLs are first downloaded on a background task, then inserted into the media store and
 * shared. This may first need the write-storage permission; the pending share is then kept in a
 * static Runnable and run from onRequestPermissionsResult once granted. Local paths are wrapped in
 * a content URI from the app's own file provider.
 */
package com.dalremex.social;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.beltador.compat.lifecycle.ActivityLifecycleDelegate;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.model.bean.ShareData;
import com.beltador.gamelib.utils.Results;
import com.dalremex.share.core.AbstractPluginShare;
import com.dalremex.share.core.base.ShareInitParams;
import com.dalremex.share.core.inter.IPluginShareCallBack;
import com.dalremex.share.core.model.XShareData;
import com.dalremex.share.core.util.FileProviderUtil;
import com.dalremex.share.core.util.ToolUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class SocialShare extends AbstractPluginShare implements ActivityLifecycleDelegate {
    /**
     * Request code that onRequestPermissionsResult uses to recognize the storage-permission answer
     * this class asked for.
     */
    private static final int REQUEST_WRITE_STORAGE = 10086;

    private IPluginShareCallBack mShareCallBack;
    /**
     * Taken once at init; every intent and permission request goes through it, so init must
     * precede share.
     */
    private Activity mActivity;

    @Override
    public void init(IPluginShareCallBack shareCallBack, ShareInitParams shareInitParams) {
        mShareCallBack = shareCallBack;
        mActivity = DALREMEX.getInstance().getActivity();
    }

    @Override
    public void share(ShareData shareContent) {
        // Types 13 and 15 send text, 14 and 16 an image, 19 a video, each to a fixed package; any
        // other type is reported as unsupported.
        switch (shareContent.getType()) {
            case 13:
                shareText("com.instagram.android", shareContent.getText());
                break;
            case 14:
                shareImage("com.instagram.android", shareContent.getPicturePath());
                break;
            case 15:
                shareText("jp.naver.line.android", shareContent.getText());
                break;
            case 16:
                shareImage("jp.naver.line.android", shareContent.getPicturePath());
                break;
            case 19:
                shareVideo("jp.naver.line.android", shareContent.getPicturePath());
                break;
            default:
                mShareCallBack.onShareFailed(-9, "not support");
                break;
        }
    }

    /**
     * Same dispatch as the ShareData overload, for XShareData.
     */
    public void share(XShareData shareContent) {
        switch (shareContent.getType()) {
            case 13:
                shareText("com.instagram.android", shareContent.getText());
                break;
            case 14:
                shareImage("com.instagram.android", shareContent.getPicturePath());
                break;
            case 15:
                shareText("jp.naver.line.android", shareContent.getText());
                break;
            case 16:
                shareImage("jp.naver.line.android", shareContent.getPicturePath());
                break;
            case 19:
                shareVideo("jp.naver.line.android", shareContent.getPicturePath());
                break;
            default:
                mShareCallBack.onShareFailed(-9, "not support");
                break;
        }
    }

    private void shareText(String sharePackageName, String text) {
        // Checks installation first so a missing app is reported with -3 instead of starting an
        // intent for it.
        if (!ToolUtil.isAPPInstalled(sharePackageName)) {
            mShareCallBack.onShareFailed(-3, sharePackageName + "not install");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(sharePackageName);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        mActivity.startActivity(Intent.createChooser(intent, "Share to"));
    }

    private void shareImage(String sharePackageName, String picPath) {
        if (!ToolUtil.isAPPInstalled(sharePackageName)) {
            mShareCallBack.onShareFailed(-3, sharePackageName + "not install");
            return;
        }
        // A path matching Patterns.WEB_URL, such as an http address, is downloaded rather than
        // read from disk; the download task gets the URL and the package as its two string params.
        if (Patterns.WEB_URL.matcher(picPath).matches()) {
            new DownloadImgTask().execute(picPath, sharePackageName);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage(sharePackageName);
        // Builds a content URI under the authority formed from the app package name plus
        // ".provider" instead of handing a raw file path to the other app.
        Uri uri = FileProviderUtil.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", new File(picPath));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        mActivity.startActivity(Intent.createChooser(intent, "Share to"));
    }

    /**
     * Bitmap overload, reached only after a download; it stores the share as a Runnable first so
     * it can be replayed after a permission grant.
     */
    private void shareImage(final Bitmap bitmap, final String sharePackageName) {
        // 准备share
        shareInternetImage = new Runnable() {
            @Override
            public void run() {
                shareImageInternal(bitmap, sharePackageName);
                // Clears the pending share once run, so a later permission grant does not repeat
                // it.
                shareInternetImage = null;
            }
        };

        // The permission is checked only on API 23+ and not when both device and target SDK are 33
        // or higher. For example, API 30 without the grant requests it; API 34 with target 34 goes
        // straight on; API 34 with target 31 still checks. A target of 0 from a failed package
        // lookup counts as below 33.
        if (!(Build.VERSION.SDK_INT >= 33 && getTargetSdkVersion() >= 33) && Build.VERSION.SDK_INT >= 23 && mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Returns without sharing; the stored Runnable runs later from
            // onRequestPermissionsResult if the user grants.
            mActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            return;
        }

        shareInternetImage.run();
    }

    private void shareImageInternal(Bitmap bitmap, String sharePackageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage(sharePackageName);
        // insertImage writes the bitmap into the shared image store and returns its content URI as
        // a string, or null on failure.
        String insertImage = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bitmap, null, null);

        if (insertImage == null) {
            // This failure goes to sendCB2Unity with -1 rather than to mShareCallBack.
            DALREMEX.getInstance().sendCB2Unity("papersdk://api/share", Results.defaultError(-1, "insert image failed"));
            return;
        }

        Uri uri = Uri.parse(insertImage);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        mActivity.startActivity(Intent.createChooser(intent, "Share to"));
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // Scans the parallel permissions and grantResults arrays for a granted write
            // permission; the first match runs the pending share and returns, and if none matches
            // the denial toast is shown.
            for (int i = 0, size = permissions.length; i < size; i++) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Runnable pendingShare = shareInternetImage;
                    if (pendingShare != null) {
                        pendingShare.run();
                    }
                    return;
                }
            }

            Toast.makeText(activity, "WRITE_EXTERNAL_STORAGE permission to share this image denied!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike images, video paths are always treated as local files; no URL download happens here.
     */
    private void shareVideo(String sharePackageName, String videoPath) {
        if (!ToolUtil.isAPPInstalled(sharePackageName)) {
            mShareCallBack.onShareFailed(-3, sharePackageName + "not install");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.setPackage(sharePackageName);
        Uri uri = FileProviderUtil.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", new File(videoPath));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        mActivity.startActivity(Intent.createChooser(intent, "Share to"));
    }

    //下载图片
    private class DownloadImgTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Set in doInBackground and read in onPostExecute, carrying the package name across the
         * thread switch.
         */
        private String sharePackageName;

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            // urls must hold the URL at index 0 and the package name at index 1, as shareImage
            // passes them.
            sharePackageName = urls[1];
            Bitmap bitmap = null;
            // Any failure to open or decode leaves the result null; the exception is only
            // logged, and onPostExecute reports the share as failed.
            try (InputStream in = new URL(urldisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread; a null bitmap from any download or decode failure is
            // reported with -1.
            if (result == null) {
                mShareCallBack.onShareFailed(-1, "download image failed");
                return;
            }
            shareImage(result, sharePackageName);
        }
    }


    private static PackageInfo getPackageInfo() {
        try {
            Context context = DALREMEX.getInstance().getApplication();
            PackageManager manager = context.getApplicationContext().getPackageManager();
            return manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException pme) {
            pme.printStackTrace();
        }

        return new PackageInfo();
    }

    private static int getTargetSdkVersion() {
        // Defaults to 0 when the package info has no applicationInfo, as with the empty fallback
        // from getPackageInfo.
        int targetSdkVersion = 0;
        ApplicationInfo applicationInfo = getPackageInfo().applicationInfo;
        if (applicationInfo != null) {
            targetSdkVersion = applicationInfo.targetSdkVersion;
        }

        return targetSdkVersion;
    }

    /**
     * Static, so a pending share survives across instances; it holds at most one share, and a
     * newer bitmap share replaces an older one still waiting for permission.
     */
    private static Runnable shareInternetImage;
}
