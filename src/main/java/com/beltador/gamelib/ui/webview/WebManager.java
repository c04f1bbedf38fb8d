/*
 * Static entry points take a callback id and a JSON string, open web content in one of several
 * hosts, and report results to Unity through DALREMEX.sendCB2Unity. openWebDialog reads the style
 * from the parameters and hands off to a builder for a dialog, a decor-view overlay, a popup, a
 * toast, a fragment, a dialog fragment or an activity. Hosts register as IJsBridge instances. The
 * PROXY built in the static block forwards each interface call to every registered bridge,
 * including activity and permission results routed from a lifecycle listener. For the view style,
 * a listener saves the window's fullscreen, cutout and system UI state while the page is attached
 * and restores it on detach.
 */
package com.beltador.gamelib.ui.webview;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.xtoast.XToast;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.R;
import com.beltador.gamelib.callback.CommonActivityLifecycleListener;
import com.beltador.gamelib.callback.WindowCallbackHook;
import com.beltador.gamelib.callback.WindowCallbackWrapper;
import com.beltador.gamelib.ui.webview.impl.WindowCallbackDispatchKeyEvent;
import com.beltador.gamelib.ui.webview.impl.WindowCallbackDispatchTouchEvent;
import com.beltador.gamelib.ui.webview.web.DialogFactories;
import com.beltador.gamelib.ui.webview.web.WebDialogFragment;
import com.beltador.gamelib.ui.webview.web.WebFragment;
import com.beltador.gamelib.ui.webview.web.WebViewDialog;
import com.beltador.gamelib.ui.webview.web.WebViewLayout;
import com.beltador.gamelib.utils.PcActivityManager;
import com.beltador.gamelib.utils.ReflectUtil;
import com.beltador.gamelib.utils.Results;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * unity interface for webview
 */
public class WebManager {
    /**
     * Shared by fragment and dialog_fragment, so each one finds and reshows the other's existing
     * fragment instead of adding a new one.
     */
    public final static String TAG_WebDialogFragment = "tag_WebDialogFragment";

    /**
     * JS桥集合，用于客户端执行js脚本，执行浏览器上下文的API
     */
    private static final ArrayList<IJsBridge> jsBridges = new ArrayList<>();

    /**
     * 代理类，方便接口统一调用，并过滤掉不适合的桥接调用方法
     */
    private static final IJsBridge PROXY;

    static {
        // Built once around the shared jsBridges list, so later register and remove calls change
        // which bridges the proxy reaches.
        PROXY = (IJsBridge) Proxy.newProxyInstance(
                WebManager.class.getClassLoader(),
                new Class[]{IJsBridge.class},
                new JsBridgeInvokeHandler(jsBridges));

        // Forwards activity and permission results, as reported to DALREMEX's lifecycle listeners,
        // to every bridge through PROXY.
        DALREMEX.getInstance().addActivityLifeCycleListener(new CommonActivityLifecycleListener() {

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                PROXY.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
                PROXY.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        });
    }

    /**
     * 按 params 中的 style 打开网页
     */
    public static void openWebDialog(String cb, String params) {
        Activity topactivity = PcActivityManager.getTopActivity();
        // An unknown style falls through and opens nothing; if getStyle() returns null, the equals
        // call throws. The builders receive the raw params string.
        OpenWebParams par = JSONObject.parseObject(params, OpenWebParams.class);
        String type = par.getStyle();

        if (type.equals("dialog")) {  // dialog
            dialog(topactivity, params);
        } else if (type.equals("view")) {  // view
            view(topactivity, params);
        } else if (type.equals("popup")) {  // popup
            popup(topactivity, params);
        } else if (type.equals("toast")) {  // support: open toast web
            toast(topactivity, params);
        } else if (type.equals("fragment")) {  // show fragment
            fragment(topactivity, params);
        } else if (type.equals("dialog_fragment")) { // show dialog fragment
            dialog_fragment(topactivity, params);
        } else if (type.equals("activity")) { // show activity
            activity(topactivity, params);
        }
    }

