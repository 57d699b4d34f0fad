/*
 * Runs each network task against the stub server that TestSupport.server() provides and checks the
 * values its callback receives. req() builds request bodies the way the screens do, through
 * AppHelper.buildRequest. run() starts a task and waits for its result, and quotes() wraps
 * QuoteListTask to also record the total count. The assertions depend on the stub's fixed data,
 * and the register, like and upload calls change that data for the calls that follow within a
 * test.
 */
package app.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;

import com.dravanix.TestSupport;
import com.utils.AppConfig;
import com.utils.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.callbacks.CategoryCallback;
import app.callbacks.FetchCallback;
import app.callbacks.LoginCallback;
import app.callbacks.ProfileCallback;
import app.callbacks.RequestListener;
import app.callbacks.UserIdCallback;
import app.models.Category;
import app.models.Quote;
import app.models.UserProfile;
import okhttp3.RequestBody;

/** Each task posts its request to the stub server and hands the parsed reply to its callback. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    // buildRequest's argument slots
    private static final int QUOTE_ID = 2, SEARCH = 3, CAT = 5, TYPE = 6, TAGS = 7, EMAIL = 11,
            PASSWORD = 12, NAME = 13, PHONE = 14, USER = 15, FILE = 17;
    /**
     * A real image sent as the file part for the profile and quote uploads; the path is relative
     * to the test's working directory.
     */
    private static final File IMAGE = new File("stubs/server/images/quote_green.png");

    private Activity activity;
    /**
     * Holds the total from the most recent quotes() call, which the test reads right afterwards.
     */
    private int lastTotal;

    /** One callback of every kind; res holds the arguments of the last onResult. */
    static class Rec implements FetchCallback, CategoryCallback, RequestListener, UserIdCallback,
            LoginCallback, ProfileCallback {
        /**
         * Set by onStart; run() asserts it, so every task must call onStart before delivering a
         * result.
         */
        boolean started;
        /**
         * Stays null until a result arrives, which is what run() waits for. Each call uses a new
         * Rec, so an earlier result can't end the wait.
         */
        List<Object> res;

        public void onStart() {
            started = true;
        }

        public void onResult(String a, String b, String c) {
            res = Arrays.asList(a, b, c);
        }

        public void onResult(String a, String b, String c, String d) {
            res = Arrays.asList(a, b, c, d);
        }

        public void onResult(String a, String b, String c, String d, String e) {
            res = Arrays.asList(a, b, c, d, e);
        }

        public void onResult(String a, String b, String c, ArrayList<Category> list) {
            res = Arrays.asList(a, b, c, list);
        }

        /**
         * This overload carries a page of quotes plus the total count across all pages.
         */
        public void onResult(String a, String b, String c, ArrayList<Quote> list, int total) {
            res = Arrays.asList(a, b, c, list, total);
        }
    }

    @Before
    public void setUp() {
        // currentUser is reset before each test because UserProfileTask writes into it.
        TestSupport.server();
        AppConfig.currentUser = new UserProfile("", "", "", "", "", "", "");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A request as the screens build it: the given slots set, the others empty. */
    private RequestBody req(String method, int page, Object... slots) {
        // 17 slots so that indexes match buildRequest's argument positions: 0 and 1 (method and
        // page) stay unused, 2 is quoteId and 16 is param16.
        String[] s = new String[17];
        // Empty strings rather than nulls, as the screens pass them, so buildRequest leaves them
        // out.
        Arrays.fill(s, "");
        File file = null;
        // Slots alternate an index and a value; for example, (USER, "1") sets s[15] to "1". FILE
        // is 17, past the array's end, so its value becomes the file argument instead.
        for (int i = 0; i < slots.length; i += 2) {
            if ((int) slots[i] == FILE) {
                file = (File) slots[i + 1];
            } else {
                s[(int) slots[i]] = (String) slots[i + 1];
            }
        }
        return new AppHelper(activity).buildRequest(method, page, s[2], s[3], s[4], s[5], s[6], s[7],
                s[8], s[9], s[10], s[11], s[12], s[13], s[14], s[15], s[16], file);
    }

    private static List<Object> run(AsyncTask<String, String, String> task, Rec rec) {
        task.execute();
        // The wait ends once onResult has filled res.
        TestSupport.waitUntil(() -> rec.res != null);
        assertTrue(rec.started);
        return rec.res;
    }

    @SuppressWarnings("unchecked")
    private List<Quote> quotes(String method, int page, Object... slots) {
        Rec r = new Rec();
        List<Object> res = run(new QuoteListTask(r, req(method, page, slots)), r);
        // "1" means the reply parsed; the last test shows an unknown method giving "0".
        assertEquals("1", res.get(0));
        // Index 4 is the total across all pages, not the size of this page.
        lastTotal = (int) res.get(4);
        return (List<Quote>) res.get(3);
    }

    @Test
    public void quoteListTaskDeliversPagesWithTheTotal() {
        List<Quote> top = quotes("text_quotes_top_likes", 1, USER, "1");
        // A page of 10 out of 26 quotes in all.
        assertEquals(10, top.size());
        assertEquals(26, lastTotal);
        // Ordered by likes, highest first.
        assertTrue(Integer.parseInt(top.get(0).getLikes()) >= Integer.parseInt(top.get(9).getLikes()));
        assertEquals("Motivation", top.get(0).getCategoryName());
        assertTrue(!top.get(0).getQuote().isEmpty() && top.get(0).getQuoteBg().startsWith("#"));

        List<Quote> images = quotes("image_quotes_latest", 2);
        // Page 2 of 13 holds the last 3 quotes, which fits 10 per page.
        assertEquals(3, images.size());
        assertEquals(13, lastTotal);
        assertTrue(images.get(0).getImageBig().startsWith(AppConfig.SERVER_URL + "images/"));
        // Image quotes carry no text.
        assertEquals("", images.get(0).getQuote());

        List<Quote> favourites = quotes("get_favourite_list", 1, TYPE, "text", USER, "1");
        // The favourites arrive in the order id 2, then id 1.
        assertEquals(Arrays.asList("2", "1"), Arrays.asList(favourites.get(0).getId(), favourites.get(1).getId()));
        assertTrue(favourites.get(1).getFavourite() && favourites.get(1).getLiked());

        // A user id the server does not know: the session has expired
        Rec r = new Rec();
        List<Object> res = run(new QuoteListTask(r, req("get_text_quotes", 1, USER, "99")), r);
        // Status "-2", an empty list and a total of -1 together report the expired session.
        assertEquals(Arrays.asList("1", "-2", "session expired", new ArrayList<Quote>(), -1), res);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void categoryListTaskDeliversCategories() {
        Rec r = new Rec();
        List<Object> res = run(new CategoryListTask(r, req("get_cat_list", 0)), r);
        assertEquals(Arrays.asList("1", "1", "0"), res.subList(0, 3));
        // Four categories in all; the tab test below splits them two and two.
        assertEquals(4, ((List<?>) res.get(3)).size());

        r = new Rec();
        res = run(new CategoryListTask(r, req("get_category_users", 0)), r);
        List<Category> upload = (List<Category>) res.get(3);
        assertEquals("Nature", upload.get(0).getName());
        assertEquals(2, upload.size());
    }

    @Test
    public void accountTasksRegisterLogInAndKeepTheProfile() {
        Rec r = new Rec();
        // A new email registers and comes back with the new user id "2".
        assertEquals(Arrays.asList("1", "1", "Registration successful", "2"), run(new UserIdStatusTask(r,
                req("user_register", 0, TYPE, "normal", EMAIL, "ann@example.com", PASSWORD, "pw1234",
                        NAME, "Ann", PHONE, "555")), r));
        r = new Rec();
        // This email already exists in the stub's data, so registration is refused.
        List<Object> res = run(new UserIdStatusTask(r, req("user_register", 0, TYPE, "normal",
                EMAIL, "demo@example.com", PASSWORD, "x1", NAME, "Dup")), r);
        assertEquals("0", res.get(1));
        assertTrue(((String) res.get(2)).contains("already"));

        r = new Rec();
        // On success, the reply holds an empty message, then the user id and name.
        assertEquals(Arrays.asList("1", "1", "", "2", "Ann"), run(new LoginTask(r,
                req("user_login", 0, EMAIL, "ann@example.com", PASSWORD, "pw1234")), r));
        r = new Rec();
        assertEquals(Arrays.asList("1", "0", "Invalid email or password", "", ""), run(new LoginTask(r,
                req("user_login", 0, EMAIL, "ann@example.com", PASSWORD, "wrong")), r));

        r = new Rec();
        // field2 "second" and field1 "first" are pre-filled so the test can check that the task
        // keeps them.
        AppConfig.currentUser = new UserProfile("2", "", "", "", "", "second", "first");
        assertEquals("1", run(new UserProfileTask(r, req("user_profile", 0, USER, "2")), r).get(1));
        // Name and email are overwritten from the reply.
        assertEquals("Ann", AppConfig.currentUser.getName());
        assertEquals("ann@example.com", AppConfig.currentUser.getEmail());
        // the profile's own extra fields are kept, each in its place
        assertEquals("second", AppConfig.currentUser.getField2());
        assertEquals("first", AppConfig.currentUser.getField1());

        r = new Rec();
        res = run(new ProfileUpdateTask(r, req("user_profile_update", 0, USER, "2", NAME, "Ann B", FILE, IMAGE)), r);
        // The result lists the uploaded image's URL first, under the server's images path and
        // named after user 2.
        assertEquals(Arrays.asList(AppConfig.SERVER_URL + "images/profile_2.png", "1", "1", "Profile updated"), res);
    }

    @Test
    public void statusTasksAndTheUploadReportTheServersAnswer() {
        Rec r = new Rec();
        assertEquals(Arrays.asList("1", "1", "Quote liked"),
                run(new StatusTask(r, req("quote_like", 0, QUOTE_ID, "3", USER, "1")), r));
        r = new Rec();
        assertEquals(Arrays.asList("1", "1", "Like removed"),
                run(new DiaryStatusTask(r, req("quote_like", 0, QUOTE_ID, "3", USER, "1")), r));
        r = new Rec();
        assertEquals(Arrays.asList("1", "1", "Added to favourites"),
                run(new StatusTaskAlt(r, req("quote_favourite", 0, QUOTE_ID, "3", USER, "1")), r));
        r = new Rec();
        // Id 999 is unknown to the stub.
        assertEquals(Arrays.asList("1", "0", "Quote not found"),
                run(new DiaryStatusCheckTask(r, req("quote_favourite", 0, QUOTE_ID, "999", USER, "1")), r));
        r = new Rec();
        assertEquals("1", run(new DiaryStatusRetryTask(r, req("forgot_pass", 0, EMAIL, "demo@example.com")), r).get(1));

        r = new Rec();
        // The image tagged "bridge" is uploaded to category 4 and is then the only match in the
        // search below, under Travel.
        assertEquals(Arrays.asList("1", "1", "Quote uploaded"), run(new QuotesFetchTask(r,
                req("upload_image_quote", 0, CAT, "4", TAGS, "bridge", USER, "1", FILE, IMAGE)), r));
        List<Quote> found = quotes("image_quotes_search", 1, SEARCH, "bridge");
        assertEquals("Travel", found.get(0).getCategoryName());
        assertEquals(1, found.size());
    }

    @Test
    public void aReplyThatDoesNotParseGivesZero() {
        Rec r = new Rec();
        // The reply to an unknown method does not parse, so the task reports "0", "0" and an empty
        // message.
        assertEquals(Arrays.asList("0", "0", ""), run(new StatusTask(r, req("no_such_method", 0)), r));
        r = new Rec();
        assertEquals("0", run(new QuoteListTask(r, req("no_such_method", 1)), r).get(0));
    }
}
