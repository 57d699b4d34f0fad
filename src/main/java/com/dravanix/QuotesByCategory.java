/*
 * Shows the quotes of one category as either a vertical text list or a two-column image grid,
 * loading them page by page from the server and mixing in native ad placeholders. onCreate reads
 * the list type and category from the intent, sets up the matching layout manager and
 * endless-scroll listener, then calls loadQuotes for the first page. Each successful page is
 * appended to the shared quotes and loadedQuotes lists, and updateAdapter either creates the
 * adapter (and starts loadAds) or refreshes it. The isLoadingMore, endReached and page fields
 * carry the paging state between these calls, and a search action opens SearchQuotes with the
 * typed query.
 */
package com.dravanix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.FetchCallback;
import app.models.Quote;
import app.mycollection.ImageQuotesAdapter;
import app.mycollection.TextQuotesAdapter;
import app.quotes.QuoteListTask;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.snackbar.Snackbar;
import com.utils.AppConfig;
import com.utils.AppHelper;
import com.utils.EndlessScrollListener;

import okhttp3.RequestBody;

import eu.dkaratzas.android.inapp.update.InAppUpdateManager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Also receives in-app update callbacks, so a downloaded update can be installed from a snackbar.
 */
public class QuotesByCategory extends AppCompatActivity implements InAppUpdateManager.InAppUpdateHandler {
    private NativeAdsManager nativeAdsManager;
    Toolbar toolbar;

    /**
     * 0 selects text quotes with a linear list; any other value selects image quotes in a grid,
     * and every adapter choice below branches on this.
     */
    int listType;
    String categoryName;
    String categoryId;

    AppHelper helper;
    RecyclerView recyclerView;
    /**
     * quotes holds the displayed rows, where null entries mark native ad slots; loadedQuotes holds
     * only the real quotes received so far.
     */
    ArrayList<Quote> quotes, loadedQuotes;
    TextQuotesAdapter textAdapter;
    ImageQuotesAdapter imageAdapter;
    /**
     * isLoadingMore switches updateAdapter from creating a new adapter to refreshing the existing
     * one; endReached stops further page requests once a page comes back empty.
     */
    Boolean isLoadingMore = false, endReached = false;
    /**
     * Server page number for the next request, advanced only after a non-empty page arrives.
     */
    int page = 1;
    LinearLayoutManager linearLayoutManager;
    GridLayoutManager gridLayoutManager;
    CircularProgressBar progressBar;

    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton retryButton;


    InAppUpdateManager updateManager;

