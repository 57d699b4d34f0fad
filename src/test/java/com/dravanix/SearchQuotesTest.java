package com.dravanix;

import static com.dravanix.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchQuotesTest {
    private SearchQuotes search(String text, int pos) {
        Intent intent = new Intent().putExtra("search", text).putExtra("pos", pos);
        return Robolectric.buildActivity(SearchQuotes.class, intent).setup().get();
    }

    @Test
    public void matchesShowAndNoMatchShowsTheMessage() {
        TestSupport.server();
        SearchQuotes text = search("dream", 0);
        RecyclerView list = text.findViewById(R.id.rv_search);
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        // the second page is empty: the list ends with the two matches
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Doubt kills more dreams than failure.",
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());

        Robolectric.setupContentProvider(PicassoProvider.class);
        SearchQuotes images = search("travel", 1);
        RecyclerView grid = images.findViewById(R.id.rv_search);
        waitUntil(() -> grid.getVisibility() == View.VISIBLE);
        waitUntil(() -> grid.getAdapter().getItemCount() == 5);

        SearchQuotes none = search("no such words", 0);
        waitUntil(() -> none.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(none.getString(R.string.err_no_quotes_found),
                ((TextView) none.findViewById(R.id.tv_empty)).getText().toString());
    }
}
