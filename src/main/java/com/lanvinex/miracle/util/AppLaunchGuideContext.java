/*
 * Manages launch-screen and guide images fetched through the server's Setting.getGuidance call,
 * keeping the last reply JSON in preferences and the images in the image loader's disk cache. Each
 * type's code is the nCode of its first stored image, or a default when none is stored, and it is
 * sent with each request. When a reply lists images newer than that code that are missing from the
 * disk cache, FileUtil.preloadGuideImages fetches them. Shown-state flags are kept per app version
 * code.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.GuideImage;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.ResultParser;

import java.io.File;
import java.util.List;
import java.util.TreeMap;

public class AppLaunchGuideContext {
    public enum Type {
        GUIDE,
        LAUNCH
    }

    /**
     * Codes used when nothing is stored: 11 for launch images and 8 for guide images.
     */
    final private int launchDefaultCode = 11;
    final private int guideDefaultCode = 8;

    private static AppLaunchGuideContext instance;
    private Context context;
    private ImageLoader imageLoader;

    /**
     * Lazily created singleton using double-checked locking; the context comes from AppConfig on
     * first creation.
     */
    public static AppLaunchGuideContext getInstance () {
        if (instance == null) {
            synchronized (AppLaunchGuideContext.class) {
                if (instance == null) {
                    instance = new AppLaunchGuideContext();
                }
            }
        }
        return instance;
    }

    private AppLaunchGuideContext () {
        this.imageLoader = ImageLoader.getInstance();
        this.context = AppConfig.getInstance().getContext();
    }

    public boolean isLaunchImageShown () {
        // The key is the state string plus the version code, so each app version has its own flag;
        // launch images default to false when none is stored.
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.launch_guide), Context.MODE_PRIVATE);
        return prefs.getBoolean(context.getResources().getString(R.string.launcher_images_state)
                + MiracleApp.getVersionCode(context), false);
    }

    public boolean isGuideImageShown () {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.launch_guide), Context.MODE_PRIVATE);
        // Guide images default to true here, unlike launch images, when this version has no flag.
        return prefs.getBoolean(context.getResources().getString(R.string.guide_images_state)
                + MiracleApp.getVersionCode(context), true);
    }

    public boolean hasEnoughGuideImages () {
        // True only when a stored guide set has a code above 8; with none stored the code is the
        // default 8, so this returns false.
        int guideImageCode = getImageCode(Type.GUIDE);
        return (guideDefaultCode < guideImageCode);
    }

    public void loadLaunchGuide () {
        // Nothing is requested when AppConfig supplied no context.
        if (context == null) {
            return ;
        }

        MyAsyncTask myAsyncTask = new MyAsyncTask(context);
        myAsyncTask.setListener(new CompleteListener() {
            @Override
            public void onComplete(Result<Object> result) {
                // A null reply or any flag other than 1 leaves the cache as it is.
                if (result == null || result.getnFlag() != 1) {
                    return ;
                }
                List<GuideImage> images = result.getArrimageList();
                if (!areImagesCached(images, Type.LAUNCH)) {
                    FileUtil.preloadGuideImages(result, Type.LAUNCH);
                }
            }
        });
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        TreeMap<String, String> map = new TreeMap<String, String>();
        // nType 0 asks for launch images, while loadGuide sends 1; the screen size is sent
        // alongside the current code.
        map.put("nCode", String.valueOf(getImageCode(Type.LAUNCH)));
        map.put("nType", String.valueOf(0));
        map.put("nScreenWidth", String.valueOf(metrics.widthPixels));
        map.put("nScreenHeight", String.valueOf(metrics.heightPixels));
        myAsyncTask.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS).setMethodName("Setting.getGuidance").setParams(map);
        myAsyncTask.execute();
    }

    public void loadGuide () {
        if (context == null) {
            return ;
        }

        MyAsyncTask myAsyncTask = new MyAsyncTask(context);
        myAsyncTask.setListener(new CompleteListener() {
            @Override
            public void onComplete(Result<Object> result) {
                if (result == null || result.getnFlag() != 1) {
                    return ;
                }
                List<GuideImage> images = result.getArrimageList();
                if (!areImagesCached(images, Type.GUIDE)) {
                    FileUtil.preloadGuideImages(result, Type.GUIDE);
                }
            }
        });
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("nCode", String.valueOf(getImageCode(Type.GUIDE)));
        map.put("nType", String.valueOf(1));
        map.put("nScreenWidth", String.valueOf(metrics.widthPixels));
        map.put("nScreenHeight", String.valueOf(metrics.heightPixels));
        myAsyncTask.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS).setMethodName("Setting.getGuidance").setParams(map);
        myAsyncTask.execute();
    }

    private boolean areImagesCached (List<GuideImage> images, Type type) {
        // A missing or empty list counts as cached, so no preload runs.
        if (images == null || images.isEmpty()) {
            return true;
        }

        int originCode;
        originCode = getImageCode(type);

        com.nostra13.universalimageloader.cache.disc.DiskCache discCache = imageLoader.getDiskCache();
        boolean cached = true;
        // Stops at the first image whose code is not above the stored code. Example: stored code
        // 11 and reply codes 12, 12, 10: both 12s are checked on disk and the loop ends at 10. A
        // missing file marks the set uncached, but the loop continues.
        for (GuideImage image : images) {
            if (!isLessThan(originCode, image.getnCode())) {
                break;
            }
            File imagePath = discCache.get(image.getStrImage());
            if (imagePath == null || !imagePath.exists()) {
                cached = false;
            }
        }
        return cached;
    }

    private int getImageCode (Type type) {
        List<GuideImage> images;
        int originCode;
        boolean empty;

        // Only the first stored image's code is used, with the type's default when the stored list
        // is null or empty.
        switch (type) {
            case LAUNCH:
                images = getLaunchImages();
                empty = images == null || images.isEmpty();
                originCode = empty ? launchDefaultCode : images.get(0).getnCode();
                break;
            case GUIDE:
                images = getGuideImages();
                empty = images == null || images.isEmpty();
                originCode = empty ? guideDefaultCode : images.get(0).getnCode();
                break;
            default:
                throw new RuntimeException(context.getClass().getName() + ".invalid enum type");
        }
        return originCode;
    }

    public List<GuideImage> getGuideImages () {
        String json = MiraclePrefs.getString(context, R.string.guide_images_json);
        Result<Object> result = ResultParser.parseResult(json);
        // Returns null when the stored JSON does not yield flag 1, which getImageCode treats like
        // an empty list.
        if (result.getnFlag() != 1) {
            return null;
        }
        return result.getArrimageList();
    }

    public List<GuideImage> getLaunchImages () {
        String json = MiraclePrefs.getString(context, R.string.launcher_images_json);
        Result<Object> result = ResultParser.parseResult(json);
        if (result.getnFlag() != 1) {
            return null;
        }
        return result.getArrimageList();
    }

    public void saveImageState (boolean imageState, Type type) {
        int versionCode = MiracleApp.getVersionCode(context);
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.launch_guide), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String keyf = null;
        switch (type) {
            case GUIDE: keyf = context.getString(R.string.guide_images_state); break;
            case LAUNCH: keyf = context.getString(R.string.launcher_images_state); break;
        }
        // Drops the previous version's flag and writes this version's flag. For version 5 it
        // removes key+4 and sets key+5; keys from older versions stay.
        editor.remove(keyf + (versionCode - 1));
        editor.putBoolean(keyf + versionCode, imageState);
        editor.commit();
        Log.d(getClass().getName(), "" + imageState);
    }

    /**
     * Stores the raw reply per type; getLaunchImages and getGuideImages parse it back, and
     * getImageCode derives the type's code from it.
     */
    public void saveImagesJson (String responseJson, Type type) {
        switch (type) {
            case GUIDE: MiraclePrefs.putString(context, R.string.guide_images_json, responseJson); break;
            case LAUNCH: MiraclePrefs.putString(context, R.string.launcher_images_json, responseJson); break;
        }
    }

    private boolean isLessThan (int first, int second) {
        return first < second;
    }
}
