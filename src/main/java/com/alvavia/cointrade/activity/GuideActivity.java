/*
 * Shows a four-page swipeable introduction with a row of dot indicators, and records in shared
 * preferences that the introduction has been seen. initContent stores the flag first and then
 * builds the views. The pager adapter serves the four inflated pages, and the page-change listener
 * highlights the dot for the selected page. The button on the last page opens the main screen and
 * closes this one. The dot array and the page list must stay the same length, because the listener
 * indexes the dots by page position.
 */
package com.alvavia.cointrade.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.util.DensityUtil;

import java.util.ArrayList;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {
    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private ImageView dotView;
    private LinearLayout dotContainer;
    private ImageView[] dotViews;
    private int currentPage = 0;
    /**屏幕宽度的1/3*/
    private int thirdOfScreenWidth;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide);
        SharedPreferences sp = getSharedPreferences("rongbih5", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The main screen reads this key and opens the guide only while it is still 0. commit
        // writes synchronously, before the views are built.
        editor.putInt("isFirstInto",1);
        editor.commit();
        initViews();
    }

    /**
     *  初始化界面
     */
    private void initViews(){
        dotContainer=findViewById(R.id.layout_dian);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object is shared by all four dots, giving each a 15 dp left margin
        // converted to pixels.
        params.setMargins(DensityUtil.dipToPx(15.0F), 0, 0, 0);

        // Four dots for the four pages added below; if a page is added or removed this size must
        // change too, or onPageSelected will index past the array.
        dotViews=new ImageView[4];
        for (int i = 0; i < dotViews.length; i++) {
            dotView=new ImageView(this);
            dotView.setLayoutParams(params);
            dotViews[i]=dotView;
            //设置小圆点高亮
            if (i == currentPage) {
                dotViews[i]
                        .setImageResource(R.drawable.icon_guidepage_pagenumpoint_selected);
            } else {
                dotViews[i]
                        .setImageResource(R.drawable.icon_guidepage_pagenumpoint_unselected);
            }
            dotContainer.addView(dotViews[i]);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 1/3屏幕宽度
        thirdOfScreenWidth = dm.widthPixels / 3;

        pageViews=new ArrayList<View>();
        View page01=View.inflate(this, R.layout.guide_page01, null);
        pageViews.add(page01);
        View page02=View.inflate(this, R.layout.guide_page02, null);
        pageViews.add(page02);
        View page03=View.inflate(this, R.layout.guide_page03, null);
        pageViews.add(page03);
        View page04=View.inflate(this, R.layout.guide_page04, null);
        pageViews.add(page04);

        // Only the last page has the entry button; tapping it starts the main screen and finishes
        // the guide, so Back does not return here.
        Button button=page04.findViewById(R.id.btn_intoApp);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(GuideActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        viewPager=findViewById(R.id.guide_view);
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the pages and dots; the adapter and listener read these fields, so they must
        // not run after this point.
        pageViews.clear();
        pageViews=null;
        dotViews=null;
    }

    /**
     * PagerAdapter适配器
     */
    private class GuidePagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return pageViews.size();
        }
        /**
         * Adds the pre-inflated page for this position to the pager and returns that view itself
         * as the key, which is why isViewFromObject compares by identity and destroyItem can
         * remove the key directly.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(pageViews.get(position));
            return pageViews.get(position);
        }
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }
        @Override
        public void finishUpdate(View container) {
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public void startUpdate(View container) {

        }
    }

    /**
     * 监听器
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener{

        // 本方法用于在页面滚动时候多次回调，position表示当前页标，positionOffset表示偏离页页宽比例，positionOffsetPixels表示滑动的像素距离
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            // 页面稳定后会回调本方法
            for (int i = 0; i < dotViews.length; i++) {
                // Marks the selected dot and resets every other one; selecting page 2 leaves dot 2
                // selected and dots 0, 1 and 3 unselected.
                dotViews[position]
                        .setImageResource(R.drawable.icon_guidepage_pagenumpoint_selected);
                if (position != i) {
                    dotViews[i]
                            .setImageResource(R.drawable.icon_guidepage_pagenumpoint_unselected);
                }
            }
        }

    }
}
