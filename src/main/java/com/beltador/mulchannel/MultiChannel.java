package com.beltador.mulchannel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the channel info that the packaging step writes into the APK Signing Block (Walle
 * format): a JSON object stored under the block id 0x71777777.
 */
public class MultiChannel {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;

    private static final Map<String, Map<String, String>> sCache = new HashMap<>();

    /**
     * @param apkPath  the installed APK
     * @param useCache true to keep the answer for this path and reuse it
     * @return the channel info, or null when the APK has none or cannot be read
     */
    public static Map<String, String> getChannelInfo(String apkPath, boolean useCache) {
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        synchronized (sCache) {
            if (useCache && sCache.containsKey(apkPath)) {
                return sCache.get(apkPath);
            }
        }
        Map<String, String> info = null;
        File apk = new File(apkPath);
        if (apk.isFile()) {
            try {
                String json = readChannelBlock(apk);
                if (json != null) {
                    info = new HashMap<>();
                    for (Map.Entry<String, Object> e : JSON.parseObject(json).entrySet()) {
                        info.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
                    }
                }
            } catch (Exception e) {
                info = null;
            }
        }
        if (useCache) {
            synchronized (sCache) {
                sCache.put(apkPath, info);
            }
        }
        return info;
    }

    private static String readChannelBlock(File apk) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(apk, "r")) {
            long centralDirOffset = findCentralDirOffset(raf);
            if (centralDirOffset < 32) {
                return null;
            }
            // footer of the signing block: size (8), magic (16), just before the central directory
            ByteBuffer footer = read(raf, centralDirOffset - 24, 24);
            long blockSize = footer.getLong(0);
            if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
                return null;
            }
            long blockStart = centralDirOffset - blockSize - 8;
            if (blockSize < 24 || blockStart < 0 || blockSize > Integer.MAX_VALUE) {
                return null;
            }
            // pairs: length (8), id (4), value (length - 4), between the leading size and the footer
            ByteBuffer pairs = read(raf, blockStart + 8, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                if (length < 4 || length > pairs.remaining()) {
                    return null;
                }
                int id = pairs.getInt();
                byte[] value = new byte[(int) length - 4];
                pairs.get(value);
                if (id == CHANNEL_BLOCK_ID) {
                    return new String(value, StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    /**
     * Finds the End of Central Directory record (it may end with a comment of up to 64 KiB) and
     * returns the central directory offset it holds, or -1.
     */
    private static long findCentralDirOffset(RandomAccessFile raf) throws IOException {
        long fileSize = raf.length();
        if (fileSize < EOCD_MIN_SIZE) {
            return -1;
        }
        int maxSearch = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xFFFF);
        ByteBuffer tail = read(raf, fileSize - maxSearch, maxSearch);
        for (int pos = maxSearch - EOCD_MIN_SIZE; pos >= 0; pos--) {
            if (tail.getInt(pos) == EOCD_SIGNATURE) {
                int commentLength = tail.getShort(pos + 20) & 0xFFFF;
                if (pos + EOCD_MIN_SIZE + commentLength == maxSearch) {
                    return tail.getInt(pos + 16) & 0xFFFFFFFFL;
                }
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile raf, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        raf.seek(offset);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
