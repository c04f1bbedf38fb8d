/*
 * Tests two Java helpers the game uses. NN4PlayerActivity, started through Game.start, has its
 * lifecycle forwarded to a listener registered on DALREMEX, and reports the display's real pixel
 * size to its callback after a configuration change. DownLoadedHelper starts one DownloadManager
 * download, reports progress when the download provider's content changes and completion when a
 * broadcast carries its own id, and clears its state on cancel.
 */
package com.zalsavan;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.callback.CommonActivityLifecycleListener;
import com.beltador.gamelib_unity.DalremexUnityActivity;
import com.zalsavan.nn4lib.NN4PlayerActivity;
import com.zalsavan.sdk.download.DownLoadedHelper;
import com.zalsavan.sdk.download.DownloadManagerPro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Unity game's own Java bridges of com.zalsavan: its activity and its DownloadManager helper. */
@RunWith(RobolectricTestRunner.class)
public class ZalsavanBridgesTest {

    @Test
    public void nn4PlayerActivityForwardsTheLifecycleAndReportsTheRealScreenSize() throws Exception {
        List<String> forwarded = new ArrayList<>();
        // Registered before Game.start so the activity's create is captured too.
        DALREMEX.getInstance().addActivityLifeCycleListener(new CommonActivityLifecycleListener() {
            @Override
            public void onCreate(Activity activity, Bundle savedInstanceState) {
                forwarded.add("create");
            }

            @Override
            public void onResume(Activity activity) {
                forwarded.add("resume");
            }

            @Override
            public void onConfigurationChanged(Activity activity, Configuration newConfig) {
                forwarded.add("configuration");
            }

            @Override
            public void onDestroy(Activity activity) {
                forwarded.add("destroy");
            }
        });
        // the launcher starts the game's activity, NN4PlayerActivity
        Game.start();
        // Kept so the same activity can be reconfigured and taken down through pause, stop and
        // destroy later.
        ActivityController<? extends DalremexUnityActivity> controller = Game.controller;
        Game.call(Game.INIT, Game.initJson());
        assertEquals(0, Game.last(Game.INIT).getIntValue("ret"));

        int[] size = new int[2];
        ((NN4PlayerActivity) controller.get()).SetOnConfigurationChangedCb((width, height) -> {
            size[0] = width;
            size[1] = height;
        });
        // w800dp at mdpi, where one dp is one pixel, gives the 800 px width checked below.
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
        controller.configurationChange();
        DisplayMetrics real = new DisplayMetrics();
        controller.get().getWindowManager().getDefaultDisplay().getRealMetrics(real);
        assertArrayEquals(new int[]{real.widthPixels, real.heightPixels}, size);
        assertEquals(800, size[0]);
        controller.pause().stop().destroy();
        // pause and stop are not overridden, so only these four callbacks appear, in lifecycle
        // order.
        assertEquals(Arrays.asList("create", "resume", "configuration", "destroy"), forwarded);
    }

    @Test
    public void downLoadedHelperFollowsADownloadByItsId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownLoadedHelper helper = new DownLoadedHelper(activity);
        List<String> reports = new ArrayList<>();
        helper.initCallBack((current, total, state) -> reports.add(current + "/" + total + "/" + state));
        helper.RegisterProgressRecv();
        helper.RegisterCompleteRecv();
        // Before any download, progress is {-1, -1, 0}, reason is -1 and Pause answers -1.
        assertArrayEquals(new int[]{-1, -1, 0}, helper.GetProgress());
        assertEquals(-1, helper.GetReason());
        assertEquals(-1, helper.Pause(true));

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/other"))); // Robolectric's ids start at 0, Android's at 1
        long id = helper.StartDownLoad("http://127.0.0.1/files?name=patch&size=1000", "file:///sdcard/patch.bin", "Patch");
        // The id returned by StartDownLoad is the DownloadManager id, so the shadow's request for
        // it can be edited.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(manager).getRequest(id));
        assertEquals("Patch", request.getTitle().toString());
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(1000);
        request.setBytesSoFar(250);
        // The change is notified on the content URI with this id appended; idling the looper lets
        // the helper's observer read 250 of 1000 bytes with status 2, STATUS_RUNNING.
        activity.getContentResolver().notifyChange(ContentUris.withAppendedId(DownloadManagerPro.CONTENT_URI, id), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("250/1000/2"), reports);
        assertArrayEquals(new int[]{250, 1000, DownloadManager.STATUS_RUNNING}, helper.GetProgress());
        assertEquals(0, helper.GetReason());

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        request.setBytesSoFar(1000);
        // The broadcast for id + 1 belongs to another download and adds no report; only the one
        // for id adds "1000/1000/8", 8 being STATUS_SUCCESSFUL.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("250/1000/2", "1000/1000/8"), reports);

        helper.CancelDownLoad();
        // Cancel removes the helper's request, leaving only the first enqueued one, and resets
        // progress to {-1, -1, 0}.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertArrayEquals(new int[]{-1, -1, 0}, helper.GetProgress());
        activity.getContentResolver().notifyChange(DownloadManagerPro.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A content change after the cancel adds no report.
        assertEquals(2, reports.size());
    }
}
