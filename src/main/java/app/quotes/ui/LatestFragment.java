/*
 * Shows a paged list of the most-liked quotes, as text in a single column when the category
 * argument is 0 and as images in a two-column grid otherwise. Each page is fetched through
 * QuoteListTask; its callback appends the quotes to allQuotes and to displayedQuotes, inserting
 * null ad slots into displayedQuotes, then setupAdapter creates the adapter once and afterwards
 * only notifies it. Endless scrolling calls loadQuotes again until an empty page sets endReached.
 * Sticky like-change events reload both lists from QuoteCache, and submitting the search box opens
 * SearchQuotes.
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

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdRequest;
import com.dravanix.R;
import com.dravanix.SearchQuotes;

import app.callbacks.FetchCallback;
import app.events.EventBusHolder;
import app.events.QuoteResponse;
import app.models.Quote;
import app.mycollection.ImageQuotesAdapter;
import app.mycollection.TextQuotesAdapter;
import app.quotes.QuoteListTask;

import com.utils.AppConfig;
import com.utils.AppHelper;
import com.utils.EndlessScrollListener;
import com.utils.QuoteCache;

import okhttp3.RequestBody;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment extends Fragment {
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    private CircularProgressBar progressBar;

    private AppHelper apiClient;

    /**
     * 0 selects the text list and adapter; any other value selects the image grid and adapter
     * throughout the fragment.
     */
    private int category;
    /**
     * Page number sent with each request; it starts at 1 and advances only after a non-empty page
     * arrives, so a failed or empty fetch asks for the same page again.
     */
    private int page = 1;
    private TextQuotesAdapter textAdapter;
    private ImageQuotesAdapter imageAdapter;
    /**
     * The list the adapter draws: every quote from allQuotes in the same order, plus null entries
     * marking native-ad slots.
     */
    private ArrayList<Quote> displayedQuotes;
    private ArrayList<Quote> allQuotes;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * False until the first scroll-triggered load; setupAdapter reads it to choose between
     * building a new adapter and notifying the existing one.
     */
    private Boolean loadRequested = false;
    /**
     * Set once a fetch returns no quotes; after that, scrolling only asks the adapter to show its
     * end-of-list state.
     */
    private Boolean endReached = false;

    private NativeAdsManager adsManager;

    // Creates a fragment with the given category in its arguments
    public LatestFragment newInstance(int i) {
        LatestFragment f = new LatestFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", i);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        apiClient = new AppHelper(getActivity());
        // The Bundle from newInstance stores the category under "someInt"; a missing key falls
        // back to 0, the text list.
        category = getArguments().getInt("someInt", 0);

        displayedQuotes = new ArrayList<>();
        allQuotes = new ArrayList<>();
        // A recreated view starts again from the first page with a new adapter.
        page = 1;
        loadRequested = endReached = false;

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_latest);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) rootView.findViewById(R.id.btn_empty_try);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);

        if (category == 0) {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            // The delay posts loadQuotes to the main thread half a second after the listener asks
            // for more; setting loadRequested first makes setupAdapter reuse the adapter instead
            // of replacing it.
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!endReached) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadRequested = true;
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
            // Quote cells take one of the two columns, while ad rows (view types at or above
            // VIEW_AD) and the progress row span the full width.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return ((imageAdapter.getItemViewType(position) < ImageQuotesAdapter.VIEW_AD) && !imageAdapter.isProgressPos(position)) ? 1 : gridLayoutManager.getSpanCount();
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
                                loadRequested = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        imageAdapter.showEndOfList();
                    }
                }
            });
        }

        // Retry does not set loadRequested, so if no scroll load has happened yet, the next
        // non-empty page builds a fresh adapter.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadQuotes();
            }
        });
        loadQuotes();

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Only categories 0 and 1 release the adapter's ads, and the null checks cover a destroy
        // that happens before the first page created an adapter.
        if (category == 0 && textAdapter != null) {
            textAdapter.releaseAds();
        } else if (category == 1 && imageAdapter != null) {
            imageAdapter.releaseAds();
        }
        super.onDestroy();
    }

    /**
     * Without a network connection nothing is requested; the empty layout shows the connection
     * error instead.
     */
    private void loadQuotes() {
        if (apiClient.isNetworkAvailable()) {
            RequestBody request;
            if (category == 0) {
                // The two requests differ only in the action name; both carry the current page and
                // the current user's id, so AppConfig.currentUser must be set before this runs.
                request = apiClient.buildRequest("text_quotes_top_likes", page, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null);
            } else {
                request = apiClient.buildRequest("image_quotes_top_likes", page, "", "", "", "", "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "", null);
            }
            new QuoteListTask(new FetchCallback() {
                @Override
                public void onResult(String error, String errorCode, String message, ArrayList<Quote> data, int totalQuotes) {
                    // The result can arrive after the fragment is detached, and getString and the
                    // views need an attached activity, so the result is dropped in that case.
                    if (getActivity() != null) {
                        // An error value of "1" means a usable reply; error codes -2 and -1 go to
                        // the session-out handler and the unauthorized dialog, and any other code
                        // is treated as data.
                        if (error.equals("1")) {
                            if (errorCode.equals("-1") || errorCode.equals("-2")) {
                                if (errorCode.equals("-2")) {
                                    apiClient.handleSessionOut(message);
                                } else {
                                    apiClient.showErrorDialog(getString(R.string.error_unauth_access), message);
                                }
                            } else {
                                if (data.size() != 0) {
                                    allQuotes.addAll(data);

                                    // Each quote is appended, then a null slot follows whenever
                                    // the quotes counted since the last null reach a multiple of
                                    // nativeAdInterval. With an interval of 3, the third quote
                                    // gives size 3 minus (-1 + 1) = 3, so a null is added; the
                                    // next quote gives 5 minus 4 = 1. The count carries across
                                    // pages. No slot follows the final quote of the final page,
                                    // detected when allQuotes has reached totalQuotes.
                                    for (int i = 0; i < data.size(); i++) {
                                        displayedQuotes.add(data.get(i));
                                        if (AppConfig.showNativeAds) {
                                            // null entries are placeholder slots for native ads
                                            int lastAdSpacePosition = displayedQuotes.lastIndexOf(null);
                                            if ((displayedQuotes.size() - (lastAdSpacePosition + 1)) % AppConfig.nativeAdInterval == 0) {
                                                if (!(((data.size() - 1) == i)
                                                        && (allQuotes.size() == totalQuotes))) {
                                                    displayedQuotes.add(null);
                                                }
                                            }
                                        }
                                    }
                                    page = page + 1;
                                    setupAdapter();
                                } else {
                                    endReached = true;
                                    try {
                                        if (category == 0) {
                                            textAdapter.showEndOfList();
                                        } else {
                                            imageAdapter.showEndOfList();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Because success is true, the no-quotes message appears only
                                    // if nothing has been displayed yet; otherwise the list stays
                                    // visible.
                                    updateEmptyState(true, getString(R.string.err_no_quotes_found));
                                }
                            }
                        } else {
                            // Any reply whose error is not "1" replaces the list with the server
                            // error message, even when earlier pages are on screen.
                            updateEmptyState(false, getString(R.string.err_server));
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    // Only the first load, while nothing is displayed, swaps the list for the
                    // full-screen spinner; later pages leave the list visible.
                    if (displayedQuotes.size() == 0) {
                        displayedQuotes.clear();
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, request).execute();
        } else {
            updateEmptyState(false, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The adapters receive both lists directly, so later appends to displayedQuotes and allQuotes
     * only need a notify. Ads are requested once, when the adapter is first built.
     */
    private void setupAdapter() {
        if (loadRequested) {
            if (category == 0) {
                textAdapter.notifyDataSetChanged();
            } else {
                imageAdapter.notifyDataSetChanged();
            }
        } else {
            RecyclerView.Adapter adapter;
            if (category == 0) {
                adapter = textAdapter = new TextQuotesAdapter(getActivity(), getActivity(), false, displayedQuotes, allQuotes);
            } else {
                adapter = imageAdapter = new ImageQuotesAdapter(getActivity(), getActivity(), false, displayedQuotes, allQuotes);
            }
            recyclerView.setAdapter(adapter);
            loadAds();
        }

        updateEmptyState(true, getString(R.string.err_no_quotes_found));
    }

    /**
     * The list is shown only for a successful state with at least one displayed entry; every other
     * case hides it and shows the message in the empty layout.
     */
    private void updateEmptyState(Boolean success, String message) {
        if (success && displayedQuotes.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(message);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void loadAds() {
        if (AppConfig.showNativeAds) {
            // A network value of "admob" requests up to 5 ads through the AdLoader and hands each
            // to the adapter as it arrives. Any other value uses a NativeAdsManager for 5 ads,
            // which is passed to the adapter as a whole once loaded.
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                new com.google.android.gms.ads.AdLoader.Builder(getActivity(), AppConfig.nativeAdId)
                        .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd ad) {
                        // An ad can arrive after the adapter is gone or before it matches the
                        // category, so the catch keeps that from reaching the caller.
                        try {
                            if (category == 0) {
                                textAdapter.addNativeAd(ad);
                            } else {
                                imageAdapter.addNativeAd(ad);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }

                }).build().loadAds(new AdRequest.Builder().build(), 5);
            } else {
                adsManager = new NativeAdsManager(getActivity(), AppConfig.nativeAdId, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (category == 0) {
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

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop; because the subscription is sticky, a like
        // change posted while the fragment was stopped is delivered when it registers again.
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getEventBus().unregister(this);
        super.onStop();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLikeChange(QuoteResponse quoteResponse) {
        try {
            if (getActivity() != null) {
                if (quoteResponse.getBody().equals("text")) {
                    if (category == 0) {
                        if (allQuotes.get(quoteResponse.getCode()).getId().equals(quoteResponse.getTitle())) {
                            allQuotes.clear();
                            allQuotes.addAll(QuoteCache.getInstance().getAllQuotes());
                            displayedQuotes.clear();
                            displayedQuotes.addAll(QuoteCache.getInstance().getDisplayList());

                            textAdapter.notifyDataSetChanged();
                        }
                        EventBusHolder.getEventBus().removeStickyEvent(quoteResponse);
                    }
                } else if (quoteResponse.getBody().equals("image")) {
                    if (category == 1) {
                        if (allQuotes.get(quoteResponse.getCode()).getId().equals(quoteResponse.getTitle())) {
                            allQuotes.clear();
                            allQuotes.addAll(QuoteCache.getInstance().getAllQuotes());
                            displayedQuotes.clear();
                            displayedQuotes.addAll(QuoteCache.getInstance().getDisplayList());

                            imageAdapter.notifyDataSetChanged();
                        }
                        EventBusHolder.getEventBus().removeStickyEvent(quoteResponse);
                    }
                }
            } else {
                EventBusHolder.getEventBus().removeStickyEvent(quoteResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submitting a query opens SearchQuotes with the text and this fragment's category under
     * "pos"; returning false on text changes leaves the SearchView's default handling in place.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            Intent i = new Intent(getActivity(), SearchQuotes.class);
            i.putExtra("search", query);
            i.putExtra("pos", category);
            startActivity(i);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Existing items are cleared first, so the inflated search item is the only entry this
        // fragment leaves in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
