/*
 * A two-page tabbed screen: a ViewPager holds MyCollectionFragment pages and two text tabs pick
 * between them. Page 0 is reached through textTab, labelled with the saved string, and page 1
 * through imageTab, labelled my quotes. Swiping reaches selectTab through onPageSelected, and a
 * tab click calls selectTab and then moves the pager, so the tab styling follows the current page
 * either way.
 */
package app.quotes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dravanix.R;
import com.utils.AppHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class CategoryTabsFragment2 extends Fragment {

    ViewPager viewPager;
    TextView imageTab, textTab;
    CategoryPagerAdapter pagerAdapter;
    AppHelper dataHelper;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;

    /**
     * Fixed at two pages. getItem builds a new MyCollectionFragment whose type argument is the
     * page index, so position 0 and position 1 scan different folders.
     */
    public class CategoryPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager i) {
            super(i);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int i) {
            // newInstance is called on a throwaway instance; only the fragment it returns,
            // carrying the index, is used.
            return new MyCollectionFragment().newInstance(i);
        }
    }

    /**
     * Position 0 highlights textTab and every other value highlights imageTab. This has to match
     * the page order in getItem and the click handlers below.
     */
    private void selectTab(int pos) {
        if (pos == 0) {
            textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        } else {
            imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);

        dataHelper = new AppHelper(getActivity());
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // A limit of 3 is more than the two pages, so once both pages are created neither is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);

        imageTab = (TextView) v.findViewById(R.id.tv_tab_image);
        textTab = (TextView) v.findViewById(R.id.tv_tab_text);
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);
        emptyLayout = (LinearLayout) v.findViewById(R.id.ll_empty);

        imageTab.setText(getString(R.string.my_quotes));
        textTab.setText(getString(R.string.saved));

        // The spinner and empty view from the shared layout are hidden here and never shown again
        // by this fragment, so only the pager is visible.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);


        // No selectTab call runs before the first swipe or click, so the tabs start with whatever
        // look the layout gives them.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // The tab is restyled at once; when the page actually changes, onPageSelected calls
        // selectTab again with the same index.
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });

        return v;
    }
}
