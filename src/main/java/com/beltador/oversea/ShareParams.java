/*
 * Mutable bean describing one share request: a picture path or web URL, title, text, description
 * and thumbnail URL, plus an int type and share id. Strings stay null and ints 0 until set, and no
 * setter validates its input.
 */
package com.beltador.oversea;

public class ShareParams {
    private String picturePath;
    private String webUrl;
    private String title;
    /**
     * An int tag rather than an enum, so any value passes; unset, it reads as 0.
     */
    private int type;
    private String description;
    /**
     * Spelled shareID here but shareId in XShareData, whose fields otherwise match these one for
     * one.
     */
    private int shareID;
    private String text;
    private String thumbImageUrl;

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getShareID() {
        return shareID;
    }

    public void setShareID(int shareID) {
        this.shareID = shareID;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }
}
