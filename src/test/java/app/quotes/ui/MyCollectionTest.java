/*
 * Robolectric tests for the saved-image collection screens. Each test writes small PNG files under
 * a "Quotes Diary" folder in external storage and adds a collection fragment to a plain
 * AppCompatActivity. It then waits for the RecyclerView adapter before checking row counts,
 * clicks, dialogs and started intents. The helpers carry the shared steps in order: image creates
 * the files, show commits the fragment and waits for its list, and answer presses a dialog button
 * and drains the main looper. JUnit makes a new instance per test, so every test gets its own
 * activity and PicassoProvider setup.
 */
package app.quotes.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravanix.MyCollectionDetail;
import com.dravanix.R;
import com.dravanix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {
    /**
     * Every file a test writes is resolved against this folder, so paths passed to image are
     * relative to it.
     */
    File root = new File(Environment.getExternalStorageDirectory(), "Quotes Diary");
    /**
     * Initializers run in textual order, so this activity is set up before the block below
     * registers PicassoProvider.
     */
    AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
    { Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); }

    /**
     * The bytes are always PNG whatever the extension, so "a.jpg" holds PNG data; mkdirs lets
     * nested paths like "My Quotes/c.png" work. The 4×3 red picture is what the detail test later
     * checks pixel by pixel.
     */
    File image(String path) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * commitNow makes the fragment's view exist on return, but the adapter is attached later,
     * hence the wait; an empty folder still yields a list with an adapter.
     */
    RecyclerView show(Fragment f) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        RecyclerView rv = f.getView().findViewById(R.id.recyclerView_myCollection);
        TestSupport.waitUntil(() -> rv.getAdapter() != null);
        return rv;
    }

    /**
     * The latest dialog must be an AlertDialog; idling afterwards runs whatever the click posted,
     * so deletion and list updates are visible to the next assertion.
     */
    void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bothTabsListTheirImages() throws Exception {
        // Mixed extensions, a nested folder and a non-image file exercise the listing filter.
        image("a.jpg");
        image("b.jpeg");
        image("My Quotes/c.png");
        new File(root, "notes.txt").createNewFile();
        Fragment host = new CategoryTabsFragment2();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        // Counts are indexed by each tab's "someInt" argument, so the tabs must carry 0 and 1.
        // Tabs without an adapter yet are skipped on each poll, and the wait ends only once both
        // tabs report rows, so a tab expected to be empty could never satisfy it.
        int[] counts = new int[2];
        TestSupport.waitUntil(() -> {
            for (Fragment tab : host.getChildFragmentManager().getFragments()) {
                RecyclerView rv = tab.getView().findViewById(R.id.recyclerView_myCollection);
                if (rv.getAdapter() != null) counts[tab.getArguments().getInt("someInt")] = rv.getAdapter().getItemCount();
            }
            return counts[0] > 0 && counts[1] > 0;
        });
        assertEquals(3, counts[0]);
        assertEquals(1, counts[1]);
    }

    @Test
    public void emptyFolderShowsTheEmptyText() {
        // No image is written here, so tab 1 has nothing to list.
        Fragment f = new MyCollectionFragment().newInstance(1);
        RecyclerView rv = show(f);
        assertEquals(0, rv.getAdapter().getItemCount());
        // isShown also requires every ancestor to be visible, so this proves the empty text is
        // really on screen.
        assertTrue(f.getView().findViewById(R.id.tv_mycoll_empty).isShown());
    }

    /** Native graphics, as ./start runs the app: the detail screen decodes the real file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapOpensTheDetailAndShareSendsTheFile() throws Exception {
        File a = image("a.jpg");
        RecyclerView rv = show(new MyCollectionFragment().newInstance(0));
        // Clicking the thumbnail starts the detail screen instead of changing this one.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_my).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCollectionDetail.class.getName(), open.getComponent().getClassName());
        // The detail receives the whole list as "array" plus an index "pos"; the path at that
        // index must be the tapped file.
        assertEquals(a.getAbsolutePath(), open.getStringArrayListExtra("array").get(open.getIntExtra("pos", -1)));
        // The detail is built from the very intent captured above, so it reads the real extras.
        MyCollectionDetail detail = Robolectric.buildActivity(MyCollectionDetail.class, open).setup().get();
        // The detail's content root is expected to hold the picture as its first child.
        ImageView shown = (ImageView) ((android.view.ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap picture = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // Matching the 4×3 size and red pixel from image proves the file itself was decoded, not a
        // placeholder.
        assertEquals(4, picture.getWidth());
        assertEquals(3, picture.getHeight());
        assertEquals(Color.RED, picture.getPixel(1, 1));

        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_my_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser, so the ACTION_SEND intent sits inside EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the last segment is compared, so the URI's scheme and authority are not pinned.
        assertEquals("a.jpg", stream.getLastPathSegment());
    }

    @Test
    public void deleteAsksFirstThenRemovesFileAndRow() throws Exception {
        File a = image("a.jpg");
        image("b.jpg");
        RecyclerView rv = show(new MyCollectionFragment().newInstance(0));
        // The row is looked up in the fragment's filePaths because the test does not fix the
        // listing order.
        int row = ((MyCollectionFragment) activity.getSupportFragmentManager().getFragments().get(0)).filePaths.indexOf(a.getAbsolutePath());
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_my_delete).performClick();
        // Cancelling must leave both the file and the two rows untouched.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.exists());
        assertEquals(2, rv.getAdapter().getItemCount());

        // The same row is clicked again, since cancelling moved nothing.
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_my_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.exists());
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void rescanChangesTheShownListOnlyOnTheMainThread() throws Exception {
        File a = image("a.jpg");
        image("b.jpg");
        RecyclerView rv = show(new MyCollectionFragment().newInstance(0));
        MyCollectionFragment f = (MyCollectionFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The file disappears behind the fragment's back, so only a rescan can notice.
        a.delete();
        // the rescan's background part ends before the main thread takes its result
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Calling onResume directly starts the rescan without a lifecycle change.
        f.onResume();
        // The background step has already run inline, yet the list still shows two rows until the
        // main looper delivers the result.
        assertEquals(2, rv.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        // The fragment's own filePaths is replaced at the same moment as the adapter, not earlier.
        assertEquals(1, f.filePaths.size());
    }
}
