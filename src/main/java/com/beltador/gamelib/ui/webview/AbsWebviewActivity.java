/*
 * Base activity for web containers. It exposes a bridge object whose two script-callable methods
 * start a window screenshot and a single-image picker. Subclasses supply the answers through two
 * abstract methods. Picker results are recognised by their request code.
 */
package com.beltador.gamelib.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.beltador.gamelib.utils.FileUtil;

/**
 * Base of NativeWebviewActivity. mJSBridge is exposed to the page as "PGJSBridge": take a
 * screenshot (answered through screenShotCB) and pick an image (answered through
 * handleChooseImage).
 */
public abstract class AbsWebviewActivity extends Activity {

    /**
     * Only results carrying this code reach handleChooseImage; other codes go to super alone.
     */
    protected static final int REQUEST_CHOOSE_IMAGE = 1001;

    /**
     * An inner-class instance, so the page's calls reach this activity's methods.
     */
    protected final Object mJSBridge = new PGJSBridge();

    public abstract void screenShotCB(boolean success);

    public abstract void handleChooseImage(int requestCode, int resultCode, Intent data);

    /**
     * Opens the system picker for one image.
     */
    protected void openFileChooseProcess() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // A null title leaves the chooser's heading to the system.
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_CHOOSE_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_IMAGE) {
            handleChooseImage(requestCode, resultCode, data);
        }
    }

    /**
     * Draws the window into FileUtil.SHARE_PATH.
     */
    protected void screenShot() {
        // Bridge methods run on a WebView background thread, so drawing is moved to the UI thread.
        runOnUiThread(() -> {
            boolean success = false;
            try {
                View view = getWindow().getDecorView();
                // A window that is not laid out yet has zero size, and createBitmap would throw on
                // it; such a screenshot simply reports false.
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                    success = FileUtil.saveShareBitmap(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Called on every path, including exceptions, so the page always gets an answer.
            screenShotCB(success);
        });
    }

    public class PGJSBridge {

        @JavascriptInterface
        public void screenShot() {
            AbsWebviewActivity.this.screenShot();
        }

        @JavascriptInterface
        public void chooseImage() {
            // Starting an activity from the bridge thread is moved onto the UI thread.
            runOnUiThread(AbsWebviewActivity.this::openFileChooseProcess);
        }
    }
}
