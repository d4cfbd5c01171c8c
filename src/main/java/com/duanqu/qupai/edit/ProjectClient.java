/*
 * Keeps an editor-side handle on the project held by a ProjectConnection. It re-reads that project
 * whenever the connection reports a change. It turns the project into scene and sound JSON through
 * SceneFactory, SoundFactory and the JSON codec. Edits to the MV, audio mix, weight or dubbing
 * only OR bits into _DirtyBits, and the single listener hears about them on commit(), while colour
 * effect and editor page changes notify at once. A per-MV music map makes the first music picked
 * for an MV stick when that MV is chosen again. Many methods dereference _Project directly, so
 * they need a loaded project, which hasProject() reports.
 */
package com.duanqu.qupai.edit;

import android.net.Uri;
import android.util.Log;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.ResolvedAsset;
import com.duanqu.qupai.orch.SoundFactory;
import com.duanqu.qupai.orch.project.SoundProject;
import com.duanqu.qupai.project.MvMusics;
import com.duanqu.qupai.project.PasterOverlay;
import com.duanqu.qupai.project.Project2;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.Track;
import com.duanqu.qupai.project.UIConfig;
import com.duanqu.qupai.project.UIEditorPage;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.codec.JsonCodec;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.scene.Scene;
import com.duanqu.qupai.stage.template.MvTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Wraps the current project of a connection for the editor: builds the
 * scene and sound JSON and collects pending changes until {@link #commit()}.
 */

public class ProjectClient implements ProjectConnection.OnChangeListener {
    /**
     * Current project; replaced from the connection on every onChange, and on onStart when it is
     * still null.
     */
    private Project2 _Project;
    /**
     * Single listener; setting a new one replaces the old, and notifications are dropped while it
     * is null.
     */
    private OnChangeListener _OnChangeListener;
    private final ProjectConnection _Connection;
    private final AssetRepository _Repo;
    private final SceneFactory _SceneFactory;
    private final SoundFactory _SoundFactory;
    private final JsonCodec _JSON;
    /**
     * Defaults to 8 in the constructor until setDurationLimit overwrites it; copied into both
     * scene and sound options.
     */
    private double _DurationLimit;
    /**
     * Zero until setVideoFramerate and setVideoSize are called; newSceneOptions copies these
     * values as they are.
     */
    private int _VideoFramerate;
    private int _VideoWidth;
    private int _VideoHeight;
    private static final String TAG = "ProjectClient";

    /**
     * Maps an MV asset to the music picked for it; setMvMusic only fills a key whose value is
     * absent or null, so later picks for the same MV are ignored.
     */
    private HashMap<AssetID, AssetID> _UsedMvMusicList = new HashMap<>();

    /**
     * load new setting but not take effect immediately
     *
     * @see #commit()
     */
    private int _DirtyBits = 0;
    /**
     * The setters below OR these bits into _DirtyBits, and commit() hands them to the listener as
     * one int, which it tests with (info & CHANGE_BIT_...) != 0.
     */
    public static final int CHANGE_BIT_AUDIO_MIX_WEIGHT = 0x01;
    public static final int CHANGE_BIT_AUDIO_MIX = 0x02;
    /**
     * 0X10 is the same value as 0x10 (16); these bits also sit inside CHANGE_BIT_RENDER_MODE.
     */
    public static final int CHANGE_BIT_DIY_ANIMATION = 0X10;

    private static final int CURRENT_VERSION = 1;


    public ProjectClient(
            ProjectConnection conn,
            AssetRepository repo,
            SceneFactory.SceneClient scene_client,
            SoundFactory.SoundClient sound_client,
            JsonCodec json) {

        // Default duration limit, replaced by setDurationLimit when the client is built through
        // ProjectClientModule.
        _DurationLimit = 8;
        _Connection = conn;
        _Repo = repo;
        _JSON = json;

        _SceneFactory = new SceneFactory(scene_client);
        _SoundFactory = new SoundFactory(sound_client);

        // Registering first means later project switches are not missed. The direct onChange call
        // loads the current project, but its notification reaches no one, since no listener can be
        // set yet inside the constructor.
        _Connection.addOnChangeListener(this);
        onChange(conn, _Connection.getProject());

    }

    public boolean isDubbed() {
        // The dubbing track is found by the fixed id "dubbing", the same id that
        // removeDubbingTrack and setPrimaryAudioWeight use.
        Track trackByID = _Project.getTrackByID("dubbing");

        return trackByID != null && !trackByID.isEmpty();
    }

    public ProjectConnection getConnection() {
        return this._Connection;
    }

    /**
     * refresh the used mv music list and the audio mix overrides, then notify all changes
     */
    public void onStart() {
        // Each log line prints the time elapsed since this point, so each figure is cumulative,
        // not per step.
        long time = System.currentTimeMillis();
        // A project may be missing at construction; ask the connection again, and do nothing if it
        // still has none.
        if (_Project == null) {
            _Project = _Connection.getProject();

            if (_Project != null) {
                updateUsedMvMusicList();
                Log.d("TIMEEDIT", "updateUsedMvMusicList耗时 ：" + (System.currentTimeMillis() - time));
                update();
                Log.d("TIMEEDIT", "update耗时 ：" + (System.currentTimeMillis() - time));
                // Integer.MAX_VALUE equals CHANGE_BIT_ALL, so the listener treats every aspect as
                // changed.
                notifyChange(Integer.MAX_VALUE);
                Log.d("TIMEEDIT", "notifyChange耗时 ：" + (System.currentTimeMillis() - time));
            }

        } else {
            updateUsedMvMusicList();
            Log.d("TIMEEDIT", "updateUsedMvMusicList耗时 ：" + (System.currentTimeMillis() - time));
            update();
            Log.d("TIMEEDIT", "update耗时 ：" + (System.currentTimeMillis() - time));
            notifyChange(Integer.MAX_VALUE);
            Log.d("TIMEEDIT", "notifyChange耗时 ：" + (System.currentTimeMillis() - time));

        }

    }

    public void update() {
        if (_Project != null) {
            HashMap<AssetID, AssetID> audioMixOverride = _Project.getAudioMixOverride();
            // Matches are collected into tmp and removed after the loop, because removing from a
            // HashMap while walking its entry iterator would throw
            // ConcurrentModificationException.
            final Iterator<Map.Entry<AssetID, AssetID>> iterator = audioMixOverride.entrySet().iterator();
            HashMap<AssetID, AssetID> tmp = new HashMap<AssetID, AssetID>();
            while (iterator.hasNext()) {
                final Map.Entry<AssetID, AssetID> next = iterator.next();
                final AssetID key = next.getKey();
                final AssetID value = next.getValue();
                // drop overrides whose asset can no longer be resolved
                if (value != null && _Repo.resolveAsset(value) == null) {
                    tmp.put(key, value);
                }
            }
            for (AssetID key : tmp.keySet()
                    ) {
                audioMixOverride.remove(key);
            }

        }
    }

    public void randMusic() {

        if (_Project != null) {
            // Without an MV there is no candidate list, so the stored random music is left as is.
            AssetID mv = _Project.getVideoMV();
            if (mv == null) {
                return;
            }
            final AssetID rand = getRandMusic(mv);
            _Project.setRandomMusic(rand);

        }
    }

    public void updateUsedMvMusicList() {
        // Needs a loaded project, because _Project is read without a null check; onStart only
        // calls this once a project is present.
        final AssetID mvId = _Project.getVideoMV();
        if (mvId == null) {
            return;
        }
        final AssetID randomMusic = _Project.getRandomMusic();
        // Overwrites any earlier entry for this MV with the project's current random music,
        // storing null as well if that is the value.
        _UsedMvMusicList.put(mvId, randomMusic);

    }

    public AssetID getRandMusic(AssetID mvId) {
        if (_Project == null || mvId == null) {
            return null;
        }
        // Each failed step (an unknown asset or an unreadable template) yields null rather than a
        // default music.
        ResolvedAsset asset = _Repo.resolveAsset(mvId);
        if (asset == null) {
            return null;
        }
        final MvTemplate template = _SceneFactory.getClient().readShaderMV(asset.getContentURIString());
        if (template == null) {
            return null;
        }

        ArrayList<AssetID> musicsArray = new ArrayList<AssetID>();
        // Default music for this MV id; it is returned alone when the template lists no music ids.
        final AssetID defaultMusic = MvMusics.getMusicByMV(mvId);
        if (template.musicId == null) {
            return defaultMusic;
        }

        for (Integer musicId : template.musicId
                ) {
            // Template ids are wrapped with type 1; for example, id 5 becomes new AssetID(1, 5).
            musicsArray.add(new AssetID(1, musicId));

        }
        musicsArray.add(defaultMusic);
        // The default is one extra candidate: template ids [5, 7] give three entries, and
        // nextInt(3) picks index 0, 1 or 2. Seeding with the clock makes two calls in the same
        // millisecond pick the same index.
        AssetID musicAssert = musicsArray.get(new Random(System.currentTimeMillis()).nextInt(musicsArray.size()));

        return musicAssert;
    }

    public boolean setMvMusic(AssetID mvId, AssetID musicId) {
        // Returns false and keeps the stored music when this MV already has a non-null one;
        // otherwise stores musicId and returns true.
        if (_UsedMvMusicList.containsKey(mvId)) {
            final AssetID assetID = _UsedMvMusicList.get(mvId);
            if (assetID != null) {
                return false;
            } else {

                _UsedMvMusicList.put(mvId, musicId);

                return true;
            }
        } else {

            _UsedMvMusicList.put(mvId, musicId);

            return true;
        }

    }

    public AssetID getMvMusic(AssetID mvId) {
        return _UsedMvMusicList.get(mvId);
    }

    public HashMap<AssetID, AssetID> getUsedMvMusicList() {
        return _UsedMvMusicList;
    }

    /**
     * Replaces the map reference itself, so later setMvMusic calls write into the caller's map.
     */
    public void setUsedMvMusicList(HashMap<AssetID, AssetID> usedMvMusicList) {
        this._UsedMvMusicList = usedMvMusicList;
    }

    public void saveRandomMusic() {
        if (_Project == null) {
            return;
        }
        if (_Project.getVideoMV() == null) {
            return;
        }
        // The random MV music is written as an override only when no audio mix is set, so this
        // method does not replace an explicit choice.
        if (_Project.getAudioMix() == null) {
            final AssetID randomMusic = _Project.getRandomMusic();
            _Project.addAudioMixOverride(randomMusic);

        }
    }

    public UIMode getUIMode() {
        if (_Project != null) {
            return _Project.getUIConfig().getUIMode();
        }
        return null;
    }

    public void onDestroy() {
        _Connection.removeOnChangeListener(this);
    }

    public Project2 getProject() {
        return this._Project;
    }

    public void setOnChangeListener(OnChangeListener oc) {
        this._OnChangeListener = oc;
    }

    private void notifyChange(int bits) {
        if (_OnChangeListener != null)
            _OnChangeListener.onChange(this, bits);
    }

    public SceneFactory getSceneFactory() {
        return _SceneFactory;
    }

    public String getSoundJSON(SoundFactory.SoundOptions options) {
        // Only projects of type 0 produce sound; other types return null before SoundFactory is
        // called.
        if (!hasSound()) {
            return null;
        }
        SoundProject soundProject = _SoundFactory.getSound(_Project, options);

        // Serialization failures are logged and turned into null, so callers must handle a null
        // JSON string.
        try {
            return _JSON.writeValue(soundProject);
        } catch (Exception ex) {
            Log.e(TAG, "error serializing sound", ex);
            return null;
        }
    }

    public String getSceneJSON(SceneFactory.SceneOptions options) {
        Scene scene = _SceneFactory.getScene(
                _Project,
                options);
        try {
            return _JSON.writeValue(scene);
        } catch (Exception ex) {
            Log.e(TAG, "error serializing scene", ex);
            return null;
        }
    }

    public String getBaseURL() {
        return Uri.fromFile(_Project.getProjectDir()).toString();
    }

    public String getRenderOutputFilePath() {
        return getProjectDir().getAbsolutePath() + "/export.mp4";
    }

    public void setColorEffect(AssetID id) {
        _Project.setColorEffect(id);
        // Colour changes bypass _DirtyBits and reach the listener at once, without a commit().
        notifyChange(CHANGE_BIT_COLOR_EFFECT);

    }

    public void setColorEffect(ResolvedAsset asset) {
        // A null asset clears the colour effect by passing a null id.
        setColorEffect(asset == null ? null : asset.getAssetID());
    }

    /**
     * setMV mean the user wants to generate video.
     *
     * @param id
     */
    public void setMV(AssetID id) {
        _Project.setVideoMV(id);
        if (id == null) {
            // Clearing the MV also clears the project's random music, while the used-MV map keeps
            // its entry.
            _Project.setRandomMusic(null);
        } else {
            // getRandMusic runs every time, but setMvMusic keeps an earlier non-null pick, so
            // reselecting an MV brings back the music it had before. getMvMusic then reads
            // whichever value was kept.
            setMvMusic(id, this.getRandMusic(id));
            final AssetID mvMusic = getMvMusic(id);
            _Project.setRandomMusic(mvMusic);

        }

        // MV changes also mark the audio mix and weight dirty, because the random music stored
        // above takes part in the audio mix.
        _DirtyBits |= CHANGE_BIT_MV | CHANGE_BIT_AUDIO_MIX | CHANGE_BIT_AUDIO_MIX_WEIGHT;
    }

    public void setAudioMix(AssetID id) {
        // The id is stored both as an override and as the chosen mix; nothing is reported until
        // commit().
        _Project.addAudioMixOverride(id);
        _Project.setAudioMix(id);
        _DirtyBits |= CHANGE_BIT_AUDIO_MIX | CHANGE_BIT_AUDIO_MIX_WEIGHT;
    }

    public void setPrimaryAudioWeight(float weight) {
        Track dubTrack = _Project.getTrackByID("dubbing");
        // The order of precedence is a non-empty dubbing track, then an MV, then a chosen audio
        // mix, then the plain primary volume. weight is the primary share: with weight 0.3 the
        // dubbing or mix volume becomes 0.7, while the MV override and the primary volume take 0.3
        // itself.
        if (dubTrack != null && !dubTrack.isEmpty()) {
            dubTrack.setVolume(1.0F - weight);

        } else if (_Project.getVideoMV() != null) {
            _Project.addAudioVolumeOverride(weight);
        } else {
            if (_Project.getAudioMix() != null) {
                _Project.setAudioMixVolume(1.0F - weight);
            } else {
                _Project.setPrimaryAudioVolume(weight);

            }
        }
        _DirtyBits |= CHANGE_BIT_AUDIO_MIX_WEIGHT;
    }

    public void commit() {
        // Nothing is pending, so no notification is sent at all.
        if (_DirtyBits == 0) {
            return;
        }

        final int bits = _DirtyBits;

        // Cleared before notifying, so changes a listener makes inside its callback are kept for
        // the next commit instead of being wiped.
        _DirtyBits = 0;

        notifyChange(bits);
    }

    public UIEditorPage getActiveEditorPage() {
        return _Project.getUIConfig().getActiveEditorPage();
    }

    public void setDIYOverlays(ArrayList<PasterOverlay> overlays) {
        // Hands the list to the project without setting a dirty bit or notifying.
        _Project.setDIYOverlays(overlays);
    }

    public List<PasterOverlay> getDIYOverlays() {
        return _Project.getDIYOverlays();
    }

    public void setActiveEditorPage(UIEditorPage page) {
        if (_Project == null)
            return;

        UIConfig config = _Project.getUIConfig();

        // Reselecting the current page does nothing and sends no notification.
        if (config.getActiveEditorPage() == page)
            return;

        config.setActiveEditorPage(page);

        // Only these four pages also become the video render mode; other pages leave the previous
        // render mode in place.
        switch (page) {
            case FILTER_EFFECT:
            case DIY_ANIMATION:
            case CAPTION:
            case MV:
                config.setVideoRenderMode(page);
                break;
        }

        // CHANGE_BIT_RENDER_MODE (0x1A) shares its bits with CHANGE_BIT_MV, CHANGE_BIT_AUDIO_MIX
        // and CHANGE_BIT_DIY_ANIMATION, so a listener testing any of those with & also sees this
        // notification.
        notifyChange(CHANGE_BIT_RENDER_MODE);
    }

    @Override
    public void
    onChange(ProjectConnection conn, Project2 project) {
        // The project argument is ignored, and the connection is asked again.
        _Project = conn.getProject();

        notifyChange(Integer.MAX_VALUE);
    }

    public AssetID getVideoMV() {
        return _Project == null ? null : _Project.getVideoMV();
    }

    public AssetID getColorEffect() {
        return _Project == null ? null : _Project.getColorEffect();
    }

    public ResolvedAsset getResolvedAudioMix() {
        if (_Project == null) {
            return null;
        }

        AssetID audioMixID = _Project.getResolvedAudioMix();

        if (audioMixID == null) {
            return null;
        }
        // Turns the project's resolved mix id into a repository asset, which is null if the
        // repository cannot resolve it.
        return _Repo.resolveAsset(audioMixID);
    }

    public float getResolvedPrimaryAudioVolume() {
        // Falls back to 0 when no project is loaded.
        return _Project == null ? 0 : _Project.getResolvedPrimaryAudioVolume();
    }

    public boolean willGenerateMV() {
        return _Project == null ? false : _Project.willGenerateMV();
    }

    public boolean hasProject() {
        return _Project != null;
    }

    //------------------------------------create options--------------------------

    public void setDurationLimit(double durationLimit) {
        _DurationLimit = durationLimit;
    }

    public void setVideoFramerate(int framerate) {
        _VideoFramerate = framerate;
    }

    public void setVideoSize(int width, int height) {
        _VideoWidth = width;
        _VideoHeight = height;
    }

    /**
     * Builds fresh options on each call, so a caller may change them without affecting the client;
     * values set after this call are not reflected.
     */
    public SceneFactory.SceneOptions newSceneOptions() {
        SceneFactory.SceneOptions options =
                new SceneFactory.SceneOptions();
        options.durationLimit = _DurationLimit;
        options.frameRate = _VideoFramerate;
        options.width = _VideoWidth;
        options.height = _VideoHeight;
        return options;
    }

    public SoundFactory.SoundOptions newSoundOptions() {
        // Sound options carry only the duration limit.
        SoundFactory.SoundOptions options = new SoundFactory.SoundOptions();

        options.durationLimit = _DurationLimit;

        return options;
    }

    public void setWaterMarkPath(String watermark) {
        _Project.setWaterMarkPath(watermark);
    }

    public void setWaterMarkPosition(int position) {
        _Project.setWaterMarkPosition(position);
    }

    /**
     * Together with the constants above, the values in use are 0x01, 0x02, 0x04, 0x08, 0x10 and
     * 0x20, one bit each, plus the combined 0x1A.
     */
    public static final int CHANGE_BIT_COLOR_EFFECT = 1 << 2;
    public static final int CHANGE_BIT_RENDER_MODE = 0x1A;

    /**
     * every change bit set.
     */
    public static final int CHANGE_BIT_ALL = Integer.MAX_VALUE;
    public static final int CHANGE_BIT_MV = 1 << 3;
    public static final int CHANGE_BIT_DUBBING = 1 << 5;

    public Track getPrimaryTrack() {
        return _Project == null ? null : _Project.getPrimaryTrack();
    }

    public void removeDubbingTrack() {
        // Removal is queued as CHANGE_BIT_DUBBING and reported on commit().
        _Project.removeTrack("dubbing");
        _DirtyBits |= CHANGE_BIT_DUBBING;

    }

    public void saveProject() {
        // Saves through the connection, tagging the save with the editor UI mode.
        _Connection.saveProject(UIMode.EDITOR);
    }

    public File getProjectDir() {
        return _Project.getProjectDir();
    }

    public String getPreviewThumbnailPath() {
        // The %d is a format placeholder for the caller to fill; for example, String.format(path,
        // 3) gives .../preview-3.png.
        return getProjectDir().getAbsolutePath() + "/preview-%d.png";
    }

    public String getExportThumbnailPath() {
        return getProjectDir().getAbsolutePath() + "/export-%d.png";
    }

    public String getExportThumbnailWithoutAnimationPath() {
        return getProjectDir().getAbsolutePath() + "/without-export-%d.png";
    }

    private boolean hasSound() {
        // Type 0 is the only type treated as having sound; isImageProject checks for type 1.
        return _Project.getType() == 0;
    }

    public interface OnChangeListener {
        /**
         * info carries the change bits: a single CHANGE_BIT_ value, an ORed set from commit(), or
         * Integer.MAX_VALUE for everything.
         */
        void onChange(ProjectClient client, int info);
    }

    public boolean isImageProject() {
        return _Project.getType() == 1;
    }
}
