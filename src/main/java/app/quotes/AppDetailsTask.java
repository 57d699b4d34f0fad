/*
 * Fetches the app's details in the background and publishes them through AppConfig.aboutItem.
 * AsyncTask runs onPreExecute (listener.onStart) on the UI thread, then doInBackground on a
 * worker, then onPostExecute (listener.onEnd) back on the UI thread. Each entry under
 * "QUOTES_DIARY" either carries "success", supplying the status code and message, or is the
 * details object. A later entry of the same kind overwrites an earlier one.
 */
package app.quotes;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import app.interfaces.AppDetailsListener;
import app.models.AboutItem;
import com.utils.AppConfig;
import com.utils.HttpUtils;

public class AppDetailsTask extends AsyncTask<String, String, String> {
    private AppDetailsListener listener;
    private RequestBody params;
    /**
     * Stays "1", and message stays empty, unless a reply entry carries "success".
     */
    private String successCode = "1";
    private String message = "";

    public AppDetailsTask(AppDetailsListener listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected String doInBackground(String... args) {
        String item = HttpUtils.request("https://server.example/api.php", params);
        try {
            JSONObject jsonObject = new JSONObject(item);
            JSONArray array = jsonObject.getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject1 = array.getJSONObject(i);
                if (!jsonObject1.has("success")) {
                    // optString keeps every value non-null, as the About screen trims each one
                    AppConfig.aboutItem = new AboutItem(jsonObject1.optString("app_name"),
                            jsonObject1.optString("app_logo"), jsonObject1.optString("app_description"),
                            jsonObject1.optString("app_version"), jsonObject1.optString("app_company"),
                            jsonObject1.optString("app_contact"), jsonObject1.optString("app_email"),
                            jsonObject1.optString("app_website"), jsonObject1.optString("app_extra_info"),
                            jsonObject1.optString("app_additional_info"));
                } else {
                    successCode = jsonObject1.getString("success");
                    message = jsonObject1.getString("msg");
                }
            }
            // "1" means only that the reply parsed; the server's own verdict travels in
            // successCode.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure or missing key lands here. If a details entry came before the
            // failing one, aboutItem may already be replaced.
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onEnd(result, successCode, message);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }
}
