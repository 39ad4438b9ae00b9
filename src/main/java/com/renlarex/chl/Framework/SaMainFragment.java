/*
 * Builds the main tabbed screen, whose tabs depend on the user type: a normal user gets the test,
 * data and mine tabs, and any other type gets data and mine. A FragmentTabHost draws the tab
 * buttons while a ViewPager with SaPageAdapter shows the pages, and the two are kept in step. A
 * tab change sets the pager item, and a page swipe, heard only between onResume and onPause, sets
 * the tab and recolours the labels. initView and initPage each read the user type and must list
 * their fragments in the same order, so tab index i and page index i show the same content.
 */
package com.renlarex.chl.Framework;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.ViewPager;

import com.renlarex.chl.DataManagement.GroupShopListFragment;
import com.renlarex.chl.DataManagement.PoolListFragment;
import com.renlarex.chl.Exam.SingleExamFragment;
import com.renlarex.chl.Interface.updateTabCallback;
import com.renlarex.chl.R;
import com.renlarex.chl.SettingManagement.SettingsFragment;
import com.renlarex.chl.utils.MiscUtils;
import com.renlarex.chl.utils.SAConstant;

import java.util.ArrayList;
import java.util.List;

public class SaMainFragment extends Fragment implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener, updateTabCallback {
    private FragmentTabHost mTabHost;
    private LayoutInflater mLayoutInflater;
    private String textViewArray[];
    private List<Fragment> mFragmentList = new ArrayList<>();
    private ViewPager vp;
    /**
     * Host to notify when the exam tab reports a device; in SAActivity this rebuilds the main
     * screen.
     */
    private WorkStatusListener wsListener;
    public static SaMainFragment newInstance(WorkStatusListener wsl) {
        SaMainFragment smf = new SaMainFragment();
        smf.setWsListener(wsl);
        return smf;
    }
    public void setWsListener(WorkStatusListener wsl) {
        wsListener = wsl;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_sa_main, container, false);
        initView(mView);
        initPage();
        // Colours the labels once at creation, before any page has been selected.
        upDateTab(mTabHost);
        return mView;
    }

    private void initView(View view) {
        if (null != view) {
            vp=view.findViewById(R.id.pager);
            if(vp==null) {
                Log.e("错误","vp is null");
            }
            // A limit of 3 keeps every page of either layout (at most 3 pages) alive instead of
            // recreating them on swipes.
            vp.setOffscreenPageLimit(3);
            mLayoutInflater = LayoutInflater.from(getActivity());
            mTabHost = (FragmentTabHost) view.findViewById(R.id.tabhost);
            // The tab host uses the pager's id as its content container and manages this
            // fragment's child fragments.
            mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.pager);
            mTabHost.setOnTabChangedListener(this);
        }
        if (null == mTabHost)
            return;

        mTabHost.clearAllTabs();
        // 为每一个Tab按钮设置文字和内容
        Class fragmentArray[] = null;
        int uType = MiscUtils.getUserType();
        if (uType == SAConstant.NORMAL_USER) {
            fragmentArray = new Class[]{SingleExamFragment.class, PoolListFragment.class, SettingsFragment.class};
            textViewArray = new String[]{"测 试", "数 据", "我 的"};
        }
        else {
            fragmentArray = new Class[]{GroupShopListFragment.class, SettingsFragment.class};
            textViewArray = new String[]{"数 据", "我 的"};
        }
        // 得到fragment的个数
        int count = textViewArray.length;
        for (int i = 0; i < count; i++) {
            // 给每个Tab按钮设置文字和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(textViewArray[i])
                    .setIndicator(getTabItemView(i));
            // 将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            mTabHost.setTag(i);

        }


    }


    private void initPage() {
        mFragmentList.clear();

        Fragment secondFragment;
        Fragment settingsFragment;

        int uType = MiscUtils.getUserType();
        if (uType == SAConstant.NORMAL_USER) {
            // Registering this fragment lets the exam fragment call updateTab once it has a device
            // address.
            secondFragment = new SingleExamFragment();
            ((SingleExamFragment)secondFragment).setUpdateTabCallBack(this);
            mFragmentList.add(secondFragment);

            // Created here but added after the pool list, which keeps the test, data, mine order
            // that the tabs use.
            settingsFragment = new SettingsFragment();

            secondFragment = new PoolListFragment();
            mFragmentList.add(secondFragment);
            mFragmentList.add(settingsFragment);
        }
        else {
            settingsFragment = new SettingsFragment();

            secondFragment = new GroupShopListFragment();
            mFragmentList.add(secondFragment);
            mFragmentList.add(settingsFragment);
        }
        vp.setAdapter(new SaPageAdapter(getChildFragmentManager(),mFragmentList));
    }

    /**
     * 给Tab按钮设置文字
     */
    private View getTabItemView(int index) {
        // Inflated with no parent, so any layout params on the layout's root are ignored and the
        // tab widget supplies its own.
        View view = mLayoutInflater.inflate(R.layout.tab_content, null);
        TextView textView = view.findViewById(R.id.tab_textview);
        textView.setText(textViewArray[index]);
        return view;
    }

    public void onPageSelected(int position) {
        TabWidget tabWidget = mTabHost.getTabWidget();
        int oldFocusability = tabWidget.getDescendantFocusability();
        // Blocking descendant focus while the tab changes keeps a swipe from moving focus into the
        // tab buttons; the old setting is restored right after.
        tabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // When a tap started the change, the tab is already at this index, and TabHost ignores a
        // setCurrentTab to the current index, which ends the tab to page to tab round trip.
        mTabHost.setCurrentTab(position);
        tabWidget.setDescendantFocusability(oldFocusability);
        upDateTab(mTabHost);
    }

    private void upDateTab(FragmentTabHost tabhost) {
        for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
            View view = tabhost.getTabWidget().getChildAt(i);
            TextView tv = view.findViewById(R.id.tab_textview);
            // Example: after a swipe to page 1, the label at index 1 turns holo green and labels 0
            // and 2 turn black.
            if (tabhost.getCurrentTab() == i) {
                tv.setTextColor(getResources().getColor(android.R.color.holo_green_light));

            } else {
                tv.setTextColor(getResources().getColor(android.R.color.black));

            }
        }
    }

    public void onTabChanged(String tabId) {
        int position = mTabHost.getCurrentTab();
        // Tab taps drive the pager, and the resulting onPageSelected then recolours the labels.
        vp.setCurrentItem(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so the listener is added once per resume and swipes
        // are not heard while paused.
        vp.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPause() {
        super.onPause();
        vp.removeOnPageChangeListener(this);
    }

    @Override
    public void updateTab(String bleAddress) {
        // The address is kept in MiscUtils for other screens, and then the host is told this step
        // is done.
        MiscUtils.bleAddress = bleAddress;
        if (null != wsListener)
            wsListener.taskDone();
    }
}
