package app.quotes;

import android.os.AsyncTask;

import app.callbacks.RequestListener;

import com.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches from the quotes endpoint with the request params. The result is "1" when the response parsed
 * and its array was read, and "0" on any exception. status and message are passed along with it.
 */
public class QuotesFetchTask extends AsyncTask<String, String, String> {

    private RequestListener listener;
    private RequestBody params;
    private String status = "0", message = "";

    public QuotesFetchTask(RequestListener listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected String doInBackground(String... arg) {
        try {
            String response = HttpUtils.request("https://api.quotesapp.example/api.php", params);
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("QUOTES_DIARY");
            // the last entry's status and message are the ones reported
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                status = jobj.getString("success");
                message = jobj.getString("msg");
            }

            // With an empty array this still returns "1", leaving status at "0" and message at "".
            return "1";
        } catch (Exception e) { e.printStackTrace(); return "0"; }
    }

    @Override
    protected void onPostExecute(String result) {
        // status and message are written in doInBackground and read here, after the background
        // work has finished.
        listener.onResult(result, status, message);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
