/*
 * Holds one share request as a flat set of properties with no checks and no defaults beyond
 * Java's. Until set, shareId and type read 0, webShare reads false and every string reads null.
 * Content comes as title, description and text, together with a web URL, a picture path and a
 * thumbnail image URL.
 */
package com.beltador.gamelib.model.bean;

/**
 * The game's or a web page's share request.
 */
public class ShareData {
    /**
     * shareId and type are plain ints, so a request that omits them reads as 0 rather than as
     * missing.
     */
    private int shareId;
    private int type;
    /**
     * handleId is a string, kept separately from the numeric shareId.
     */
    private String handleId;
    private boolean webShare;
    private String title;
    private String description;
    private String text;
    private String webUrl;
    /**
     * picturePath holds a path, while thumbImageUrl below holds a URL; the two are stored
     * separately and neither is checked.
     */
    private String picturePath;
    private String thumbImageUrl;

    public int getShareId() {
        return shareId;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHandleId() {
        return handleId;
    }

    public void setHandleId(String handleId) {
        this.handleId = handleId;
    }

    public boolean isWebShare() {
        return webShare;
    }

    public void setWebShare(boolean webShare) {
        this.webShare = webShare;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }
}
