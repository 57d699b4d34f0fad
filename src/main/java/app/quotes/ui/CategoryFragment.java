/*
 * Hosts a two-page ViewPager with two text tabs above it and keeps the tabs' text colours and
 * backgrounds in step with the current page. Each page is a LatestQuotesFragment built from its
 * position. Swiping and tapping a tab both go through selectTab. An optional "from" argument equal
 * to "text" opens on the first page with its tab highlighted.
 */
package app.quotes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.core.content.ContextCompat;

import com.dravanix.R;
import com.utils.AppHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class CategoryFragment extends Fragment {

    ViewPager viewPager;
    TextView imageTab, textTab;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    String source="";
    CategoryPagerAdapter pagerAdapter;


    AppHelper session;

    public CategoryFragment() {

    }


    /**
     * Builds pages on demand through the child fragment manager. Each call creates a fresh
     * LatestQuotesFragment for position 0 or 1.
     */
    public  class CategoryPagerAdapter extends FragmentPagerAdapter {
        CategoryPagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new LatestQuotesFragment().newInstance(position);
        }



        @Override
        public int getCount() {
            // Fixed at two pages to match the two tabs. selectTab treats 0 as the text tab and
            // every other position as the image tab.
            return 2;
        }
    }



    /**
     * Swaps the highlight colour and the selected background between the two tabs, and any
     * position other than 0 highlights the image tab. It needs an attached activity, because the
     * colours are resolved through getActivity().
     */
    private void selectTab(int position) {
        if (position == 0) {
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
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        session =new AppHelper(getActivity());
        // With no arguments this throws, and source stays the empty string. A bundle without
        // "from" gives null, which the check further down allows for.
        try {
            source = getArguments().getString("from");
        }catch (Exception e){
            e.printStackTrace();
        }

        viewPager = view.findViewById(R.id.viewpager);
        // With only two pages, a limit of 3 keeps both page fragments alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        imageTab = view.findViewById(R.id.tv_tab_image);
        textTab = view.findViewById(R.id.tv_tab_text);

        progressBar= view.findViewById(R.id.pb_cat);
        emptyLayout = view.findViewById(R.id.ll_empty);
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
                // Swipes restyle the tabs here.
                selectTab(i);
            }
        });

        pagerAdapter=new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Only "text" styles a tab at startup. For any other value, or null, the tabs keep their
        // layout styling until the first swipe or tap.
        if(source!=null && source.equals("text")){
            selectTab(0);
            viewPager.setCurrentItem(0);
        }


        // A tap styles the tabs directly and then moves the pager. If the page actually changes,
        // the listener above calls selectTab again with the same position.
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                viewPager.setCurrentItem(1);

            }
        });



        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectTab(0);
                viewPager.setCurrentItem(0);

            }
        });


        return view;
    }





}
