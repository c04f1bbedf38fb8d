/*
 * Bean of page-opening options with defaults: activity style, navigation bar shown, status bar
 * hidden, screen kept free to sleep, and a black cutout color. The setters for style and
 * cutoutColor restore those defaults instead of storing null.
 */
package com.beltador.gamelib.ui.webview;

/**
 * Payload of papersdk://view/webview and papersdk://view/webview2.
 * style: dialog | view | popup | toast | fragment | dialog_fragment | activity (default).
 */
public class OpenWebParams {

    private String url;
    private String style = "activity";
    private String pushStyle;
    private boolean stayAwake;
    private boolean showStatusBar;
    private boolean showNavigationBar = true;
    private String cutoutColor = "#000000";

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
        // Null falls back to "activity", but an empty string is stored as it is.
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
        // Both null and empty fall back to black; any other text is stored without checking.
        this.cutoutColor = cutoutColor == null || cutoutColor.isEmpty() ? "#000000" : cutoutColor;
    }
}
