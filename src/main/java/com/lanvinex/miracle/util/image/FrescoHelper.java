/*
 * Static wrapper around the Fresco library that sets up the image pipeline, points
 * SimpleDraweeView widgets at resources, files, URLs or prepared controllers, and manages the
 * pipeline's caches and pause state. initFresco or initFrescoWithConfig must run first, because
 * every other method reaches Fresco's global pipeline or controller builder. The load methods fall
 * back to the placeholder drawable when a URL is empty. The build methods return controllers that
 * callers then hand to loadWithController or attachController. pausePipeline and resumePipeline
 * are what the scroll listener in this package calls during list flings.
 */
package com.lanvinex.miracle.util.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultBitmapMemoryCacheParamsSupplier;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lanvinex.miracle.R;

/**
 * Fresco封装帮助类
 */
public class FrescoHelper {
    private static FrescoHelper instance;
    //默认加载图片
    private static int placeholderResId = R.drawable.icon_surface_loading;

    private FrescoHelper() {

    }

    /**
     * Lazily creates the instance on first call, with no lock.
     */
    public static FrescoHelper getInstance() {
        if (instance == null) {
            instance = new FrescoHelper();

        }
        return instance;
    }

    /**
     * 使用默认配置初始化Fresco
     *
     * @param context
     */
    public static void initFresco(Context context) {
        Fresco.initialize(context);
    }

    /**
     * 使用自定义配置初始化Fresco
     *
     * @param context
     */
    public static void initFrescoWithConfig(Context context) {
        Fresco.initialize(context, buildImagePipelineConfig(context));
    }

    private static ImagePipelineConfig buildImagePipelineConfig(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The supplier sizes the bitmap memory cache from the memory limits that ActivityManager
        // reports for this device.
        DefaultBitmapMemoryCacheParamsSupplier bitmapCacheParamsSupplier = new DefaultBitmapMemoryCacheParamsSupplier(mActivityManager);
        PoolConfig config = PoolConfig.newBuilder().build();
        PoolFactory poolFactory = new PoolFactory(config);
        // Downsampling lets decoding shrink images toward the ResizeOptions set by the resized
        // controller builders below, instead of decoding at full size.
        return ImagePipelineConfig.newBuilder(context).setBitmapMemoryCacheParamsSupplier(bitmapCacheParamsSupplier).setPoolFactory(poolFactory).setDownsampleEnabled(true).build();
    }

    /**
     * 从资源id加载图片
     *
     * @param resId
     * @param simpleDraweeView
     */
    public static void loadResource(int resId, SimpleDraweeView simpleDraweeView) {
        Uri uri = Uri.parse("res:///" + resId);
        simpleDraweeView.setImageURI(uri);
    }

    /**
     * 从文件加载图片
     *
     * @param fileName
     * @param simpleDraweeView
     */
    public static void loadFile(String fileName, SimpleDraweeView simpleDraweeView) {
        Uri uri = Uri.parse("file://" + fileName);
        simpleDraweeView.setImageURI(uri);
    }

    /**
     * 通过url地址加载图片
     *
     * @param url
     * @param simpleDraweeView
     */
    public static void loadUrl(String url, SimpleDraweeView simpleDraweeView) {
        if (simpleDraweeView == null) {
            return;
        }
        // Null or empty text shows the placeholder rather than passing an empty URI to the view.
        if (TextUtils.isEmpty(url)) {
            loadPlaceholder(simpleDraweeView);
            return;
        }
        Uri uri = Uri.parse(url);
        simpleDraweeView.setImageURI(uri);
    }

    /**
     * 加载默认图片
     *
     * @param simpleDraweeView
     */
    public static void loadPlaceholder(SimpleDraweeView simpleDraweeView) {
        loadResource(placeholderResId, simpleDraweeView);
    }

    /**
     * 通过PipelineDraweeControllerBuilder加载图片
     *
     * @param simpleDraweeView
     * @param builder
     */
    public static void setControllerFromBuilder(SimpleDraweeView simpleDraweeView, PipelineDraweeControllerBuilder builder) {
        if (simpleDraweeView == null) {
            return;
        }
        // The builder must already carry its URI or image request; the view only receives the
        // built controller.
        simpleDraweeView.setController(builder.build());
    }

