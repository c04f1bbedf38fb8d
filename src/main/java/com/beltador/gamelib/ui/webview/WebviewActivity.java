/*
 * Shows a web page in a WebView set up from a JSON launch object, and gives the page native
 * actions through the IJsBridge methods: callbacks, sharing, permissions, navigation and running
 * scripts. The static go overloads turn OpenWebParams into an intent extra. onCreate parses it,
 * styles the window, wires the views and WebView clients, attaches a WebviewJsBridge, then hands
 * the start URL to shouldOpenUrl, which looks for redirects on a worker thread before loading.
 * Results reach the page through sendToWeb, which calls callJs, which runs the script on the main
 * thread. A static weak reference to the newest instance lets close() finish it from anywhere.
 */
package com.beltador.gamelib.ui.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.BuildConfig;
import com.beltador.gamelib.PCRouter;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.Plugin.PCShare;
import com.beltador.gamelib.R;
import com.beltador.gamelib.callback.ActivityLifecycleListener;
import com.beltador.gamelib.model.bean.ShareData;
import com.beltador.gamelib.model.bean.result.ShareResult;
import com.beltador.gamelib.ui.webview.fileinput.AcceptTypeManager;
import com.beltador.gamelib.utils.FileUtil;
import com.beltador.gamelib.utils.ResourceHelper;
import com.beltador.gamelib.utils.Results;
import com.beltador.gamelib.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashSet;
import java.util.List;

public class WebviewActivity extends Activity implements IJsBridge {

    /**
     * Intent extra key under which the OpenWebParams JSON string travels from go to parseParams.
     */
    private static final String Params = "Params";

    /**
     * Points at the most recently created instance; being weak, it does not keep a finished
     * activity alive after the system drops it.
     */
    private static WeakReference<Activity> reference = new WeakReference<>(null);

    private View mNetworkErrorView, mRefreshView;
    private TextView mNetworkErrorTipsView, mTitleView;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    private OpenWebParams mOpenWebParams;
    /**
     * Raw JSON as received in the intent, kept unparsed so getLaunchParameters can hand the exact
     * string back to callers.
     */
    private String mLaunchParameters;

    /**
     * Tracks the accept type of the current file chooser request and receives the picker result in
     * onActivityResult.
     */
    private AcceptTypeManager acceptTypeManager;

    /**
     * Only launchParameters reaches the activity, and the URL travels inside that JSON. A
     * non-Activity context such as an application context has no task to start into, so NEW_TASK
     * is added in that case.
     */
    public static void go(Context context, String url, String launchParameters) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra(Params, launchParameters);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    public static void go(Context context, String url) {
        OpenWebParams openWebParams = new OpenWebParams();
        openWebParams.setUrl(url);
        go(context, openWebParams);
    }

    /**
     * Serializes the whole params object, so every option, including the URL, is rebuilt from JSON
     * in parseParams.
     */
    public static void go(Context context, OpenWebParams openWebParams){
        go(context, openWebParams.getUrl(), JSON.toJSONString(openWebParams));
    }

    /**
     * Synchronized on the class so concurrent callers see one consistent read of the shared
     * reference before finishing it.
     */
    public synchronized static void close() {
        if(reference.get() != null) {
            reference.get().finish();
        }
    }

    private void parseParams() {
        mLaunchParameters = getIntent().getStringExtra(Params);
        mOpenWebParams = JSON.parseObject(mLaunchParameters, OpenWebParams.class);
    }

