/*
 * Carries a recorded clip's description from the recorder to the editor and supplies the session
 * client the editor runs on. The clip travels as a file URI: getFileUri writes its path and query
 * parameters, and the Intent constructor parses them back with the same keys. The follow-up
 * intent, output paths and thumbnail size travel separately as extras, written by putExtra and
 * read by that same constructor. The nested factory builds a session client on each call and
 * registers it with SessionServiceLocator, so later lookups get that instance.
 */
package com.duanqu.qupai.recorder;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryImpl;
import com.duanqu.qupai.dagger.PerActivity;
import com.duanqu.qupai.engine.session.SessionClientCreator;
import com.duanqu.qupai.engine.session.SessionServiceLocator;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.json.JacksonMapper;
import com.duanqu.qupai.jni.ApplicationGlue;
import com.duanqu.qupai.codec.JsonCodec;
import com.duanqu.qupai.media.TimeUtil;
import com.duanqu.qupai.project.Workspace;
import com.duanqu.qupai.workspace.WorkspaceImpl;

import javax.inject.Inject;

@PerActivity
public class EditorCreateInfo {

    private VideoSessionCreateInfo _SessionCreateInfo;

    String _Path;
    /** nanosecond */
    long _DurationNano;
    int _Width;
    int _Height;
    int _Rotation;
    /**
     * Stays -1 until set or parsed, and getFileUri then writes skin-beautifier=-1 into the URI.
     */
    int _SkinBeautifier = -1;

    /**
     * Carried unchanged through putExtra and the Intent constructor under the NEXT_INTENT extra;
     * it is null when the extra is absent.
     */
    public Intent _NextIntent;

    public String get_OutputVideoPath() {
        return _OutputVideoPath;
    }

    public String get_OutputThumbnailPath() {
        return _OutputThumbnailPath;
    }

    String _OutputVideoPath;
    String _OutputThumbnailPath;
    public int _OutputThumbnailWidth;
    public int _OutputThumbnailHeight;

    /**
     * Extra keys shared by putExtra and the Intent constructor; renaming one side alone breaks the
     * round trip.
     */
    private final static String KEY_OUTPUT_VIDEO_PATH
            = "OUTPUT_VIDEO_PATH";
    private final static String KEY_OUTPUT_THUMBNAIL_PATH
            = "OUTPUT_THUMBNAIL_PATH";
    private final static String KEY_OUTPUT_THUMBNAIL_WIDTH
            = "OUTPUT_THUMBNAIL_WIDTH";
    private final static String KEY_OUTPUT_THUMBNAIL_HEIGHT
            = "OUTPUT_THUMBNAIL_HEIGHT";

    @Inject
    public EditorCreateInfo() {
    }

    /**
     * Rebuilds the clip from the intent's data URI. A null URI, or any of the five query
     * parameters being missing or non-numeric, makes this throw, because parseInt and parseLong
     * reject null with NumberFormatException. Duration is read as nanoseconds, as getFileUri
     * writes it, and the thumbnail size falls back to 0 when its extras are absent.
     */
    public EditorCreateInfo(Intent intent) {
        Uri uri = intent.getData();

        _Path = uri.getPath();
        _DurationNano = Long.parseLong(uri.getQueryParameter("duration"));
        _Width = Integer.parseInt(uri.getQueryParameter("width"));
        _Height = Integer.parseInt(uri.getQueryParameter("height"));
        _Rotation = Integer.parseInt(uri.getQueryParameter("rotation"));
        _SkinBeautifier = Integer.parseInt(uri.getQueryParameter("skin-beautifier"));

        _NextIntent = intent.getParcelableExtra(
                "NEXT_INTENT");
        _OutputVideoPath = intent.getStringExtra(KEY_OUTPUT_VIDEO_PATH);
        _OutputThumbnailPath = intent.getStringExtra(KEY_OUTPUT_THUMBNAIL_PATH);
        _OutputThumbnailWidth = intent.getIntExtra(KEY_OUTPUT_THUMBNAIL_WIDTH, 0);
        _OutputThumbnailHeight = intent.getIntExtra(KEY_OUTPUT_THUMBNAIL_HEIGHT, 0);
    }

    /**
     * Uses the exact query keys the Intent constructor parses, so setting this URI as an intent's
     * data lets the receiver rebuild the clip fields; the output fields and next intent are not in
     * the URI and need putExtra as well.
     */
    public Uri getFileUri() {
        Uri.Builder builder = new Uri.Builder()
                .scheme("file")
                .path(_Path)
                .appendQueryParameter("width", Integer.toString(_Width))
                .appendQueryParameter("height", Integer.toString(_Height))
                .appendQueryParameter("rotation", Integer.toString(_Rotation))
                .appendQueryParameter("duration", Long.toString(_DurationNano))
                .appendQueryParameter("skin-beautifier", Integer.toString(_SkinBeautifier));
        return builder.build();
    }

