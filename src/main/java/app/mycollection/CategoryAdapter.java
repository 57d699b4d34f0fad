/*
 * Binds a list of Category objects to grid cells and narrows it by a name search. Two lists are
 * kept: categories is the full source, and filtered is what the cells show. Both start as the same
 * object, and positions, ids and counts all come from filtered. A filter run always searches
 * categories and swaps in a new filtered list, so each search starts from the full set, not from
 * the previous result.
 */
package app.mycollection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravanix.R;
import com.squareup.picasso.Picasso;

import app.models.Category;

import java.util.ArrayList;

/**
 * Grid cells of categories (image and name), filtered by name.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> implements Filterable {

    private Context context;
    // The caller's list, kept so that sorting it also orders the cells; shown until a filter runs
    private ArrayList<Category> categories;
    private ArrayList<Category> filtered;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.context = context;
        this.categories = categories;
        this.filtered = categories;
    }

    /**
     * The position is a shown (filtered) position: with categories A, B and C filtered down to C,
     * position 0 gives C's id.
     */
    public String getCategoryId(int position) {
        return filtered.get(position).getId();
    }

    @Override
    public long getItemId(int position) {
        // The id must be decimal digits within long range, or parseLong throws
        // NumberFormatException.
        return Long.parseLong(filtered.get(position).getId());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cat_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Category category = filtered.get(position);
        holder.name.setText(category.getName());
        // fit() sizes the thumbnail to the ImageView's measured size and centerCrop fills it; the
        // placeholder stays until the download ends.
        Picasso.get().load(category.getImageThumb()).fit().centerCrop()
                .placeholder(R.drawable.placeholder).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread. Both sides are lower-cased, so "lo" matches
                // "Love" and "Hello".
                String text = constraint.toString().toLowerCase();
                ArrayList<Category> list = new ArrayList<>();
                for (Category category : categories) {
                    if (category.getName().toLowerCase().contains(text)) {
                        list.add(category);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, so replacing filtered and notifying here keeps the list
                // and the shown cells in step.
                filtered = (ArrayList<Category>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_cat);
            name = (TextView) itemView.findViewById(R.id.tv_cat_name);
        }
    }
}
