/*
 * Turns a permission rationale string into a view and shows it as a popup across the top of the
 * current top activity. getRationale loads a per-app, per-locale JSON map of request codes to
 * texts from the rationale assets folder, caches it statically and wraps the found text in an HTML
 * template with a title. getFactory picks a view factory from the string's form, and show posts a
 * delayed main-thread task that builds the popup. Only the latest popup is tracked, through a weak
 * reference, so a new show closes the previous one, and dismiss also cancels a show still waiting
 * in the queue.
 */
package com.beltador.gamelib.utils.rationale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.R;
import com.beltador.gamelib.utils.FileUtil;
import com.beltador.gamelib.utils.LanguageUtils;
import com.beltador.gamelib.utils.MainThreadUtil;
import com.beltador.gamelib.utils.PcActivityManager;
import com.beltador.gamelib.utils.rationale.factory.HtmlRationaleFactory;
import com.beltador.gamelib.utils.rationale.factory.TextRationaleFactory;
import com.beltador.gamelib.utils.rationale.factory.WebDataRationaleFactory;
import com.beltador.gamelib.utils.rationale.factory.WebRationaleFactory;
import com.beltador.gamelib.utils.rationale.style.RationaleStyle;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Rationale {
    /**
     * Set as message.obj on each posted show, so dismiss can remove only those messages with
     * removeCallbacksAndMessages and leave other main handler work alone.
     */
    private static final Object RATIONALE_TOKEN = new Object();
    /**
     * Request code to rationale text for the locale held in locale; null means nothing has been
     * loaded yet.
     */
    private static volatile HashMap<String, String> config;
    private static volatile Locale locale;

    /**
     * Matches a paired tag such as <b>x</b>, using a back-reference to the opening tag name, or a
     * self-closing tag such as <br/>; find() looks anywhere in the string.
     */
    private static final Pattern HTML_TAG_PATTERN = Pattern.compile("<(\\w+).*?>.*?</\\1>|<\\w+.*?/>");
    private static final Pattern HTTP_URL_PREFIX_PATTERN = Pattern.compile("^https?://");
    /**
     * Group 1 is everything after the "WebData:" marker on that line, and the marker may follow
     * leading whitespace.
     */
    private static final Pattern WEB_DATA = Pattern.compile("^\\s*WebData:(.*)");

    public static RationaleViewFactory getFactory(String rationale) {
        Matcher webDataMatcher = WEB_DATA.matcher(rationale);
        if (webDataMatcher.find()) {
            return WebDataRationaleFactory.create(webDataMatcher.group(1));
        } else if (HTTP_URL_PREFIX_PATTERN.matcher(rationale).find()) {
            return WebRationaleFactory.create(rationale);
        } else if (HTML_TAG_PATTERN.matcher(rationale).find()) {
            return HtmlRationaleFactory.create(rationale).applyStyle(RationaleStyle.padding(6, 8, 6, 8));
        } else {
            return TextRationaleFactory.create(rationale).applyStyle(RationaleStyle.padding(6, 8, 6, 8));
        }
    }

    /**
     * Synchronized because the cache is a shared static that gets rebuilt here. The cache is kept
     * while the SDK language it was read for is unchanged.
     */
    public static synchronized String getRationale(@NonNull String requestCode) {
        // Reload when the current locale differs from the cached one, or when nothing is cached;
        // locale starts null, so the first call always loads.
        if (!LanguageUtils.getLocale().equals(locale) || Rationale.config == null) {
            // Cleared first so that a failed read leaves an empty map rather than the previous
            // language's texts.
            Rationale.config = null;
            AssetManager assets = DALREMEX.getInstance().getApplication().getAssets();
            InputStream inputStream = null;
            try {
                Locale locale = LanguageUtils.getLocale();
                PGLog.d("rationale locale: " + locale);
                // Recorded before reading, so after a failed read the empty map stays cached until
                // the locale changes.
                Rationale.locale = locale;
                String[] list = assets.list("rationale/");
                String aid = String.valueOf(DALREMEX.getInstance().getAppId());
                // For app id 100 and locale zh_CN the candidates, in order, are 100-zh-CN.json,
                // 100-zh.json and 100.json.
                String trylocale = String.format("%s-%s-%s.json", aid, locale.getLanguage(), locale.getCountry());
                String trylanguage = String.format("%s-%s.json", aid, locale.getLanguage());
                String tryaid = String.format("%s.json", aid);
                // Kept when the listing is null or none of the names exists; opening it may then
                // fail, which the catch below handles.
                String filename = tryaid;
                // use the most specific asset that exists, falling back to the app id file
                find:
                for (String nameToFind : new String[]{trylocale, trylanguage, tryaid}) {
                    if (list != null)
                        for (String name : list) {
                            if (nameToFind.equals(name)) {
                                filename = name;
                                // The labelled break leaves both loops at the first hit. A plain
                                // break would only end the inner loop, and a less specific name
                                // could then overwrite filename.
                                break find;
                            }
                        }
                }
                PGLog.d("rationale name: " + filename);
                inputStream = assets.open("rationale/" + filename);
                // The file is read as one flat string-to-string map, and the "title" entry shares
                // it with the request codes.
                Rationale.config = JSON.parseObject(inputStream, new TypeReference<HashMap<String, String>>() {
                }.getType());
            } catch (IOException e) {
                PGLog.d(e.getMessage());
            } finally {
                FileUtil.close(inputStream);
            }
            // Ensures a non-null map so the lookup below cannot throw; an unknown code then simply
            // yields null.
            if (Rationale.config == null)
                Rationale.config = new HashMap<>();
        }
        // Null for an unknown code, in which case no title lookup or templating happens and null
        // is returned.
        String rationale = Rationale.config.get(requestCode);
        if (rationale != null) {
            String title = Rationale.config.get("title");
            // An absent or empty "title" entry falls back to a fixed built-in title.
            if (TextUtils.isEmpty(title))
                title = "权限使用说明";
            rationale = RationaleTemplate.html.apply("title", title, "content", rationale);
        }
        return rationale;
    }


    public static void show(String rationale) {
        // Margin and the rationale background are added on top of the padding getFactory may
        // already have applied.
        show(getFactory(rationale).applyStyle(RationaleStyle.margin(6, 0, 6, 0), RationaleStyle.backgroundResource(R.drawable.dalremex_rationale_bg)));
    }

    /**
     * Only the last popup shown is tracked; the weak reference does not keep a closed popup alive.
     */
    private static volatile WeakReference<PopupWindow> popupWindowRef;

    @SuppressLint("RtlHardcoded")
    public static void show(@NonNull RationaleViewFactory factory) {
        // Nothing is shown when no activity is on top. The activity is captured now, not when the
        // delayed task runs.
        Activity activity = PcActivityManager.getTopActivity();
        if (activity == null)
            return;
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The task runs 500 ms after show, and the activity may be finishing by then, so
                // it is checked again here.
                if (activity.isFinishing()) {
                    return;
                }
                Window window = activity.getWindow();
                PGLog.d("show rationale: " + factory);
                final FrameLayout contentView = new FrameLayout(activity);

                View view = factory.create(activity);
                // The fixed id lets removeViewsFromWindow find this view when it sits directly in
                // a window.
                view.setId(R.id.dalremex_permission_rationale);
                // The factory must give the view FrameLayout.LayoutParams; the cast and the writes
                // below rely on it.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                contentView.addView(view);
                // Closes the popup from an earlier show so that only one tracked popup is on
                // screen.
                if (popupWindowRef != null) {
                    PopupWindow previousPopupWindow = popupWindowRef.get();
                    if (previousPopupWindow != null) {
                        previousPopupWindow.dismiss();
                    }
                }
                final PopupWindow thisPopupWindow = new PopupWindow(contentView);
                popupWindowRef = new WeakReference<>(thisPopupWindow);
                // Tapping the rationale itself closes it.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        thisPopupWindow.dismiss();
                    }
                });
                thisPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                thisPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                thisPopupWindow.setOutsideTouchable(true);
                thisPopupWindow.showAtLocation(window.getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        };
        // Message.obtain with a Runnable makes it the message's callback; obj is then set so
        // dismiss can remove the message by token.
        Message message = Message.obtain(MainThreadUtil.getMainHandler(), runnable);
        message.obj = RATIONALE_TOKEN;
        MainThreadUtil.getMainHandler().sendMessageDelayed(message, 500);
    }

    public static void dismiss() {
        // Cancels a show that has not run yet, then closes the one already showing.
        MainThreadUtil.getMainHandler().removeCallbacksAndMessages(RATIONALE_TOKEN);
        if (popupWindowRef != null) {
            PopupWindow previousPopupWindow = popupWindowRef.get();
            if (previousPopupWindow != null) {
                previousPopupWindow.dismiss();

            }
        }
    }

    public static boolean removeViewsFromWindow(Window window) {
        boolean dismissed = false;
        // findViewById returns one view at a time, so the search repeats after each removal until
        // no view with the id is left; the parent is assumed to be a ViewGroup.
        for (View view = window.findViewById(R.id.dalremex_permission_rationale); view != null; view = window.findViewById(R.id.dalremex_permission_rationale)) {
            dismissed = true;
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }
        // True if at least one view was removed.
        return dismissed;
    }

}
