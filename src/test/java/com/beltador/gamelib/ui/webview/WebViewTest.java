/*
 * Each test first runs an init, then opens a web container through a route and finds the
 * WebViewLayout or activity that holds the page. The view styles are looked for in the top
 * activity's view tree, in a dialog, in a popup or in a fragment. The activity styles are built by
 * hand from the intent the route leaves, using an ActivityController that also drives pause,
 * resume and destroy. Pages come from the local test server, or from PagePaths.secureUrl where a
 * secure page is needed.
 */
package com.beltador.gamelib.ui.webview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beltador.gamelib.R;
import com.beltador.gamelib.ui.webview.web.WebViewLayout;
import com.beltador.gamelib.utils.PcActivityManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import gameserver.PagePaths;
import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web routes as the game calls them. Robolectric's WebView runs no page: the tests check what the SDK loads and
 * hands to the page (ShadowWebView records loadUrl/evaluateJavascript) and call the bridges as a page would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    static final String WEBVIEW = "papersdk://view/webview";

    @Before
    public void setUp() throws Exception {
        Game.start();
        Game.call(Game.INIT, Game.initJson());
        // Robolectric gives every test a new Application while the SDK's statics stay booted: track the new one's activities
        PcActivityManager.init(RuntimeEnvironment.getApplication());
        UnityPlayer.clearMessages();
    }

    static String page(String title) {
        // The title query tells the test pages apart in the assertions.
        return Game.server.url() + "web/page?title=" + title;
    }

    static String params(String url, String style) {
        // fastjson escapes url and style, unlike the payloads built by string concatenation
        // elsewhere.
        JSONObject json = new JSONObject();
        json.put("url", url);
        json.put("style", style);
        return json.toJSONString();
    }

    /**
     * Depth-first walk that adds a view before its children, so matches appear in tree order.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
        return into;
    }

    /** Where the web containers go: the activity on top (an earlier test may have left one over the game's). */
    static Activity top() {
        return PcActivityManager.getTopActivity();
    }

    static WebViewLayout layoutIn(View root) {
        List<WebViewLayout> layouts = find(root, WebViewLayout.class, new ArrayList<>());
        // Takes the last match in depth-first order, or returns null when the tree holds none.
        return layouts.isEmpty() ? null : layouts.get(layouts.size() - 1);
    }

    @Test
    public void viewStyleLaysThePageOverTheGameAndTheRoutesReachIt() throws Exception {
        Game.call(WEBVIEW, params(page("view"), "view"));
        assertEquals(0, Game.last(WEBVIEW).getIntValue("ret"));
        WebViewLayout layout = layoutIn(top().getWindow().getDecorView());
        ShadowWebView web = shadowOf(layout.getWebView());
        // The view style puts the page in the top activity's window, and the WebView loads the URL
        // as given.
        assertEquals(page("view"), web.getLastLoadedUrl());

        Game.call(WEBVIEW + "/hide", "{}");
        // hide makes the layout GONE, and show makes it VISIBLE again.
        assertEquals(View.GONE, layout.getVisibility());
        Game.call(WEBVIEW + "/show", "{}");
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(0, Game.last(WEBVIEW + "/show").getIntValue("ret"));

        Game.call(WEBVIEW + "/js", "{\"script\":\"document.title='x'\"}");
        // js prefixes the script with "javascript:".
        assertEquals("javascript:document.title='x'", web.getLastEvaluatedJavascript());
        Game.call(WEBVIEW + "/toJs", "{\"args\":\"level up\"}");
        // toJs URL-encodes args, so "level up" becomes "level+up", and passes them to
        // onNativeEvent with 'gameActivity' as the source.
        assertEquals("javascript:onNativeEvent('gameActivity', 'level+up')", web.getLastEvaluatedJavascript());
        Game.call(WEBVIEW + "/toJs", "{}");
        // toJs without args answers -4.
        assertEquals(-4, Game.last(WEBVIEW + "/toJs").getIntValue("ret"));

        // the page's own bridge: launch parameters and refresh
        WebviewJsBridge bridge = (WebviewJsBridge) web.getJavascriptInterface("androidBridge");
        // The bridge registered as androidBridge returns its launch parameters as JSON, and their
        // url is the loaded page.
        assertEquals(page("view"), JSONObject.parseObject(bridge.getLaunchParameters()).getString("url"));
        bridge.refreshPage();
        Game.settle();
        // refreshPage leads to exactly one reload once Game has settled.
        assertEquals(1, web.getReloadInvocations());

        Game.call(WEBVIEW + "/close", "{}");
        assertEquals(0, Game.last(WEBVIEW + "/close").getIntValue("ret"));
        // close detaches the layout from its parent.
        assertNull(layout.getParent());

        Game.call(WEBVIEW, "{\"style\":\"view\"}");
        // The webview route without url is refused with "url is null".
        assertEquals("url is null", Game.last(WEBVIEW).getString("msg"));
    }

    @Test
    public void eachContainerStyleOfWebview2LoadsThePageAndCloses() throws Exception {
        // Each style puts the page in a different container, so the root to search changes. It is
        // the latest dialog's window for dialog, the latest popup's content for popup, and the top
        // activity for toast. For both fragment styles it is the fragment found under WebManager's
        // tag, whose view sits in its own dialog when the fragment is a DialogFragment.
        for (String style : new String[]{"dialog", "popup", "toast", "fragment", "dialog_fragment"}) {
            Game.call(WEBVIEW + "2", params(page(style), style));
            View root;
            if (style.equals("dialog")) {
                root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            } else if (style.equals("popup")) {
                root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            } else if (style.equals("toast")) {
                root = top().getWindow().getDecorView();
            } else {
                Fragment fragment = top().getFragmentManager().findFragmentByTag(WebManager.TAG_WebDialogFragment);
                root = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog().getWindow().getDecorView() : fragment.getView();
            }
            WebViewLayout layout = layoutIn(root);
            assertNotNull(style, layout);
            assertEquals(style, page(style), shadowOf(layout.getWebView()).getLastLoadedUrl());

            Game.call(WEBVIEW + "/close", "{}");
            // After close, the layout is no longer attached to any window.
            assertFalse(style, layout.isAttachedToWindow());
        }
    }

    /** Opens the activity style as the system would after the route asked for it. */
    static ActivityController<WebviewActivity> openActivity(String url) throws Exception {
        // The activity style answers 0 and only starts an intent. The test builds WebviewActivity
        // from that intent, because Robolectric does not launch it.
        Game.call(WEBVIEW, params(url, "activity"));
        assertEquals(0, Game.last(WEBVIEW).getIntValue("ret"));
        Intent intent = shadowOf(Game.activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class, intent).setup();
        Game.settle();
        return controller;
    }

    static ShadowWebView webOf(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.paper_webview));
    }

    @Test
    public void activityStyleLoadsTheSecurePageAndThePageCanDriveIt() throws Exception {
        String url = PagePaths.secureUrl("web/page?title=activity");
        ActivityController<WebviewActivity> controller = openActivity(url);
        WebviewActivity activity = controller.get();
        ShadowWebView web = webOf(activity);
        assertEquals(url, web.getLastLoadedUrl());
        WebviewJsBridge bridge = (WebviewJsBridge) web.getJavascriptInterface("androidBridge");
        assertEquals(url, JSONObject.parseObject(bridge.getLaunchParameters()).getString("url"));

        bridge.refreshPage();
        Game.settle();
        assertEquals(1, web.getReloadInvocations());

        // With a history to go back in, back goes back in the WebView and the activity does not
        // finish.
        web.setCanGoBack(true);
        bridge.back();
        Game.settle();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Malformed share data is still answered to the page through onNativeMessage, carrying
        // handle id s1.
        bridge.share("s1", "{not json");
        Game.settle();
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().startsWith("javascript:onNativeMessage('{\"handleId\":\"s1\""));
        bridge.share("s2", "{\"type\":1,\"text\":\"hello\"}");
        // The s2 answer is read only after the pause and resume cycle.
        controller.pause().resume(); // back from the share app
        Game.settle();
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("\"handleId\":\"s2\""));

        // the route reaches the activity too
        Game.call(WEBVIEW + "/toJs", "{\"args\":\"hi\"}");
        // toJs reaches the activity's WebView too, not only the view styles.
        assertEquals("javascript:onNativeEvent('gameActivity', 'hi')", web.getLastEvaluatedJavascript());

        bridge.closePage();
        Game.settle();
        // closePage finishes the activity, and destroying it reports ret 0 on the closed route.
        assertTrue(activity.isFinishing());
        // Cleared before destroy, so the closed answer read afterwards comes from the destroy.
        UnityPlayer.clearMessages();
        controller.pause().stop().destroy();
        assertEquals(0, Game.last(WEBVIEW + "/closed").getIntValue("ret"));
    }

    @Test
    public void plainHttpPageIsRefusedAndTheActivityCloses() throws Exception {
        ActivityController<WebviewActivity> controller = openActivity(page("plain"));
        // A plain http page is refused with a toast, the activity finishes and the WebView loads
        // nothing. The closed route still reports ret 0.
        assertEquals(Game.activity.getString(R.string.dalremex_webview_httpurl), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        assertNull(webOf(controller.get()).getLastLoadedUrl());
        controller.pause().stop().destroy();
        assertEquals(0, Game.last(WEBVIEW + "/closed").getIntValue("ret"));
    }

    @Test
    public void fileInputOffersTheChooserAndLongPressSavesTheImageAfterAskingPermission() throws Exception {
        ActivityController<WebviewActivity> controller = openActivity(PagePaths.secureUrl("web/page"));
        WebviewActivity activity = controller.get();
        ShadowWebView web = webOf(activity);

        // <input type=file accept="image/*">
        final Uri[][] chosen = new Uri[1][];
        // A one-slot array holds the chosen files, because a lambda cannot assign to a local
        // variable.
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        // onShowFileChooser returns true and starts a chooser that wraps a pick intent typed with
        // the accept value.
        assertTrue(web.getWebChromeClient().onShowFileChooser(activity.findViewById(R.id.paper_webview), callback, chooserParams("image/*")));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", pick.getType());
        Uri picture = Uri.parse("content://media/external/images/1");
        // Returning RESULT_OK with a content URI delivers that URI as the first chosen file.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(picture, chosen[0][0]);

        // long-press an image, "save": the permission is explained and asked before anything is saved
        String image = Game.server.url() + "web/image.png";
        // The hit test result marks the long-pressed spot as an image at this URL.
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        View webView = activity.findViewById(R.id.paper_webview);
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The first menu item is save. Choosing it first shows a dialog explaining the permission,
        // before any system request is made.
        assertEquals(activity.getString(R.string.dalremex_webview_save), menu.getItems()[0].toString());
        menu.clickOnItem(0);
        Game.settle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dalremex_webview_save_permission), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.settle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Saving asks for READ_MEDIA_IMAGES.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A zero-filled int array reports every permission as granted, since PERMISSION_GRANTED is
        // 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        Game.settle();
        // Glide fetched the picture, it went into a new MediaStore row and the player is told it is saved
        assertTrue(Game.server.requests.contains("GET /web/image.png"));
        // The first insert on the content resolver is the saved image's row, with MIME type
        // image/JPEG.
        ContentValues row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/JPEG", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(activity.getString(R.string.dalremex_webview_save_success), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    static WebChromeClient.FileChooserParams chooserParams(final String accept) {
        // Single-file open mode with only the accept type set; the remaining values are null or
        // false.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{accept}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void webShowsTheUrlInNativeWebviewActivityWithItsTitle() throws Exception {
        String url = page("native");
        Game.call("papersdk://web", "{\"url\":\"" + url + "\",\"title\":\"Notice\"}");
        Intent intent = shadowOf(Game.activity).getNextStartedActivity();
        ActivityController<NativeWebviewActivity> controller = Robolectric.buildActivity(NativeWebviewActivity.class, intent).setup();
        NativeWebviewActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.native_wb);
        ShadowWebView web = shadowOf(webView);
        assertEquals(url, web.getLastLoadedUrl());
        web.getWebChromeClient().onReceivedTitle(webView, "");
        assertEquals("Notice", ((TextView) activity.findViewById(R.id.net_title)).getText().toString());

        AbsWebviewActivity.PGJSBridge bridge = (AbsWebviewActivity.PGJSBridge) web.getJavascriptInterface("PGJSBridge");
        // screenShot answers through a loaded javascript:onScreenShotCB( URL once Game has
        // settled.
        bridge.screenShot();
        Game.settle();
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:onScreenShotCB("));
        controller.pause().stop().destroy();
    }
}