    public void putExtra(Intent intent) {
        intent.putExtra("NEXT_INTENT",
                _NextIntent);
        intent.putExtra(KEY_OUTPUT_VIDEO_PATH, _OutputVideoPath);
        intent.putExtra(KEY_OUTPUT_THUMBNAIL_PATH, _OutputThumbnailPath);
        intent.putExtra(KEY_OUTPUT_THUMBNAIL_WIDTH, _OutputThumbnailWidth);
        intent.putExtra(KEY_OUTPUT_THUMBNAIL_HEIGHT, _OutputThumbnailHeight);
    }

    public void setPath(String path) {
        _Path = path;
    }

    public void setVideoSize(int width, int height) {
        _Width = width;
        _Height = height;
    }

    public void setSkinBeautifierStrength(int beautifier) {
        _SkinBeautifier = beautifier;
    }

    public void setRotation(int rotation) {
        _Rotation = rotation;
    }

    public void setDurationNano(long duration) {
        _DurationNano = duration;
    }

    /**
     * The stored value is nanoseconds; this returns TimeUtil's millisecond conversion truncated to
     * long.
     */
    public long getDuration() {
        return (long) TimeUtil.nanosToMilliseconds(_DurationNano);
    }

    public void setNextIntent(Intent intent) {
        _NextIntent = intent;
    }

    /**
     * The output setters return this so calls can be chained, unlike the clip setters above.
     */
    public EditorCreateInfo setOutputVideoPath(String outputVideoPath) {
        _OutputVideoPath = outputVideoPath;
        return this;
    }

    public EditorCreateInfo setOutputThumbnailPath(String outputThumbnailPath) {
        _OutputThumbnailPath = outputThumbnailPath;
        return this;
    }

    public EditorCreateInfo setOutputThumbnailSize(int width,int height){
        _OutputThumbnailWidth = width;
        _OutputThumbnailHeight = height;
        return this;
    }

    public void setSessionCreateInfo(VideoSessionCreateInfo createInfo) {
        _SessionCreateInfo = createInfo;
    }

    public VideoSessionCreateInfo get_SessionCreateInfo() {
        return _SessionCreateInfo;
    }

    /**
     * Session client that owns one JacksonMapper, used both by its asset repository and by every
     * Workspace it creates.
     */
    private static class VideoSessionClientImpl extends VideoSessionClient {

        private final VideoSessionCreateInfo
                _CreateInfo;
        private AssetRepositoryImpl
                repository;
        private final JsonCodec _JSON;

        /**
         * The native libraries are loaded in this order, before ApplicationGlue.initialize runs;
         * System.loadLibrary skips a library that is already loaded, so building a second client
         * does not reload them.
         */
        VideoSessionClientImpl(Context context, VideoSessionCreateInfo createInfo) {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("qupai-media-thirdparty");
            System.loadLibrary("qupai-media-jni");
            ApplicationGlue.initialize(context);

            _CreateInfo = createInfo;

            // The repository receives the application's AssetManager rather than the passed
            // context itself.
            AssetManager assets = context.getApplicationContext().getAssets();

            _JSON = new JacksonMapper();
            repository = new AssetRepositoryImpl(assets, _JSON);
        }

        @Override
        public Class<? extends SessionClientCreator> getCreator() {
            return SessionClientFactory.class;
        }

        @Override
        public AssetRepository getAssetRepository() {
            return repository;
        }

        @Override
        public JsonCodec getJSONSupport() {
            return _JSON;
        }

        @Override
        public VideoSessionCreateInfo getCreateInfo() {
            return _CreateInfo;
        }

        @Override
        public Workspace createWorkspace(Context context) {

            return new WorkspaceImpl(context, _JSON);
        }

        @Override
        public int getTheme() {
            return 0;
        }
    }
    /**
     * Each createSessionClient call builds a new client and replaces the fetcher in
     * SessionServiceLocator, so fetchService then returns the most recently created client
     * whatever context it is given.
     */
    public static final class SessionClientFactory extends SessionClientCreator {

        @Override
        public VideoSessionClient createSessionClient(Context context, final VideoSessionCreateInfo createInfo) {


            final VideoSessionClient _VideoSessionClient = new VideoSessionClientImpl(context, createInfo);

            SessionServiceLocator.setVideoSessionClientFetcher(new SessionServiceLocator.ServiceFetcher<VideoSessionClient>() {
                @Override
                public VideoSessionClient fetchService(Context context) {
                    return _VideoSessionClient;
                }
            });

            return _VideoSessionClient;
        }

    }
}
