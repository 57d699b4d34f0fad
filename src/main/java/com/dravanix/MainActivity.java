/*
 * Builds one tab per string of R.array.main_sections and, on each selection, puts the fragment
 * mapped to that tab's position into the content container. The string array's order must
 * therefore match the position switch in showSection. The chosen position is written to
 * AppConfig.selectedTab, and a fresh start reselects it. Also holds LatestPagesFragment, a
 * two-page pager with its own tab buttons.
 */
package com.dravanix;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.utils.AppConfig;

import app.quotes.ui.CategoryFragment;
import app.quotes.ui.CategoryTabsFragment;
import app.quotes.ui.CategoryTabsFragment2;
import app.quotes.ui.CategoryTabsPlainFragment;
import app.quotes.ui.LatestFragment2;
import app.quotes.ui.SecondaryCategoryFragment;
import app.quotes.ui.UploadFragment;

/**
 * The start: a tab for each section, shown below the toolbar, and buttons for About and Login.
 * It opens on the section that AppConfig.selectedTab names.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        findViewById(R.id.button_main_about).setOnClickListener(v -> startActivity(new Intent(this, AcitivityAbout.class)));
        findViewById(R.id.button_main_login).setOnClickListener(v -> startActivity(new Intent(this, LoginActivity.class)));

        TabLayout tabs = findViewById(R.id.tabs_main);
        for (String title : getResources().getStringArray(R.array.main_sections)) {
            // Added unselected and before the listener exists, so no fragment is created while the
            // tabs are built.
            tabs.addTab(tabs.newTab().setText(title), false);
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showSection(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Only on a fresh start: after recreation the fragment manager restores the shown fragment
        // itself, and selecting a tab here would replace it.
        if (savedInstanceState == null) {
            // selectedTab must parse as an int, or parseInt throws. Selecting the tab fires
            // onTabSelected and so showSection.
            tabs.selectTab(tabs.getTabAt(Integer.parseInt(AppConfig.selectedTab)));
        }
    }

    private void showSection(int position) {
        // Stored as a string, the form that onCreate parses back.
        AppConfig.selectedTab = String.valueOf(position);
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new SecondaryCategoryFragment();
                break;
            case 1:
                fragment = new CategoryFragment();
                Bundle args = new Bundle();
                args.putString("from", "text");
                fragment.setArguments(args);
                break;
            case 2:
                fragment = new LatestPagesFragment();
                break;
            case 3:
                fragment = new CategoryTabsFragment();
                break;
            case 4:
                fragment = new CategoryTabsPlainFragment();
                break;
            case 5:
                fragment = new CategoryTabsFragment2();
                break;
            // Any position past 5 opens the upload screen with a null argument.
            default:
                fragment = new UploadFragment().newInstance(null);
                break;
        }
        // replace removes the previous section's fragment, so only one section lives in the
        // container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_main, fragment).commit();
    }

    /**
     * Hosts LatestFragment2's image (0) and text (1) pages; the pager tells a page when it is shown.
     */
    public static class LatestPagesFragment extends Fragment {
        /**
         * LatestPagesFragment is public and static so the system can recreate it through its
         * no-argument constructor.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_category, container, false);
            ViewPager viewPager = view.findViewById(R.id.viewpager);
            // Pages live in the child fragment manager, so they belong to this fragment and go
            // with it when a section is replaced. FragmentPagerAdapter calls getItem only for a
            // page it hasn't created yet.
            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public int getCount() {
                    return 2;
                }

                @Override
                public Fragment getItem(int position) {
                    return new LatestFragment2().newInstance(position);
                }
            });
            TextView imageTab = view.findViewById(R.id.tv_tab_image);
            TextView textTab = view.findViewById(R.id.tv_tab_text);
            imageTab.setOnClickListener(v -> viewPager.setCurrentItem(0));
            textTab.setOnClickListener(v -> viewPager.setCurrentItem(1));
            // Keeps both tab buttons in step with swipes as well as taps.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    styleTab(imageTab, position == 0);
                    styleTab(textTab, position == 1);
                }
            });
            // Styled by hand, because onPageSelected isn't called for the first page shown.
            styleTab(imageTab, true);
            styleTab(textTab, false);
            return view;
        }

        private void styleTab(TextView tab, boolean selected) {
            // The selected tab gets gradient_color_1 text and the selected background; the other
            // gets white text and the unselected background.
            tab.setTextColor(ContextCompat.getColor(requireContext(), selected ? R.color.gradient_color_1 : R.color.white));
            tab.setBackgroundResource(selected ? R.drawable.bg_tab_cat_selected : R.drawable.bg_tab_cat_unselected);
        }
    }
}
