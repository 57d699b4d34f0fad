/*
 * Sends params to the server in the background and returns a status code and message to a
 * RequestListener. onStart fires before the request, and onPostExecute hands onResult the parse
 * result plus the success and msg values read from the QUOTES_DIARY array.
 */
package app.quotes;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callbacks.RequestListener;
import com.utils.HttpUtils;

public class DiaryStatusRetryTask extends AsyncTask<String, String, String> {
    private RequestListener listener;
    private RequestBody params;
    private String successCode = "0";
    private String message = "";

    public DiaryStatusRetryTask(RequestListener listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            String json = HttpUtils.request("https://server.example/api.php", params);
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject1 = array.getJSONObject(i);
                // Later entries overwrite earlier ones, so the last entry decides; an empty array
                // leaves successCode "0" and message "".
                successCode = jsonObject1.getString("success");
                message = jsonObject1.getString("msg");

            }
            // Reached only when parsing succeeded; an exception from bad JSON or a missing key
            // skips this and the method returns "0".
            return "1";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String file_url) {

        listener.onResult(file_url,successCode,message);
        super.onPostExecute(file_url);
    }

    @Override
    protected void onPreExecute() {

        listener.onStart();
        super.onPreExecute();
    }

}
