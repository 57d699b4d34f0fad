/*
 * Posts params to the server's api.php in the background and parses the "QUOTES_DIARY" array. Each
 * category entry goes into the image or text list by its "cat_type", and entries of any other type
 * are dropped. The order follows AsyncTask: listener.onStart on the UI thread, parsing on a
 * worker, then listener.onResult on the UI thread with both lists.
 */
package app.quotes;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.models.Category;
import app.quotes.listeners.CategoryListener;
import com.utils.AppConfig;
import com.utils.HttpUtils;

/**
 * Fetches every category once and hands them over split by their type: image categories, then
 * text categories.
 */
public class CategoryFetchTask extends AsyncTask<String, String, String> {
    private CategoryListener listener;
    private RequestBody params;
    private String successCode = "1";
    /**
     * The message is "0" until a "success" entry supplies one.
     */
    private String message = "0";
    private ArrayList<Category> imageCategories;
    private ArrayList<Category> textCategories;

    public CategoryFetchTask(CategoryListener listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
        // Created here so onResult never gets null lists; after a failure they hold whatever
        // parsed before it.
        imageCategories = new ArrayList<>();
        textCategories = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... args) {
        String item = HttpUtils.request(AppConfig.SERVER_URL + "api.php", params);
        try {
            JSONObject jsonObject = new JSONObject(item);
            JSONArray array = jsonObject.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject1 = array.getJSONObject(i);
                if (!jsonObject1.has("success")) {
                    String id = jsonObject1.getString("cid");
                    String cat_name = jsonObject1.getString("category_name");
                    // Spaces in URLs are escaped, so "my cat.png" becomes "my%20cat.png"; other
                    // characters pass through unchanged.
                    String cat_image = jsonObject1.getString("category_image").replace(" ", "%20");
                    String cat_image_t = jsonObject1.getString("category_image_thumb").replace(" ", "%20");
                    Category cat = new Category(id, cat_name, cat_image, cat_image_t);
                    String type = jsonObject1.getString("cat_type");
                    if (type.equals("image")) {
                        imageCategories.add(cat);
                    } else if (type.equals("text")) {
                        textCategories.add(cat);
                    }
                } else {
                    successCode = jsonObject1.getString("success");
                    message = jsonObject1.getString("msg");
                }
            }
            // "1" means only that parsing finished; successCode carries the server's verdict.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result, successCode, message, imageCategories, textCategories);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