    public static void openWebActivity(String cb, String params) {
        // Launches from DALREMEX's activity rather than from the top activity; the raw params
        // travel in the "Params" extra.
        Context activity = DALREMEX.getInstance().getActivity();
        Intent intent = new Intent(activity, WebviewActivity.class);
        intent.putExtra("Params", params);
        activity.startActivity(intent);
    }

    public synchronized static void closeWebView(String cb, String params) {
        // closeWebView, executeJs, showWeb and hideWeb hold the class lock that register and
        // remove also take, so the bridge list is not changed while PROXY walks it here.
        PROXY.closePage();
        DALREMEX.getInstance().sendCB2Unity(cb, Results.success());

    }

    public synchronized static void executeJs(String cb, String params) {
        JSONObject obj = JSON.parseObject(params);
        String js = obj.getString("script");
        // A missing script key ends the call without sending anything back to Unity.
        if (js == null) {
            return;
        }

        PROXY.runScript(js);
    }


    public synchronized static void showWeb(String cb, String params) {
        PROXY.show();
        DALREMEX.getInstance().sendCB2Unity(cb, Results.success());
    }

    public synchronized static void hideWeb(String cb, String params) {
        PROXY.hide();
        DALREMEX.getInstance().sendCB2Unity(cb, Results.success());
    }

    /**
     * <pre>
     * {
     *     "args": string,
     * }
     * </pre>
     *
     * @param params 原生执行web js脚本的内容，args 以url编码后传给 onNativeEvent
     */
    public static void toJs(String cb, String params) {
        JSONObject obj = JSON.parseObject(params);
        String args = obj.getString("args");
        // Empty or absent args are reported as error -4 without touching the page.
        if (TextUtils.isEmpty(args)) {
            DALREMEX.getInstance().sendCB2Unity(cb, Results.defaultError(-4, "args is null"));
            return;
        }
        try {
            // URL-encoding stops quotes in args from closing the JavaScript string literal; for
            // example, args it's becomes onNativeEvent('gameActivity', 'it%27s'). Any exception is
            // reported with code -1.
            final String command = String.format("javascript:%s('%s', '%s')", "onNativeEvent", "gameActivity", URLEncoder.encode(args, "utf-8"));
            PGLog.d(command);
            PROXY.runScript(command);
            DALREMEX.getInstance().sendCB2Unity(cb, Results.success());
        } catch (Exception e) {
            e.printStackTrace();
            DALREMEX.getInstance().sendCB2Unity(cb, Results.defaultError(-1, e.getMessage()));
        }

    }

    /**
     * Lets other code call all registered bridges at once.
     */
    public static IJsBridge getBridgeProxy() {
        return PROXY;
    }

    public static void view(Activity topactivity, String params) {
        Window window = topactivity.getWindow();

        WebViewLayout web = new WebViewLayout(topactivity, "view", params);
        // The background takes the cutoutColor parameter; Color.parseColor throws on a string it
        // cannot parse.
        web.setBackgroundColor(Color.parseColor(JSON.parseObject(params, OpenWebParams.class).getCutoutColor()));

        // 防止 webview anchorTo windows 时导致 bottombar 显示不正常
        final WebViewOnAttachStateChangeListener listener = new WebViewOnAttachStateChangeListener(window, web);
        // Registered before addView, so onViewAttachedToWindow saves and replaces the window state
        // as the page goes on screen.
        web.addOnAttachStateChangeListener(listener);

        ViewGroup decorView = (ViewGroup) window.getDecorView();
        // close the keyboard
        {
            InputMethodManager imm = (InputMethodManager) topactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides any open soft keyboard before the page covers the window.
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }

        // add web to windows
        {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Added straight to the decor view, so it fills the window above the activity's
            // content.
            decorView.addView(web, layoutParams);
        }

        // The window's hook hands touch and key dispatch to handlers built around web, and passes
        // focus changes to the listener.
        WindowCallbackHook windowCallbackHook = WindowCallbackHook.getInstance(window);
        windowCallbackHook.setDispatchTouchEvent(new WindowCallbackDispatchTouchEvent(web));
        windowCallbackHook.setDispatchKeyEvent(new WindowCallbackDispatchKeyEvent(web));
        windowCallbackHook.setOnWindowFocusChanged(listener);
        // Applies the immersive flags at once instead of waiting for the next focus gain.
        listener.onWindowFocusChanged(true);
        SoftKeyboardOcclusionFixer.fixup(topactivity, web);
    }

