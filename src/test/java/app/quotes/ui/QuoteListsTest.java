/*
 * Robolectric tests for the quote list fragments: paging to the end, the search menu, tab
 * switching, empty and offline states, EventBus-driven list replacement and ad slots. Each test
 * hosts fragments in a fresh AppCompatActivity through show or pagerOf and waits with loaded until
 * rows arrive. It then lays the RecyclerView out at a fixed size so view holders exist for the
 * assertions. setUp starts the server through TestSupport, saves the active network and sets user
 * "1"; tearDown destroys every host, restores the network and resets the static config, sticky
 * events and QuoteCache lists. Page lookups rely on FragmentPagerAdapter's "android:switcher:" tag
 * format together with the R.id.viewpager id.
 */
package app.quotes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravanix.R;
import com.dravanix.SearchQuotes;
import com.dravanix.TestSupport;
import com.utils.AppConfig;
import com.utils.QuoteCache;
import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.events.PositionedItem;
import app.events.QuoteResponse;
import app.models.Quote;
import app.models.UserProfile;

/** The quote lists, their tab hosts and their event handlers, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class QuoteListsTest {
    // Seed texts: top liked first, newest first, and the two favourites of user 1 (newest first)
    static final String TOP_TEXT = "Keep going, you are closer than you think.";
    static final String NEWEST_TEXT = "The only limit is the one you set.";
    static final String FAV_TEXT = "Small steps still move you forward.";

    /**
     * Every activity a helper builds is recorded here so tearDown can pause, stop and destroy it,
     * and no host stays resumed into the next test.
     */
    private final List<ActivityController<?>> hosts = new ArrayList<>();
    /**
     * Captured before any test goes offline; offline tests swap the active network and tearDown
     * puts this one back.
     */
    private NetworkInfo network;

    @Before
    public void setUp() {
        TestSupport.server();
        Robolectric.setupContentProvider(PicassoProvider.class);
        network = connectivity().getActiveNetworkInfo();
        // User "1" owns the two favourites that the favourites and ad tests expect.
        AppConfig.currentUser = new UserProfile("1", "Demo User", "demo@example.com", "", "", "", "");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : hosts) {
            c.pause().stop().destroy();
        }
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // AppConfig and QuoteCache are static, so values a test sets would otherwise carry into
        // later tests.
        AppConfig.currentUser = new UserProfile("", "", "", "", "", "", "");
        AppConfig.showNativeAds = false;
        AppConfig.nativeAdInterval = 6;
        AppConfig.nativeAdNetwork = "admob";
        // Sticky events would be redelivered to the next subscriber, so they are dropped too.
        EventBus.getDefault().removeAllStickyEvents();
        QuoteCache.getInstance().getAllQuotes().clear();
        QuoteCache.getInstance().getDisplayList().clear();
    }

    @Test
    public void topLikedTextPagesToTheEndAndImageTabShowsGrid() {
        Fragment host = show(new SecondaryCategoryFragment());
        Fragment text = page(host, 0);
        // The first page is expected to hold at least 11 rows, with the newest-liked quote on top.
        RecyclerView rv = loaded(text, 11);
        assertEquals(TOP_TEXT, rowText(rv, 0));
        // At most 21 rows before any scrolling shows that not all 26 quotes have loaded yet.
        assertTrue(rv.getAdapter().getItemCount() <= 21);
        scrollUntil(rv, 26);    // 26 quotes over three pages; the empty fourth page hides the footer
        // View type 0 at the last index means the final row is a quote, so no footer row remains.
        assertEquals(0, rv.getAdapter().getItemViewType(25));

        // The search menu opens SearchQuotes with the query and the list's type
        AppCompatActivity activity = (AppCompatActivity) host.getActivity();
        MenuBuilder menu = new MenuBuilder(activity);
        // The fragment's menu is built by hand into a MenuBuilder, so the SearchView can be driven
        // without a toolbar.
        text.onCreateOptionsMenu(menu, activity.getMenuInflater());
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("steps", true);
        // Submitting the query starts SearchQuotes; "pos" carries the list type, 0 for the text
        // tab.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchQuotes.class.getName(), search.getComponent().getClassName());
        assertEquals("steps", search.getStringExtra("search"));
        assertEquals(0, search.getIntExtra("pos", -1));

        // The tab label switches the pager; idling lets the page change and the new page's
        // creation run.
        host.getView().findViewById(R.id.tv_tab_image).performClick();
        idle();
        assertEquals(1, ((ViewPager) host.getView().findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView grid = loaded(page(host, 1), 11);
        assertTrue(grid.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void latestFragment2LoadsItsTextPageWhenItBecomesVisible() {
        // Here argument 0 is the image page, shown in a grid, and argument 1 the text page.
        ViewPager pager = pagerOf(new LatestFragment2().newInstance(0), new LatestFragment2().newInstance(1));
        RecyclerView images = loaded(pagerPage(pager, 0), 11);
        assertTrue(images.getLayoutManager() instanceof GridLayoutManager);
        // The hidden text page already has a view but no adapter, so its loading waits until it is
        // shown.
        RecyclerView texts = pagerPage(pager, 1).getView().findViewById(R.id.rv_latest);
        idle();
        assertNull(texts.getAdapter());

        // Making page 1 current is what starts its load.
        pager.setCurrentItem(1);
        loaded(pagerPage(pager, 1), 11);
        assertEquals(NEWEST_TEXT, rowText(texts, 0));
    }

    @Test
    public void latestFragment2RecreatedViewStartsAgainFromTheFirstPage() {
        Fragment f = show(new LatestFragment2().newInstance(0));
        scrollUntil(loaded(f, 11), 13);     // 13 image quotes over two pages
        // the pager destroys the page's view and later makes it anew
        f.getParentFragmentManager().beginTransaction().detach(f).commitNow();
        f.getParentFragmentManager().beginTransaction().attach(f).commitNow();
        // The recreated view fetches again from the start.
        RecyclerView rv = loaded(f, 11);
        // Exactly 11 rows means only the first page came back, not the 13 loaded before detaching.
        assertEquals(11, rv.getAdapter().getItemCount());
        // Paging still reaches the end after the restart.
        scrollUntil(rv, 13);
    }

    @Test
    public void categoryFragmentShowsLatestTextThenImageQuotes() {
        Fragment host = show(new CategoryFragment());
        // Page 0 of this host is a LatestQuotesFragment showing text quotes, and page 1 shows
        // image quotes.
        assertTrue(page(host, 0) instanceof LatestQuotesFragment);
        RecyclerView texts = loaded(page(host, 0), 11);
        assertEquals(NEWEST_TEXT, rowText(texts, 0));
        RecyclerView images = loaded(page(host, 1), 11);
        scrollUntil(images, 13);
    }

    @Test
    public void favouritesShowTheUsersTextAndImageQuotes() {
        Fragment host = show(new CategoryTabsPlainFragment());
        // The text tab has the two favourites of user 1, and the image tab has one.
        RecyclerView texts = loaded(page(host, 0), 2);
        assertEquals(FAV_TEXT, rowText(texts, 0));
        RecyclerView images = loaded(page(host, 1), 1);
        scrollUntil(texts, 2);  // the empty second page hides the footer
        // A single image favourite fits in one page, so the list settles at one row.
        scrollUntil(images, 1);
    }

    @Test
    public void emptyReplyShowsNoQuotesMessage() {
        // A blank user id gets an empty reply, which must switch to the empty layout.
        AppConfig.currentUser = new UserProfile("", "", "", "", "", "", "");
        View root = show(new QuoteListFragment().newInstance(0)).getView();
        // The empty layout appears only after the reply arrives, hence the wait.
        TestSupport.waitUntil(() -> root.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.err_no_quotes_found), ((TextView) root.findViewById(R.id.tv_empty)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.rv_latest).getVisibility());
    }

    @Test
    public void offlineShowsConnectionMessageAndRetryLoads() {
        // The network is cut before the fragment is shown, so the message is set without waiting
        // for any request.
        TestSupport.goOffline();
        Fragment f = show(new LatestFragment().newInstance(0));
        View root = f.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(text(R.string.err_internet_not_conn), ((TextView) root.findViewById(R.id.tv_empty)).getText().toString());

        // The network must be back before retrying, or the retry would show the same message.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        root.findViewById(R.id.btn_empty_try).performClick();
        loaded(f, 11);
        assertEquals(View.GONE, root.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void likeEventReplacesTheMatchingListFromQuoteCache() {
        // Position 2 holds quote 24 in the latest list, quote 17 in the top-liked list, quote 1 in the favourites
        Object[][] cases = {{new LatestQuotesFragment().newInstance(0), "24"},
                {new LatestFragment().newInstance(0), "17"}, {new QuoteListFragment().newInstance(0), "1"}};
        for (Object[] c : cases) {
            Fragment f = show((Fragment) c[0]);
            // The favourites list has only two rows, so its matching quote sits at position 1; the
            // other lists use position 2.
            int position = c[1].equals("1") ? 1 : 2;
            RecyclerView rv = loaded(f, position + 1);
            int before = rv.getAdapter().getItemCount();
            // The cache holds one known quote, so a replaced list is easy to recognise.
            cache(quote("900", "Cached quote", ""));

            // Id "899" matches no row at that position, so the handler must leave the list alone.
            EventBus.getDefault().postSticky(new QuoteResponse(true, position, "", "899", "text"));
            assertEquals(before, rv.getAdapter().getItemCount());
            EventBus.getDefault().postSticky(new QuoteResponse(true, position, "", (String) c[1], "text"));
            // With a matching id, the list is rebuilt from the cache's single quote instead of
            // keeping its loaded rows.
            assertTrue(rv.getAdapter().getItemCount() <= 2);
            assertEquals("Cached quote", rowText(rv, 0));
            // The handler removes the sticky event after using it, so it does not fire again on
            // the next registration.
            assertNull(EventBus.getDefault().getStickyEvent(QuoteResponse.class));
        }
    }

    @Test
    public void deleteEventReplacesLatestFragment2ListFromQuoteCache() {
        ViewPager pager = pagerOf(new LatestFragment2().newInstance(0));
        RecyclerView rv = loaded(pagerPage(pager, 0), 11);
        String image = AppConfig.SERVER_URL + "images/quote_green.png";
        // Two cached image quotes stand ready to replace the list.
        cache(quote("901", "", image), quote("902", "", image));

        // Image quotes, newest first: quote 39 is at position 0
        EventBus.getDefault().postSticky(new PositionedItem(quote("39", "", image), 0, "image"));
        idle();
        // After the looper runs the handler, the list no longer holds its 11 loaded rows but the
        // expected three.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertNull(EventBus.getDefault().getStickyEvent(PositionedItem.class));
    }

    @Test
    public void adSlotsFollowEveryIntervalSpanTheGridAndStayUnfilled() {
        AppConfig.showNativeAds = true;
        // With an interval of 4, slots fall at positions 4 and 9: four quote rows, a slot, four
        // more, then a slot.
        AppConfig.nativeAdInterval = 4;
        RecyclerView grid = loaded(show(new LatestQuotesFragment().newInstance(1)), 13);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        for (int i = 0; i < 13; i++) {
            boolean slot = i == 4 || i == 9;
            // Slots have view type 1000. Row 12 has type 1 and, like the slots, spans both grid
            // columns, while quote rows span one.
            assertEquals(slot ? 1000 : i == 12 ? 1 : 0, grid.getAdapter().getItemViewType(i));
            assertEquals(slot || i == 12 ? 2 : 1, spans.getSpanSize(i));
        }
        // The slot's container has no child views, so no ad was put into it.
        assertEquals(0, ((ViewGroup) grid.findViewHolderForAdapterPosition(4).itemView).getChildCount());

        // No slot after the very last quote: the two favourites fill one interval exactly
        AppConfig.nativeAdInterval = 2;
        // The same rule is checked with the other network value.
        AppConfig.nativeAdNetwork = "facebook";
        RecyclerView favs = loaded(show(new QuoteListFragment().newInstance(0)), 2);
        // The list settles at exactly two rows, so no slot follows the second quote even though it
        // completes an interval.
        scrollUntil(favs, 2);
        assertEquals(0, favs.getAdapter().getItemViewType(1));
    }

    // ---- helpers ----

    private Fragment show(Fragment f) {
        // Each call builds a separate activity, so tests that show several fragments, like the
        // like-event loop, get independent hosts.
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup();
        hosts.add(c);
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    /** Hosts the fragments as pages of a ViewPager, the way a pager shows LatestFragment2. */
    private ViewPager pagerOf(Fragment... pages) {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup();
        hosts.add(c);
        ViewPager pager = new ViewPager(c.get());
        // The id must be R.id.viewpager because pagerPage builds page tags from it.
        pager.setId(R.id.viewpager);
        c.get().setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(c.get().getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The adapter hands back the instances passed in, so tests can keep arguments set
                // through newInstance.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // Idling lets the adapter add its first pages before the caller looks them up.
        idle();
        return pager;
    }

    private static Fragment pagerPage(ViewPager pager, int position) {
        // pagerOf uses the activity's own FragmentManager, so pages are looked up there; the
        // result is null for a page not yet created.
        return ((AppCompatActivity) pager.getContext()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    private static Fragment page(Fragment host, int position) {
        // Idling first commits the host's pending child transactions; the host's pager must carry
        // the R.id.viewpager id.
        idle();
        return host.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    /** Waits until the fragment's list has at least n rows, and lays it out. */
    private static RecyclerView loaded(Fragment f, int n) {
        RecyclerView rv = f.getView().findViewById(R.id.rv_latest);
        // Requiring VISIBLE keeps the wait going while the empty or offline layout hides the list.
        TestSupport.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= n
                && rv.getVisibility() == View.VISIBLE);
        // Laying out binds view holders, so findViewHolderForAdapterPosition can return rows
        // afterwards.
        layout(rv);
        return rv;
    }

    /**
     * Scrolls to the end until the list holds exactly n rows (the footer gone). Each turn lets the
     * 500 ms load delay pass on the looper's clock; the server's reply is waited for in real time.
     */
    private static void scrollUntil(RecyclerView rv, int n) {
        TestSupport.waitUntil(() -> {
            if (rv.getAdapter().getItemCount() != n) {
                // Scrolling to the last row lets the list ask for the next page; the wait needs an
                // exact match, so a count above n never ends it.
                rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
                layout(rv);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            }
            return rv.getAdapter().getItemCount() == n;
        });
    }

    private static void layout(RecyclerView rv) {
        // A fixed 480×800 size binds the same rows on every run.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        idle();
    }

    private static String rowText(RecyclerView rv, int position) {
        // Scrolling and laying out first ensures the row has a view holder; the row's itemView is
        // expected to be the TextView itself.
        rv.scrollToPosition(position);
        layout(rv);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    private static void cache(Quote... quotes) {
        // Both lists are cleared first, so the cache holds exactly the given quotes, in the same
        // order in each list.
        QuoteCache.getInstance().getAllQuotes().clear();
        QuoteCache.getInstance().getDisplayList().clear();
        for (Quote q : quotes) {
            QuoteCache.getInstance().getAllQuotes().add(q);
            QuoteCache.getInstance().getDisplayList().add(q);
        }
    }

    private static Quote quote(String id, String text, String image) {
        // Only id, text and image vary; the image URL fills both image fields, and the rest are
        // fixed values.
        return new Quote(id, "1", "Motivation", image, image, text, "0", false, false, "0", "0", "#3F51B5", "serif", "#FFFFFF");
    }

    private static void idle() {
        // Runs every task that is due now on the main looper without moving its clock forward,
        // unlike idleFor in scrollUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static ConnectivityManager connectivity() {
        // The shadow of this service is where setUp reads, and tearDown restores, the active
        // network.
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
