/*
 * Hosts three tabs in a ViewPager: two CommunityFragment pages (scenes 100 and 101) and a
 * GameListFragment page. The pager adapter reads the fragments list, which onCreateView fills only
 * after the adapter is attached, so the adapter returns null while the list is empty. Pages are
 * shown and hidden with fragment transactions instead of being detached, so their views and state
 * stay in place. After layout, styleTabs reaches into private TabLayout fields by reflection to
 * set the font and the tab widths.
 */
package com.zendetor.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.tool.DensityUtil;
import com.zendetor.ui.base.BaseFragment;
import com.zendetor.ui.mine.PersonalCenterActivity;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.Glide;

public class CommunityParentFragment extends BaseFragment {

    private ImageView personalIcon;
    private ViewPager viewPager;

    private Space statusBarSpace;

    private TabLayout tabLayout = null;
    /**
     * The title count sets the page count, and the order must match the order of the fragments
     * list.
     */
    private final String[] tabTitles = new String[]{"广场", "好友", "互动"};
    /**
     * The adapter indexes this list by position. It stays empty until the end of onCreateView.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Posts the work so that it runs after layout, when the tab text has a width. It reads the
     * private "mTabStrip" and each tab's "mTextView" by reflection. If a field is missing, the
     * exception is printed and the loop stops, so tabs already done keep their style.
     */
    private void styleTabs(final TabLayout tabLayout) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final Field field = tabLayout.getClass().getDeclaredField("mTabStrip");
                    field.setAccessible(true);
                    final LinearLayout linearLayout = (LinearLayout) field.get(tabLayout);
                    final int margin = DensityUtil.dpToPx(15.0F);
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        final View child = linearLayout.getChildAt(i);
                        final Field fieldTextView = child.getClass().getDeclaredField("mTextView");
                        fieldTextView.setAccessible(true);
                        final TextView textView = (TextView) fieldTextView.get(child);
                        textView.setTypeface(MyApplication.secondaryTypeface);

                        // remove the tab's horizontal padding
                        child.setPadding(DensityUtil.dpToPx(0.0F), 0, DensityUtil.dpToPx(0.0F), 0);
                        int width = 0;
                        width = textView.getWidth();
                        // If the text has not been laid out yet, measure(0, 0) measures it with
                        // unspecified specs to get its natural width.
                        if (width == 0) {
                            textView.measure(0, 0);
                            width = textView.getMeasuredWidth();
                        }

                        //set average margin
                        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                        // Each tab is 5 px wider than its text, with 15 dp on both sides. For
                        // example, a 120 px title gives a 125 px tab.
                        width += 5;
                        params.width = width;
                        params.leftMargin = margin;
                        params.rightMargin = margin;
                        child.setLayoutParams(params);
                        child.invalidate();

                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Opens the personal centre in a new task.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_to_personal:
                Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_community_parent, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.tab_viewpager);
        personalIcon = (ImageView) rootView.findViewById(R.id.iv_to_personal);
        personalIcon.setBackgroundResource(R.drawable.persionl_icon);
        personalIcon.setOnClickListener(this);

        statusBarSpace = (Space) rootView.findViewById(R.id.status_bar_view);
        // Makes the spacer exactly as tall as the status bar, as ImmersionBar reports it, so the
        // content starts below it.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusBarSpace.getLayoutParams();
        lp.height = ImmersionBar.getStatusBarHeight(getActivity());
        statusBarSpace.setLayoutParams(lp);

        // The pager uses the activity's support FragmentManager, not this fragment's child
        // manager.
        viewPager.setAdapter(new CommunityPagerAdapter(getActivity(), getActivity().getSupportFragmentManager()));
        // Add a tab for each title
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }

        // Because styleTabs only posts a runnable, the styling applies to the tabs that exist once
        // this method returns, including those that setupWithViewPager builds from the page
        // titles.
        styleTabs(tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // The page fragments are created after the adapter is attached, in the order scene 100,
        // scene 101, then games, to match tabTitles.
        CommunityFragment recommandFragment = CommunityFragment.newInstance(100);
        CommunityFragment followFragment = CommunityFragment.newInstance(101);
        GameListFragment gameFragment = GameListFragment.newInstance();
        fragments.add(recommandFragment);
        fragments.add(followFragment);
        fragments.add(gameFragment);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Glide.get(getActivity()).clearMemory();
    }

    /**
     * Keeps each page alive. instantiateItem shows the page's fragment and destroyItem hides it,
     * each in its own committed transaction.
     */
    public class CommunityPagerAdapter extends FragmentPagerAdapter {

        FragmentManager fragmentManager;

        public CommunityPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (fragments.size() == 0) fragment = null;
            else fragment = fragments.get(position);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return instantiateFragment(container, position);
        }

        public Fragment instantiateFragment(ViewGroup container, int position) {
            Fragment fragment;
            if (fragments.size() == 0) fragment = null;
            else {
                // FragmentPagerAdapter reuses a fragment that the manager already holds for this
                // position, and otherwise calls getItem.
                fragment = (Fragment) super.instantiateItem(container, position);
                fragmentManager.beginTransaction().show(fragment).commit();
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Does not call super, so the fragment is only hidden and never detached.
            if (fragments.size() == 0) ;
            else {
                Fragment fragment = fragments.get(position);
                fragmentManager.beginTransaction().hide(fragment).commit();
            }

        }
    }
}
