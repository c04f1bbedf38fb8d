package com.dalremex.share.core;

import android.content.Intent;

import com.beltador.gamelib.model.bean.ShareData;
import com.dalremex.share.core.base.ShareInitParams;
import com.dalremex.share.core.inter.IPluginShareCallBack;
import com.dalremex.share.core.model.XShareData;

/**
 * One share platform (Facebook, Instagram/LINE, Twitter). init runs before each share and gives
 * the callback that hears the platform's answer.
 */
public abstract class AbstractPluginShare {

    public abstract void init(IPluginShareCallBack callBack, ShareInitParams params);

    public abstract void share(ShareData data);

    public abstract void share(XShareData data);

    /**
     * Result of an activity the platform started; nothing to do by default.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
