package com.lanvinex.miracle.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvinex.miracle.CustomAttrs;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.main.register.LoginActivity;
import com.lanvinex.miracle.util.AppLaunchGuideContext;
import com.lanvinex.miracle.util.MiraclePrefs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseUMActivity implements ViewInitializer {
    private static int guideCount = 3;
    private static String imagePrefix = "item_guide_";
    /**
     * Only the array's length is used: it sets how many names, item_guide_0 up to
     * item_guide_{guideCount-1}, are looked up.
     */
    private static int[] imageIds = new int[guideCount];
    private ViewPager viewPager = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private List<String> imageUris = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.guide_activity);
        initViews();
        initData();
        setPageFunction(getResources().getString(R.string.guide_page));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        // With reverseDrawingOrder true, pages are drawn from last to first, so lower-position
        // pages land on top while the transformer keeps both in place.
        viewPager.setPageTransformer(true, new CrossfadePageTransformer());
    }

    @Override
    public void initData() {
        MiraclePrefs.putBoolean(this, R.string.guide_images_main, true);
        MiraclePrefs.putBoolean(this, R.string.guide_images_postcard, true);
        //二手市场引导图
        MiraclePrefs.putBoolean(this,R.string.guide_flea_market,true);
        MiraclePrefs.putBoolean(this,R.string.guide_flea_market_tips,true);

        AppLaunchGuideContext.getInstance();
        imageUris.clear();
        try {
            // 通过反射按名称取出引导图资源id
            for(int id = 0; id < imageIds.length; ++id) {
                Field field = CustomAttrs.GuideDrawables.class.getField(imagePrefix+id);
                // If a field is static the receiver argument is ignored; any lookup or access
                // failure jumps to the catch and ends the loop, keeping the URIs gathered so far.
                int resId = field.getInt(field.getName());
                imageUris.add("drawable://" + resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no image found there is nothing to page through, so the guide goes straight into
        // the app.
        if (imageUris.isEmpty()){
            enterApp();
            return;
        }
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void setListener() {

    }

    private void enterApp() {
        // A stored user id of 0 means nobody is logged in, so the login screen comes next.
        boolean hasLoggedIn = (0 != MiracleApp.getUserId(getApplicationContext()));
        Intent nextIntent = hasLoggedIn ? new Intent(this, MainActivity.class) :
                new Intent(this, LoginActivity.class);
        startActivity(nextIntent);
        // Clears the GUIDE image state in AppLaunchGuideContext, then finishes so Back does not
        // return here.
        AppLaunchGuideContext.getInstance().saveImageState(false, AppLaunchGuideContext.Type.GUIDE);
        finish();
    }

    private class GuidePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater = LayoutInflater.from(GuideActivity.this);

        public GuidePagerAdapter() {
        }

        @Override
        public int getCount() {
            return (imageUris == null) ? 0: imageUris.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String imageUri = imageUris.get(position);
            View imageLayout = inflater.inflate(R.layout.item_guide, container, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.iv_guide);
            Button button = (Button) imageLayout.findViewById(R.id.bt_guide);

            imageLoader.displayImage(imageUri, imageView);

            // Only the last position gets the button, e.g. with 3 URIs only position 2; every
            // other page hides it and disables clicks.
            if(position != getCount() - 1) {  //判断是否是最后一页
                button.setVisibility(View.GONE);  //非最后一页隐藏按钮
                button.setClickable(false);
            }else{
                button.setVisibility(View.VISIBLE);  //最后一页响应按钮事件
                button.setClickable(true);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enterApp();
                    }
                });
            }
            // The layout itself is returned as the page key, which isViewFromObject matches by
            // identity and destroyItem removes.
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    public class CrossfadePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // position is the page's offset in page widths: 0 is centred, -1 fully left, 1 fully
            // right.
            int pageWidth = page.getWidth();
            // For -1 < position < 1 the page is shifted by pageWidth * -position, cancelling the
            // swipe: at position 0.25 and width 400 it moves -100 px, so the page stays put and
            // only its image moves; at |position| >= 1 nothing is changed.
            View image = page.findViewById(R.id.iv_guide);

            // [0, 1)
            if (0 <= position && position < 1) {
                // counteract the default slide transition
                ViewHelper.setTranslationX(page, pageWidth * -position);
            }

            // (-1, 0)
            if (-1 < position && position < 0) {
                // counteract the default slide transition
                ViewHelper.setTranslationX(page, pageWidth * -position);
            }
            // (<=-1 or >=1) page is fully out of screen
            if (position <= -1 || position >= 1)
                ;
                // page is at center. Restore no translation and alpha 1.0
            else if (position == 0) {
                // A centred page gets its image reset, undoing any slide or fade left over from
                // the last swipe.
                if (image != null) {
                    ViewHelper.setTranslationX(image, 0);
                    ViewHelper.setAlpha(image, 1f);
                }
            }
                // move the image and fade it out
            else if (image != null) {
                // The image slides by pageWidth * position and fades linearly: at position -0.5
                // and width 400 it shifts -200 px with alpha 1 - 0.5*2/3 ≈ 0.67, nearing 1/3 at
                // the edge.
                ViewHelper.setTranslationX(image, pageWidth * position);
                ViewHelper.setAlpha(image, 1f - Math.abs(position) * 2 / 3);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared loader's memory cache once this screen is gone.
        imageLoader.clearMemoryCache();
    }
}
