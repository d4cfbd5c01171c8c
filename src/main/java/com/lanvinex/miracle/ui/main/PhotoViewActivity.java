/*
 * Runs a swipeable full-screen image viewer. onCreate reads the URL array, start position and
 * photo type from the launching intent and hands the URLs to ImagePagerAdapter, which builds one
 * zoomable drawee per page. Each page's postprocessor stores its bitmap in pageBitmaps under that
 * page's position, and destroyItem removes it. The save button reads the entry for the current
 * item, so only pages the pager still holds can be saved. Tapping a page or the back button
 * finishes the activity.
 */
package com.lanvinex.miracle.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.imagepipeline.request.BasePostprocessor;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.util.BitmapUtils;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.photoDraweeView.PhotoDraweeView;
import com.lanvinex.miracle.view.photoview.HackyViewPager;

/**
 * Pages through the URLs in EXTRA_IMAGE_URLS, starting at EXTRA_POSITION. Save writes the bitmap
 * of the page currently shown, once its image has finished postprocessing.
 */
public class PhotoViewActivity extends BaseUMActivity {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final String EXTRA_IMAGE_URLS = "photo_view_imageurls";
    public static final String EXTRA_POSITION = "photo_view_POSITION";
    public static final String EXTRA_PHOTO_TYPE = "PHOTO_TYPE";
    private View topBar;
    private Button backButton;
    private Button saveButton;
    private TextView titleView;
    private ViewPager viewPager;
    private String[] imageUrls = null;
    /**
     * Chooses the placeholder for pages without a URL; each of its cases uses the same drawable.
     */
    private int photoType = 1;
    private Bitmap currentBitmap;
    /**
     * Accessed only inside synchronized blocks, because Fresco runs postprocessors on background
     * threads while the UI thread reads and removes entries.
     */
    private final SparseArray<Bitmap> pageBitmaps = new SparseArray<Bitmap>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_photoview);
        setPageFunction(getResources().getString(R.string.photo_view_page));
        topBar = findViewById(R.id.top_bar);
        backButton = (Button) findViewById(R.id.bt_top_bar_back);
        saveButton = (Button) findViewById(R.id.bt_save);

        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);

        Intent intent = getIntent();
        // The first page is shown when no position extra is present.
        int position = intent.getIntExtra(EXTRA_POSITION, 0);
        try {
            photoType = intent.getIntExtra(PhotoViewActivity.EXTRA_PHOTO_TYPE, 0);
        } catch (Exception e) {
        }

        // A null array still yields one page, since getCount returns 1, and that page shows the
        // placeholder.
        imageUrls = intent.getStringArrayExtra(EXTRA_IMAGE_URLS);

        viewPager.setAdapter(new ImagePagerAdapter(imageUrls, this, topBar));

        // Must follow setAdapter, since the pager has no pages to move to before it.
        viewPager.setCurrentItem(position);

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // currentBitmap stays null until the shown page's image has been processed, so
                // saving before that only shows an error.
                synchronized (pageBitmaps) {
                    currentBitmap = pageBitmaps.get(viewPager.getCurrentItem());
                }
                if (null == currentBitmap) {
                    ToastUtil.showToast(PhotoViewActivity.this, R.string.error_save_pic);
                } else {
                    String fileName = StoragePaths.getPicturePath(PhotoViewActivity.this);
                    // Each save gets a new file named by the current time in milliseconds plus
                    // .jpg in the picture directory.
                    fileName += "/" + System.currentTimeMillis() + ".jpg";
                    BitmapUtils.saveBitmapToFile(currentBitmap,
                            fileName);
                    ToastUtil.showToast(PhotoViewActivity.this, getResources().getString(R.string.succ_save_pic, fileName));
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(R.string.photoview_title);
    }

    class ImagePagerAdapter extends PagerAdapter {

        private boolean destroyed = false;
        private Activity activity;
        private String[] imageUrls;
        private View topBar;

        public ImagePagerAdapter(String[] imageUrls, Activity activity,
                                 View topBar) {
            this.activity = activity;
            this.imageUrls = imageUrls;
            this.topBar = topBar;
        }

        @Override
        public int getCount() {
            return imageUrls == null ? 1 : imageUrls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            return createPage(container, position);

        }

        public View createPage(ViewGroup container, int position) {

            PhotoDraweeView view = new PhotoDraweeView(container.getContext());
            // Captured in a final local so the postprocessor, which runs later, stores the bitmap
            // under this page's position.
            final int pagePosition = position;


            // A null array, a null URL or an empty URL all fall through to the placeholder, and no
            // bitmap is stored for that page.
            if (imageUrls != null && imageUrls[position] != null && !"".equals(imageUrls[position])) {
                FrescoHelper.loadWithController(view, FrescoHelper.buildPostprocessedController(imageUrls[position], new BasePostprocessor() {
                    @Override
                    public void process(Bitmap bitmap) {
                        super.process(bitmap);
                        // Each page keeps its own processed image, looked up by position on save.
                        synchronized (pageBitmaps) {
                            pageBitmaps.put(pagePosition, bitmap);
                        }
                    }
                }));
            } else {
                switch (photoType) {
                    case TYPE_ONE:
                        view.setImageResource(R.drawable.default_pic_white);
                        break;
                    case TYPE_TWO:
                        view.setImageResource(R.drawable.default_pic_white);
                        break;
                    default:
                        view.setImageResource(R.drawable.default_pic_white);
                        break;
                }
            }

            container.addView(view, android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.FILL_PARENT);

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    return false;
                }
            });
            // A tap on the image closes the whole viewer.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clicked) {
                    finish();
                }
            });

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Dropping the bitmap together with its page keeps pageBitmaps limited to pages the
            // pager still holds.
            synchronized (pageBitmaps) {
                pageBitmaps.remove(position);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
