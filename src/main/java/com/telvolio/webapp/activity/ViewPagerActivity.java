/*
 * Shows a swipeable list of images in full screen, with a "current/total" counter and optional
 * captions, starting at a given index. The caller supplies everything in a Bundle stored under
 * "bundle": orientation, image URLs, captions and start index. A page-change listener keeps the
 * counter and caption in step with the pager.
 */
package com.telvolio.webapp.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.views.image.PhotoView;

import java.util.ArrayList;

public class ViewPagerActivity extends AppCompatActivity {

    private ViewPager viewPager;

    private TextView indexView;

    private View pageView;

    private int imageCount;
    private int startIndex;
    private ImageView backButton;
    private TextView titleView;

    /**
     * The URLs to show; the list must be present, because its size sets the page count.
     */
    ArrayList<String> imageUrls;
    /**
     * Optional captions, read by page position, so when given they need one entry for each image.
     */
    ArrayList<String> imageTitles;
    private Bundle extrasBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        extrasBundle = getIntent().getBundleExtra("bundle");
        // "1" locks portrait, "2" locks landscape and "3" follows the sensor; any other value
        // leaves orientation as it is.
        String orientation = extrasBundle.getString("orientation");
        if("1".equals(orientation)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if("2".equals(orientation)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if("3".equals(orientation)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        indexView = (TextView) findViewById(R.id.imageIndex);
        titleView = (TextView) findViewById(R.id.imageTitle);
        backButton = (ImageView) findViewById(R.id.imageBack);
        backButton.setImageResource(ResourceUtils.getDrawableId(this, AppConfig.getInstance(this).backIconName));
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        imageUrls = extrasBundle.getStringArrayList("list_image");
        imageTitles = extrasBundle.getStringArrayList("image_titles");
        // A zero-based start index; getInt returns 0 when the key is absent.
        startIndex = extrasBundle.getInt("index");
        imageCount = imageUrls.size();
        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.setCurrentItem(startIndex);
        // The counter is one-based; for example, index 0 of 5 images shows "1/5".
        indexView.setText((startIndex + 1) + "/" + imageCount);
        if(imageTitles != null){
            titleView.setText(imageTitles.get(startIndex));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indexView.setText((position+1) + "/" + imageCount);
                if(imageTitles != null){
                    titleView.setText(imageTitles.get(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * viewPager适配器
     */
    class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Fixed when the activity is created; the list is not read again for its size.
            return imageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page inflates its own layout; the field keeps only the most recent page view.
            pageView = View.inflate(ViewPagerActivity.this, R.layout.viewpager_item, null);
            PhotoView view = (PhotoView) pageView.findViewById(R.id.imageView);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each page's PhotoView is switched on with enable() before its image loads into it.
            view.enable();
            Glide.with(ViewPagerActivity.this).load(imageUrls.get(position)).into(view);
            // The returned view also serves as the page key for isViewFromObject.
            container.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
