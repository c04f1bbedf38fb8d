package com.beltador.gamelib.ui.webview;

/**
 * Payload of papersdk://view/webview and papersdk://view/webview2.
 * style: dialog | view | popup | toast | fragment | dialog_fragment | activity (default).
 * width/height: for dialog-like styles, a fraction of the screen (0 < x <= 1) or pixels (> 1);
 * 0 fills the screen. gravity: center (default), top, bottom, left, right.
 */
public class OpenWebParams {

    private String url;
    private String style = "activity";
    private String pushStyle;
    private boolean stayAwake;
    private boolean showStatusBar;
    private boolean showNavigationBar = true;
    private String cutoutColor = "#000000";
    private float width;
    private float height;
    private String gravity = "center";
    private float dimAmount = 0.5f;
    private boolean cancelable = true;
    private boolean transparent;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style == null ? "activity" : style;
    }

    public String getPushStyle() {
        return pushStyle;
    }

    public void setPushStyle(String pushStyle) {
        this.pushStyle = pushStyle;
    }

    public boolean isStayAwake() {
        return stayAwake;
    }

    public void setStayAwake(boolean stayAwake) {
        this.stayAwake = stayAwake;
    }

    public boolean isShowStatusBar() {
        return showStatusBar;
    }

    public void setShowStatusBar(boolean showStatusBar) {
        this.showStatusBar = showStatusBar;
    }

    public boolean isShowNavigationBar() {
        return showNavigationBar;
    }

    public void setShowNavigationBar(boolean showNavigationBar) {
        this.showNavigationBar = showNavigationBar;
    }

    public String getCutoutColor() {
        return cutoutColor;
    }

    public void setCutoutColor(String cutoutColor) {
        this.cutoutColor = cutoutColor == null || cutoutColor.isEmpty() ? "#000000" : cutoutColor;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public String getGravity() {
        return gravity;
    }

    public void setGravity(String gravity) {
        this.gravity = gravity;
    }

    public float getDimAmount() {
        return dimAmount;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }
}