    /**
     * 设置加载一个url和一个控制器
     *
     * @param url
     * @param simpleDraweeView
     * @param controller
     */
    public static void loadWithController(String url, SimpleDraweeView simpleDraweeView, PipelineDraweeController controller) {
        if (simpleDraweeView == null || controller == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            loadPlaceholder(simpleDraweeView);
            return;
        }
        // setImageURI installs a controller for the URL, and the next line replaces it, so the
        // image is loaded by the supplied controller.
        simpleDraweeView.setImageURI(Uri.parse(url));
        simpleDraweeView.setController(controller);
    }

    /**
     * 使用自定义Uri加载图片
     *
     * @param uri
     * @param simpleDraweeView
     */
    public static void loadUri(Uri uri, SimpleDraweeView simpleDraweeView) {
        if (simpleDraweeView == null) {
            return;
        }
        // Auto-play starts animated images such as GIFs once they load.
        PipelineDraweeController controller = (PipelineDraweeController)
                Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build();
        simpleDraweeView.setController(controller);
    }

    /**
     * 设置控制器
     *
     * @param simpleDraweeView
     * @param controller
     */
    public static void attachController(SimpleDraweeView simpleDraweeView, PipelineDraweeController controller) {
        if (simpleDraweeView == null || controller == null) {
            return;
        }
        simpleDraweeView.setController(controller);
    }


    /**
     * 根据url建立一个新的控制器
     *
     * @param url
     * @return
     */
    public static PipelineDraweeController buildController(String url) {
        // A null URL gives null instead of reaching Uri.parse, so callers must check the result.
        if (url == null) {
            return null;
        }
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                // 自动播放gif动画
                .setAutoPlayAnimations(true)
                .build();
        return controller;
    }

    /**
     * 根据远程url， 同时设置控制器监听器，创建一个新的控制器
     *
     * @param url
     * @param controllerListener
     * @return
     */
    public static PipelineDraweeController buildControllerWithListener(String url, ControllerListener controllerListener) {
        // Unlike buildController, this method does not check url for null before Uri.parse; the
        // listener receives load events such as success or failure.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setAutoPlayAnimations(true)
                .setControllerListener(controllerListener)
                .build();
        return controller;
    }

