/*
 * Shows goods pictures full screen in a swipeable pager with a current/total counter, and closes
 * on a tap. The caller passes the URL list as "goods_image_url" and the starting index as
 * "position"; onCreate binds the views before reading these extras because loadIntentData writes
 * into them. Each page inflates its own PhotoView, loads the URL into it and attaches a
 * PhotoViewAttacher whose tap listener is this activity.
 */
package ue.ykx.other.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.photoview.PhotoView;
import ue.ykx.view.photoview.PhotoViewAttacher;
import ue.ykx.view.photoview.PhotoViewPager;

/**
 * 商品多张图片展示
 */

public class SelectGoodsImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PhotoViewAttacher.OnViewTapListener {

    private TextView currentNumView;
    private PhotoViewPager viewPager;
    private LinearLayout imageNumLayout;
    private TextView countView;
    /**
     * Hold the attacher and view of the most recently created page; each instantiateItem
     * overwrites them.
     */
    private PhotoViewAttacher photoViewAttacher;
    private PhotoView photoView;
    private ArrayList<String> imageUrls;
    /**
     * Starting page index from the intent, 0 when absent.
     */
    private int position;

    private void initEvent() {
        viewPager.setOnPageChangeListener(this);
    }

    private void initView() {
        viewPager = (PhotoViewPager) findViewById(R.id.viewPager);
        imageNumLayout = (LinearLayout) findViewById(R.id.layout_image_num);
        currentNumView = (TextView) findViewById(R.id.txt_this_num);
        countView = (TextView) findViewById(R.id.txt_count);
        showBackKey();
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        imageUrls = intent.getStringArrayListExtra("goods_image_url");
        position = intent.getIntExtra("position", 0);
        // Missing or empty list: a toast and a hidden counter, and the pager gets no adapter.
        if (CollectionUtils.isEmpty(imageUrls)) {
            ToastUtils.showShort(R.string.image_get_fail);
            imageNumLayout.setVisibility(View.GONE);
        } else {
            countView.setText(ObjectUtils.toString(imageUrls.size()));
            // The counter is one-based, e.g. index 0 shows 1.
            currentNumView.setText(ObjectUtils.toString(position + 1));
            viewPager.setAdapter(new PhotoViewAdapter());
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_goods_image);
        initView();
        loadIntentData();
        // Page changes are listened to only after the adapter and starting page are set.
        initEvent();
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Updates the one-based counter for the newly selected page.
        if (imageUrls.size() != 0) {
            currentNumView.setText(ObjectUtils.toString(position + 1));
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // A tap on any photo closes the viewer.
        finish();
    }

    class PhotoViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity matches a page to its key.
            return arg0 == arg1;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = ViewGroup.inflate(SelectGoodsImageActivity.this, R.layout.item_photo_view, null);
            photoView = (PhotoView) view.findViewById(R.id.photo);
            ImageLoaderUtils.loadImage(imageUrls.get(position), photoView, SelectGoodsImageActivity.this);
            photoViewAttacher = new PhotoViewAttacher(photoView);
            photoViewAttacher.setOnViewTapListener(SelectGoodsImageActivity.this);

            // The adapter adds the page to the container itself before returning it.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Clears the shared attacher field and removes the page's view from the pager.
            photoViewAttacher = null;
            container.removeView((View) object);
        }
    }

}
