/*
 * Thin wrappers over Resources.getIdentifier in the context's own package, one per resource type.
 */
package com.beltador.gamelib.utils;

import android.content.Context;

/**
 * Looks up the app's resources by name; an unknown name gives 0 (or null for getString).
 */
public class ResourceHelper {

    public static int getId(Context context, String name, String type) {
        // Looks a resource up by name at run time. It returns 0 when the name or type does not
        // match, and callers must check for that.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getAnimId(Context context, String name) {
        return getId(context, name, "anim");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        // Testing for 0 first means an unknown name gives null instead of getString throwing
        // Resources.NotFoundException.
        return id == 0 ? null : context.getString(id);
    }
}