    /**
     * 通过图片请求创建一个控制器
     *
     * @param url
     * @return
     */
    public static PipelineDraweeController buildRequestController(String url) {
        // Builds through an ImageRequest, the form that the resize and postprocessor variants
        // below extend with extra options.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build(); // 设置uri
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request) // 设置图片请求
                .setAutoPlayAnimations(true) // 设置加载图片完成后播放gif动画
                .build(); // build出controller
        return (PipelineDraweeController) controller;
    }

    /**
     * 建立一个大小可自设置的控制器
     *
     * @param url
     * @param widthPx
     * @param heightPx
     * @return
     */
    public static PipelineDraweeController buildResizedController(String url, int widthPx, int heightPx) {
        // ResizeOptions ask the pipeline to decode at about widthPx by heightPx; e.g. 200 by 200
        // for a 2000 by 2000 source saves memory.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(widthPx, heightPx)).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request) // 设置图片请求
                .setAutoPlayAnimations(true) // 设置加载图片完成后播放gif动画
                .build(); // build出controller
        return (PipelineDraweeController) controller;
    }

    /**
     * 建立自定义大小的，同时带有图片处理器的控制器
     *
     * @param url
     * @param postprocessor
     * @param widthPx
     * @param heightPx
     * @return
     */
    public static PipelineDraweeController buildPostprocessedResizedController(String url, BasePostprocessor postprocessor,
                                                                              int widthPx, int heightPx) {
        // The postprocessor runs on the decoded bitmap, after resizing, before it is shown.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(postprocessor)
                .setResizeOptions(new ResizeOptions(widthPx, heightPx)).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request) // 设置图片请求
                .setAutoPlayAnimations(true) // 设置加载图片完成后播放gif动画
                .build(); // build出controller
        return (PipelineDraweeController) controller;
    }

    /**
     * 建立一个带图片处理器的控制器
     *
     * @param url
     * @param postprocessor
     * @return
     */
    public static PipelineDraweeController buildPostprocessedController(String url, BasePostprocessor postprocessor) {
        // Same as buildRequestController, but each decoded bitmap passes through postprocessor.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setPostprocessor(postprocessor).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request) // 设置图片请求
                .setAutoPlayAnimations(true) // 设置加载图片完成后播放gif动画
                .build(); // build出controller
        return (PipelineDraweeController) controller;
    }


    /**
     * 清除指定图片的所有缓存
     *
     * @param uri
     */
    public static void evictFromCache(Uri uri) {
        // Removes this URI's entries from the pipeline's caches, so the next load fetches it
        // again.
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.evictFromCache(uri);
    }

    /**
     * 清除内存缓存
     */
    public static void clearMemoryCache() {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Only memory is cleared; disk-cached images stay and can be reloaded without a network
        // fetch.
        imagePipeline.clearMemoryCaches();
    }

    /**
     * 清除所有缓存
     */
    public static void clearAllCaches() {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Clears memory, then disk, then everything the pipeline holds.
        imagePipeline.clearMemoryCaches();
        imagePipeline.clearDiskCaches();
        imagePipeline.clearCaches();
    }

    public static void shutDown() {
        // After shutdown the pipeline must be initialized again before any other method here is
        // used.
        Fresco.shutDown();
    }

    public static void pausePipeline() {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // New requests wait in the pipeline until resumePipeline is called.
        imagePipeline.pause();
    }

    public static void resumePipeline() {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Releases requests held back since pausePipeline.
        imagePipeline.resume();
    }


    /**
     * 返回一个缓存Bitmap 可能空null
     *
     * @param url 图片资源的远程地址
     * @return
     */
    public static Bitmap getCachedBitmap(String url) {
        ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(url));
        // Only the bitmap memory cache is read, and on the calling thread, so getResult is final
        // at once: either the cached image or null.
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchImageFromBitmapCache(
                        imageRequest, CallerThreadExecutor.getInstance());
        try {
            CloseableReference<CloseableImage> imageReference = dataSource.getResult();
            if (imageReference != null) {
                try {
                    CloseableImage image = imageReference.get();
                    if (image instanceof CloseableBitmap) {
                        Bitmap bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
                        if (bitmap != null) {
                            // The reference is closed in the finally block below, so the bitmap is
                            // copied into one the caller owns before returning.
                            return bitmap.copy(bitmap.getConfig(), false);
                        }
                    }
                } finally {
                    // Runs even on return, releasing this hold on the cached image.
                    CloseableReference.closeSafely(imageReference);
                }
            }
        } finally {
            dataSource.close();
        }
        return null;
    }

    /**
     * 检查在内存的图片是否存在
     *
     * @param url 图片资源的远程地址
     * @return
     */
    public static boolean isInMemoryCache(String url) {
        // Checks only the bitmap memory cache; an image held only on disk reports false.
        return Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(url));
    }

    /**
     * 从资源id显示图片, 同loadResource
     */
    public static void displayResource(int resId, SimpleDraweeView simpleDraweeView) {
        // Alias of loadResource.
        loadResource(resId, simpleDraweeView);
    }

    /**
     * 从文件显示图片, 同loadFile
     */
    public static void displayFile(String fileName, SimpleDraweeView simpleDraweeView) {
        // Alias of loadFile.
        loadFile(fileName, simpleDraweeView);
    }

    /**
     * 通过url显示图片, 同loadUrl
     */
    public static void displayImage(String url, SimpleDraweeView simpleDraweeView) {
        // Alias of loadUrl, including its placeholder fallback.
        loadUrl(url, simpleDraweeView);
    }

    /**
     * 为控件设置控制器, 同attachController
     */
    public static void loadWithController(SimpleDraweeView simpleDraweeView, PipelineDraweeController controller) {
        // Overload without a URL: just attaches the controller, skipping a null view or
        // controller.
        attachController(simpleDraweeView, controller);
    }
}
