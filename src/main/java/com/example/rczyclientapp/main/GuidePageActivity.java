/*
 * Shows a three-page introduction in a ViewPager. The pages are inflated once into pageViews, and
 * the adapter adds and removes those same view instances as the user swipes. The button on the
 * last page records GUIDE_SHOWN_KEY as true, opens MainActivity and closes this screen.
 */
package com.example.rczyclientapp.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.example.rczyclientapp.MainActivity;
import com.example.rczyclientapp.utils.AppConstants;
import com.example.rczyclientapp.utils.SpUtils;
import com.rx.rczy.product.R;

import java.util.ArrayList;

public class GuidePageActivity extends AppCompatActivity {

    public ViewPager viewPager;//滑动的界面
    /**
     * Must be filled before the adapter is set, because getCount reads its size.
     */
    public ArrayList<View> pageViews = new ArrayList<>();
    public Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Fills viewPager. It must run before setAdapter uses the field.
        unbinder = ButterKnife.bind(this);
        settingGuideView();
        viewPager.setAdapter(new GuidePagerAdapter());
    }

    public final void settingGuideView() {
        // Inflated with a null parent because the adapter attaches each page to the pager itself.
        View one = getLayoutInflater().inflate(R.layout.guide_pager_one, null);
        View two = getLayoutInflater().inflate(R.layout.guide_pager_two, null);
        View there = getLayoutInflater().inflate(R.layout.guide_pager_three, null);
        pageViews.add(one);
        pageViews.add(two);
        pageViews.add(there);
        there.findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before navigating, so it is already set when MainActivity
                // starts.
                SpUtils.getInstance().put(AppConstants.GUIDE_SHOWN_KEY,true);
                startActivity(new Intent(GuidePageActivity.this, MainActivity.class));
                GuidePageActivity.this.finish();
            }
        });
    }

    public class GuidePagerAdapter extends PagerAdapter {

        //获取当前窗體界面数
        @Override
        public int getCount() {
            return pageViews.size();
        }

        //判断是否由对象生成界面
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough here.
            return view == (object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the prebuilt view so a later instantiateItem can add the same instance
            // again.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
