/*
 * Runs one JSON POST off the main thread and returns the body to a callback on the main thread.
 * Constructing an ApiHitter starts the whole job: it checks connectivity, then either shows a
 * Loading dialog and calls execute, or shows the no-internet dialog and sends nothing.
 * doInBackground records responseCode and errorMessage in fields. onPostExecute hides the dialog
 * and uses those fields to choose between ApiListner.onResponse and an error toast.
 */
package com.zaldavan.edunialsrs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.NetworkOnMainThreadException;
import android.util.Log;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class ApiHitter extends AsyncTask {
    private ApiListner apiListner;
    private Context context;
    Loading loadingDialog;
    String errorMessage = "Unknown Error!";
    /**
     * Stays 0 when the request throws before the status is read, and onPostExecute treats 0 as a
     * failure.
     */
    int responseCode = 0;
    private InternetError internetError;

    public ApiHitter(ApiListner listner, Context activity, String url, JSONObject jsonObject) {
        apiListner = listner;
        context = activity;
        loadingDialog = new Loading(activity);
        internetError = new InternetError(activity, false);
        if (InternetError.checkConnection(activity)) {
            loadingDialog.showdialog_();
            // AsyncTask.execute throws if called a second time, so each request needs a new
            // ApiHitter.
            execute(url, jsonObject.toString());
        } else {
            // Without a network no loading dialog appears and the listener is never called.
            internetError.showInternetErrorDialog();
        }
    }

    @Override
    protected String doInBackground(Object[] objects) {
        String apiUrl = (String) objects[0];
        String apiPayload = (String) objects[1];
        String apiResponse = "";
        Log.d("API_URL", apiUrl);
        Log.d("API_REQ", apiPayload);
        HttpURLConnection conn = null;
        try {
            Thread.sleep(100);
            URL url = new URL(apiUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Allows 15 seconds to connect and 10 seconds per read, and either timeout lands in
            // the SocketTimeoutException branch.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(10000);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            // The declared length and the bytes PrintWriter writes both use the platform default
            // charset, so the two counts match.
            conn.setFixedLengthStreamingMode(apiPayload.getBytes().length);

            PrintWriter out = new PrintWriter(conn.getOutputStream());
            out.print(apiPayload);
            out.close();

            Scanner inStream = new Scanner(conn.getInputStream());
            StringBuilder bff = new StringBuilder();
            // Lines are joined with no separator, so a multi-line body arrives as a single line.
            while (inStream.hasNextLine()) {
                bff.append(inStream.nextLine());
            }
            inStream.close();
            // HttpURLConnection throws from getInputStream for 4xx and 5xx statuses, so those
            // reach a catch before this line and responseCode stays 0. Any other non-200 status
            // that gets here leaves apiResponse empty and shows the server's status message.
            responseCode = conn.getResponseCode();
            errorMessage = conn.getResponseMessage();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                apiResponse = bff.toString();
            }
        } catch (SocketTimeoutException e) {
            errorMessage = "Slow or No internet connection.\nPlease check your internet setting!";
        } catch (final FileNotFoundException e) {
            errorMessage = "No Data Found!";
        } catch (final NetworkOnMainThreadException e) {
            errorMessage = "Network Error!";
        } catch (final Exception e) {
            errorMessage = "Unknown Error!";
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        Log.d("API_RES", apiResponse);
        return apiResponse;
    }

    @Override
    protected void onCancelled(Object o) {
        super.onCancelled(o);
        loadingDialog.hidedialog_();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] objects) {
        super.onProgressUpdate(objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        loadingDialog.hidedialog_();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            apiListner.onResponse((String) result);
        } else {
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    public interface ApiListner{
        public void onResponse(String apiResponse);
    }
}