    public static void fragment(Activity topactivity, String params) {
        FragmentManager fragmentManager = topactivity.getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(TAG_WebDialogFragment);

        View decorView = topactivity.getWindow().getDecorView();
        // Gives the decor view the id that is used as the fragment container below.
        decorView.setId(R.id.device_id);

        // An existing fragment is only shown again; the new params are not applied to it.
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .show(fragment)
                    .commit();
            return;
        }
        WebFragment webFragment = new WebFragment();

        webFragment.setLaunchParameters(params);

        // Added to the back stack under the tag, so a back press pops the fragment.
        fragmentManager.beginTransaction()
                .add(R.id.device_id, webFragment, TAG_WebDialogFragment)
                .addToBackStack(TAG_WebDialogFragment)
                .commit();
    }

    public static void dialog_fragment(Activity topactivity, String params) {
        FragmentManager fragmentManager = topactivity.getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(TAG_WebDialogFragment);

        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .show(fragment)
                    .commit();
            return;

        }

        // The parsed params shape the dialog that the fragment builds through its factory.
        OpenWebParams param = JSON.parseObject(params, OpenWebParams.class);

        WebDialogFragment web = new WebDialogFragment();
        web.setParameters(params);
        web.setDialogFactory(DialogFactories.createWebViewDialogFactory(param));

        web.show(fragmentManager, TAG_WebDialogFragment);
    }

    public static void dialog(Activity topactivity, String params) {
        Dialog dialog = new WebViewDialog(topactivity);
        WebViewLayout web = new WebViewLayout(topactivity, dialog, params);
        dialog.setContentView(web);
        OpenWebParams param = JSON.parseObject(params, OpenWebParams.class);
        // Window settings are applied after the content is set and before show.
        DialogFactories.settingWebWindows(param, dialog.getWindow());
        dialog.show();
    }

    public static void activity(Activity topactivity, String params) {
        topactivity.startActivity(new Intent(topactivity, WebviewActivity.class).putExtra("Params", params));
    }

    public static void popup(Activity topactivity, String params) {
        Window window = topactivity.getWindow();
        View decorView = window.getDecorView();

        PopupWindow popup = new PopupWindow(topactivity);
        WebViewLayout web = new WebViewLayout(topactivity, popup, params);

        popup.setContentView(web);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable lets the popup take key input, such as back, over the activity.
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Anchored at the top of the decor view with no offset, so the full-size popup covers the
        // window.
        popup.showAtLocation(decorView, Gravity.TOP, 0, 0);
    }

    public static void toast(Activity topactivity, String params) {
        XToast xToast = new XToast(topactivity);
        WebViewLayout webView = new WebViewLayout(topactivity, xToast, params);
        xToast.setView(webView);
        xToast.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        xToast.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full-size and draggable; XToast shows it over the activity.
        xToast.setDraggable();
        xToast.show();
    }

    public synchronized static void register(IJsBridge iJsBridge) {
        // Duplicates are allowed, and a bridge added twice receives each proxied call twice.
        jsBridges.add(iJsBridge);
    }

    public synchronized static void remove(IJsBridge iJsBridge) {
        Iterator<IJsBridge> iterator = jsBridges.iterator();
        while (iterator.hasNext()) {
            final IJsBridge next = iterator.next();
            // Compares by identity, dropping every copy of the bridge and any null entries along
            // the way.
            if (next == null || next == iJsBridge) {
                iterator.remove();
            }
        }
    }

    /**
     * 一个用于调用所有注册过此桥接类的方法。
     * <p>
     * 一般以 PROXY.方法 调用
     */
    private static class JsBridgeInvokeHandler implements InvocationHandler {
        /**
         * The same list object as jsBridges, not a copy, so bridges registered after construction
         * are seen.
         */
        final ArrayList<IJsBridge> iJsBridges;

        public JsBridgeInvokeHandler(ArrayList<IJsBridge> iJsBridges) {
            this.iJsBridges = iJsBridges;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Bridges are called in registration order. An exception from one escapes the loop, so
            // later bridges are skipped for that call.
            for (IJsBridge iJsBridge : iJsBridges) {
                // 如果当前为原生Activity类型，不调用带有此注解的接口方法。因为这些方法在上下文环境已无效
                final boolean needIgnore = iJsBridge instanceof Activity && method.getAnnotation(IJsBridge.ActivityCallback.class) != null;
                if (needIgnore) {
                    continue;
                }
                method.invoke(iJsBridge, args);
            }

            // Each bridge's return value is dropped; the proxy returns ReflectUtil.defaultValue
            // for the method's return type.
            return ReflectUtil.defaultValue(method.getReturnType());
        }
    }

    /**
     * {@link Activity#getWindow()} 之后的适配
     */
    private static class WebViewOnAttachStateChangeListener implements View.OnAttachStateChangeListener, View.OnApplyWindowInsetsListener, WindowCallbackWrapper.OnWindowFocusChanged {
        /**
         * Weak references stop this listener, which the view and the window hook hold, from
         * keeping the window or the view alive.
         */
        private final WeakReference<Window> windowRef;
        private final WeakReference<View> viewRef;

        /**
         * These four fields hold the state captured on attach: the window flags,
         * fitsSystemWindows, the system UI visibility and the cutout mode. All are written back on
         * detach.
         */
        private int flag;
        private boolean fitsSystemWindows;
        private int systemUiVisibility;
        private int layoutInDisplayCutoutMode;

        public WebViewOnAttachStateChangeListener(Window window, View view) {
            this.windowRef = new WeakReference<>(window);
            this.viewRef = new WeakReference<>(view);

            view.setOnApplyWindowInsetsListener(this);

        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // Saved before being cleared so that detach can restore it.
            fitsSystemWindows = v.getFitsSystemWindows();
            // 防止 webview anchorTo windows 时导致 bottombar 显示不正常
            v.setFitsSystemWindows(false);

            Window window = windowRef.get();
            if (window == null) {
                return;
            }
            // change window flags
            {
                // lp is the window's own attributes object, so the cutout mode written into it
                // goes out with the setFlags call below. The original flags and cutout mode are
                // saved first.
                WindowManager.LayoutParams lp = window.getAttributes();
                flag = lp.flags;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    layoutInDisplayCutoutMode = lp.layoutInDisplayCutoutMode;

                    // SHORT_EDGES lets content extend into the cutout area on API 28 and above;
                    // onApplyWindowInsets then pads the view clear of the cutout.
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }

                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            }

            // Saved before being replaced by the immersive set, which hides the status and
            // navigation bars.
            systemUiVisibility = window.getDecorView().getSystemUiVisibility();

            int flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            window.getDecorView().setSystemUiVisibility(flag);

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Because the listener removes itself, a later re-attach of the same view does not
            // change the window again.
            v.removeOnAttachStateChangeListener(this);
            v.setFitsSystemWindows(fitsSystemWindows);
            v.setOnApplyWindowInsetsListener(null);

            Window window = windowRef.get();
            if (window == null) {
                return;
            }

            WindowManager.LayoutParams lp = window.getAttributes();

            // Restores the flags and, on API 28 and above, the cutout mode saved on attach;
            // setAttributes then pushes them to the window.
            lp.flags = flag;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                lp.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
            }

            window.setAttributes(lp);

            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }


        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
            // On API 28 and above the view is padded by the cutout's safe insets; for example, an
            // 80px top notch gives 80px of top padding. The insets are returned unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout displayCutout = insets.getDisplayCutout();
                if (displayCutout != null) {
                    View view = viewRef.get();
                    if (view != null) {
                        view.setPadding(
                                displayCutout.getSafeInsetLeft(),
                                displayCutout.getSafeInsetTop(),
                                displayCutout.getSafeInsetRight(),
                                displayCutout.getSafeInsetBottom()
                        );
                    }
                }
            }
            return insets;
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // Losing focus changes nothing. Regaining it reapplies the same immersive set as
            // attach, so the bars are hidden again once focus returns.
            if (!hasFocus) {
                return;
            }
            Window window = windowRef.get();
            if (window == null) {
                return;
            }
            int flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            window.getDecorView().setSystemUiVisibility(flag);
        }
    }

}
