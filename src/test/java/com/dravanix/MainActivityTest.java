package com.dravanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;
import com.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.quotes.ui.CategoryFragment;
import app.quotes.ui.CategoryTabsFragment;
import app.quotes.ui.CategoryTabsFragment2;
import app.quotes.ui.CategoryTabsPlainFragment;
import app.quotes.ui.SecondaryCategoryFragment;
import app.quotes.ui.UploadFragment;

/** The start: MainActivity against the stub server, its first screen and its sections. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** What the README's start command runs: prints the first screen's texts, saves target/screen.png. */
    @Test
    public void startShowsTheFirstScreen() throws Exception {
        AppConfig.selectedTab = "0";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_latest);
        TestSupport.waitUntil(() -> list.getChildCount() > 1);
        assertTrue(current(activity) instanceof SecondaryCategoryFragment);

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("First screen: " + texts);
        assertTrue(texts.contains("Top liked"));
        assertTrue(texts.contains("Keep going, you are closer than you think."));

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void opensOnTheSelectedSectionAndSwitchesThroughAll() {
        AppConfig.selectedTab = "3";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof CategoryTabsFragment);

        TabLayout tabs = activity.findViewById(R.id.tabs_main);
        Class<?>[] sections = {SecondaryCategoryFragment.class, CategoryFragment.class,
                MainActivity.LatestPagesFragment.class, CategoryTabsFragment.class,
                CategoryTabsPlainFragment.class, CategoryTabsFragment2.class, UploadFragment.class};
        for (int i = 0; i < sections.length; i++) {
            tabs.selectTab(tabs.getTabAt(i));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(sections[i], current(activity).getClass());
            assertEquals(String.valueOf(i), AppConfig.selectedTab);
        }

        activity.findViewById(R.id.button_main_about).performClick();
        assertEquals(AcitivityAbout.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.button_main_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_main);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
