/*
 * Supplies the image-quote cell layout and loads each quote's small image into it with Picasso.
 * Paging, ad slots and the footer come from QuoteRowsAdapter, which holds the given quotes list.
 */
package app.mycollection;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dravanix.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.models.Quote;

/**
 * The image-quote grid: each cell shows the quote's small image.
 */
public class ImageQuotesAdapter extends QuoteRowsAdapter {

    public ImageQuotesAdapter(Context context, Activity activity, boolean fromLatest, ArrayList<Quote> quotes, ArrayList<Quote> allQuotes) {
        super(context, quotes);
    }

    @Override
    int rowLayout() {
        return R.layout.layout_quote_image;
    }

    @Override
    void bindQuote(View row, Quote quote) {
        // The placeholder shows until Picasso finishes, and a recycled cell's new load replaces
        // its previous one.
        Picasso.get().load(quote.getImageSmall()).placeholder(R.drawable.placeholder)
                .into((ImageView) row.findViewById(R.id.iv_quote_image));
    }
}
