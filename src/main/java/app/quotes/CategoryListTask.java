/*
 * Fetches the category list in the background and hands it to a CategoryCallback on the UI thread.
 * onPreExecute calls onStart, doInBackground posts params and fills categories from the
 * QUOTES_DIARY array, and onPostExecute passes the parse result, the server's success code and
 * message, and the list to onResult. The fields are written on the worker thread and read in
 * onPostExecute, which AsyncTask runs only after doInBackground returns.
 */
package app.quotes;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callbacks.CategoryCallback;
import app.models.Category;
import com.utils.HttpUtils;

public class CategoryListTask extends AsyncTask<String, String, String> {
    private CategoryCallback listener;
    private RequestBody params;
    /**
     * Starts as "1", so a reply whose array holds no entry with a success key still reports "1" to
     * the callback.
     */
    private String successCode = "1";
    private String message = "0";
    private ArrayList<Category> categories;

    public CategoryListTask(CategoryCallback listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
        categories = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... args) {
        String item = HttpUtils.request("https://server.example/api.php", params);
        try {
            JSONObject jsonObject = new JSONObject(item);
            JSONArray array = jsonObject.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject1 = array.getJSONObject(i);
                // Entries without a success key are categories; an entry with one carries the
                // server status instead, and the last such entry wins.
                if (!jsonObject1.has("success")) {
                    String id =  jsonObject1.getString("cid");
                    String cat_name =  jsonObject1.getString("category_name");
                    String cat_image =  jsonObject1.getString("category_image");
                    // Spaces in image paths are percent-encoded, e.g. "a b.png" becomes
                    // "a%20b.png"; the thumbnail gets the same treatment below.
                    cat_image = cat_image.replace(" ","%20");
                    String cat_image_t =  jsonObject1.getString("category_image_thumb");
                    cat_image_t = cat_image_t.replace(" ","%20");
                    Category cat = new Category(id,cat_name,cat_image,cat_image_t);
                    categories.add(cat);
                }
                else{
                    successCode = jsonObject1.getString("success");
                    message = jsonObject1.getString("msg");
                }
            }
            // "1" only means the JSON parsed; a missing key or bad JSON throws and yields "0",
            // with categories keeping whatever was added before the failure.
            return "1";
        }catch (Exception e){
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result,successCode,message,categories);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
