/*
 * Shows a paged feed of quotes: image quotes in a two-column grid when the "someInt" argument is
 * 0, and text quotes in a single-column list otherwise. loadQuotes asks QuoteListTask for the
 * current page and appends the results to fetchedItems and displayedItems. displayedItems holds
 * the same quotes plus null entries that mark native ad slots. setupAdapter then either builds the
 * adapter over both lists or refreshes it, and showState switches between the list and the empty
 * layout. Scrolling near the end requests the next page. Sticky EventBus events for deletes and
 * like changes refill both lists from QuoteCache.
 */
package app.quotes.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.events.EventBusHolder;
import app.events.PositionedItem;
import app.events.QuoteResponse;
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

import com.dravanix.R;

import com.utils.AppConfig;
import com.utils.AppHelper;
import com.utils.EndlessScrollListener;
import com.utils.QuoteCache;

import okhttp3.RequestBody;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment2 extends Fragment {

    /**
     * noMoreData turns true on an empty page and stops further scroll loads. loadingMore is set by
     * the scroll listener so setupAdapter refreshes instead of rebuilding, and only onCreateView
     * resets it. loadStarted keeps setUserVisibleHint from starting a second load. viewCreated
     * turns true at the end of onCreateView.
     */
    private Boolean noMoreData = false, loadingMore = false, loadStarted = false, viewCreated = false;
    private AppHelper utilHelper;
    /**
     * quoteType 0 means image quotes and any other value means text quotes. page is the next page
     * to request: it starts at 1 and grows by one after each non-empty page.
     */
    private int quoteType, page = 1;
    /**
     * fetchedItems holds only quotes; displayedItems holds them in the same order with null ad
     * slots between them. Both are handed to the adapter, so they are cleared and refilled in
     * place rather than reassigned.
     */
    private ArrayList<Quote> fetchedItems, displayedItems;
    private TextView emptyText;
    private LinearLayout emptyLayout;
    private AppCompatButton emptyRetryButton;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private NativeAdsManager nativeAdsManager;
    private ImageQuotesAdapter imageAdapter;
    private TextQuotesAdapter textAdapter;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Starts the first load once the view exists and the page becomes visible. For text quotes
        // this is the only automatic first load, since onCreateView loads at once only for image
        // quotes.
        if (!loadStarted && viewCreated && isVisibleToUser) {
            loadQuotes();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits delivery to the started state;
        // sticky events posted while stopped arrive again on the next register.
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getEventBus().unregister(this);
        super.onStop();
    }

    /**
     * An instance method that builds a separate fragment whose "someInt" argument becomes
     * quoteType in onCreateView.
     */
    public LatestFragment2 newInstance(int someInt) {
        LatestFragment2 myFragment = new LatestFragment2();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDelete(PositionedItem item) {
        try {
            if (getActivity() != null) {
                if (item.getLabel().equals("text") && quoteType == 1) {
                    // The position must still point at the same quote id before the lists are
                    // reloaded from QuoteCache. An out-of-range position leaves the lists as they
                    // are.
                    if (item.getPosition() < fetchedItems.size() && fetchedItems.get(item.getPosition()).getId().equals(item.getItem().getId())) {
                        fetchedItems.clear();
                        fetchedItems.addAll(QuoteCache.getInstance().getAllQuotes());
                        displayedItems.clear();
                        displayedItems.addAll(QuoteCache.getInstance().getDisplayList());
                        textAdapter.notifyDataSetChanged();
                    }
                    EventBusHolder.getEventBus().removeStickyEvent(item);
                } else if (item.getLabel().equals("image") && quoteType == 0) {
                    // Same position and id check as the text branch, refreshing the image adapter
                    // instead.
                    if (item.getPosition() < fetchedItems.size() && fetchedItems.get(item.getPosition()).getId().equals(item.getItem().getId())) {
                        fetchedItems.clear();
                        fetchedItems.addAll(QuoteCache.getInstance().getAllQuotes());
                        displayedItems.clear();
                        displayedItems.addAll(QuoteCache.getInstance().getDisplayList());
                        imageAdapter.notifyDataSetChanged();
                    }
                    EventBusHolder.getEventBus().removeStickyEvent(item);
                }
            } else {
                EventBusHolder.getEventBus().removeStickyEvent(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLikeChange(QuoteResponse item) {
        try {
            if (getActivity() != null) {
                if (item.getBody().equals("text") && quoteType == 1) {
                    if (fetchedItems.get(item.getCode()).getId().equals(item.getTitle())) {
                        fetchedItems.clear();
                        fetchedItems.addAll(QuoteCache.getInstance().getAllQuotes());
                        displayedItems.clear();
                        displayedItems.addAll(QuoteCache.getInstance().getDisplayList());
                        textAdapter.notifyDataSetChanged();
                    }
                    EventBusHolder.getEventBus().removeStickyEvent(item);
                } else if (item.getBody().equals("image") && quoteType == 0) {
                    if (fetchedItems.get(item.getCode()).getId().equals(item.getTitle())) {
                        fetchedItems.clear();
                        fetchedItems.addAll(QuoteCache.getInstance().getAllQuotes());
                        displayedItems.clear();
                        displayedItems.addAll(QuoteCache.getInstance().getDisplayList());
                        imageAdapter.notifyDataSetChanged();
                    }
                    EventBusHolder.getEventBus().removeStickyEvent(item);
                }
            } else {
                EventBusHolder.getEventBus().removeStickyEvent(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);

        utilHelper = new AppHelper(getActivity());
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle as newInstance does; a missing key falls back to 0, the image type.
        quoteType = getArguments().getInt("someInt", 0);
        displayedItems = new ArrayList<>();
        fetchedItems = new ArrayList<>();
        // A recreated view starts again from the first page with a new adapter.
        page = 1;
        loadingMore = noMoreData = loadStarted = false;

        progressBar = view.findViewById(R.id.pb_latest);
        emptyLayout = view.findViewById(R.id.ll_empty);
        emptyText = view.findViewById(R.id.tv_empty);
        emptyRetryButton = view.findViewById(R.id.btn_empty_try);
        recyclerView = view.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);
        if ((quoteType == 0)) {
            // Two columns; the span lookup below lets ads and the progress row use both columns
            // and gives each quote one.
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // view types from 1000 up and the progress row take the full width
                    if (imageAdapter.getItemViewType(position) >= ImageQuotesAdapter.VIEW_AD || imageAdapter.isProgressPos(position)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!noMoreData) {
                        // The 500 ms delay runs on the main looper, since scroll callbacks arrive
                        // there. loadingMore is set inside the runnable so the resulting
                        // setupAdapter call refreshes the existing adapter.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        // Once a page has come back empty, scrolling only shows the end-of-list
                        // row.
                        imageAdapter.showEndOfList();
                    }
                }
            });
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (!noMoreData) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                loadingMore = true;
                                loadQuotes();
                            }
                        }, 500);
                    } else {
                        textAdapter.showEndOfList();
                    }
                }
            });
        }

        emptyRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the same page, because page advances only after a non-empty result.
                loadQuotes();
            }
        });
        viewCreated = true;
        // Image quotes load as soon as the view is built; text quotes wait for setUserVisibleHint.
        if (quoteType == 0) {
            loadQuotes();
        }
        return view;
    }

    private void loadQuotes() {
        loadStarted = true;
        if (utilHelper.isNetworkAvailable()) {
            // Both branches give the current user's id, which buildRequest receives near the end
            // of its argument list.
            String url = quoteType == 0 ? AppConfig.currentUser.getId() : AppConfig.currentUser.getId();
            // The action name sent to the server depends on the quote type.
            String type = quoteType == 0 ? "get_image_quotes" : "get_text_quotes";
            RequestBody apiRequest = utilHelper.buildRequest(type,
                    page,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    url, "",
                    null);
            new QuoteListTask(new FetchCallback() {
                @Override
                public void onResult(String statusCode, String errCode, String jsonResponse, final ArrayList<Quote> newItems, final int itemCount) {
                    // A null activity means the fragment is detached, so the result is dropped
                    // without touching views.
                    if (getActivity() != null) {
                        // Any status other than "1" reports a server error with isSuccess false,
                        // which hides the list even if quotes are already shown.
                        if (statusCode.equals("1")) {
                            // errCode "-2" goes through the session-out handling, while "-1" shows
                            // the unauthorized-access dialog.
                            if (errCode.equals("-1") || errCode.equals("-2")) {
                                if (errCode.equals("-2")) {
                                    utilHelper.handleSessionOut(jsonResponse);
                                } else {
                                    utilHelper.showErrorDialog(getString(R.string.error_unauth_access), jsonResponse);
                                }
                                // Loaded quotes stay; with none, the message and retry button show.
                                showState(true, jsonResponse);
                            } else {
                                if (newItems.size() != 0) {
                                    fetchedItems.addAll(newItems);
                                    for (int i = 0; i < newItems.size(); i++) {
                                        displayedItems.add(newItems.get(i));
                                        if (AppConfig.showNativeAds) {
                                            // a null entry marks a native ad slot after every interval of quotes
                                            int lastIndex = displayedItems.lastIndexOf(null);
                                            int total = (displayedItems.size() - (lastIndex + 1));
                                            if (total % AppConfig.nativeAdInterval == 0 && (newItems.size() - 1 != i || fetchedItems.size() != itemCount)) {
                                                displayedItems.add(null);
                                            }
                                        }
                                    }
                                    page += 1;
                                    // The first page builds a new adapter and later pages only
                                    // notify it, depending on loadingMore.
                                    setupAdapter();
                                } else {
                                    // The try covers the case where the first page is already
                                    // empty and no adapter exists yet, so showEndOfList would hit
                                    // a null reference.
                                    noMoreData = true;
                                    try {
                                        if (quoteType == 0) {
                                            imageAdapter.showEndOfList();
                                        } else {
                                            textAdapter.showEndOfList();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The message appears only when nothing is displayed; with
                                    // quotes already listed, showState keeps the list visible.
                                    showState(true, getString(R.string.err_no_quotes_found));
                                }
                            }
                        } else {
                            showState(false, getString(R.string.err_server));
                        }
                        // Hides the spinner after every delivered result, whether it succeeded or
                        // failed.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    // Only the first load blanks the screen for the spinner, so later pages keep
                    // the list visible while they load.
                    if (displayedItems.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, apiRequest).execute(
            );
        } else {
            // With no network, no request is made and page is unchanged, so the retry button asks
            // for the same page again. Quotes already shown stay.
            showState(true, getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Requests up to five native ads and hands them to the current adapter: through AdLoader when
     * the network is "admob", and through the com.facebook.ads NativeAdsManager for any other
     * value. It runs only when setupAdapter builds a new adapter.
     */
    private void setupAds() {
        if (AppConfig.showNativeAds) {
            if (AppConfig.nativeAdNetwork.equals("admob")) {
                AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId)
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(final NativeAd ad) {
                                try {
                                    if (quoteType == 0) {
                                        // The adapter for the current type takes each ad as it
                                        // arrives; an exception is printed and the ad is skipped.
                                        imageAdapter.addNativeAd(ad);
                                    } else {
                                        textAdapter.addNativeAd(ad);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                // A failed load only calls through to the base listener, and no
                                // retry is made.
                                super.onAdFailedToLoad(adError);
                            }
                        });
                AdLoader adLoader = builder.build();
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                nativeAdsManager = new NativeAdsManager(getActivity(), AppConfig.nativeAdId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        if (quoteType == 0) {
                            // The adapter receives the manager only after its ads have loaded, so
                            // it cannot draw Facebook ads before then.
                            imageAdapter.setNativeAdsManager(nativeAdsManager);
                        } else {
                            textAdapter.setNativeAdsManager(nativeAdsManager);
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
     * Builds the adapter over the shared lists and starts ad loading when this is not a load-more
     * call; otherwise it notifies the existing adapter. It ends by showing the list, or the
     * no-quotes message when nothing is displayed.
     */
    private void setupAdapter() {
        if (!loadingMore) {
            RecyclerView.Adapter adapter;
            if (quoteType == 0) {
                imageAdapter = new ImageQuotesAdapter(getActivity(), getActivity(), true, displayedItems, fetchedItems);
                adapter = imageAdapter;
            } else {
                textAdapter = new TextQuotesAdapter(getActivity(), getActivity(), true, displayedItems, fetchedItems);
                adapter = textAdapter;
            }
            recyclerView.setAdapter(adapter);
            setupAds();
        } else {
            if (quoteType == 0) {
                imageAdapter.notifyDataSetChanged();
            } else {
                textAdapter.notifyDataSetChanged();
            }
        }
        showState(true, getString(R.string.err_no_quotes_found));
    }

    /**
     * The list is shown only when isSuccess is true and displayedItems, whose size counts null ad
     * slots as well, is non-empty. A successful but empty result shows msg, and showState(false,
     * msg) hides the list even when it already holds twenty quotes.
     */
    private void showState(Boolean isSuccess, String msg) {
        if (isSuccess && displayedItems.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(msg);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
