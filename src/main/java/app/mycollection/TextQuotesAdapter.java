/*
 * Supplies the text-quote row layout and puts each quote's text into its TextView. Row types, the
 * paging footer and ad slots come from QuoteRowsAdapter, over the given quotes list.
 */
package app.mycollection;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravanix.R;

import java.util.ArrayList;

import app.models.Quote;

/**
 * The text-quote list: each row shows the quote's text.
 */
public class TextQuotesAdapter extends QuoteRowsAdapter {

    public TextQuotesAdapter(Context context, Activity activity, boolean fromLatest, ArrayList<Quote> quotes, ArrayList<Quote> allQuotes) {
        super(context, quotes);
    }

    @Override
    int rowLayout() {
        return R.layout.layout_quote_text;
    }

    @Override
    void bindQuote(View row, Quote quote) {
        ((TextView) row.findViewById(R.id.tv_quote_text)).setText(quote.getQuote());
    }
}
