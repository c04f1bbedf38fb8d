/*
 * Static file helpers built on external storage: a PNG share shot at a fixed path, a small
 * identifier file written as an uppercased MD5 and read back as text, a log file that is appended
 * to until it reaches a size cap and is then overwritten, and saving an image from a URL or Base64
 * string into the gallery. The gallery flow runs saveImage (permission check), then
 * saveImageDirect (decode, off the main thread), then saveBitmapToGallery or saveSignImage, and
 * reports through a SaveFileCallback. The three path constants are computed once, when the class
 * is initialized.
 */
package com.beltador.gamelib.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;

import com.alibaba.fastjson.util.IOUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.R;
import com.beltador.gamelib.model.bean.PermissionInfo;
import com.beltador.gamelib.permission.IGetPermissionInfoCallback;
import com.beltador.gamelib.permission.IPermissionGrantCallback;
import com.beltador.gamelib.permission.PermissionInfoUtils;
import com.beltador.gamelib.permission.PermissionProcessor;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;

public class FileUtil {

    /**
     * Writes the bitmap as PNG to SHARE_PATH, replacing any earlier file. Returns false for a null
     * bitmap, when an existing file can't be deleted, or when writing throws.
     */
    public static boolean saveShareBitmap(Bitmap bitmap){
        if(null != bitmap) {
            FileOutputStream out = null;
            try {
                File shareFile = new File(SHARE_PATH);
                // Writing goes ahead only if no file is there or the old one was removed; a failed
                // delete falls through to return false without writing.
                if(!shareFile.exists() || (shareFile.exists() && shareFile.delete())){
                    out = new FileOutputStream(shareFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                PGLog.e("save picture failed");
            }
        }
        return false;
    }

    /**
     * Fixed file at the external storage root that writeTxt fills and getLocalUid reads back.
     */
    public static final String UUID_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "n4u.txt";

    /**
     * Replaces the contents of UUID_PATH with the uppercased result of EncryptUtils.md5(str),
     * written as default-charset bytes, so the raw str is not stored. Exceptions are printed and
     * swallowed.
     */
    public static void writeTxt(String str){
        FileOutputStream out = null;
        try{
            File file = new File(UUID_PATH);
            if(!file.exists()){
                file.createNewFile();
            }
            str = EncryptUtils.md5(str).toUpperCase();
            // A non-append stream truncates, so each call leaves only the newest value in the
            // file.
            out = new FileOutputStream(file);
            out.write(str.getBytes());
            out.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 1024 * 1024 * 5 = 5,242,880 bytes, the size at which writeStr2ReplaceFileSync stops
     * appending.
     */
    public static final long MAX_FILE_SIZE = 1024 * 1024 * 5;
    /**
     * Evaluated during class initialization, so DALREMEX's application must already be available the
     * first time any FileUtil member is used.
     */
    public static final String LOG_PATH = DALREMEX.getInstance().getApplication().getBaseContext().getExternalFilesDir("Logs") + File.separator + "paperLog.txt";

    /**
     * Drops the text without error when DALREMEX has no context or the write-storage permission is
     * not granted; otherwise it goes to LOG_PATH.
     */
    public static void writeLog(String str){
        if(DALREMEX.getInstance().getContext() == null){
            return;
        }
        boolean permissionGranted = PermissionUtils.checkPermisson(DALREMEX.getInstance().getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permissionGranted) {
            writeStr2ReplaceFileSync(str, LOG_PATH);
        }
    }

    /**
     * desDir holds the full file path. Missing parent folders and the file are created first, then
     * str is written under an exclusive channel lock.
     */
    public static void writeStr2ReplaceFileSync(String str, String desDir) {
        File file;
        try {
            file = new File(desDir);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        FileOutputStream fileOS = null;
        FileChannel channel = null;
        try {
            // Append mode only while the file is under MAX_FILE_SIZE: a 4 MB file gets str added
            // at its end, while a 6 MB file is truncated and str becomes its only content.
            fileOS = new FileOutputStream(file, file.length() < MAX_FILE_SIZE);
            channel = fileOS.getChannel();
            while (true) {
                FileLock lock = null;
                try {
                    // tryLock returns null when another process holds the lock; an exception, such
                    // as an overlapping lock already held in this JVM, leads to another attempt
                    // through continue.
                    lock = channel.tryLock();
                } catch (Exception e) {
                    Log.e("u8sdk", "有其他线程正在操作该文件，当前线程" + Thread.currentThread().getName());
                    continue;
                }
                // When no lock was obtained, str is not written; the channel and then the stream
                // are still closed and the loop ends after this single pass.
                if (lock != null) {
                    channel.write(ByteBuffer.wrap(str.getBytes()));
                    if (lock != null && lock.isValid()) {
                        lock.release();
                    }
                }
                close(channel);
                close(fileOS);
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null is ignored and an IOException is printed rather than thrown.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when UUID_PATH doesn't exist or reading fails, otherwise the file content
     * decoded as UTF-8, as written by writeTxt.
     */
    public static String getLocalUid(){
        String uid = null;
        FileInputStream in = null;
        try{
            File file = new File(UUID_PATH);
            if(!file.exists()){
                return uid;
            }
            // The buffer is sized from file.length(), so the whole small file is read in one call.
            byte[] buffer = new byte[(int)file.length()];
            in = new FileInputStream(file);
            in.read(buffer);
            in.close();
            uid = new String(buffer,"UTF-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * Fixed PNG path used by saveShareBitmap.
     */
    public static final String SHARE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "pgShareShot.png";

    /**
     * Same as the three-argument form, reporting through the shared ToastCallback instance.
     */
    public static void saveImage(final Activity context, final String data){
        saveImage(context, data, ToastCallback.getInstance());
    }

    /**
     * Granted: saves via DALREMEX.execute. Not granted but askable: shows a dialog and requests the
     * permission on confirm. Otherwise: a toast points to settings. Cancelling the dialog or the
     * settings path invokes no callback.
     */
    public static void saveImage(final Activity context, final String data, final SaveFileCallback callback){
        // Looks up the state of READ_MEDIA_IMAGES; when it is not granted, info.isAsk() decides
        // between showing the rationale dialog and pointing the user to settings.
        PermissionInfoUtils.getPermissionInfo(Manifest.permission.READ_MEDIA_IMAGES, new IGetPermissionInfoCallback() {
            @Override
            public void result(PermissionInfo info) {
                if(!info.isGranted()){
                    if(info.isAsk()){
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(context.getString(R.string.dalremex_webview_save_permission))
                                .setPositiveButton(context.getString(R.string.dalremex_webview_save_sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The request is made only after the user confirms; a
                                        // denial reaches the caller through onFailed, and a grant
                                        // starts the save in the background.
                                        PermissionProcessor.requestPermission(Manifest.permission.READ_MEDIA_IMAGES, new IPermissionGrantCallback() {
                                            @Override
                                            public void result(int permissionResult) {
                                                if(PackageManager.PERMISSION_GRANTED == permissionResult){
                                                    // saveImageDirect waits on future.get(), which Glide
                                                    // does not allow on the main thread, so the work is
                                                    // handed to DALREMEX.execute.
                                                    DALREMEX.execute(()->{
                                                        saveImageDirect(context, data, callback);
                                                    });
                                                }else {
                                                    callback.onFailed(context, new RuntimeException("permission rejected"));
                                                }
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.dalremex_webview_save_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        builder.show();
                        return;
                    }
                    ToastUtils.dzCenterToast(context, context.getString(R.string.dalremex_webview_save_permission_setting));
                    return;
                }
                // Already granted: the save runs off the calling thread because saveImageDirect
                // blocks on Glide.
                DALREMEX.execute(()->{
                    saveImageDirect(context, data, callback);
                });
            }
        });
    }

    /**
     * Turns data into a bitmap and hands it to saveBitmapToGallery. For URLs, future.get() blocks
     * until Glide has loaded the image, so this must not run on the main thread. Every failure,
     * thrown or not, goes to callback.onFailed.
     */
    public static void saveImageDirect(final Context context, String data, final SaveFileCallback callback){
        try{
            Bitmap bitmap = null;
            if(URLUtil.isValidUrl(data)){
                FutureTarget<Bitmap> future = Glide.with(context).asBitmap().load(data).submit();
                bitmap = future.get();
            }else{
                String dataBase64 = data;
                // Drops a data-URI header: for "data:image/png;base64,AAAA" the part after the
                // first comma, "AAAA", is decoded, while plain Base64 without a comma is decoded
                // as is.
                if(data.contains(",")){
                    dataBase64 = data.split(",")[1];
                }
                byte[] decodedBytes = Base64.decode(dataBase64, Base64.NO_WRAP);
                bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            }
            if(bitmap != null){
                saveBitmapToGallery(context, bitmap, callback);
            }else{
                // decodeByteArray returns null for bytes it cannot read as an image, and that case
                // is reported instead of thrown.
                callback.onFailed(context, new RuntimeException("image could not be decoded"));
            }
        }catch (Exception e){
            e.printStackTrace();
            callback.onFailed(context, e);
        }
    }

    /**
     * The file is named after the current time in milliseconds, as "<millis>.jpg". On Android Q
     * and above the MediaStore route in saveSignImage is used; below it a JPEG at quality 90 is
     * written to a DCIM path and then registered with the media store.
     */
    private static void saveBitmapToGallery(Context context, Bitmap bitmap, final SaveFileCallback callback){
        String path;
        String brand = Build.BRAND;
        String fileName = System.currentTimeMillis() + ".jpg";
        // Two brand values (the first compared exactly, the second ignoring case) put the file
        // under DCIM/Camera; every other brand uses DCIM directly.
        if (brand.equals("xiaomi")) {            // 小米手机
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;
        } else if (brand.equalsIgnoreCase("Huawei")) {  //华为手机
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;
        } else {          //其它手机
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + fileName;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            saveSignImage(context, fileName, bitmap,callback);
            return;
        }
        File saveFile = new File(path);
        // An existing file with the same name is removed so the new image replaces it.
        if (saveFile.exists()) {
            saveFile.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(saveFile);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.flush();
                out.close();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, saveFile.getAbsolutePath());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), saveFile.getAbsolutePath(), fileName, null);
                }
                // Success reports the file-system path, whereas saveSignImage reports a content
                // Uri string.
                callback.onSuccess(context, path);
            } else {
                out.close();
                callback.onFailed(context, new RuntimeException("image could not be compressed"));
            }
        }catch (Exception e){
            PGLog.e(e.getMessage());
            e.printStackTrace();
            callback.onFailed(context, e);
        }
        // The scan broadcast for path is sent after both the success and the failure branches.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path));
        context.sendBroadcast(intent);
    }

    /**
     * Inserts a row into the external images collection and streams the JPEG into the returned
     * Uri. On Q and above the row is placed under DCIM/ by relative path; otherwise the DATA
     * column is set to the pictures directory path.
     */
    public static void saveSignImage(Context context, String fileName, Bitmap bitmap, final SaveFileCallback callback){
        try{
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/");
            } else {
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
                values.put(MediaStore.MediaColumns.DATA, path);
            }
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/JPEG");
            ContentResolver resolver = context.getContentResolver();
            Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null insert result is reported as failure; a null output stream still reports
            // success with the Uri.
            if(insertUri != null){
                OutputStream output = context.getContentResolver().openOutputStream(insertUri);
                if(output != null){
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
                    output.flush();
                    output.close();
                }
                callback.onSuccess(context, insertUri.toString());
            }else{
                callback.onFailed(context, new RuntimeException("uri is null after save image"));
            }
        }catch (Exception e){
            PGLog.e(e.getMessage());
            e.printStackTrace();
            callback.onFailed(context, e);
        }
    }

    /**
     * Completion hooks for gallery saves; path is a file path or a content Uri string, depending
     * on which save route ran.
     */
    public interface SaveFileCallback{

        /**
         * Wraps this callback so that both methods are reposted to the main looper, whichever
         * thread reports the result.
         */
        default SaveFileCallback main(){
            return new MainThreadCallback(this);
        }

        void onSuccess(Context context, String path);

        void onFailed(Context context, Throwable e);
    }

    /**
     * Decorator that reposts each call through a Handler bound to Looper.getMainLooper(), so
     * results arrive asynchronously and in posting order.
     */
    public static class MainThreadCallback implements SaveFileCallback{

        private final Handler mHandler;
        private final SaveFileCallback callback;
        public MainThreadCallback(SaveFileCallback callback){
            mHandler = new Handler(Looper.getMainLooper());
            this.callback = callback;
        }
        @Override
        public void onSuccess(Context context, String path) {
            mHandler.post(()->{
                callback.onSuccess(context, path);
            });
        }

        @Override
        public void onFailed(Context context, Throwable e) {
            mHandler.post(()->{
                callback.onFailed(context, e);
            });
        }
    }

    public static class ToastCallback implements SaveFileCallback{
        /**
         * Stored already wrapped by main(), so getInstance returns a MainThreadCallback around a
         * ToastCallback rather than the ToastCallback itself.
         */
        public static final SaveFileCallback instance = new ToastCallback().main();

        public static SaveFileCallback getInstance() {
            return instance;
        }

        @Override
        public void onSuccess(Context context, String path) {
            // Shows a centered success toast, posted through MainThreadUtil.post in addition to
            // any MainThreadCallback wrapping.
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.dzCenterToast(context, context.getString(R.string.dalremex_webview_save_success));
                }
            });
        }

        @Override
        public void onFailed(Context context, Throwable e) {
            // The failure toast ignores e, so the reason is not shown to the user.
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.dzCenterToast(context, context.getString(R.string.dalremex_webview_save_failed));
                }
            });
        }
    }

    /**
     * Returns 0 for a null or missing path. On Android O and above it reads the creation time from
     * the file's basic attributes; before O, or when reading the attributes throws, it falls back
     * to lastModified(), so the result is then a modification time.
     */
    public static long creationTime(String filePath){
        if(filePath == null){
            return 0;
        }
        File file = new File(filePath);
        if (!file.exists()){
            return 0;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Path p = Paths.get(filePath);
            BasicFileAttributeView basicview = Files.getFileAttributeView(p, BasicFileAttributeView.class);
            try {
                BasicFileAttributes attr = basicview.readAttributes();
                return attr.creationTime().toMillis();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return file.lastModified();
    }

    /** 读取文件 */
    public static byte[] read(String path) throws Exception {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            // 一次性读取 ，大文件内存不够
            byte[] bytes = new byte[in.available()];
            // A single read into a buffer sized by available(), so the whole file is held in
            // memory at once.
            in.read(bytes);
            return bytes;
        } finally {
            IOUtils.close(in);
        }
    }

    /**
     * Decodes the bytes from read(path) with the given charset; errors from read propagate to the
     * caller.
     */
    public static String read(String path, Charset charset) throws Exception {
        return new String(read(path), charset);
    }

    /** utf-8读取文件 */
    public static String readUtf(String path) throws Exception {
        return FileUtil.read(path, StandardCharsets.UTF_8);
    }

    /** 写入文件 */
    public static void write(String path, byte[] bytes) throws Exception {
        // Any existing file at path is truncated; the stream is closed through fastjson's IOUtils
        // even when write throws.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(bytes);
        } finally {
            IOUtils.close(out);
        }
    }

    /**
     * Encodes as UTF-8 before writing, matching what readUtf expects.
     */
    public static void writeUtf(String path, String u8Str) throws Exception {
        write(path, u8Str.getBytes(StandardCharsets.UTF_8));
    }
}
