/*
 * Shows stored file paths as image thumbnails, each with share and delete buttons. Taps on an
 * image or the share button go to an AppHelper built with this adapter's callback. On "share" the
 * callback asks the helper to share the file, and on "list" it opens the detail screen with the
 * whole path list and the tapped position. Delete asks for confirmation, then removes the file
 * from disk and its path from the list the adapter shares with its creator.
 */
package app.mycollection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dravanix.MyCollectionDetail;
import com.dravanix.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.utils.AppHelper;

import app.callbacks.ItemClickListener;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class MyCollectionAdapter extends RecyclerView.Adapter<MyCollectionAdapter.ViewHolder> {

    public Context context;
    public Activity activity;
    public AppHelper shareHelper;
    /**
     * This is the caller's own list, not a copy, so removals here change it too, and its indexes
     * are the adapter positions.
     */
    private ArrayList<String> paths;

    public MyCollectionAdapter(Context context, Activity activity, ArrayList<String> MyCollectionListfile) {
        this.paths = MyCollectionListfile;
        this.context = context;
        this.activity = activity;
        // The callback field initializer runs before this constructor body, so the lambda handed
        // to the helper is already set here.
        shareHelper = new AppHelper(context,callback);
    }

    /**
     * FileUtils.deleteQuietly ignores a failed delete. The removal is announced only after the
     * list shrinks, so the count the view reads matches the data.
     */
    private void deleteItem(int position) {
        File f = new File(paths.get(position));
        FileUtils.deleteQuietly(f);
        paths.remove(position);
        notifyItemRemoved(position);
    }

    // Receives the events that the helper passes back for an item
    ItemClickListener callback = (position, eventName) -> {
        // Event names other than "share" and "list" do nothing.
        switch (eventName){
            case "share":
                shareHelper.shareFile(paths.get(position));
                break;
            case "list":
                Intent intent = new Intent(context, MyCollectionDetail.class);
                intent.putExtra("pos", position);
                // The full path list travels with the index, so the detail screen can find the
                // tapped file by "pos" in "array".
                intent.putExtra("array", paths);
                context.startActivity(intent);
                break;
        }
    };

    private void showDeleteDialog(final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        alertDialog.setMessage(context.getString(R.string.sure_delete));
        alertDialog.setPositiveButton(context.getString(R.string.delete), (dialog, which) -> deleteItem(position));
        alertDialog.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {
        });
        alertDialog.show();
    }

    @Override
    public void onBindViewHolder(final MyCollectionAdapter.ViewHolder holder, final int position) {
        // Each listener reads getAdapterPosition at tap time instead of the bound position,
        // because deletions shift rows without rebinding them. For example, after item 0 is
        // removed, the row bound as 3 sits at 2.
        holder.image.setOnClickListener(v ->{
            shareHelper.handleEvent(holder.getAdapterPosition(),"list",activity);
        });
        Picasso.get().load("file://" + paths.get(position)).fit().centerCrop().placeholder(R.drawable.placeholder).into(holder.image);
        holder.shareButton.setOnClickListener(v ->{
            shareHelper.handleEvent(holder.getAdapterPosition(),"share",activity);
        });
        holder.deleteButton.setOnClickListener(v -> {
            showDeleteDialog(holder.getAdapterPosition());
        });
    }

    @Override
    public MyCollectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quote_my, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        return paths.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView deleteButton;
        ImageView shareButton;

        RoundedImageView image;
        ViewHolder(View itemView) {
            super(itemView);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_my_delete);
            shareButton = (ImageView) itemView.findViewById(R.id.iv_my_share);

            image = (RoundedImageView) itemView.findViewById(R.id.iv_my);

        }
    }
}
