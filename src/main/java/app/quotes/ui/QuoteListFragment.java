/*
 * Loads the current user's favourite quotes page by page and interleaves native ad slots. Text
 * quotes go in a vertical list and image quotes in a two-column grid, chosen by the "someInt"
 * argument. onCreateView resets state and calls loadQuotes, whose callback appends the results and
 * calls showQuotes. The first page builds the adapter and starts loadAds, and later
 * scroll-triggered pages only refresh that adapter. Sticky like-change events from the event bus
 * reload both lists from QuoteCache, and a submitted search opens SearchQuotes.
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

import app.callbacks.FetchCallback;
import app.events.EventBusHolder;
import app.events.QuoteResponse;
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
import com.dravanix.SearchQuotes;
import com.utils.AppConfig;
import com.utils.AppHelper;
import com.utils.EndlessScrollListener;
import com.utils.QuoteCache;

import okhttp3.RequestBody;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuoteListFragment extends Fragment {

    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;

    private RecyclerView recyclerView;
    /**
     * items is what the adapter displays, with a null at each ad slot. cachedItems holds only the
     * quotes received so far, and its size is compared with the server's total count.
     */
    private ArrayList<Quote> items,cachedItems;
    private TextQuotesAdapter textAdapter;
    private ImageQuotesAdapter imageAdapter;
    /**
     * 0 means text quotes in a linear list, and any other value means image quotes in a grid. The
     * value is read from the "someInt" argument in onCreateView.
     */
    private int contentType;
    private AppHelper session;
    /**
     * The next page to request. It advances only after a non-empty page arrives, so a retry or a
     * failed request asks for the same page again.
     */
    private int page=1;
    private CircularProgressBar progressBar;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    private NativeAdsManager adsManager;
    /**
     * loading becomes true once a scroll load starts and is reset only in onCreateView. It tells
     * showQuotes to refresh the existing adapter instead of building a new one. reachedEnd is set
     * when a page comes back empty, and it stops further scroll loads.
     */
    private Boolean loading=false,reachedEnd=false;


    public QuoteListFragment() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any pending sticky QuoteResponse at once. A like change made
        // while this fragment was stopped is therefore applied when it starts again.
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getEventBus().unregister(this);
        super.onStop();
    }

    /**
     * Called on an existing instance, but it returns a new fragment. The position becomes
     * contentType in onCreateView.
     */
    public QuoteListFragment newInstance(int position) {
        QuoteListFragment frag = new QuoteListFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", position);
        frag.setArguments(args);
        return frag;
    }

    /**
     * A like change is applied only if body matches this fragment's type and title equals the id
     * of the cachedItems entry at index code. When both hold, the two lists are replaced from
     * QuoteCache and the adapter is refreshed.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onLikeChange(QuoteResponse event) {
        try {
            if (getActivity() != null) {
                if(event.getBody().equals("text") && contentType==0) {
                    if (cachedItems.get(event.getCode()).getId().equals(event.getTitle())) {
                        cachedItems.clear();
                        cachedItems.addAll(QuoteCache.getInstance().getAllQuotes());
                        items.clear();
                        items.addAll(QuoteCache.getInstance().getDisplayList());
                        textAdapter.notifyDataSetChanged();
                    }

                    // The sticky event is removed once the matching type has seen it, even if the
                    // id did not match. An event for the other type stays sticky for a fragment of
                    // that type.
                    EventBusHolder.getEventBus().removeStickyEvent(event);

                }
                else if(event.getBody().equals("image") && contentType==1) {

                    if (cachedItems.get(event.getCode()).getId().equals(event.getTitle())) {
                        cachedItems.clear();
                        cachedItems.addAll(QuoteCache.getInstance().getAllQuotes());
                        items.clear();
                        items.addAll(QuoteCache.getInstance().getDisplayList());
                        imageAdapter.notifyDataSetChanged();
                    }

                    EventBusHolder.getEventBus().removeStickyEvent(event);

                }

            }
            else {
                // Without an activity the event is dropped, so it is not delivered again.
                EventBusHolder.getEventBus().removeStickyEvent(event);
            }
        }catch (Exception e){
            // Exceptions, such as a code outside the range of cachedItems or an adapter that was
            // never built, are only printed.
            e.printStackTrace();
        }
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to the SearchView's own handling, so only a submitted
            // query acts.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            Intent intent=new Intent(getActivity(), SearchQuotes.class);
            intent.putExtra("search",query);
            intent.putExtra("pos",contentType);
            startActivity(intent);

            // Returning true marks the submission as handled.
            return true;
        }
    };



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first leaves only the items from menu_search, dropping any that the host or
        // another fragment added.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        menu.findItem(R.id.search).
                setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_IF_ROOM
                                |MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(searchListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);

        session = new AppHelper(getActivity());
        // A missing position defaults to 0, the text list.
        contentType=getArguments().getInt("someInt",0);
        items=new ArrayList<>();
        cachedItems=new ArrayList<>();
        // A recreated view starts again from the first page with a new adapter.
        page=1;
        loading=reachedEnd=false;

        progressBar = rootView.findViewById(R.id.pb_latest);
        emptyLayout = rootView.findViewById(R.id.ll_empty);
        emptyText= rootView.findViewById(R.id.tv_empty);
        retryButton = rootView.findViewById(R.id.btn_empty_try);
        recyclerView=rootView.findViewById(R.id.rv_latest);
        recyclerView.setHasFixedSize(true);


        if(contentType==0) {

            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if(!reachedEnd) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loading=true;
                                loadQuotes();
                            }
                        }, 500);
                    }
                    else {
                        // Once an empty page has been seen, reaching the bottom only shows the
                        // end-of-list marker.
                        textAdapter.showEndOfList();
                    }

                }
            });


        }
        else {

            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Ordinary quotes take one of the two columns. Ad rows (view types at or above
                    // VIEW_AD) and the progress row take the full span count, 2, so each of them
                    // sits alone on its row.
                    return imageAdapter.getItemViewType(position)<ImageQuotesAdapter.VIEW_AD && !imageAdapter.isProgressPos(position) ? 1:gridLayoutManager.getSpanCount();
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            // Same paging rules as the list branch, applied to the grid.
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if(!reachedEnd) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loading=true;
                                loadQuotes();
                            }
                        }, 500);
                    }
                    else {
                        imageAdapter.showEndOfList();
                    }

                }
            });

        }


        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the request for the current page, because page only advances on
                // success.
                loadQuotes();
            }
        });



        loadQuotes();

        // Needed for onCreateOptionsMenu to run for this fragment.
        setHasOptionsMenu(true);

        return rootView;
    }



    @Override
    public void onDestroy() {

        // Only the adapter for this fragment's type is ever created, so only its ads are released.
        // The null checks cover a view whose first page never arrived.
        if (contentType == 0 && textAdapter != null) {
            textAdapter.releaseAds();
        } else if (contentType == 1 && imageAdapter != null) {
            imageAdapter.releaseAds();
        }
        super.onDestroy();
    }



    private void loadQuotes() {

        if(session.isNetworkAvailable()){
            String from,type;
            if(contentType==0) {
                // Both branches send the current user's id, and only the type ("text" or "image")
                // differs.
                from=AppConfig.currentUser.getId();
                type="text";
            }
            else {
                from=AppConfig.currentUser.getId();
                type="image";
            }

                // Asks for get_favourite_list with the current page, the type and the user id in
                // their fixed argument positions, and the rest left empty.
                RequestBody apiRequest=session.buildRequest("get_favourite_list",page ,"","","","",type,"","","","",
                        "","","","",from,"", null);

                new QuoteListTask(new FetchCallback() {

                    @Override
                    public void onStart() {

                        // The full-screen progress bar replaces the list only while nothing is
                        // loaded, so later pages load without hiding what is already shown.
                        if(items.size()==0) {
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onResult(String status, String code, String message, ArrayList<Quote> results, int totalCount) {

                        // Results that arrive after the fragment has left its activity are
                        // dropped.
                        if(getActivity()!=null)
                        {

                            // Status "1" means the server answered, and code then separates
                            // session problems from data.
                            if (status.equals("1")) {

                                if (code.equals("-1") || code.equals("-2")) {

                                    // -2 is left to the helper, -1 shows the unauthorized access error
                                    if(code.equals("-2")){
                                        session.handleSessionOut(message);
                                    }else {
                                        session.showErrorDialog(getString(R.string.error_unauth_access), message);
                                    }
                                }
                                else {

                                    if (results.size() != 0) {

                                        // The whole page is added before the loop, so by the time
                                        // of the ad-slot check cachedItems.size() already equals
                                        // the total loaded so far.
                                        cachedItems.addAll(results);
                                        for(int i=0;i<results.size();i++){

                                            items.add(results.get(i));
                                            if(AppConfig.showNativeAds) {
                                                // a null entry is an ad slot, added every nativeAdInterval items but not after the very last item
                                                int idx = items.lastIndexOf(null);
                                                // Counts the items after the last null, so the
                                                // interval carries over between pages. With an
                                                // interval of 5 and a single page of 10 where
                                                // totalCount is 10: after the 5th item, 5 - 0 is 0
                                                // mod 5 and a null goes at index 5. After the 10th
                                                // item, 11 - 6 is 5, but it is the page's last item
                                                // and cachedItems already holds all 10, so no
                                                // trailing slot is added.
                                                if ((items.size() - (idx + 1)) % AppConfig.nativeAdInterval == 0 && (results.size() - 1 != i || cachedItems.size() != totalCount)) {
                                                    items.add(null);
                                                }
                                            }
                                        }

                                        // page advances only after data arrives, and then the data
                                        // is shown.
                                        page++;
                                        showQuotes();
                                    }
                                    else {
                                        // An empty page marks the end. If the very first page is
                                        // empty, no adapter exists yet, and the resulting
                                        // exception is caught below.
                                        reachedEnd=true;
                                        try {
                                            if (contentType == 0) {
                                                textAdapter.showEndOfList();
                                            }
                                            else {
                                                imageAdapter.showEndOfList();
                                            }
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        // Passing true shows the no-quotes message only when
                                        // nothing has been loaded at all, and otherwise the list
                                        // stays visible.
                                        updateEmptyState(true,getString(R.string.err_no_quotes_found));

                                    }

                                }

                            } else {
                                // request failed on the server side
                                updateEmptyState(false,getString(R.string.err_server));

                            }

                            // Hidden after every result, including session errors.
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                }, apiRequest).execute();

        }
        else
        {
            // Without a network, this error replaces the list even if quotes were already shown.
            // page is unchanged, so a retry asks for the same page.
            updateEmptyState(false,getString(R.string.err_internet_not_conn));
            progressBar.setVisibility(View.GONE);

        }
    }


    /**
     * Requests five native ads from the configured network and hands them to the adapter for this
     * fragment's type. showQuotes calls this only when it builds a new adapter.
     */
    private void loadAds(){
        if(AppConfig.showNativeAds) {
            if (AppConfig.nativeAdNetwork.equals("admob")) {

                AdLoader adLoader = new AdLoader.Builder(getActivity(), AppConfig.nativeAdId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        try {
                            if (contentType == 0) {
                                // Each AdMob ad is passed to the adapter as it arrives. An
                                // exception from a missing adapter is printed.
                                textAdapter.addNativeAd(nativeAd);
                            }
                            else {
                                imageAdapter.addNativeAd(nativeAd);
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A failed load only calls the base listener, and the null slots in items
                        // are left as they are.
                        super.onAdFailedToLoad(error);
                    }
                }).build();
                adLoader.loadAds(new AdRequest.Builder().build(),5);

            }
            else {


                // The manager is handed to the adapter only after its ads have loaded, and load
                // errors are ignored.
                adsManager=new NativeAdsManager(getActivity(), AppConfig.nativeAdId, 5);
                adsManager.setListener(new com.facebook.ads.NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {

                        if(contentType==0)
                            textAdapter.setNativeAdsManager(adsManager);
                        else
                            imageAdapter.setNativeAdsManager(adsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {
                    }
                });

                adsManager.loadAds();

            }
        }

    }


    private void showQuotes() {

        // On the first page loading is false, so a new adapter receives both lists and ads are
        // requested. Pages loaded from scrolling have loading true and only notify the adapter
        // built earlier.
        if(!loading) {
            RecyclerView.Adapter adapter;
            if (contentType == 0) {
                textAdapter = new TextQuotesAdapter(getActivity(), getActivity(), false, items,cachedItems);
                adapter = textAdapter;
            } else {
                imageAdapter = new ImageQuotesAdapter(getActivity(), getActivity(), false, items,cachedItems);
                adapter = imageAdapter;
            }

            recyclerView.setAdapter(adapter);
            loadAds();
        }
        else {
            if(contentType==0)
                textAdapter.notifyDataSetChanged();
            else
                imageAdapter.notifyDataSetChanged();
        }

        // true keeps the list visible unless items is empty.
        updateEmptyState(true,getString(R.string.err_no_quotes_found));
    }

    /**
     * false always shows the error in place of the list. true shows it only when items is empty,
     * that is, when there are no quotes and no ad slots.
     */
    private void updateEmptyState(Boolean status,String error) {

        if (!status || items.size()<=0) {
            emptyText.setText(error);
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }



}
