/*
 * Shares images, links and videos to Facebook for the plugin share framework. init captures the
 * current activity and the callback and starts the Facebook SDK if needed. Each share call builds
 * a ShareDialog on the top activity, routes its results to the plugin callback and hands a
 * ShareAction to FbShareFix.share. ShareAction picks the content path by type code, and the image
 * path either decodes a local file or downloads a bitmap on a background task before showing the
 * dialog. The dialog field is shared state, so the show methods use whichever dialog the latest
 * share call created.
 */
package com.dalremex.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Patterns;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.model.bean.ShareData;
import com.beltador.gamelib.utils.PcActivityManager;
import com.dalremex.share.core.AbstractPluginShare;
import com.dalremex.share.core.base.ShareInitParams;
import com.dalremex.share.core.inter.IPluginShareCallBack;
import com.dalremex.share.core.model.XShareData;
import com.dalremex.share.core.util.ToolUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class FacebookShare extends AbstractPluginShare {
    /**
     * Taken from DALREMEX at init and passed to FbShareFix; the dialog itself is built on
     * PcActivityManager's top activity, which can be a different one.
     */
    private Activity mActivity;
    private IPluginShareCallBack mShareCallBack;
    private ShareDialog mShareDialog;

    /**
     * share relies on the callback and activity stored here; the SDK initialization runs only if
     * the SDK reports it is not yet initialized.
     */
    @Override
    public void init(IPluginShareCallBack pluginShareCallBack, ShareInitParams shareInitParams) {
        mActivity = DALREMEX.getInstance().getActivity();
        mShareCallBack = pluginShareCallBack;
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(mActivity);
        }
    }

    /**
     * Result codes reported to the plugin callback: 0 on success, -2 on cancel, and -1 on error
     * with the exception text appended to the message.
     */
    @Override
    public void share(final ShareData shareData) {
        mShareDialog = new ShareDialog(PcActivityManager.getTopActivity());
        CallbackManager callbackManager = CallbackManager.Factory.create();

        mShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (mShareCallBack != null) {
                    mShareCallBack.onShareSuccess(0, "");
                }
            }

            @Override
            public void onCancel() {
                if (mShareCallBack != null) {
                    mShareCallBack.onShareFailed(-2, "share cancel");
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (mShareCallBack != null) {
                    mShareCallBack.onShareFailed(-1, "share failed" + error);
                }
            }
        });

        FbShareFix.share(mActivity, new ShareAction(shareData));
    }

    /**
     * Same flow as the ShareData overload, for the XShareData model.
     */
    public void share(final XShareData shareData) {
        mShareDialog = new ShareDialog(PcActivityManager.getTopActivity());
        CallbackManager callbackManager = CallbackManager.Factory.create();

        mShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (mShareCallBack != null) {
                    mShareCallBack.onShareSuccess(0, "");
                }
            }

            @Override
            public void onCancel() {
                if (mShareCallBack != null) {
                    mShareCallBack.onShareFailed(-2, "share cancel");
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (mShareCallBack != null) {
                    mShareCallBack.onShareFailed(-1, "share failed" + error);
                }
            }
        });

        FbShareFix.share(mActivity, new ShareAction(shareData));
    }

    /**
     * Holds exactly one of the two models, set by whichever constructor was used; run checks the
     * ShareData one first.
     */
    private class ShareAction implements Runnable{
        private ShareData params;
        private XShareData xparams;

        public ShareAction(ShareData params) {
            this.params = params;
        }

        public ShareAction(XShareData params) {
            this.xparams = params;
        }

        @Override
        public void run() {
            // Type 11 shares an image, 12 a link and 17 a video taken from the picture path; any
            // other type does nothing and no callback fires.
            if (this.params != null) {
                switch (this.params.getType()) {
                    case 11:
                        handleFbImgShare(this.params);
                        break;

                    case 12:
                        fbShareLink(this.params);
                        break;

                    case 17:
                        fbShareVideo(this.params.getPicturePath());
                        break;
                }
            } else if (this.xparams != null) {
                switch (this.xparams.getType()) {
                    case 11:
                        handleFbImgShare(this.xparams);
                        break;

                    case 12:
                        fbShareLink(this.xparams);
                        break;

                    case 17:
                        fbShareVideo(this.xparams.getPicturePath());
                        break;
                }
            }
        }
    }

    /**
     * Fails with -3 when the Facebook app package is absent. A path that does not match the web
     * URL pattern, such as a file path, is decoded from disk on the thread running ShareAction; a
     * web address is fetched by DownloadImgTask instead.
     */
    private void handleFbImgShare(ShareData params) {
        if (!ToolUtil.isAPPInstalled("com.facebook.katana")) {
            mShareCallBack.onShareFailed(-3, "app not install");
            return;
        }

        if (!Patterns.WEB_URL.matcher(params.getPicturePath()).matches()) {
            File imgFile = new File(params.getPicturePath());
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            fbShareImg(myBitmap);
        } else {
            new DownloadImgTask().execute(params.getPicturePath());
        }
    }

    private void handleFbImgShare(XShareData params) {
        if (!ToolUtil.isAPPInstalled("com.facebook.katana")) {
            mShareCallBack.onShareFailed(-3, "app not install");
            return;
        }

        if (!Patterns.WEB_URL.matcher(params.getPicturePath()).matches()) {
            File imgFile = new File(params.getPicturePath());
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            fbShareImg(myBitmap);
        } else {
            new DownloadImgTask().execute(params.getPicturePath());
        }
    }

    /**
     * The web URL becomes the content link and the title becomes the quote; when the dialog cannot
     * show link content, nothing is shown and no callback is made.
     */
    private void fbShareLink(ShareData params) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(params.getWebUrl()))
                    .setQuote(params.getTitle())
                    .build();
            mShareDialog.show(linkContent);
        }
    }

    private void fbShareLink(XShareData params) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(params.getWebUrl()))
                    .setQuote(params.getTitle())
                    .build();
            mShareDialog.show(linkContent);
        }
    }

    /**
     * Returns without any callback when the Facebook app is missing; the path is treated as a
     * local file and wrapped as a file Uri.
     */
    private void fbShareVideo(String videoLoc) {
        if (!ToolUtil.isAPPInstalled("com.facebook.katana")) {
            return;
        }

        if (ShareDialog.canShow(ShareVideoContent.class)) {
            ShareVideo shareVideo = new ShareVideo.Builder()
                    .setLocalUrl(Uri.fromFile(new File(videoLoc)))
                    .build();
            ShareVideoContent content = new ShareVideoContent.Builder()
                    .setVideo(shareVideo)
                    .build();
            mShareDialog.show(content);
        }
    }

    /**
     * Receives the decoded or downloaded bitmap, which is null if decoding or the download failed;
     * the dialog shown is the one stored by the latest share call.
     */
    private void fbShareImg(Bitmap shareBm) {
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(shareBm)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            mShareDialog.show(content);
        }
    }

    /**
     * Downloads off the main thread and hands the result to fbShareImg in onPostExecute, which
     * AsyncTask runs on the main thread.
     */
    private class DownloadImgTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            String urldisplay = params[0];
            Bitmap bm = null;
            // The stream is closed by try-with-resources; any failure is logged and leaves the
            // bitmap null.
            try (InputStream in = new URL(urldisplay).openStream()) {
                bm = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            fbShareImg(result);
        }
    }

}
