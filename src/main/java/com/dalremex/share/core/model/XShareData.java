/*
 * Mutable bean with the same eight fields as ShareParams, strings null and ints 0 until set, taken
 * by AbstractPluginShare.share(XShareData).
 */
package com.dalremex.share.core.model;

/**
 * What to share, as the share platforms read it.
 */
public class XShareData {
    /**
     * Any int is accepted; nothing here checks it against the kinds a platform supports.
     */
    private int type;
    /**
     * Named shareId here but shareID in ShareParams; unset, it reads 0, which cannot be told apart
     * from an explicit 0.
     */
    private int shareId;
    /**
     * picturePath and webUrl are independent fields; nothing here requires one or forbids both.
     */
    private String picturePath;
    private String webUrl;
    private String title;
    private String text;
    private String description;
    private String thumbImageUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getShareId() {
        return shareId;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }
}
