/*
 * Collects share fields on one mutable object and hands them to a fresh ShareApi from
 * ShareApiImpl.create when share is called. Afterwards every field is reset, so the next share
 * starts empty. Several setters are aliases for the same field, and buildShareUrl with its aliases
 * does not use the builder's fields.
 */
package com.lanvinex.miracle.share;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 逐项设置分享内容后调用share; 实际分享与上报由ShareApi完成. 每次share后内容清空
 */
public class ShareBuilder {

    private String title;
    private String content;
    private String imageUrl;
    private String url;
    /**
     * One id field, set through setNewsId, setPositionId or setId; 0 when unset.
     */
    private int id;
    /**
     * One category field, set through setShareType or setType; 0 when unset.
     */
    private int type;

    public ShareBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public ShareBuilder setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ShareBuilder setImage(String imageUrl) {
        return setImageUrl(imageUrl);
    }

    public ShareBuilder setTargetUrl(String url) {
        this.url = url;
        return this;
    }

    public ShareBuilder setUrl(String url) {
        return setTargetUrl(url);
    }

    public ShareBuilder setLink(String url) {
        return setTargetUrl(url);
    }

    /**
     * 被分享内容的id(动态、职位、活动), 分享成功后上报
     */
    public ShareBuilder setNewsId(int id) {
        this.id = id;
        return this;
    }

    public ShareBuilder setPositionId(int id) {
        return setNewsId(id);
    }

    public ShareBuilder setId(int id) {
        return setNewsId(id);
    }

    /**
     * 被分享内容的类别, 分享成功后作为nClass上报
     */
    public ShareBuilder setShareType(int type) {
        this.type = type;
        return this;
    }

    public ShareBuilder setType(int type) {
        return setShareType(type);
    }

    /**
     * 分享页面地址, 见ShareApi.buildShareUrl
     */
    public String buildShareUrl(int shareType, String... shareData) {
        return ShareApiImpl.create().buildShareUrl(shareType, shareData);
    }

    public String buildShareLink(int shareType, String... shareData) {
        return buildShareUrl(shareType, shareData);
    }

    public String buildUrl(int shareType, String... shareData) {
        return buildShareUrl(shareType, shareData);
    }

    /**
     * 没有设置正文时以标题为正文(人人、微博只发送正文)
     */
    public void share(Activity activity, SHARE_MEDIA media) {
        ShareApi api = ShareApiImpl.create();
        // The text falls back to the title when no content was set: title "X" with no content is
        // sent with text "X".
        api.setText(content != null ? content : title).setTitle(title).setImage(imageUrl)
                .setTargetUrl(url).setClassId(type).setNewsId(id);
        api.share(activity, media);
        // The reset matters when the instance comes from ShareBuilderProvider, because fields left
        // over would otherwise go into another caller's next share.
        title = null;
        content = null;
        imageUrl = null;
        url = null;
        id = 0;
        type = 0;
    }
}
