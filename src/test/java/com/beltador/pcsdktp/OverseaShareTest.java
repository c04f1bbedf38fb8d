/*
 * Drives the share, follow, wakeup and install routes through Game.call and checks the Intents
 * started from Game.activity, the last Facebook dialog content and the JSON answers. A share that
 * opens another app answers "share back" only after the game activity is paused and resumed, which
 * backToGame plays out and assertShareBack checks. install registers a package with Robolectric's
 * package manager so the app-present branches run, and sent unwraps a chooser to get the target
 * intent. The static activities list keeps each activity so a test can finish all of them.
 */
package com.beltador.pcsdktp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.R;
import com.beltador.gamelib.ui.webview.WebviewActivity;
import com.beltador.gamelib.ui.webview.WebviewJsBridge;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;
import gameserver.PagePaths;
import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shares, follow, wake-up and install checks through paperRouter and the OVERSEA share plugin. */
@RunWith(RobolectricTestRunner.class)
public class OverseaShareTest {
    static final String SHARE = "papersdk://api/share";
    /** Every activity of this process: the share plugin picks the top one still alive. */
    static final List<Activity> activities = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Game.start();
        // The list is static, so activities added in earlier tests of this class stay in it.
        activities.add(Game.activity);
        UnityPlayer.clearMessages();
        Game.call(Game.INIT, Game.initJson());
    }

    /**
     * A package name on PackageInfo and its ApplicationInfo is all the package manager needs to
     * report the app as installed.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The player leaves the game for the other app and comes back. */
    static void backToGame() throws InterruptedException {
        // Pausing then resuming the same activity is the return the share plugin waits for; settle
        // lets its answer be delivered.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(Game.activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(Game.activity);
        Game.settle();
    }

    /**
     * Returns at once without waiting, so for a share that opens another app the answer may still
     * be null here.
     */
    static JSONObject call(String url, String json) throws InterruptedException {
        UnityPlayer.clearMessages();
        Game.call(url, json.replace('\'', '"'));
        return Game.last(url);
    }

    static void assertShareBack(int shareId) throws InterruptedException {
        // Cleared first so Game.last finds only the answer produced by the resume.
        UnityPlayer.clearMessages();
        backToGame();
        JSONObject back = Game.last(SHARE);
        assertEquals(0, back.getIntValue("ret"));
        assertEquals("share back", back.getString("msg"));
        assertEquals(shareId, back.getIntValue("shareId"));
    }

    static Intent sent() {
        Intent started = shadowOf(Game.activity).getNextStartedActivity();
        // When the plugin wraps the share in a chooser, the real target is its EXTRA_INTENT;
        // getNextStartedActivity also removes the intent from the shadow's queue.
        return Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    @Test
    public void facebookLineAndTwitterSharesRunAndShareBackOnReturn() throws Exception {
        // Type 12 shares a link through the Facebook dialog; settle runs the show before the
        // dialog content is read.
        call(SHARE, "{'shareId':1,'type':12,'webUrl':'https://example.com/news','title':'News'}");
        Game.settle();
        ShareLinkContent link = (ShareLinkContent) ShareDialog.getLastShownForTest();
        assertEquals("https://example.com/news", link.getContentUrl().toString());
        assertShareBack(1);

        // Line must be installed before the type 15 share, or it would be answered as app missing.
        install("jp.naver.line.android");
        call(SHARE, "{'shareId':2,'type':15,'text':'hello line'}");
        Intent line = sent();
        assertEquals("jp.naver.line.android", line.getPackage());
        assertEquals("hello line", line.getStringExtra(Intent.EXTRA_TEXT));
        assertShareBack(2);

        install("com.twitter.android");
        call(SHARE, "{'shareId':3,'type':24,'text':'hello twitter'}");
        Intent tweet = sent();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("hello twitter", tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertShareBack(3);
    }

    @Test
    public void appMissingOrNoActivityAnswersAtOnceAndNoShareBackFollows() throws Exception {
        // Type 13 with its app not installed is answered -3 at once, echoing the shareId.
        JSONObject missing = call(SHARE, "{'shareId':4,'type':13,'text':'hi'}");
        assertEquals(-3, missing.getIntValue("ret"));
        assertEquals(4, missing.getIntValue("shareId"));
        UnityPlayer.clearMessages();
        backToGame();
        assertNull(Game.last(SHARE));

        // Finishing every activity and clearing DALREMEX's activity leaves the plugin no live
        // activity, so it answers -1 "activity is null".
        for (Activity activity : activities) {
            activity.finish();
        }
        DALREMEX.getInstance().setActivity(null);
        JSONObject noActivity = call(SHARE, "{'shareId':5,'type':12,'webUrl':'https://example.com'}");
        assertEquals(-1, noActivity.getIntValue("ret"));
        assertEquals("activity is null", noActivity.getString("msg"));

        UnityPlayer.clearMessages();
        backToGame();
        assertNull(Game.last(SHARE));
    }

    @Test
    public void followWakeupAndInstallStartTheAppOrAnswer() throws Exception {
        call("papersdk://api/share/follow", "{'type':2,'bilibiliId':'123'}");
        assertEquals("https://space.bilibili.com/123", sent().getDataString());
        UnityPlayer.clearMessages();
        backToGame();
        assertEquals("follow back", Game.last("papersdk://api/share/follow").getString("msg"));
        assertEquals(-3, call("papersdk://api/share/follow", "{'type':3,'uid':'u1'}").getIntValue("ret"));
        assertEquals(-4, call("papersdk://api/share/follow", "{'type':9}").getIntValue("ret"));

        install("com.tencent.mobileqq");
        // With QQ installed, wakeup type 3 answers 0 and starts a mqqopensdkapi URI built from the
        // key.
        assertEquals(0, call("papersdk://api/share/wakeup", "{'type':3,'qqKey':'k1'}").getIntValue("ret"));
        assertTrue(sent().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        assertEquals(-3, call("papersdk://api/share/wakeup", "{'type':1}").getIntValue("ret"));
        assertEquals(-4, call("papersdk://api/share/wakeup", "{'type':7}").getIntValue("ret"));

        install("jp.naver.line.android");
        // install answers in a response field rather than ret: 1 for type 6 once Line is
        // installed, 0 for type 7, and -4 in ret for type 11.
        assertEquals(1, call("papersdk://api/share/install", "{'type':6}").getIntValue("response"));
        assertEquals(0, call("papersdk://api/share/install", "{'type':7}").getIntValue("response"));
        assertEquals(-4, call("papersdk://api/share/install", "{'type':11}").getIntValue("ret"));
    }

    @Test
    public void aShareFromAWebPageAnswersThePage() throws Exception {
        // The webview route only records the started intent, so the page activity is built by hand
        // from it below.
        JSONObject open = new JSONObject();
        open.put("url", PagePaths.secureUrl("web/page?title=share"));
        open.put("style", "activity");
        Game.call("papersdk://view/webview", open.toJSONString());
        Intent intent = shadowOf(Game.activity).getNextStartedActivity();
        ActivityController<WebviewActivity> page = Robolectric.buildActivity(WebviewActivity.class, intent).setup();
        // Added so a test that finishes every activity also finishes this page.
        activities.add(page.get());
        ShadowWebView web = shadowOf((WebView) page.get().findViewById(R.id.paper_webview));
        WebviewJsBridge bridge = (WebviewJsBridge) web.getJavascriptInterface("androidBridge");

        UnityPlayer.clearMessages();
        // The handleId "h7" is what routes the share answer back to this page instead of to Unity.
        bridge.share("h7", "{\"shareId\":7,\"type\":12,\"webUrl\":\"https://example.com/web\"}");
        Game.settle();
        // Pausing and resuming the page activity plays the return from the share app.
        page.pause().resume();
        Game.settle();
        String js = web.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:onNativeMessage(") && js.contains("\"handleId\":\"h7\""));
        // The page receives msg form-encoded, so "share back" appears as "share+back".
        assertTrue(js, js.contains("share+back"));
        assertNull(Game.last(SHARE));
        page.pause().stop().destroy();
    }
}
