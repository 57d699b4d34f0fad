/*
 * Shows the latest quotes from the server, either text quotes (type 0) in a vertical list or image
 * quotes (type 1) in a two-column grid, and pages through them as the user scrolls. Each result is
 * added to allQuotes, which holds only quotes, and to quotes, the display list where null entries
 * mark native ad slots. The first result builds an adapter and loads ads; later results, flagged
 * by isLoading, only notify it. While the fragment is started it listens on the event bus for like
 * changes and refills both lists from QuoteCache. Submitting a search opens SearchQuotes.
 */
package app.quotes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.events.EventBusHolder;
import app.events.QuoteResponse;
import app.mycollection.ImageQuotesAdapter;
import app.mycollection.TextQuotesAdapter;
import okhttp3.RequestBody;
import app.quotes.QuoteListTask;
import app.callbacks.FetchCallback;
import app.models.Quote;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.dravanix.R;
import com.dravanix.SearchQuotes;
import com.utils.AppConfig;
import com.utils.AppHelper;
import com.utils.EndlessScrollListener;
import com.utils.QuoteCache;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestQuotesFragment extends Fragment {

    private RecyclerView recyclerView;
    private ImageQuotesAdapter imageAdapter;
    private TextQuotesAdapter textAdapter;
    /**
     * Display list handed to the adapters: the received quotes, with a null added after every
     * nativeAdInterval quotes when native ads are on.
     */
    private ArrayList<Quote> quotes;
    /**
     * Quotes only, in arrival order. Its size is compared with the server's total to tell whether
     * the last page has arrived.
     */
    private ArrayList<Quote> allQuotes;
    private AppHelper dataHelper;
    private int quoteType;
    private CircularProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    /**
     * Stays false until a scroll-triggered load sets it, so setupAdapter builds a new adapter for
     * the first result and only notifies afterwards.
     */
    private Boolean isLoading = false;
    /**
     * Next page to request. It starts at 1 and advances only after a non-empty page.
     */
    private int page = 1;
    /**
     * Set by the first empty page. After that, scroll events show the end-of-list marker instead
     * of loading.
     */
    private Boolean noMoreQuotes = false;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private NativeAdsManager adsManager;

    /**
     * Requests the current page for this fragment's type; only the action name differs between the
     * two types. AppConfig.currentUser must be set, since its id goes into every request. Without
     * a network no request is made: an error message shows and the spinner is hidden.
     */
    private void loadQuotes() {
        if (dataHelper.isNetworkAvailable()) {
            RequestBody request;
            if (quoteType == 0) {
                request = dataHelper.buildRequest("text_quotes_latest", page, "",
                        "", "", "", "", "", "", "",
                        "", "", "", "", "", AppConfig.currentUser.getId(), "", null);
            } else {
                request = dataHelper.buildRequest("image_quotes_latest", page, "",
                        "", "", "", "", "", "", "",
                        "", "", "", "", "", AppConfig.currentUser.getId(), "", null);
            }

            new QuoteListTask(new FetchCallback() {
                @Override
                public void onStart() {
                    // The spinner replaces the list only while nothing has been received, so
                    // scroll loads keep the list on screen.
                    if (quotes.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String code, String message, ArrayList<Quote> quotes, int total) {
                    // The task can finish after the fragment has left its activity; the result is
                    // then dropped, because getString and the dialogs need it.
                    if (getActivity() != null) {
                        // Status "1" means the server answered. Code -2 is handled as a session
                        // timeout and -1 as unauthorised access; any other code carries data.
                        if (status.equals("1")) {
                            if (code.equals("-1") || code.equals("-2")) {
                                if (code.equals("-2")) {
                                    dataHelper.handleSessionOut(message);
                                } else {
                                    dataHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                                }
                            } else {
                                if (quotes.size() != 0) {
                                    allQuotes.addAll(quotes);
                                    for (int i = 0; i < quotes.size(); i++) {
                                        LatestQuotesFragment.this.quotes.add(quotes.get(i));
                                        if (AppConfig.showNativeAds) {
                                            // a null entry reserves a slot for a native ad
                                            int index = LatestQuotesFragment.this.quotes.lastIndexOf(null);
                                            // index is the last ad slot, or -1 if there is none,
                                            // so the difference counts the quotes since the last
                                            // slot. With an interval of 3, the third quote gives 3
                                            // - 0 = 3, so a null goes to index 3; after quotes at
                                            // 4 to 6 the size is 7, and 7 - 4 = 3 adds the next
                                            // one.
                                            if ((LatestQuotesFragment.this.quotes.size() - (index + 1)) % AppConfig.nativeAdInterval == 0) {
                                                // allQuotes already includes this page. A slot is
                                                // skipped only for the last quote of a page once all
                                                // quotes are in, so the list never ends on an empty
                                                // ad slot.
                                                if ((quotes.size() - 1) != i || (allQuotes.size() != total)) {
                                                    LatestQuotesFragment.this.quotes.add(null);
                                                }
                                            }
                                        }
                                    }
                                    page++;
                                    setupAdapter();
                                } else {
                                    // An empty page leaves page unchanged and stops further scroll
                                    // loads.
                                    noMoreQuotes = true;

                                    // If the very first page is empty no adapter exists yet; the
                                    // call then throws and the exception is caught.
                                    try {
                                        if (quoteType == 0) {
                                            textAdapter.showEndOfList();
                                        } else {
                                            imageAdapter.showEndOfList();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // With showList true, the message appears only when nothing is
                                    // displayed; an existing list stays visible.
                                    updateVisibility(true, getString(R.string.err_no_quotes_found));
                                }
                            }
                        } else {
                            // Any status other than "1" hides the list even if it already holds
                            // quotes.
                            updateVisibility(false, getString(R.string.err_server));
                        }

                        // Runs for every result handled while attached, including the auth-failure
                        // branches.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, request).execute();
        } else {
            updateVisibility(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for 5 native ads. The value "admob" uses AdMob, which hands each loaded ad to the
     * current adapter; any other value uses Audience Network, which passes the whole manager once
     * its ads are loaded. It runs each time setupAdapter builds a new adapter.
     */
    private void loadAds() {
        if (AppConfig.showNativeAds) {
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                AdLoader adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId)
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                // Calls on the adapter are wrapped so a failure inside it is
                                // logged instead of thrown.
                                try {
                                    if (quoteType == 0) {
                                        textAdapter.addNativeAd(nativeAd);
                                    } else {
                                        imageAdapter.addNativeAd(nativeAd);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError errorCode) {
                                super.onAdFailedToLoad(errorCode);
                            }
                        })
                        .build();
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                adsManager = new NativeAdsManager(getActivity(), AppConfig.nativeAdId, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (quoteType == 0) {
                            textAdapter.setNativeAdsManager(adsManager);
                        } else {
                            imageAdapter.setNativeAdsManager(adsManager);
                        }
                    }

                    @Override
                    public void onAdError(AdError adError) {

                    }
                });
                adsManager.loadAds();
            }
        }
    }

    /**
     * On the first result the adapter for this type is built from the quotes and allQuotes lists,
     * set on the RecyclerView, and ads are requested. Later pages, which were already added to
     * those same lists, only refresh the existing adapter.
     */
    private void setupAdapter() {
        if (!isLoading) {
            if (quoteType == 0) {
                textAdapter = new TextQuotesAdapter(getActivity(), getActivity(), false,
                        quotes, allQuotes);
                recyclerView.setAdapter(textAdapter);
            } else {
                imageAdapter = new ImageQuotesAdapter(getActivity(), getActivity(), false,
                        quotes, allQuotes);
                recyclerView.setAdapter(imageAdapter);
            }

            loadAds();
        } else {
            if (quoteType == 0) {
                textAdapter.notifyDataSetChanged();
            } else {
                imageAdapter.notifyDataSetChanged();
            }
        }

        updateVisibility(true, getString(R.string.err_no_quotes_found));
    }

    /**
     * The list shows only when showList is true and quotes is not empty; otherwise msg shows.
     * Example: a first page with no quotes passes true, but size 0 still shows the message.
     */
    private void updateVisibility(Boolean showList, String msg) {
        if (!showList || quotes.size() <= 0) {
            emptyText.setText(msg);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Submit opens SearchQuotes with the query and quoteType under "pos", and returns true to mark
     * the query handled. Text changes return false and are left to the SearchView.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {

            Intent searchIntent = new Intent(getActivity(), SearchQuotes.class);
            searchIntent.putExtra("search", query);
            searchIntent.putExtra("pos", quoteType);
            startActivity(searchIntent);

            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    /**
     * The subscription lasts only while the fragment is started. Because onLikeChange is sticky,
     * an event posted while stopped is delivered when it registers again.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getEventBus().unregister(this);
        super.onStop();
    }

    /**
     * Works on any instance and returns a new fragment with the type under "someInt", which
     * onCreateView reads, defaulting to 0.
     */
    public LatestQuotesFragment newInstance(int type) {
        LatestQuotesFragment f = new LatestQuotesFragment();
        Bundle b = new Bundle();
        b.putInt("someInt", type);

        f.setArguments(b);
        return f;
    }

    /**
     * Body "image" or "text" selects the fragment type. Code is used as an index into allQuotes
     * and title as the expected quote id; on a match both lists are refilled from QuoteCache and
     * the adapter is notified.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLikeChange(QuoteResponse response) {
        try {
            if (getActivity() != null) {
                if (response.getBody().equals("image") && quoteType == 1) {
                    if (allQuotes.get(response.getCode()).getId().equals(response.getTitle())) {
                        allQuotes.clear();
                        allQuotes.addAll(QuoteCache.getInstance().getAllQuotes());
                        quotes.clear();
                        quotes.addAll(QuoteCache.getInstance().getDisplayList());
                        imageAdapter.notifyDataSetChanged();
                    }
                } else if (response.getBody().equals("text") && quoteType == 0) {
                    if (allQuotes.get(response.getCode()).getId().equals(response.getTitle())) {
                        allQuotes.clear();
                        allQuotes.addAll(QuoteCache.getInstance().getAllQuotes());
                        quotes.clear();
                        quotes.addAll(QuoteCache.getInstance().getDisplayList());
                        textAdapter.notifyDataSetChanged();
                    }
                } else {
                    // An event for the other type returns before removal, so it stays sticky for
                    // the fragment of that type.
                    return;
                }
            }

            // Reached after handling, when the ids differ, or when the fragment is detached, so
            // the event is consumed in each of these cases.
            EventBusHolder.getEventBus().removeStickyEvent(response);
        } catch (Exception e) {
            // Any exception, such as an index outside allQuotes or a missing adapter, also
            // consumes the event so it is not delivered again.
            EventBusHolder.getEventBus().removeStickyEvent(response);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by other fragments before the search item is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(searchListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_latest, container, false);
        dataHelper = new AppHelper(getActivity());

        this.quoteType = getArguments().getInt("someInt", 0);
        quotes = new ArrayList<>();
        allQuotes = new ArrayList<>();
        // A recreated view starts again from the first page with a new adapter.
        page = 1;
        isLoading = noMoreQuotes = false;
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_latest);
        emptyLayout = (LinearLayout) v.findViewById(R.id.ll_empty);
        emptyText = (TextView) v.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) v.findViewById(R.id.btn_empty_try);

        recyclerView = v.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        // Type 0 uses a linear list and type 1 a two-column grid. Both use the same scroll logic:
        // after a 500 ms delay, posted on the main thread, isLoading is set and the next page is
        // requested, unless noMoreQuotes is set.
        if (quoteType == 0) {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!noMoreQuotes) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        textAdapter.showEndOfList();
                    }
                }
            });
        } else {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // Cells with a view type below VIEW_AD, other than the progress row, take one
                    // of the 2 columns; ads, the progress row and higher types span both.
                    return imageAdapter.getItemViewType(i) < ImageQuotesAdapter.VIEW_AD && !imageAdapter.isProgressPos(i) ? 1 : gridLayoutManager.getSpanCount();
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!noMoreQuotes) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        imageAdapter.showEndOfList();
                    }
                }
            });
        }

        // Requests the current page again; setupAdapter then builds or notifies according to
        // isLoading.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuotes();
            }
        });

        // The first page is requested here, so the spinner and the list states are decided by its
        // result.
        loadQuotes();
        setHasOptionsMenu(true);

        return v;
    }

    /**
     * Only an adapter of this fragment's type that was actually built is asked to release its ads.
     */
    @Override
    public void onDestroy() {
        if (quoteType == 0 && textAdapter != null) {
            textAdapter.releaseAds();
        } else if (quoteType == 1 && imageAdapter != null) {
            imageAdapter.releaseAds();
        }
        super.onDestroy();
    }
}
