/*
 * Fetches a page of quotes in the background and delivers them to a FetchCallback. onPreExecute
 * calls onStart, doInBackground turns each QUOTES_DIARY entry into a Quote or reads the server
 * status from it, and onPostExecute hands onResult the parse result, status code, message, list
 * and total count. All fields are filled on the worker thread and read only after doInBackground
 * returns.
 */
package app.quotes;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callbacks.FetchCallback;
import app.models.Quote;
import com.utils.HttpUtils;

public class QuoteListTask extends AsyncTask<String, String, String> {
    private FetchCallback listener;
    private RequestBody params;
    private ArrayList<Quote> quotes;
    private String successCode = "0";
    private String message = "0";
    /**
     * Stays -1 when no quote entry carries a num key, and is passed to onResult as is.
     */
    private int totalCount = -1;

    public QuoteListTask(FetchCallback listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
        quotes = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... args) {
        // Making HTTP request
        String item = HttpUtils.request("https://server.example/api.php", params);
        try {
            JSONObject jsonObject = new JSONObject(item);
            JSONArray array = jsonObject.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject1 = array.getJSONObject(i);
                // Entries without a success key are quotes; an entry with one carries the status
                // and message, the last such entry winning.
                if (!jsonObject1.has("success")) {
                    // num may appear on any quote entry; each one overwrites totalCount, so the
                    // last value seen is reported.
                    if(jsonObject1.has("num")){
                        totalCount = jsonObject1.getInt("num");
                    }
                    String q_id = jsonObject1.getString("id");
                    String q_cat_id = jsonObject1.getString("cat_id");

                    // category_name and both image keys are optional and default to "".
                    String q_cat_name = (jsonObject1.has("category_name"))
                            ? jsonObject1.getString("category_name") : "";

                    String q_img1 = (jsonObject1.has("quote_image_b"))
                            ? jsonObject1.getString("quote_image_b") : "";
                    String q_img2 = (jsonObject1.has("quote_image_s"))
                            ? jsonObject1.getString("quote_image_s") : "";

                    // Spaces become %20, e.g. "my pic.jpg" becomes "my%20pic.jpg"; an absent image
                    // stays "".
                    q_img1 = q_img1.replace(" ","%20");
                    q_img2 = q_img2.replace(" ","%20");
                    String quote_str = "";
                    String quote_bg = "";
                    String quote_font = "";
                    String quote_color = "";
                    // Only the presence of quote is checked; once it exists, quote_bg, quote_font
                    // and quote_font_color must exist too, or getString throws and the task
                    // returns "0".
                    if (jsonObject1.has("quote")) {
                        quote_str =  jsonObject1.getString("quote");
                        quote_bg =  jsonObject1.getString("quote_bg");
                        quote_font =  jsonObject1.getString("quote_font");
                        quote_color =  jsonObject1.getString("quote_font_color");
                    }

                    // The flags are read as strings and parsed; Boolean.parseBoolean gives true
                    // only for "true" in any case, so a value such as "1" becomes false.
                    Boolean liked = Boolean.parseBoolean(jsonObject1.getString("already_like"));
                    Boolean favourit = Boolean.parseBoolean(jsonObject1.getString("already_favourite"));
                    // These counts are required; a missing key throws and aborts the whole parse,
                    // leaving earlier quotes in the list.
                    String views = jsonObject1.getString("total_views");
                    String likes = jsonObject1.getString("quotes_likes");
                    String downloads = jsonObject1.getString("total_download");
                    Quote quote = new Quote(q_id,q_cat_id, q_cat_name, q_img1, q_img2, quote_str,
                            likes, liked, favourit,views,downloads,quote_bg,quote_font,quote_color);

                    // quote_status is optional; getBoolean accepts a boolean or the strings "true"
                    // and "false", and without the key setStatus is not called.
                    if (jsonObject1.has("quote_status")) {
                        boolean status = jsonObject1.getBoolean("quote_status");
                        quote.setStatus(status);
                    }
                    quotes.add(quote);
                }
                else{
                    successCode = jsonObject1.getString("success");
                    message = jsonObject1.getString("msg");
                }
            }
            // "1" means every entry parsed; any exception prints its trace and yields "0".
            return "1";
        }catch (Exception e){
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result,successCode,message,quotes,totalCount);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
