/*
 * Opens the TweetComposer for the installed client app, filling it with an image, text or both
 * depending on the share type, for either ShareData or XShareData input. Failures go to the
 * callback from init, whether the app is missing or building the composer throws; both overloads
 * follow the same steps.
 */
package com.dalremex.twitter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.model.bean.ShareData;
import com.dalremex.share.core.AbstractPluginShare;
import com.dalremex.share.core.base.ShareInitParams;
import com.dalremex.share.core.inter.IPluginShareCallBack;
import com.dalremex.share.core.model.XShareData;
import com.dalremex.share.core.util.FileProviderUtil;
import com.dalremex.share.core.util.ToolUtil;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;

public class TwitterShare extends AbstractPluginShare {

    private IPluginShareCallBack mShareCallBack;
    private Activity mActivity;

    @Override
    public void init(IPluginShareCallBack shareCallBack, ShareInitParams shareInitParams) {
        mShareCallBack = shareCallBack;
        // Captured once at init; the composer and the file URI both need it, so init must run
        // before share.
        mActivity = DALREMEX.getInstance().getActivity();
    }

    @Override
    public void share(ShareData shareContent) {
        jumpToAppShare(shareContent);
    }

    public void share(XShareData shareContent) {
        jumpToAppShare(shareContent);
    }

    private void jumpToAppShare(ShareData shareContent) {
        // Checked before any work so a missing app reports -3 without opening anything.
        if (!ToolUtil.isAPPInstalled("com.twitter.android")) {
            mShareCallBack.onShareFailed(-3, "share app not install");
            return;
        }
        // Any exception, such as a bad path or a missing provider, is printed and reported to
        // mShareCallBack as a failure.
        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(mActivity);
            // Types 25 and 26 attach the file at getPicturePath as a content URI, adding text only
            // when it is non-empty; type 24 sets text alone; any other type shows an empty
            // composer.
            if (shareContent.getType() == 25 || shareContent.getType() == 26) {
                // The URI comes from the app's own provider authority, its package name plus
                // ".provider".
                Uri uri = FileProviderUtil.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", new File(shareContent.getPicturePath()));
                builder.image(uri);
                if (!TextUtils.isEmpty(shareContent.getText())) {
                    builder.text(shareContent.getText());
                }
            } else if (shareContent.getType() == 24) {
                builder.text(shareContent.getText());
            }
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            mShareCallBack.onShareFailed(-1, e.getMessage());
        }
    }

    /**
     * Same steps as the ShareData overload; exceptions here are printed and reported with -1 the
     * same way.
     */
    private void jumpToAppShare(XShareData shareContent) {
        if (!ToolUtil.isAPPInstalled("com.twitter.android")) {
            mShareCallBack.onShareFailed(-3, "share app not install");
            return;
        }
        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(mActivity);
            if (shareContent.getType() == 25 || shareContent.getType() == 26) {
                Uri uri = FileProviderUtil.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", new File(shareContent.getPicturePath()));
                builder.image(uri);
                if (!TextUtils.isEmpty(shareContent.getText())) {
                    builder.text(shareContent.getText());
                }
            } else if (shareContent.getType() == 24) {
                builder.text(shareContent.getText());
            }

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            mShareCallBack.onShareFailed(-1, e.getMessage());
        }
    }

}
