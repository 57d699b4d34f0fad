/*
 * Loads the user's profile in the background and replaces AppConfig.currentUser with a UserProfile
 * built from the reply. onPreExecute calls onStart, doInBackground parses each QUOTES_DIARY entry
 * and swaps the shared user, and onPostExecute reports the parse result and success code to the
 * RequestListener. message is never assigned here, so onResult always receives "".
 */
package app.quotes;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callbacks.RequestListener;
import app.models.UserProfile;
import com.utils.AppConfig;
import com.utils.HttpUtils;

public class UserProfileTask extends AsyncTask<String, String, String> {
    private RequestListener listener;
    private RequestBody params;
    private String successCode = "0";
    private String message = "";

    public UserProfileTask(RequestListener listener, RequestBody params) {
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
                successCode = jsonObject1.getString("success");

                // All five keys are required; a missing one throws before the assignment, so
                // currentUser keeps its previous value for that entry.
                String user_id = jsonObject1.getString("user_id");
                String name = jsonObject1.getString("name");
                String email = jsonObject1.getString("email");
                String phone = jsonObject1.getString("phone");
                String profile = jsonObject1.getString("user_profile");
                // field1 and field2 are carried over from the current user; this needs currentUser
                // to be non-null, otherwise the exception leads to "0". They are passed to the
                // constructor in the order field2, then field1.
                String field1 = AppConfig.currentUser.getField1();
                String field2 = AppConfig.currentUser.getField2();

                // The shared user is replaced on the worker thread, before onPostExecute runs, so
                // the listener sees the new value.
                AppConfig.currentUser = new UserProfile(user_id,name,email,phone,profile,field2,field1);

            }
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
