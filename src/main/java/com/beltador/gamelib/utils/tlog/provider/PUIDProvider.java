/*
 * Supplies a per-install id made of "pd-" plus a random UUID. The id is kept in a file in the
 * app's files dir, named by the MD5 of the package name. It is read or created once when the class
 * loads, and get and getId return that same value afterwards.
 */
package com.beltador.gamelib.utils.tlog.provider;

import android.content.Context;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.utils.EncryptUtils;
import com.beltador.gamelib.utils.FileUtil;
import com.beltador.gamelib.utils.tlog.FieldProvider;

import java.io.File;
import java.util.UUID;

public class PUIDProvider extends FieldProvider.Provider<String> {
    /**
     * Computed in the static initializer, so DALREMEX must already hold the application when this
     * class is first used.
     */
    private final static String puid = initializeId();

    @Override
    public String get() {
        return puid;
    }

    private synchronized static String initializeId() {
        Context context = DALREMEX.getInstance().getApplication();
        File file = new File(context.getFilesDir(), getFileName(context.getPackageName()));
        // A read failure is logged and yields null instead of throwing.
        String tempPuid = readUtf(file);
        if (isPuid(tempPuid)) {
            PGLog.d("puid internal:" + tempPuid);
            return tempPuid;
        }
        tempPuid = generatePuid();
        PGLog.d("puid generated:" + tempPuid);
        // A failed write is only logged. The new id is still returned, but it is not found in the
        // file on the next start.
        writeUtf(file, tempPuid);
        return tempPuid;
    }

    private static boolean isPuid(String puid) {
        // The 36 characters after the prefix fit UUID.toString, for example "pd-" followed by
        // lowercase hex groups of 8-4-4-4-12 joined by dashes.
        return isEffectiveId(puid) && puid.matches("pd-[a-f\\d\\-]{36}");
    }

    private static String generatePuid() {
        return "pd-" + UUID.randomUUID();
    }

    private static String getFileName(String packageName) {
        return EncryptUtils.md5(packageName);
    }

    private static String readUtf(File file) {
        try {
            return FileUtil.readUtf(file.getAbsolutePath());
        } catch (Exception e) {
            PGLog.d(e.getMessage());
        }
        return null;
    }

    private static void writeUtf(File file, String contents) {
        try {
            FileUtil.writeUtf(file.getAbsolutePath(), contents);
        } catch (Exception e) {
            PGLog.d(e.getMessage());
        }
    }

    public static String getId() {
        return puid;
    }

    public static void init() {
    }
}
