/*
 * Hosts the two main pages, home and mine, in a ViewPager tied to a TabLayout, and on start may
 * request storage permissions depending on the CHANNEL metadata value. Tab taps move the pager,
 * page changes select the matching tab, and each page change also switches the status-bar font
 * between dark and light. The order of the fragment list and of the tabs must agree, since both
 * are looked up by position.
 */
package com.tencent.app.ocr.ui;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.tencent.app.ocr.R;

import java.util.ArrayList;
import java.util.List;

import lib.ocr.app.core.util.AppSettings;
import lib.ocr.app.core.util.MetaDataUtils;

public class MainActivity extends AppCompatActivity {

    public final RxPermissions rxPermissions = new RxPermissions(this);
    /**
     * Read once when the activity object is built; every comparison below ignores case.
     */
    public final String channel = MetaDataUtils.getMetaData("CHANNEL");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this).statusBarDarkFont(true).init();

        setContentView(R.layout.activity_main);

        setupViewPager();

        // The googleplay channel always asks for the two storage permissions. Other channels ask
        // only when AppSettings allows it and the channel is not the one excluded below. The
        // result is never observed: subscribe() drops whether access was granted.
        if ("googleplay".equalsIgnoreCase(channel)) {
            rxPermissions
                    .request(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe();
        } else if (AppSettings.isPermissionRequestEnabled()) {
            if (!"vivo".equalsIgnoreCase(channel)) {
                rxPermissions
                        .request(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe();
            }
        }
    }

    /**
     * Builds one tab's custom view from a string resource id and a drawable resource id; no parent
     * is passed to inflate.
     */
    public View createTabView(int text, int icon) {
        View view = getLayoutInflater().inflate(R.layout.activity_main_tab_item, null);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(icon);
        ((TextView) view.findViewById(R.id.text)).setText(text);
        return view;
    }

    public void setupViewPager() {
        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(HomeFragment.newInstance());
        fragments.add(MineFragment.newInstance());
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(
                new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                    @Override
                    public int getCount() {
                        return fragments.size();
                    }

                    @NonNull
                    @Override
                    public Fragment getItem(int position) {
                        return fragments.get(position);
                    }
                });

        final TabLayout tabLayout = findViewById(R.id.tab);
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.string.home, R.drawable.tab_item_home)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.string.mine, R.drawable.tab_item_mine)));
        // Tab taps drive the pager through this listener, and the page listener below completes
        // the loop by selecting the tab when the user swipes.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(
                            int position, float positionOffset, int positionOffsetPixels) {}

                    @Override
                    public void onPageSelected(int position) {
                        tabLayout.selectTab(tabLayout.getTabAt(position));
                        // Position 0 is home and 1 is mine, matching the order in fragments: home
                        // gets dark status-bar text, mine gets light text, and any other position
                        // leaves the bar alone.
                        switch (position) {
                            case 0:
                                ImmersionBar.with(MainActivity.this)
                                        .statusBarDarkFont(true)
                                        .init();
                                break;
                            case 1:
                                ImmersionBar.with(MainActivity.this)
                                        .statusBarDarkFont(false)
                                        .init();
                                break;

                            default:
                                break;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {}
                });
    }
}
