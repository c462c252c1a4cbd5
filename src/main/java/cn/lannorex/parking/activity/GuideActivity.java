/*
 * Opens a full-screen guide: three fragment pages are created in a fixed order and handed to
 * GuidePagerAdapter, which backs the ViewPager.
 */
package cn.lannorex.parking.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import cn.lannorex.parking.R;
import cn.lannorex.parking.fragment.FirstFragment;
import cn.lannorex.parking.fragment.GuidePagerAdapter;
import cn.lannorex.parking.fragment.SecondFragment;
import cn.lannorex.parking.fragment.ThirdFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity
{
    /**
     * The order of this list is the page order, First, Second, then Third.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);

        FirstFragment firstFragment = FirstFragment.newInstance();
        SecondFragment secondFragment = SecondFragment.newInstance();
        ThirdFragment thirdFragment = ThirdFragment.newInstance();

        fragments.add(firstFragment);
        fragments.add(secondFragment);
        fragments.add(thirdFragment);

        GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(getSupportFragmentManager(), fragments);
        ViewPager mViewPager = findViewById(R.id.activity_guide_vp);
        mViewPager.setAdapter(guidePagerAdapter);

    }
}
