/*
 * Tests the debug log tools: openlog adds a floating entry to the game's window, clicking it opens
 * LogcatViewerActivity, and the viewer filters the log and uploads it to the server. The viewer is
 * built by hand from the intent recorded on the activity shadow. Uploads are checked through
 * LogUploadPaths.uploads on the server side and through the ticket text and toast in the viewer.
 * awaitText keeps settling until the text view shows the expected prefix.
 */
package com.beltador.gamelib.utils.logcat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beltador.gamelib.R;
import com.beltador.log.widget.LogcatView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import gameserver.LogUploadPaths;
import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** papersdk://api/debug/openlog: the floating entry, the log viewer, its filter and the log upload. */
@RunWith(RobolectricTestRunner.class)
public class LogcatTest {
    static final String OPEN = "papersdk://api/debug/openlog";

    /**
     * Settles the game repeatedly for up to 15 s until the text starts with prefix. It returns the
     * text either way, so the caller's assert shows what was actually there.
     */
    static String awaitText(TextView view, String prefix) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15_000; !view.getText().toString().startsWith(prefix) && System.currentTimeMillis() < end; ) {
            Game.settle();
        }
        return view.getText().toString();
    }

    @Test
    public void openlogShowsTheEntryToTheViewerWhichListsFiltersAndUploadsTheLog() throws Exception {
        // as start.sh does: the stand-in answers for the upload's host
        System.setProperty("gameserver.hosts", "feedback.example");
        Game.start();
        Game.call(Game.INIT, Game.initJson());
        // Turns the SDK's logging on, so there is a log file to view and upload.
        Game.call("papersdk://api/test/logswitch", "{\"logSwitch\":true}");
        UnityPlayer.clearMessages();
        Game.call(OPEN, "{}");
        assertEquals(0, Game.last(OPEN).getIntValue("ret"));

        View entry = Game.activity.getWindow().getDecorView().findViewWithTag("dalremex_logcat_floating");
        assertNotNull("no floating entry", entry);
        entry.performClick();
        // Robolectric records the activity the click starts instead of launching it. setup() then
        // takes the viewer through create, start and resume.
        Intent intent = shadowOf(Game.activity).getNextStartedActivity();
        assertEquals(LogcatViewerActivity.class.getName(), intent.getComponent().getClassName());
        LogcatViewerActivity viewer = Robolectric.buildActivity(LogcatViewerActivity.class, intent).setup().get();

        LogcatView logcat = viewer.findViewById(R.id.logcat);
        RecyclerView.Adapter<?> rows = logcat.getLogRecyclerView().getAdapter();
        int all = rows.getItemCount();
        // Filtering by the route's own text must leave fewer rows than before but at least one,
        // since the openlog call was itself logged.
        logcat.getRegexEditor().setText("debug/openlog");
        assertTrue(all + " lines, " + rows.getItemCount() + " shown", 0 < rows.getItemCount() && rows.getItemCount() < all);

        TextView ticket = viewer.findViewById(R.id.log_id_tv);
        // The upload finishes asynchronously. The ticket view then shows the prefix followed by
        // the id the server gave the last recorded upload.
        viewer.findViewById(R.id.upload_rl).performClick();
        String text = awaitText(ticket, "工单号:");
        Map<String, String> upload = LogUploadPaths.uploads.get(LogUploadPaths.uploads.size() - 1);
        assertEquals("工单号:" + upload.get("id"), text);
        assertEquals("1001", upload.get("clientid"));
        String log = upload.get(LogUploadPaths.FILE);
        assertTrue(log.length() + ": " + log.substring(0, Math.min(300, log.length())), log.contains("debug/openlog"));
        // The client id 1001 is sent as a field and also begins the uploaded file's name.
        assertTrue(upload.get(LogUploadPaths.FILE + ".name").startsWith("Log_1001_"));
        assertEquals("已上传", ShadowToast.getTextOfLatestToast());

        // without today's log file the server refuses the upload
        Game.call("papersdk://api/test/logswitch", "{\"logSwitch\":false}");
        // With logging off and every file in the sdk_logcat dir deleted, the upload fails and the
        // toast gives the reason.
        for (File file : viewer.getDir("sdk_logcat", 0).listFiles()) file.delete();
        viewer.findViewById(R.id.upload_rl).performClick();
        assertEquals("上传失败", awaitText(ticket, "上传失败"));
        assertEquals("no log file", ShadowToast.getTextOfLatestToast());
    }
}
