/*
 * Shows one list of categories, received through the fragment arguments, as a two-column grid
 * sorted by name without regard to case, with a search action that filters the adapter and an
 * empty-state panel when the list has no entries. A tap goes from the touch listener into
 * AppHelper's handleEvent; the click listener given to AppHelper maps the tapped adapter position
 * back to a category by id and opens QuotesByCategory with its id, name and this page's index. The
 * fragment must be built through newInstance so onCreateView finds its arguments, and the views
 * must be looked up before sortAndBind runs.
 */
package app.quotes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mycollection.CategoryAdapter;
import app.models.Category;
import app.callbacks.ItemClickListener;

import com.dravanix.QuotesByCategory;
import com.dravanix.R;
import com.utils.AppHelper;
import com.utils.ItemClickTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CategoryByTypeFragment extends Fragment {

    /**
     * Built over the categories list; search queries go to its filter, and getCategoryId turns a
     * tapped position into a category id.
     */
    private CategoryAdapter adapter;
    private ArrayList<Category> categories;
    private RecyclerView recyclerView;
    private AppHelper helper;
    /**
     * Page index passed in as "someInt" and forwarded as the "pos" extra when a category is
     * opened.
     */
    private int position;
    private SearchView searchView;

    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    /**
     * Filters the adapter as the query text changes; a change reports itself handled by returning
     * true, while submit returns false and is left to the SearchView's default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String query) {
            // Skips filtering while the search view is collapsed to its icon.
            if (!searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };


    /**
     * Sorts categories in place, then attaches the adapter and refreshes the empty panel.
     */
    private void sortAndBind() {
        Collections.sort(categories, new Comparator<Category>() {
            @Override
            public int compare(Category left, Category right) {
                // Case is ignored, so "apple" sorts before "Zen"; a plain compareTo would put the
                // uppercase "Zen" first.
                return left.getName().compareToIgnoreCase(right.getName());
            }
        });

        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    /**
     * Stores the page index and the list under the keys that onCreateView reads back.
     */
    public static CategoryByTypeFragment newInstance(int someInt, ArrayList<Category> list) {
        CategoryByTypeFragment fragment = new CategoryByTypeFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putSerializable("array", list);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tests the full categories list, not what the search filter leaves visible. The retry button
     * is hidden because this fragment gives it no click action.
     */
    private void updateEmptyState() {
        if (categories.size() == 0) {
            retryButton.setVisibility(View.GONE);
            emptyText.setText(getString(R.string.err_no_cat_found));
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // index of the category with the given id, 0 when none matches
    public int indexOfCid(int cid) {
        int index = 0;
        for (int i = 0; i < categories.size(); i++) {

            // Ids are stored as strings and parsed here, so a non-numeric id throws
            // NumberFormatException; for example, cid 7 against ids "3","7" returns 1.
            if (cid == Integer.parseInt(categories.get(i).getId())) {
                index = i;
                break;
            }
        } return index;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items the host already added, so only the search menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // queryListener reads this field, so it is set only once the menu has been created.
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_cat_by_type, container, false);

        // Falls back to 0 when no index was passed.
        position = getArguments().getInt("someInt", 0);
        categories = (ArrayList<Category>) getArguments().getSerializable("array");

        // Click handler handed to AppHelper; the touch listener below passes taps to the helper's
        // handleEvent.
        helper = new AppHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String pId) {
                Intent intent = new Intent(getActivity(), QuotesByCategory.class);
                // Converts the tapped adapter position to a category id, then to that id's index
                // in the full categories list, so the extras come from the full list even when the
                // adapter order differs from it.
                int id = indexOfCid(Integer.parseInt(adapter.getCategoryId(position)));
                intent.putExtra("cid", categories.get(id).getId());
                intent.putExtra("cname", categories.get(id).getName());
                // The qualified name is needed because the listener's own position parameter
                // shadows the field.
                intent.putExtra("pos", CategoryByTypeFragment.this.position);
                startActivity(intent);
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_category);
        adapter = new CategoryAdapter(getActivity(), categories);
        GridLayoutManager groupLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(groupLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // setHasStableIds throws once the adapter has observers, so it has to run here, before
        // sortAndBind attaches the adapter to the RecyclerView.
        recyclerView.setHasFixedSize(true);
        adapter.setHasStableIds(true);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) rootView.findViewById(R.id.btn_empty_try);

        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(getActivity(), new ItemClickTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes the position with an empty string for the id argument.
                helper.handleEvent(position, "", getActivity());
            }
        }));

        // Runs after the empty-state views are found, because updateEmptyState touches them.
        sortAndBind();
        // Without this call onCreateOptionsMenu is never invoked and no search action appears.
        setHasOptionsMenu(true);

        return rootView;
    }
}
