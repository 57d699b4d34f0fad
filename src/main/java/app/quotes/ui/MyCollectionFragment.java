/*
 * Lists image files (jpg, jpeg, png, subfolders included) that sit in the app's folder on external
 * storage and shows them in a two-column grid. Type 0 scans the app folder itself, which also
 * covers the my quotes subfolder; type 1 scans only that subfolder. A scan runs on a background
 * thread into scannedPaths, then on the main thread its result replaces the contents of filePaths,
 * and the empty text is switched. Scans start in onCreateView and again in each onResume, so
 * opening the page runs two.
 */
package app.quotes.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mycollection.MyCollectionAdapter;

import com.dravanix.R;
import com.utils.AppHelper;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class MyCollectionFragment extends Fragment {

    RecyclerView recyclerView;
    MyCollectionAdapter collectionAdapter;
    AppHelper dataHelper;
    int quoteType;
    ArrayList<String> filePaths;
    ArrayList<String> scannedPaths;
    TextView emptyText;
    GridLayoutManager gridLayoutManager;

    @Override
    public void onResume() {
        if (getActivity() != null) {
            new LoadCollectionTask().execute();
        }
        super.onResume();
    }

    /**
     * doInBackground only scans; all list and view changes happen in onPostExecute, on the main
     * thread.
     */
    public class LoadCollectionTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Scans into scannedPaths; filePaths, the list the adapter holds, is refilled on the
            // main thread, so later scans only need a notify.
            loadFiles();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // A scan that finishes after the fragment has left its activity changes nothing.
            if (getActivity() != null) {
                filePaths.clear();
                filePaths.addAll(scannedPaths);
                // The adapter is built once around filePaths; because filePaths is refilled in
                // place, later scans only call notifyDataSetChanged.
                if (collectionAdapter == null) {
                    collectionAdapter = new MyCollectionAdapter(getActivity(), getActivity(), filePaths);
                    recyclerView.setAdapter(collectionAdapter);
                } else {
                    collectionAdapter.notifyDataSetChanged();
                }

                updateEmptyState();
            }
            super.onPostExecute(s);
        }
    }


    /**
     * Builds the folder path from the external storage root and the app name, adding the my quotes
     * folder name for type 1. It runs on a background thread and touches only scannedPaths.
     */
    public void loadFiles() {
        File fl;
        if (quoteType == 0) {
            fl = new File(Environment.getExternalStorageDirectory() +
                    File.separator + getResources().getString(R.string.app_name) + "/");
        } else {
            fl = new File(Environment.getExternalStorageDirectory() +
                    File.separator + getResources().getString(R.string.app_name) + File.separator +
                    getString(R.string.my_quotes) + File.separator);
        }
        // A new list even when the folder is missing, so the list then ends up empty and deleted
        // files drop out.
        ArrayList<String> found = new ArrayList<>();
        if (fl.exists()) {
            // Extensions are given without dots, and true makes the search include subfolders.
            Iterator<File> fi = FileUtils.listFiles(fl,
                    new String[]{"jpg", "jpeg", "png"}, true).iterator();
            while (fi.hasNext()) {
                String str = fi.next().getAbsolutePath();
                found.add(str);
            }
        }
        // The reference is assigned only after the whole scan, so onPostExecute copies a finished
        // list.
        scannedPaths = found;
    }

    /**
     * Called on any instance; returns a new fragment with the type under "someInt", read in
     * onCreateView with a default of 0.
     */
    public MyCollectionFragment newInstance(int type) {
        MyCollectionFragment f = new MyCollectionFragment();
        Bundle b = new Bundle();
        b.putInt("someInt", type);
        f.setArguments(b);
        return f;
    }

    /**
     * Shows the grid when at least one file was found, otherwise the empty text.
     */
    public void updateEmptyState() {
        if (filePaths.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items left by other fragments; this page adds no items of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_coll, container, false);
        // Created before the first scan starts, so onPostExecute always has a list to refill.
        filePaths = new ArrayList<>();
        this.quoteType = getArguments().getInt("someInt", 0);
        dataHelper = new AppHelper(getActivity());
        emptyText = (TextView) v.findViewById(R.id.tv_mycoll_empty);
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView = v.findViewById(R.id.recyclerView_myCollection);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);

        new LoadCollectionTask().execute();
        setHasOptionsMenu(true);

        return v;
    }
}