    //search
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            // Passes listType as "pos" so the search screen searches the same kind of quotes.
            Intent intent = new Intent(QuotesByCategory.this, SearchQuotes.class);
            intent.putExtra("search", query);
            intent.putExtra("pos", listType);
            startActivity(intent);
            return false;
        }
    };

    /**
     * Requests up to 5 native ads from the configured network and hands them to whichever adapter
     * matches listType. AdMob delivers ads one at a time through addNativeAd; the other path gives
     * the adapter the whole NativeAdsManager once its batch is loaded. Called from updateAdapter
     * each time it builds a new adapter.
     */
    private void loadAds() {
        if (AppConfig.showNativeAds) {
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                AdLoader adLoader = new AdLoader.Builder(this, AppConfig.nativeAdId)
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                // The adapter call is wrapped so an exception thrown while adding
                                // the ad is only logged.
                                try {
                                    if (listType == 0) {
                                        textAdapter.addNativeAd(nativeAd);
                                    } else {
                                        imageAdapter.addNativeAd(nativeAd);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                super.onAdFailedToLoad(adError);

                            }
                        }).build();

                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                nativeAdsManager = new NativeAdsManager(this, AppConfig.nativeAdId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (listType == 0) {
                            textAdapter.setNativeAdsManager(nativeAdsManager);
                        } else {
                            imageAdapter.setNativeAdsManager(nativeAdsManager);
                        }
                    }

                    @Override
                    public void onAdError(AdError adError) {
                    }
                });
                nativeAdsManager.loadAds();
            }
        }
    }

    /**
     * Fetches the current page for this category and merges it into the list. The action name
     * depends on listType, and the request carries page, categoryId and the current user's id.
     * Without a network connection it only shows the connection error and hides the spinner.
     */
    private void loadQuotes() {
        if (helper.isNetworkAvailable()) {

            RequestBody apiRequest = helper.buildRequest(listType == 0 ? "get_text_quotes_cat_id" : "get_image_quotes_cat_id", page, "", "", "", categoryId, "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null);
            new QuoteListTask(new FetchCallback() {
                @Override
                public void onResult(String result, String resultCode, String resultMsg, ArrayList<Quote> resultQuotes, int count1) {
                    // "1" means a usable response arrived; resultCode "-2" ends the session and
                    // "-1" shows an unauthorized-access dialog, and neither touches the list.
                    if (result.equals("1")) {
                        if (resultCode.equals("-1") || resultCode.equals("-2")) {
                            if (resultCode.equals("-2")) {
                                helper.handleSessionOut(resultMsg);
                            } else {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), resultMsg);
                            }
                        } else {
                            if (resultQuotes.size() != 0) {
                                loadedQuotes.addAll(resultQuotes);
                                for (int i = 0; i < resultQuotes.size(); i++) {
                                    quotes.add(resultQuotes.get(i));
                                    if (AppConfig.showNativeAds) {
                                        // Counts the quotes added since the last null slot and
                                        // inserts a slot when that count reaches nativeAdInterval.
                                        // With an interval of 4 and an empty list, the fourth
                                        // quote gives 4 - (-1 + 1) = 4, 4 % 4 == 0, so a null is
                                        // appended; the next quote gives size 6 minus index 5, so
                                        // 1, and no slot is added.
                                        if ((quotes.size() - (quotes.lastIndexOf(null) + 1)) % AppConfig.nativeAdInterval == 0) {
                                            // no ad slot after the very last quote of the list
                                            if ((resultQuotes.size() - 1 != i) || loadedQuotes.size() != count1) {
                                                quotes.add(null);
                                            }
                                        }
                                    }
                                }

                                // page only advances on a non-empty result, so a retry after an
                                // error asks for the same page again.
                                page++;
                                updateAdapter();

                            } else {
                                // An empty page marks the end; the empty message appears only if
                                // nothing was loaded at all, because showEmptyState is called with
                                // canShowMsg true.
                                endReached = true;

                                try {
                                    if (listType == 0) {
                                        textAdapter.showEndOfList();
                                    } else {
                                        imageAdapter.showEndOfList();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showEmptyState(true, getString(R.string.err_no_quotes_found));

                            }

                        }
                    } else {
                        // canShowMsg false forces the server error into view even if earlier pages
                        // are already listed.
                        showEmptyState(false, getString(R.string.err_server));

                    }
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    // Only the first page hides the list and empty view behind the spinner; later
                    // pages load without hiding what is shown.
                    if (quotes.size() == 0) {
                        quotes.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, apiRequest).execute();
        } else {
            showEmptyState(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * On the first load a fresh adapter is created over the shared lists and ads are requested for
     * it; on later pages the same lists have grown in place, so notifying the existing adapter is
     * enough. Ends by showing the list, or the no-quotes message if quotes is empty.
     */
    private void updateAdapter() {
        if (!isLoadingMore) {
            RecyclerView.Adapter adapter;
            if (listType == 0) {
                textAdapter = new TextQuotesAdapter(this, this, false, quotes, loadedQuotes);
                adapter = textAdapter;
            } else {
                imageAdapter = new ImageQuotesAdapter(this, this, false, quotes, loadedQuotes);
                adapter = imageAdapter;
            }
            recyclerView.setAdapter(adapter);
            loadAds();
        } else {
            if (listType == 0) {
                textAdapter.notifyDataSetChanged();
            } else {
                imageAdapter.notifyDataSetChanged();
            }
        }

        showEmptyState(true, getString(R.string.err_no_quotes_found));

    }

    /**
     * With canShowMsg false the message is always shown; with true it is shown only when quotes is
     * empty, otherwise the list is made visible.
     */
    private void showEmptyState(Boolean canShowMsg, String msg) {
        if (!canShowMsg || quotes.size() <= 0) {
            emptyText.setText(msg);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the main screen, back resets that flag, selects tab "0" and relaunches
        // MainActivity instead of returning to the previous screen.
        if (com.utils.AppConfig.fromMainScreen) {
            com.utils.AppConfig.fromMainScreen = false;
            com.utils.AppConfig.selectedTab = "0";
            Intent intent = new Intent(QuotesByCategory.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quotes_by_cat);

        // Reads the list type, category id and category name from the intent extras "pos", "cid"
        // and "cname".
        listType = getIntent().getExtras().getInt("pos");
        categoryId = getIntent().getExtras().getString("cid");
        categoryName = getIntent().getExtras().getString("cname");

        // A missing name becomes empty so the toolbar title is never set to null.
        if (categoryName == null) {
            categoryName = "";
        }

        toolbar = (Toolbar) findViewById(R.id.tb_quotes_by_cat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(categoryName);
        helper = new AppHelper(this);
        helper.applyStatusBar(getWindow());
        helper.applyNavBar(getWindow());

        quotes = new ArrayList<>();
        loadedQuotes = new ArrayList<>();
        progressBar = (CircularProgressBar) findViewById(R.id.pb_quote_by_cat);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) findViewById(R.id.btn_empty_try);

        recyclerView = (RecyclerView) findViewById(R.id.rv_quote_by_cat);
        recyclerView.setHasFixedSize(true);

        LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.ll_adView);

        helper.loadBannerAd(adViewContainer);

        if (listType == 0) {

            linearLayoutManager = new LinearLayoutManager(QuotesByCategory.this);
            recyclerView.setLayoutManager(linearLayoutManager);

            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!endReached) {
                        // After a 500 ms delay the load is marked as a continuation so
                        // updateAdapter refreshes instead of replacing the adapter.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isLoadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        textAdapter.showEndOfList();
                    }
                }
            });
        } else {
            gridLayoutManager = new GridLayoutManager(QuotesByCategory.this, 2);

            // Regular quote cells take 1 of the 2 columns; ad items (view type VIEW_AD and above)
            // and the progress row span the full width. Reads imageAdapter, which updateAdapter
            // assigns before setting it on the RecyclerView.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return imageAdapter.getItemViewType(position) < ImageQuotesAdapter.VIEW_AD && !imageAdapter.isProgressPos(position) ? 1 : gridLayoutManager.getSpanCount();
                }
            });

            recyclerView.setLayoutManager(gridLayoutManager);

            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!endReached) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isLoadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        imageAdapter.showEndOfList();
                    }
                }
            });
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the current page and isLoadingMore unchanged.
                loadQuotes();
            }
        });

        loadQuotes();


        // Configures an immediate-mode update check with a restart snackbar; results arrive
        // through the two InAppUpdateHandler methods at the end of this class.
        updateManager = InAppUpdateManager.Builder(this, 101)
                .resumeUpdates(true)
                .mode(eu.dkaratzas.android.inapp.update.Constants.UpdateMode.IMMEDIATE)
                .snackBarMessage("New Update Available, Please Download Latest Version.")
                .snackBarAction("RESTART")
                .handler(this);
        updateManager.checkForAppUpdate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        //filter
        menu.findItem(R.id.menu_filter).setVisible(false);

        //search
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.search), 9);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Submitting a query goes through searchListener, which opens SearchQuotes.
        searchView.setOnQueryTextListener(searchListener);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        // Releases ads only for the adapter matching listType, and only if it was ever created.
        if (listType == 0 && textAdapter != null)

            textAdapter.releaseAds();

        else if (listType == 1 && imageAdapter != null)

            imageAdapter.releaseAds();

        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                // The toolbar up arrow follows the same route as the back button, including the
                // return to MainActivity.
                onBackPressed();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onInAppUpdateError(int i, Throwable throwable) {

    }

    @Override
    public void onInAppUpdateStatus(eu.dkaratzas.android.inapp.update.InAppUpdateStatus state) {
        // Only a fully downloaded update shows the indefinite snackbar; its action asks the update
        // manager to finish the install.
        if (state.isDownloaded()) {
            String message = "New Update Available, Please Download Latest Version.";
            Snackbar snackbar = Snackbar.make(getWindow().getDecorView()
                            .findViewById(android.R.id.content),
                    message, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Update", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateManager.completeUpdate();
                }
            });
            snackbar.show();
        }
    }
}
