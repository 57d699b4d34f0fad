package com.dravanix;

import static com.dravanix.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuotesByCategoryTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    private QuotesByCategory open(String cid, String name) {
        Intent intent = new Intent().putExtra("pos", 0).putExtra("cid", cid).putExtra("cname", name);
        return Robolectric.buildActivity(QuotesByCategory.class, intent).setup().get();
    }

    @Test
    public void categoryShowsItsQuotesPagesOnScrollAndSearches() {
        QuotesByCategory a = open("1", "Motivation");
        RecyclerView list = a.findViewById(R.id.rv_quote_by_cat);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        assertEquals("Motivation", a.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, list.getVisibility());
        TextView first = (TextView) list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("The only limit is the one you set.", first.getText().toString());

        list.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> list.getAdapter().getItemCount() == 21);

        a.searchListener.onQueryTextSubmit("dream");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchQuotes.class.getName(), next.getComponent().getClassName());
        assertEquals("dream", next.getStringExtra("search"));
        assertEquals(0, next.getIntExtra("pos", -1));
    }

    @Test
    public void emptyCategoryAndNoNetworkShowTheirMessages() {
        QuotesByCategory a = open("2", "Friendship");
        TextView message = a.findViewById(R.id.tv_empty);
        waitUntil(() -> a.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.err_no_quotes_found), message.getText().toString());

        TestSupport.goOffline();
        QuotesByCategory offline = open("1", "Motivation");
        assertEquals(View.VISIBLE, offline.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(a.getString(R.string.err_internet_not_conn),
                ((TextView) offline.findViewById(R.id.tv_empty)).getText().toString());
    }

    @Test
    public void backFromMainScreenResetsTheTabAndOpensMain() {
        AppConfig.fromMainScreen = true;
        AppConfig.selectedTab = "2";
        QuotesByCategory a = open("1", "Motivation");
        a.onBackPressed();
        assertEquals("0", AppConfig.selectedTab);
        assertTrue(!AppConfig.fromMainScreen && a.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
