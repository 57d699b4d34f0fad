/*
 * Loads search results page by page with QuoteListTask and shows them through one of two adapters
 * that share the activity's quotes list. page starts at 1 and rises only when a page brings
 * quotes, so a retry or a later load after an empty result asks for the same page again. The
 * full-screen progress bar appears only while the list is empty; later pages show the adapter's
 * footer instead. AppConfig.currentUser must be set before this screen opens, since every request
 * carries its id.
 */
package com.dravanix;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.FetchCallback;
import app.models.Quote;
import app.mycollection.ImageQuotesAdapter;
import app.mycollection.TextQuotesAdapter;
import app.quotes.QuoteListTask;

import com.utils.AppConfig;
import com.utils.AppHelper;
import com.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * The quotes that match extra "search": "pos" 0 shows the text quotes as a list, any other value
 * the image quotes as a two-column grid. Scrolling near the end loads the next page.
 */
public class SearchQuotes extends AppCompatActivity {
    int listType;
    String searchText;
    int page = 1;
    ArrayList<Quote> quotes = new ArrayList<>();
    TextQuotesAdapter textAdapter;
    ImageQuotesAdapter imageAdapter;
    RecyclerView recyclerView;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;
    TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_quotes);
        listType = getIntent().getIntExtra("pos", 0);
        searchText = getIntent().getStringExtra("search");

        setSupportActionBar((Toolbar) findViewById(R.id.tb_search));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(searchText);

        progressBar = findViewById(R.id.pb_search);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyText = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.rv_search);
        findViewById(R.id.btn_empty_try).setOnClickListener(v -> loadQuotes());

        if (listType == 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            // The adapter reads quotes directly, so appending to it and notifying is what shows
            // new rows.
            textAdapter = new TextQuotesAdapter(this, this, false, quotes, quotes);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(textAdapter);
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int nextPage, int totalItemsCount) {
                    // The listener's page numbers are ignored; the page field decides what is
                    // fetched.
                    loadQuotes();
                }
            });
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            imageAdapter = new ImageQuotesAdapter(this, this, false, quotes, quotes);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The progress footer spans both columns; every other cell takes one.
                    return imageAdapter.isProgressPos(position) ? 2 : 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(imageAdapter);
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int nextPage, int totalItemsCount) {
                    loadQuotes();
                }
            });
        }
        loadQuotes();
    }

    private void loadQuotes() {
        // The action name follows listType, so text and image searches reach different server
        // actions with the same page and search text.
        RequestBody request = new AppHelper(this).buildRequest(listType == 0 ? "text_quotes_search" : "image_quotes_search", page, "", searchText, "", "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null);
        new QuoteListTask(new FetchCallback() {
            @Override
            public void onStart() {
                // Only the first load, or a retry with nothing shown, hides the list behind the
                // spinner.
                if (quotes.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(String result, String resultCode, String resultMsg, ArrayList<Quote> found, int total) {
                progressBar.setVisibility(View.GONE);
                // An empty or failed page ends the list: its loading footer goes
                if (found.isEmpty()) {
                    if (listType == 0) {
                        textAdapter.showEndOfList();
                    } else {
                        imageAdapter.showEndOfList();
                    }
                } else {
                    // Example: page 1 brings 10 quotes, so quotes grows to 10 and page becomes 2;
                    // a later empty page leaves page at 2 and hides the footer.
                    quotes.addAll(found);
                    // getAdapter() returns whichever of the two adapters is set, so no listType
                    // check is needed here.
                    recyclerView.getAdapter().notifyDataSetChanged();
                    page++;
                }
                // This text matters only when quotes is empty: a parsed reply means no matches,
                // and anything else means a server error.
                emptyText.setText(getString(result.equals("1") ? R.string.err_no_quotes_found : R.string.err_server));
                emptyLayout.setVisibility(quotes.isEmpty() ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(quotes.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }, request).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
