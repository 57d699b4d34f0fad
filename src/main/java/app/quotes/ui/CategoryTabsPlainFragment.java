/*
 * Shows two pager pages, each a QuoteListFragment built for its page position, with tab labels
 * kept in step with the pager. Nothing is loaded here, so the empty panel and progress bar are
 * hidden at once and the adapter is attached while the view is created. Tapping a tab selects its
 * page directly, and swiping a page restyles the tabs through selectTab.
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
import androidx.viewpager.widget.ViewPager;

import com.dravanix.R;
import com.utils.AppHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class CategoryTabsPlainFragment extends Fragment {

    AppHelper apiHelper;
    ViewPager viewPager;
    CategoryTabsPlainFragment.TabPagerAdapter pagerAdapter;
    LinearLayout emptyLayout;
    TextView textTab, imageTab;
    CircularProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        apiHelper = new AppHelper(getActivity());

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // With two pages, a limit of 3 keeps both list fragments alive across tab switches.
        viewPager.setOffscreenPageLimit(3);

        imageTab = (TextView) rootView.findViewById(R.id.tv_tab_image);
        textTab = (TextView) rootView.findViewById(R.id.tv_tab_text);

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        // Nothing is fetched here, so the loading and empty states are hidden as soon as the view
        // is built.
        emptyLayout.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab styling in step with swipes.
                selectTab(i);
            }
        });

        pagerAdapter = new CategoryTabsPlainFragment.TabPagerAdapter(getChildFragmentManager());
        // Attached at once because the pages need no prior data.
        viewPager.setAdapter(pagerAdapter);

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View View) {
                // Styled directly, since setCurrentItem fires no page-selected event when the page
                // is already showing.
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View View) {
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });

        return rootView;
    }

    /**
     * Position 0 highlights the text tab; every other position highlights the image tab.
     */
    private void selectTab(int position) {
        switch (position) {
            case 0:
                textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
                break;

            default:
                imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
                textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
                textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
                break;
        }
    }

    public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        TabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // The page position is forwarded to QuoteListFragment's newInstance, so page 0 and
            // page 1 each get a fragment built for their own index.
            return new QuoteListFragment().newInstance(position);
        }
    }
}
