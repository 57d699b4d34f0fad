/*
 * Loads category lists from the server and shows them on two pager pages, each a
 * CategoryByTypeFragment: page 0 gets all categories and page 1 gets the by-type list. A load
 * shows the progress bar while the fetch starts; on success it fills both lists and only then
 * attaches the pager adapter, while an unauthorised result shows a dialog and a server failure
 * shows the error in the empty panel. The two tab labels and the pager stay in sync through
 * selectTab, whether the user taps a tab or swipes a page. The retry button runs the same load
 * again.
 */
package app.quotes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.models.Category;
import app.quotes.CategoryFetchTask;
import app.quotes.listeners.CategoryListener;

import com.dravanix.R;
import com.utils.AppHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoryTabsFragment extends Fragment {

    private AppHelper apiHelper;

    /**
     * Filled by the fetch; the pager adapter hands these same list references to its pages.
     */
    private ArrayList<Category> categories, categoriesByType;

    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;
    private LinearLayout emptyLayout;
    private TextView textTab, imageTab, emptyText;
    private CircularProgressBar progressBar;
    private AppCompatButton retryButton;

    /**
     * Text that showContent(false) puts in the empty panel, so it must be set before that call.
     */
    private String errorMessage;


    /**
     * When isNetworkAvailable reports false, no task starts and the views keep whatever state they
     * had.
     */
    private void loadCategories() {
        if (apiHelper.isNetworkAvailable()) {

            CategoryFetchTask fetchTask = new CategoryFetchTask(new CategoryListener() {

                @Override
                public void onResult(String response, String cid, String message, ArrayList<Category> categoriesByType, ArrayList<Category> categories) {
                    // The result can arrive after the fragment has left its activity, and
                    // getString would then throw, so the result is dropped.
                    if (getActivity() == null)
                        return;
                    if (response.equals("1")) {
                        // A cid of "-1" marks unauthorised access: the dialog shows the server
                        // message, and the pager stays hidden from onStart.
                        if (!cid.equals("-1")) {
                            errorMessage = getString(R.string.err_no_cat_found);
                            CategoryTabsFragment.this.categories.addAll(categories);
                            CategoryTabsFragment.this.categoriesByType.addAll(categoriesByType);
                            progressBar.setVisibility(View.INVISIBLE);
                            // The adapter is attached only after both lists are filled, so the
                            // pages it creates receive populated lists.
                            viewPager.setAdapter(pagerAdapter);
                            showContent(Boolean.TRUE);
                        } else {
                            apiHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        }
                    } else {
                        errorMessage = getString(R.string.err_server);
                        showContent(Boolean.FALSE);
                        apiHelper.showMessage(getString(R.string.err_server));
                    }
                    // Runs for all three outcomes, so the spinner never outlives a finished
                    // request.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    emptyLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

            }, apiHelper.buildRequest("get_cat_list", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));

            fetchTask.execute();
        }
    }

    private void showContent(Boolean state) {
        if (state) {
            emptyLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(errorMessage);
            emptyLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        apiHelper = new AppHelper(getActivity());

        categories = new ArrayList<>();
        categoriesByType = new ArrayList<>();

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // With only two pages, a limit of 3 keeps both page fragments alive while the user
        // switches between them.
        viewPager.setOffscreenPageLimit(3);

        imageTab = rootView.findViewById(R.id.tv_tab_image);
        textTab = rootView.findViewById(R.id.tv_tab_text);

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) rootView.findViewById(R.id.btn_empty_try);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });

        // A swipe restyles the tabs, so the tab highlight follows the visible page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        // Pages are nested inside this fragment, so they are managed by the child fragment
        // manager.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectTab is called directly because ViewPager fires onPageSelected only when
                // the page actually changes.
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });

        loadCategories();

        return rootView;
    }

    /**
     * Position 0 highlights the text tab; any other value highlights the image tab. Colours need a
     * context, so nothing is done while the fragment is detached.
     */
    private void selectTab(int position) {
        if (getActivity() == null)
            return;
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

    public class CategoryPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        CategoryPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            ArrayList<Category> list;
            // Page 1 gets the by-type list; every other position falls through to the full list
            // and passes its index on as the page index.
            switch (position) {

                case 1:
                    list = categoriesByType;
                    break;

                default:
                    list = categories;
                    break;
            }

            return CategoryByTypeFragment.newInstance(position, list);
        }
    }
}
