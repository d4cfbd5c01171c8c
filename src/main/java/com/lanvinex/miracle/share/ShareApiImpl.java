/*
 * Shares text, a title, an image and a target URL to a platform through the UMeng social SDK, then
 * reports each successful share to the server. create() stores a fresh object in a static field,
 * and the setters fill its content and return that field for chaining. share() picks a direct
 * share or an OAuth step first, and doShare() builds the ShareAction per platform. On success, a
 * request to "News.shareNews" carries the user, news id, class id and a platform code, and the
 * optional callback gets result code 200.
 */
package com.lanvinex.miracle.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.i;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.ServerUrls;
import com.lanvinex.miracle.util.PhoneNumberValidator;
import com.lanvinex.miracle.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class ShareApiImpl implements ShareApi {

    /**
     * Holds the object from the latest create() call; every setter and the success handler use it.
     */
    private static ShareApi instance;

    private String shareTitle;
    private String shareText;
    private String shareImage;
    private String shareTargetUrl;

    /**
     * classId and newsId are sent only as nClass and nNewsID in the share report; they play no
     * part in the shared content.
     */
    private int classId;
    private int newsId;

    private ShareResultCallback resultCallback;


    private ShareApiImpl() {
    }

    /**
     * Each call replaces the stored object, so setters chained after a later create() return that
     * newer object.
     */
    public static ShareApi create() {
        instance = new ShareApiImpl();
        return instance;
    }

    @Override
    public void share(final Activity activity, SHARE_MEDIA type) {

        final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        // The reference is read right after it is made, so this is the passed activity; a null
        // activity ends the call without sharing.
        final Activity safeActivity = activityWeakReference.get();
        if (safeActivity == null) {
            return;
        }

        // Instagram, WeChat and WeChat Moments share at once, as does any platform that passes the
        // isInstalled check. Every other platform first goes through UMeng OAuth verification and
        // shares only when it completes.
        if (type == SHARE_MEDIA.INSTAGRAM) {
            doShare(safeActivity, type);
        } else if (type == SHARE_MEDIA.WEIXIN || type == SHARE_MEDIA.WEIXIN_CIRCLE
                || isInstalled(safeActivity, type)
                ) {
            doShare(safeActivity, type);
        } else {
            UMAuthListener umAuthListener = new UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    // Shares to the platform reported by the auth listener, which the SDK supplies
                    // on completion.
                    doShare(safeActivity, platform);
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    ToastUtil.show(safeActivity, safeActivity.getString(R.string.Authorization_error));


                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    ToastUtil.show(safeActivity, safeActivity.getString(R.string.cancel));
                }
            };
            UMShareAPI.get(safeActivity).doOauthVerify(safeActivity, type, umAuthListener);
        }
    }

    @Override
    public ShareApi setText(String shareText) {
        this.shareText = shareText;
        // Returns the stored shared object, not necessarily this one, so chaining continues on the
        // latest create() result.
        return instance;
    }

    @Override
    public ShareApi setTitle(String shareTitle) {
        this.shareTitle = shareTitle;
        return instance;
    }

    @Override
    public ShareApi setImage(String imgUrl) {
        // A null or empty URL is stored as an empty string; any other URL goes through
        // PhoneNumberValidator.formatImageUrl.
        shareImage = TextUtils.isEmpty(imgUrl) ? "" : PhoneNumberValidator.formatImageUrl(imgUrl);
        return instance;
    }

    @Override
    public ShareApi setTargetUrl(String targetUrl) {
        this.shareTargetUrl = targetUrl;
        return instance;
    }

    @Override
    public ShareApi setClassId(int classId) {
        this.classId = classId;
        return instance;
    }

    @Override
    public ShareApi setNewsId(int newsId) {
        this.newsId = newsId;
        return instance;
    }


    private void doShare(final Activity activityWeakReference, final SHARE_MEDIA platform) {
        // The parameter is the activity itself, despite its name, and it also serves as context
        // for images, toasts and the share report.
        ShareAction shareAction = new ShareAction(activityWeakReference);
        switch (platform) {
            // WeChat, Moments and Facebook get text, title and target URL when each is non-empty,
            // plus an image that falls back to the launcher icon when no image URL is set.
            case WEIXIN:
                if (!TextUtils.isEmpty(shareText)) shareAction.withText(shareText);
                if (!TextUtils.isEmpty(shareTitle)) shareAction.withTitle(shareTitle);
                if (!TextUtils.isEmpty(shareTargetUrl))
                    shareAction.withTargetUrl(shareTargetUrl);
                shareAction.withMedia(!TextUtils.isEmpty(shareImage) ?
                        new UMImage(activityWeakReference, shareImage)
                        :
                        new UMImage(activityWeakReference, R.drawable.ic_launcher));
                break;
            case WEIXIN_CIRCLE:
                if (!TextUtils.isEmpty(shareText)) shareAction.withText(shareText);
                if (!TextUtils.isEmpty(shareTitle)) shareAction.withTitle(shareTitle);
                if (!TextUtils.isEmpty(shareTargetUrl))
                    shareAction.withTargetUrl(shareTargetUrl);
                shareAction.withMedia(!TextUtils.isEmpty(shareImage) ?
                        new UMImage(activityWeakReference, shareImage)
                        :
                        new UMImage(activityWeakReference, R.drawable.ic_launcher));
                break;
            case FACEBOOK:
                if (!TextUtils.isEmpty(shareText)) shareAction.withText(shareText);
                if (!TextUtils.isEmpty(shareTitle)) shareAction.withTitle(shareTitle);
                if (!TextUtils.isEmpty(shareTargetUrl))
                    shareAction.withTargetUrl(shareTargetUrl);
                shareAction.withMedia(!TextUtils.isEmpty(shareImage) ?
                        new UMImage(activityWeakReference, shareImage)
                        :
                        new UMImage(activityWeakReference, R.drawable.ic_launcher));
                break;
            default:
                // Every other platform gets only the text and, when an image URL is set, that
                // image: no title, no target URL and no fallback icon.
                if (!TextUtils.isEmpty(shareText)) shareAction.withText(shareText);
                if (!TextUtils.isEmpty(shareImage)) {
                    shareAction.withMedia(!TextUtils.isEmpty(shareImage) ?
                            new UMImage(activityWeakReference, shareImage)
                            :
                            new UMImage(activityWeakReference, R.drawable.ic_launcher));
                }
                break;
        }


        shareAction.setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {

                ToastUtil.show(activityWeakReference, activityWeakReference.getString(R.string.share_success));
                TreeMap<String, String> params = new TreeMap<>();
                // Report parameters: the signed-in user id from MiracleApp, the news id and class
                // id from the setters, and an nType code per platform.
                params.put("nUserID", String.valueOf(MiracleApp.getUserId(activityWeakReference)));
                /**
                 * nType:1-微信朋友圈、2-微信、3-微博、4-facebook、5-推特、6-instagram
                 */
                params.put("nNewsID", String.valueOf(newsId));
                params.put("nClass", String.valueOf(classId));
                // Maps the platform to its nType code; a platform not listed here is reported
                // without nType.
                switch (share_media) {
                    case WEIXIN://微信好友
                        params.put("nType", "2");
                        break;
                    case WEIXIN_CIRCLE://朋友圈
                        params.put("nType", "1");
                        break;
                    case SINA://新浪微博
                        params.put("nType", "3");
                        break;
                    case FACEBOOK://FACEBOOK
                        params.put("nType", "4");
                        break;
                    case TWITTER://twitter
                        params.put("nType", "5");
                        break;
                    case INSTAGRAM://instagram
                        params.put("nType", "6");
                        break;
                }
                // Sends the report through the stored shared object, then tells the optional
                // callback with code 200.
                instance.postShareNews(activityWeakReference, params);
                if (resultCallback != null)
                    resultCallback.onShareResult(share_media, 200);

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(activityWeakReference, share_media + " \u5206\u4eab\u5931\u8d25\u5566",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                // A cancel reported for Facebook is handled like a success, with the same toast,
                // report and callback; any other platform only shows a toast.
                if (share_media == SHARE_MEDIA.FACEBOOK) {
                    ToastUtil.show(activityWeakReference, activityWeakReference.getString(R.string.share_success));
                    TreeMap<String, String> params = new TreeMap<>();
                    params.put("nUserID", String.valueOf(MiracleApp.getUserId(activityWeakReference)));
                    /**
                     * nType:1-微信朋友圈、2-微信、3-微博、4-facebook、5-推特、6-instagram
                     */
                    params.put("nNewsID", String.valueOf(newsId));
                    params.put("nClass", String.valueOf(classId));
                    switch (share_media) {
                        case WEIXIN://微信好友
                            params.put("nType", "2");
                            break;
                        case WEIXIN_CIRCLE://朋友圈
                            params.put("nType", "1");
                            break;
                        case SINA://新浪微博
                            params.put("nType", "3");
                            break;
                        case FACEBOOK://FACEBOOK
                            params.put("nType", "4");
                            break;
                        case TWITTER://twitter
                            params.put("nType", "5");
                            break;
                        case INSTAGRAM://instagram
                            params.put("nType", "6");
                            break;
                    }
                    instance.postShareNews(activityWeakReference, params);
                    if (resultCallback != null)
                        resultCallback.onShareResult(share_media, 200);
                } else
                    Toast.makeText(activityWeakReference, share_media + " \u5206\u4eab\u53d6\u6d88\u4e86",
                            Toast.LENGTH_SHORT).show();
            }
        }).share();

    }

    private boolean isInstalled(Context context, SHARE_MEDIA shareMedia) {
        // Decides whether share() can skip the OAuth step for this platform.
        return i.a(context, shareMedia);
    }

    /**
     * 拼接分享页面地址，shareData 以 | 连接并编码后作为 sh 参数
     */
    @Override
    public String buildShareUrl(int shareType, String... shareData) {
        // Returns null when no data values are given; otherwise the values are joined with "|" and
        // URL-encoded as the sh parameter.
        if (shareData != null && shareData.length != 0) {
            int dataLength = shareData.length;
            StringBuilder sb = new StringBuilder();
            StringBuilder dataBuilder = new StringBuilder();
            sb.append(ServerUrls.getServerDomain() + "index.php/");
            // Types 0 to 9 each choose a Share/ path; any other type adds no path, so "sh="
            // follows "index.php/" directly.
            switch (shareType) {
                case 0:
                    sb.append("Share/Graphic?");
                    break;
                case 1:
                    sb.append("Share/Vote?");
                    break;

                case 2:
                    sb.append("Share/Punch?");
                    break;

                case 3:
                    sb.append("Share/Activity?");
                    break;

                case 4:
                    sb.append("Share/Activity2?");
                    break;

                case 5:
                    sb.append("Share/Job?");
                    break;

                case 6:
                    sb.append("Share/Postal?");
                    break;
                case 7:
                    sb.append("Share/Shop?");
                    break;
                case 8:
                    sb.append("Share/Organization?");
                    break;
                case 9:
                    sb.append("Share/OrgIndex?");
                    break;

            }
            // For example, type 5 with "12" and "abc" gives the server domain plus
            // "index.php/Share/Job?sh=12%7Cabc", since the encoder turns "|" into %7C.
            sb.append("sh=");
            for (int i = 0; i < dataLength; i++) {
                dataBuilder.append(shareData[i]);
                if (i != dataLength - 1) {
                    dataBuilder.append("|");
                }
            }
            String parma = dataBuilder.toString();
            try {
                URLEncoder.encode(parma, "UTF-8");
                sb.append(URLEncoder.encode(parma, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return sb.toString();
        } else return null;
    }

    @Override
    public void postShareNews(Context context, TreeMap<String, String> params) {
        // Sends the report through MyAsyncTask without parameter encryption, calling the
        // "News.shareNews" method.
        MyAsyncTask task = new MyAsyncTask(context);
        task.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS)
                .setMethodName("News.shareNews").setParams(params);
        task.execute(new String[0]);
    }

    @Override
    public void setCallback(ShareResultCallback callback) {
        // Replaces any earlier callback; null turns success notification off.
        this.resultCallback = callback;
    }


    /**
     * Called after a share is reported as done, with the platform and result code 200.
     */
    public interface ShareResultCallback {
        void onShareResult(SHARE_MEDIA platform, int resultCode);
    }

}
