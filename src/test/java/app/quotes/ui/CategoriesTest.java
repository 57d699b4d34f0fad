/*
 * Hosts the category fragments in a bare AppCompatActivity under Robolectric and checks the grids
 * they draw. CategoryTabsFragment loads once from the stub server and splits the categories across
 * two ViewPager tabs. CategoryByTypeFragment sorts by name, filters through the options-menu
 * search, and opens QuotesByCategory when a cell is tapped. Taps are sent as real touch events, so
 * the grid's own touch listener handles them.
 */
package app.quotes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravanix.QuotesByCategory;
import com.dravanix.R;
import com.dravanix.TestSupport;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.models.Category;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
    private AppCompatActivity activity;

    private View host(Fragment fragment) {
        // Sets up Picasso's content provider before any fragment loads category images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView() is ready when host returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Assumes every position is laid out; a cell off screen would have no view holder.
            View cell = rv.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) cell.findViewById(R.id.tv_cat_name)).getText().toString());
        }
        return names;
    }

    private Intent tap(RecyclerView rv, int position) {
        View cell = rv.findViewHolderForAdapterPosition(position).itemView;
        // The centre of the cell, in the RecyclerView's own coordinates.
        float x = cell.getX() + cell.getWidth() / 2f, y = cell.getY() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN followed by an UP 50 ms later at the same point counts as a single tap to the
        // GestureDetector.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Robolectric records the started intent instead of launching it; this is null if nothing
        // was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, String cid, String cname, int pos) {
        assertEquals(QuotesByCategory.class.getName(), intent.getComponent().getClassName());
        assertEquals(cid, intent.getStringExtra("cid"));
        assertEquals(cname, intent.getStringExtra("cname"));
        assertEquals(pos, intent.getIntExtra("pos", -1));
    }

    @Test
    public void oneFetchFillsBothTabsSortedAndTapOpensTheCategory() {
        TestSupport.server();
        CategoryTabsFragment tabs = new CategoryTabsFragment();
        View root = host(tabs);
        RecyclerView[] grids = new RecyclerView[2];
        TestSupport.waitUntil(() -> {
            for (int page = 0; page < 2; page++) {
                // This is the tag FragmentPagerAdapter gives its pages: "android:switcher:" plus
                // the pager id, ":" and the position.
                Fragment f = tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
                grids[page] = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.rv_category);
            }
            // Cells in the second tab's grid show that the single fetch has filled both tabs.
            return grids[1] != null && grids[1].getChildCount() > 0;
        });
        assertEquals(View.GONE, root.findViewById(R.id.pb_cat).getVisibility());
        // Each tab is sorted by name.
        assertEquals(Arrays.asList("Friendship", "Motivation"), names(grids[0]));
        assertEquals(Arrays.asList("Nature", "Travel"), names(grids[1]));

        // Switches to the image tab; its second cell, Travel, opens with id 4 and position 1.
        root.findViewById(R.id.tv_tab_image).performClick();
        assertOpens(tap(grids[1], 1), "4", "Travel", 1);
    }

    @Test
    public void searchFiltersByNameAndTapMapsTheFilteredCellToItsCategory() {
        ArrayList<Category> list = new ArrayList<>();
        for (String[] c : new String[][]{{"5", "cherry"}, {"7", "Banana"}, {"9", "apple"}}) {
            // The names differ in case and are given out of order.
            list.add(new Category(c[0], c[1], "", "http://127.0.0.1:18089/images/cat_text.png"));
        }
        RecyclerView rv = host(CategoryByTypeFragment.newInstance(0, list)).findViewById(R.id.rv_category);
        TestSupport.waitUntil(() -> rv.getChildCount() == 3);
        // Sorting ignores case: apple, then Banana, then cherry.
        assertEquals(Arrays.asList("apple", "Banana", "cherry"), names(rv));

        MenuBuilder menu = new MenuBuilder(activity);
        // Asks the activity to fill a fresh menu so that the fragment's search item can be
        // reached.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        search.setIconified(false);
        // "AN" matches only "Banana" without regard to case, since "apple" and "cherry" do not
        // contain it.
        search.setQuery("AN", false);
        TestSupport.waitUntil(() -> rv.getChildCount() == 1);
        assertEquals(Arrays.asList("Banana"), names(rv));
        // Filtered position 0 opens Banana with its own id 7, and "pos" is the filtered position.
        assertOpens(tap(rv, 0), "7", "Banana", 0);
    }

    @Test
    public void emptyTabShowsNoCategoryWithoutRetry() {
        // Tab 1 is given an empty list.
        View root = host(CategoryByTypeFragment.newInstance(1, new ArrayList<>()));
        assertEquals("No category found", ((TextView) root.findViewById(R.id.tv_empty)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_empty).getVisibility());
        // An empty list offers no retry button.
        assertEquals(View.GONE, root.findViewById(R.id.btn_empty_try).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.rv_category).getVisibility());
    }
}
