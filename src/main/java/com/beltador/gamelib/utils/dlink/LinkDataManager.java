/*
 * Turns deep-link and clipboard data into a map of tracking keys. resolveDeepLinkUriParams reads
 * the query and first path segment of deeplinkUri, which a caller must set first.
 * resolveClipboardContent Base64-decodes the clipboard text and parses it as a query string. Both
 * keep only parameters whose lower-cased names are in KEY_MAP and rename them to its values. Both
 * empty the clipboard after use: the deep-link path does so on every call, the clipboard path only
 * once it has read text.
 */
package com.beltador.gamelib.utils.dlink;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.beltador.gamelib.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LinkDataManager {

  public static Uri deeplinkUri;
  public static String clipBoardContent = "";
  /**
   * Keys are matched after StringUtils.lower, so entries here must be in the form that method
   * returns; the values are the names callers see in the result map.
   */
  public static Map<String, String> KEY_MAP = new HashMap<>();
  public static List<String> LOG_KEY_LIST = new ArrayList<>();


  static {
    KEY_MAP.put("uuid", "webuuid");
    KEY_MAP.put("webid", "webdeviceid");
    KEY_MAP.put("linkid", "linkid");
    KEY_MAP.put("pagename", "pagename");
    KEY_MAP.put("pageid", "pageid");
    KEY_MAP.put("acode", "acode");

    LOG_KEY_LIST.add("webuuid");
    LOG_KEY_LIST.add("webdeviceid");
    LOG_KEY_LIST.add("linkid");
    LOG_KEY_LIST.add("pagename");
    LOG_KEY_LIST.add("pageid");
    LOG_KEY_LIST.add("acode");

  }


  public static Map<String,String> resolveDeepLinkUriParams(Context context){
    Map<String, String> data = new HashMap<>();
    if(deeplinkUri != null){
      Set<String> queryKeys = deeplinkUri.getQueryParameterNames();
      for (String key:queryKeys) {
        // The value is read before the key is lowered, because getQueryParameter needs the name as
        // it appears in the Uri.
        String value = deeplinkUri.getQueryParameter(key);
        key = StringUtils.lower(key);
        if(KEY_MAP.containsKey(key)){
          data.put(KEY_MAP.get(key), value);
        }

      }
      String path = deeplinkUri.getPath();
      if(!TextUtils.isEmpty(path)){
        // Example: path "/invite/abc" splits into "", "invite", "abc", so deeplinktype becomes
        // "invite"; a path of just "/" splits into no parts and adds no deeplinktype at all.
        String[] ps = path.split("/");
        if(ps.length > 1){
          data.put("deeplinktype", ps[1]);
        }
      }else {
        data.put("deeplinktype", "");
      }
    }
    // Cleared on every call so the same Uri is never resolved twice.
    deeplinkUri = null;

    // Emptying the clipboard here also leaves nothing for a later resolveClipboardContent call to
    // read.
    ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    if(cm != null){
      ClipData cp = ClipData.newPlainText(null,"");
      cm.setPrimaryClip(cp);
    }
    return data;
  }

  public static Map<String, String> resolveClipboardContent(Context context){

    Map<String, String> data = new HashMap<>();

    try {
      ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
      if(cm == null){
        return data;
      }
      ClipData clipData = cm.getPrimaryClip();
      if(clipData == null){
        return data;
      }
      // Only the first clip item is read.
      ClipData.Item cpItem = clipData.getItemAt(0);
      if(cpItem != null && cpItem.getText() != null){
        // Text that is not valid Base64 throws here; the catch below then returns an empty map and
        // leaves the clipboard untouched.
        byte[] buff = Base64.decode(cpItem.getText().toString(), Base64.NO_WRAP);
        String content = new String(buff);
        // The fixed prefix makes the decoded text the query of a hierarchical Uri, e.g.
        // "uuid=a&pageid=b" yields webuuid=a and pageid=b.
        Uri uri = Uri.parse("myscheme://abc?" + content);

        if(uri != null) {
          Set<String> queryKeys = uri.getQueryParameterNames();
          for (String key : queryKeys) {
            String value = uri.getQueryParameter(key);
            key = StringUtils.lower(key);
            if (KEY_MAP.containsKey(key)) {
              data.put(KEY_MAP.get(key), value);
            }
          }
        }

        ClipData cp = ClipData.newPlainText(null,"");
        cm.setPrimaryClip(cp);

      }
    }catch (Throwable throwable){
      throwable.printStackTrace();
    }




    return data;
  }

}
