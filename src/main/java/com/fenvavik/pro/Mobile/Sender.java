/*
 * Runs a login as an AsyncTask. onPreExecute reads the fields and shows a dialog on the UI thread,
 * doInBackground sends the request on a worker thread, and onPostExecute dismisses the dialog and
 * acts on the result. Only a successful login stores the static token, writes the credentials and
 * starts the consent check; a failed one just shows a toast.
 */
package com.fenvavik.pro.Mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in: posts the name and the password to the token address as an OAuth2 password grant and
 * keeps the access token for the other requests. Then it saves or clears the credentials by the
 * "remember" box and starts the consent check.
 */
public class Sender extends AsyncTask<Void, Void, String> {
    /**
     * Static so later requests can read it through getToken; a failed login leaves the previous
     * value in place.
     */
    static String token;
    Context c;
    String urlAddress;
    boolean pamietaj;
    EditText nameTxt, posTxt, teamTxt;
    String name, team;
    MyCustomProgressDialog pd;

    // posTxt is not bound on the login screen and stays unused.
    public Sender(Context c, String urlAddress, boolean pamietaj, EditText nameTxt, EditText posTxt, EditText teamTxt) {
        this.c = c;
        this.urlAddress = urlAddress;
        this.pamietaj = pamietaj;
        this.nameTxt = nameTxt;
        this.posTxt = posTxt;
        this.teamTxt = teamTxt;
    }

    public static String getToken() {
        return token;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The text is read here on the UI thread because doInBackground runs on a worker thread.
        name = nameTxt.getText().toString();
        team = teamTxt.getText().toString();
        pd = new MyCustomProgressDialog(c, "Logowanie");
        pd.setCancelable(false);
        pd.show();
    }

    // Returns the access token, or null when the server refuses or does not answer.
    @Override
    protected String doInBackground(Void... voids) {
        try {
            // URLEncoder form-encodes both values, so "a b&c" becomes "a+b%26c" and a field cannot
            // split the body.
            String body = "grant_type=password&username=" + URLEncoder.encode(name, "UTF-8") + "&password=" + URLEncoder.encode(team, "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(urlAddress).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = connection.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            // Any status other than 200, a refused password included, gives null without reading
            // the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
            // A body without access_token throws JSONException, which is caught below and also
            // gives null.
            return new JSONObject(buffer.toString()).getString("access_token");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String accessToken) {
        super.onPostExecute(accessToken);
        if (pd.isShowing()) {
            pd.dismiss();
        }
        if (accessToken == null) {
            Toast.makeText(c, "Nie udało się zalogować, sprawdź login i hasło", Toast.LENGTH_LONG).show();
            return;
        }
        token = accessToken;

        SharedPreferences.Editor edit = c.getSharedPreferences("logowanie", Context.MODE_PRIVATE).edit();
        // With the box unticked, both keys are overwritten with empty strings rather than removed,
        // which clears any earlier saved login.
        edit.putString("name", pamietaj ? name : "");
        edit.putString("team", pamietaj ? team : "");
        edit.apply();

        // The consent check starts only after a token has been stored.
        RodoCheck.setContext(c);
        new RodoCheck().execute();
    }
}