    /**
     * Every later step reads mOpenWebParams, so parsing must come first.
     */
    protected void onCreate(Bundle savedInstanceState) {
        reference = new WeakReference<>(this);

        parseParams();
        acceptTypeManager = new AcceptTypeManager(this);
        
        WebManager.register(this);

        if("2".equals(mOpenWebParams.getPushStyle())){
            overridePendingTransition(ResourceHelper.getAnimId(this, "paper_page_from_right_to_left"), ResourceHelper.getAnimId(this, "dz_silent"));
        }else{
            overridePendingTransition(ResourceHelper.getAnimId(this, "dz_enter"), ResourceHelper.getAnimId(this, "dz_silent"));
        }

        if(mOpenWebParams.isStayAwake()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // requestWindowFeature must run before setContentView, or the window rejects it, so the
        // fullscreen setup sits ahead of the layout inflation.
        if (!mOpenWebParams.isShowStatusBar()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            //全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(this, "paper_activity_webview"));

        // The title bar is hidden entirely when the launch params ask for no navigation bar, but
        // its child views are still looked up and wired below.
        findViewById(ResourceHelper.getId(this, "pc_webview_title_rl")).setVisibility(mOpenWebParams.isShowNavigationBar() ? View.VISIBLE : View.GONE);
        View back = findViewById(ResourceHelper.getId(this, "paper_back"));
        mRefreshView = findViewById(ResourceHelper.getId(this, "paper_title_refresh"));
        mTitleView = findViewById(ResourceHelper.getId(this, "paper_title"));
        View exit = findViewById(ResourceHelper.getId(this, "paper_exit"));
        mProgressBar = findViewById(ResourceHelper.getId(this, "paper_progress_bar"));
        mWebView = findViewById(ResourceHelper.getId(this, "paper_webview"));
        mNetworkErrorView = findViewById(ResourceHelper.getId(this, "paper_layout_network_error"));
        mNetworkErrorTipsView = findViewById(ResourceHelper.getId(this, "paper_tv_error_tips"));
        View refresh_btn = findViewById(ResourceHelper.getId(this, "paper_btn_refresh"));

        // The title-bar back button walks the page history first and closes the activity only when
        // there is nothing left to go back to.
        back.setOnClickListener(view -> {
            if(mWebView.canGoBack()){
                mWebView.goBack();
            }else{
                finish();
            }
        });
        exit.setOnClickListener(view -> finish());
        // Shared by the error screen's button and the title refresh icon: it clears the error
        // state, blanks the title and resets progress before reloading, so onPageFinished can fill
        // the title again.
        View.OnClickListener reload = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNetworkErrorView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mTitleView.setText("");
                mProgressBar.setProgress(0);
                mWebView.reload();
                mRefreshView.setVisibility(View.VISIBLE);
            }
        };
        refresh_btn.setOnClickListener(reload);
        mRefreshView.setOnClickListener(reload);

        // Remote inspection of page content is turned on only on KitKat or later, when the SDK
        // reports debug mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DALREMEX.getInstance().isDebugMode(this)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        final WebSettings settings = mWebView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportMultipleWindows(false);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Appends a token with the app id and SDK version to the default user agent, so each
        // request from this WebView carries both values.
        settings.setUserAgentString(settings.getUserAgentString() + String.format(" DeutolsWebSDK/%s/%s", DALREMEX.getInstance().getAppId(), BuildConfig.SDK_VERSION));

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                PGLog.d("onReceivedError: " + errorCode + ", " + description + ", " + failingUrl);
                // Swaps the WebView for the error layout, with the error code shown in the tip
                // text.
                setNetworkError(errorCode);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PGLog.d("shouldOverrideUrlLoading: " + url);
                if (isHttp(url)) {
                    showToast(R.string.dalremex_webview_httpurl);
                    return true;
                }

                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

                if (list != null && list.size() > 0) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                } else {
                    showToast("This operation is not supported.");
                }
                return true;
            }

            // Only logs the status code; HTTP error responses do not switch to the error screen.
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (errorResponse == null) {
                    return;
                }
                PGLog.d("onReceivedHttpError: " + errorResponse.getStatusCode());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The back arrow appears only once the page has history to go back to.
                back.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
                String title = view.getTitle();
                // The title is applied only while the error layout is hidden, so after an error
                // the title stays blank and the refresh icon stays visible.
                if (!TextUtils.isEmpty(title) && View.GONE == mNetworkErrorView.getVisibility()) {
                    mTitleView.setText(title);
                    mRefreshView.setVisibility(View.GONE);
                }
            }

            // The load stays paused until the user picks an option: continue calls proceed, cancel
            // calls cancel on the handler.
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                final Activity activity = WebviewActivity.this;
                AlertDialog.Builder builder = new AlertDialog.Builder(WebviewActivity.this);
                builder.setMessage(ResourceHelper.getString(activity, "dalremex_webview_ssl_error"));
                builder.setPositiveButton(ResourceHelper.getString(activity, "dalremex_webview_continue"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton(ResourceHelper.getString(activity, "dalremex_webview_cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden rather than filled; any lower value shows it with that
                // progress.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setProgress(newProgress);
                    mProgressBar.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (acceptTypes.length > 0) {
                    // 取第一个文件类型
                    String acceptType = acceptTypes[0];
                    acceptTypeManager.setAcceptType(acceptType);
                } else {
                    acceptTypeManager.setAcceptType("*/*");
                }
                return acceptTypeManager.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });

        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The hit test tells what sits under the long press; only images open the save
                // menu, and other targets return false so the WebView's default handling
                // continues.
                final WebView.HitTestResult result = mWebView.getHitTestResult();
                if (result == null) {
                    return false;
                }
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                    new AlertDialog.Builder(WebviewActivity.this)
                            .setItems(new String[]{getString(R.string.dalremex_webview_save)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // For image hit types the extra holds the image source; when
                                    // it is empty, an error toast replaces the save.
                                    if (TextUtils.isEmpty(result.getExtra())) {
                                        ToastUtils.dzCenterToast(WebviewActivity.this, getString(R.string.dalremex_webview_save_error));
                                    } else {
                                        FileUtil.saveImage(WebviewActivity.this, result.getExtra());
                                    }

                                }
                            })
                            .show();
                } else {
                    return false;
                }
                return true;
            }
        });

        // Exposes native calls to page script as window.androidBridge; the bridge gets the parsed
        // params and this activity as its IJsBridge.
        mWebView.addJavascriptInterface(new WebviewJsBridge(mOpenWebParams, this), "androidBridge");

        shouldOpenUrl(mWebView, mOpenWebParams.getUrl());
    }


    private void shouldOpenUrl(final WebView webView, final String url) {
        if (isHttp(url) || isHttps(url)) {
            final WeakReference<Activity> weakReference = new WeakReference<>(this);
            // Follows redirects off the UI thread before loading
            new Thread(() -> {
                try {
                    URL url1 = new URL(url);
                    URLConnection conn = url1.openConnection();
                    String location = conn.getHeaderField("location");
                    ((HttpURLConnection) conn).disconnect();
                    if (location == null && weakReference.get() != null) {
                        webView.post(() -> {
                                    // The network call can outlast the screen, so the load is
                                    // dropped when the activity was collected or is finishing.
                                    if(weakReference.get() == null || weakReference.get().isFinishing()) {
                                        return;
                                    }
                                    if (isHttp(url)) {
                                        showToast(R.string.dalremex_webview_httpurl);
                                        finish();
                                    } else {
                                        webView.loadUrl(url);
                                    }
                                }
                        );
                    } else {
                        shouldOpenUrl(webView, location);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } else {
            runOnUiThread(() -> webView.loadUrl(url));
        }
    }

    private static boolean isHttp(String url) {
        return url.startsWith("http://");
    }

    private static boolean isHttps(String url) {
        return url.startsWith("https://");
    }


    /**
     * Results go first to every global lifecycle listener, then to the file chooser manager, which
     * passes picked files back to the page.
     */
    public void onActivityResult( int requestCode, int resultCode, Intent data)
    {
        for (ActivityLifecycleListener listener : DALREMEX.getInstance().getActivityLifeCycleListener()) {
            listener.onActivityResult(this, requestCode,resultCode,data);
        }
        acceptTypeManager.onActivityResult(requestCode, resultCode, data);
    }

    private void setNetworkError(int errorCode) {
        mTitleView.setText("");
        mRefreshView.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);
        mWebView.setVisibility(View.GONE);
        // The localized message is a format string that gets the numeric WebView error code.
        mNetworkErrorTipsView.setText(String.format(ResourceHelper.getString(this, "dalremex_webview_network_error"), errorCode));
        mNetworkErrorView.setVisibility(View.VISIBLE);
    }

    private void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming after an external share app returns control is when PCShare finishes any
        // pending share.
        PCShare.getInstance().handleShareBack();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows page history while it exists; otherwise the default
        // handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only if it still points here. For example, if instance A
        // opens B, the reference points to B, and destroying A leaves it alone.
        WebManager.remove(this);
        if (reference.get() == this) reference.clear();
        if (mWebView != null) {
            PCRouter.onWebViewClosed();
            // Child views are removed before destroy so the WebView is released empty.
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void sendToWeb(JSCallbackBean data) {
        // Builds a new bean instead of editing the caller's one. msg and data are turned to JSON
        // and then URL-encoded, so msg "ok" becomes "%22ok%22", and a single quote becomes %27,
        // which keeps the single-quoted literal in callJs unbroken.
        JSCallbackBean jsCallbackBean = new JSCallbackBean(data.getHandleId());
        jsCallbackBean.setRet(data.getRet());
        jsCallbackBean.setMsg(urlEncode(data.getMsg()));
        jsCallbackBean.setData(urlEncode(data.getData()));
        callJs("onNativeMessage", jsCallbackBean);
    }

    /**
     * Null input gives null. The UTF-8 failure branch also gives null, though UTF-8 is a charset
     * every Java platform must support.
     */
    public static String urlEncode(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return URLEncoder.encode(JSON.toJSONString(obj), "utf-8");
        } catch (UnsupportedEncodingException e1) {

        }
        return null;
    }

    /**
     * Each argument is serialized to JSON, joined with commas, and wrapped in one single-quoted
     * string. callJs("f", bean) yields javascript:f('{...}'), and two arguments become one string
     * 'a,b', not two parameters. With no arguments it yields javascript:f().
     */
    @Override
    public void callJs(final String method, final Object... contents) {

        String jsCommand;
        if(contents == null || contents.length == 0){
            jsCommand = String.format("javascript:%s()", method);
        }else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < contents.length; i++) {
                builder.append(JSON.toJSONString(contents[i]));
                if (i < contents.length - 1) {
                    builder.append(',');
                }
            }
            jsCommand = String.format("javascript:%s('%s')", method, builder.toString());
        }

        PGLog.e(jsCommand);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // KitKat and later run the script through evaluateJavascript without changing the
                // page; older versions fall back to loading it as a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.evaluateJavascript(jsCommand, null);
                } else {
                    mWebView.loadUrl(jsCommand);
                }
            }
        };

        // WebView calls must come from the main thread, so the script runs at once there and is
        // posted from any other thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else{
            runOnUiThread(runnable);
        }
    }

    /**
     * refreshPage, closePage and back post their work to the UI thread, because bridge calls can
     * arrive on another thread and views may only be touched on the main one.
     */
    @Override
    public void refreshPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.reload();
            }
        });
    }

    @Override
    public void closePage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void back() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mWebView.canGoBack()){
                    mWebView.goBack();
                }else {
                    finish();
                }
            }
        });
    }

    @Override
    public void share(final String handleId, final String params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ShareData shareData;
                try{
                    shareData = JSON.parseObject(params, ShareData.class);
                }catch (Exception e){
                    JSCallbackBean jsCallbackBean = new JSCallbackBean(handleId);
                    sendToWeb(Results.error(jsCallbackBean, e.getMessage()));
                    return;
                }

                if(shareData == null){
                    JSCallbackBean jsCallbackBean = new JSCallbackBean(handleId);
                    jsCallbackBean.setRet(-1);
                    jsCallbackBean.setMsg("data error");
                    sendToWeb(jsCallbackBean);
                    return;
                }

                shareData.setWebShare(true);
                shareData.setHandleId(handleId);

                PCShare.getInstance().share(shareData, new PCShare.ShareListener() {
                    @Override
                    public void result(String handleId, ShareResult data) {
                        JSCallbackBean jsCallbackBean = new JSCallbackBean(handleId);
                        if(data == null ){
                            jsCallbackBean.setRet(-1);
                            jsCallbackBean.setMsg("not support");
                        }else{
                            jsCallbackBean.setRet(0);
                            jsCallbackBean.setMsg("success");
                            jsCallbackBean.setData(data);
                        }
                        sendToWeb(jsCallbackBean);
                    }
                });
            }
        });
    }

    /**
     * Callbacks for pending permission requests, kept in insertion order; adding the same callback
     * twice keeps one entry.
     */
    private final LinkedHashSet<ActivityCompat.OnRequestPermissionsResultCallback> callbacks = new LinkedHashSet<>();

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
        // Global listeners are told first, then each stored callback, whatever the requestCode.
        // The set is then emptied, so with two requests pending, the first result reaches both
        // callbacks and the second reaches none.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (ActivityLifecycleListener activityLifeCycleListener : DALREMEX.getInstance().getActivityLifeCycleListener()) {
            activityLifeCycleListener.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
        for (ActivityCompat.OnRequestPermissionsResultCallback callback : callbacks) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        callbacks.clear();
    }

    @Override
    public void requestPermission(String permission, int requestCode, ActivityCompat.OnRequestPermissionsResultCallback callback) {
        callbacks.add(callback);
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }


    @Override
    public String getLaunchParameters() {
        return mLaunchParameters;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void runScript(String script){

        runOnUiThread(() -> {

            WebView webView = getWebView();
            if (webView == null) {
                return;
            }
            String url = script;
            if (!url.startsWith("javascript:")) {
                url = "javascript:" + url;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(url, null);
            } else {
                webView.loadUrl(url);
            }
        });
    }


}
