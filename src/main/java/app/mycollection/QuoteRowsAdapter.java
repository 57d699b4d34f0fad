/*
 * Serves as the shared base for the quote lists: subclasses supply only a row layout and how to
 * fill a quote row, while this class decides row types and counts. The quotes list is the caller's
 * own object, so entries the caller adds show up after a notify call. Native ads handed to it are
 * kept until releaseAds destroys them.
 */
package app.mycollection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravanix.R;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

import app.models.Quote;

/**
 * Rows of a paged quote list: one row per quote, an ad slot row for each null entry and a progress
 * footer while more pages may come. Ad slots (view type 1000) and the footer take the full width
 * of a grid.
 */
abstract class QuoteRowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int VIEW_QUOTE = 0;
    static final int VIEW_PROGRESS = 1;
    public static final int VIEW_AD = 1000;

    final Context context;
    private final ArrayList<Quote> quotes;
    private final ArrayList<NativeAd> nativeAds = new ArrayList<>();
    private NativeAdsManager nativeAdsManager;
    private boolean showFooter = true;

    QuoteRowsAdapter(Context context, ArrayList<Quote> quotes) {
        this.context = context;
        this.quotes = quotes;
    }

    abstract int rowLayout();

    abstract void bindQuote(View row, Quote quote);

    // Hides the footer once the last page has arrived
    public void showEndOfList() {
        showFooter = false;
        notifyDataSetChanged();
    }

    public void addNativeAd(NativeAd ad) {
        nativeAds.add(ad);
        notifyDataSetChanged();
    }

    public void setNativeAdsManager(NativeAdsManager manager) {
        nativeAdsManager = manager;
        notifyDataSetChanged();
    }

    /**
     * Destroys every held ad and drops the manager reference, so call it when the list is torn
     * down.
     */
    public void releaseAds() {
        for (NativeAd ad : nativeAds) {
            ad.destroy();
        }
        nativeAds.clear();
        nativeAdsManager = null;
    }

    public boolean isProgressPos(int position) {
        // True at the index just past the last quote, where the footer sits; with 3 quotes that is
        // position 3.
        return position == quotes.size();
    }

    @Override
    public int getItemCount() {
        // Example: 3 quotes with the footer shown give 4 rows, where positions 0 to 2 are quotes
        // and 3 is the footer; after showEndOfList there are only 3.
        return quotes.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first, because position quotes.size() has no list entry and get would throw
        // IndexOutOfBoundsException.
        if (isProgressPos(position)) {
            return VIEW_PROGRESS;
        }
        return quotes.get(position) == null ? VIEW_AD : VIEW_QUOTE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_QUOTE ? rowLayout()
                : viewType == VIEW_AD ? R.layout.layout_native_ad : R.layout.layout_progress_footer;
        // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Ad and footer rows keep what their layout inflated; only quote rows get data.
        if (holder.getItemViewType() == VIEW_QUOTE) {
            bindQuote(holder.itemView, quotes.get(position));
        }
    }
}
