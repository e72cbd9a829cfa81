/*
 * Lets the user enter a PIN, checks it against the server saved by APIDetailsActivity, and on a
 * match shows a confirmation dialog with the location returned. onCreate loads the logo from
 * LOGOURL and lets the login button through only for a six-length PIN. check_pin posts the PIN to
 * BASEURL plus check_pin and parses the reply. showDialog shows the first location and, on
 * confirmation, saves the login flag and ids before opening MainActivity. Nothing is saved unless
 * the user taps yes.
 */
package com.zaldavan.edunialsrs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavan.edunialsrs.pinview.PinView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    Activity activity = this;
    SharedPreference preferences;
    ImageView logoView;
    Button loginButton;
    PinView pinView;

    private void check_pin() {
        JSONObject object = new JSONObject();
        try {
            object.put("pin", pinView.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiHitter(new ApiHitter.ApiListner() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jo = new JSONObject(response);
                    // The reply must have success equal to 1 and a data array; the first element
                    // fills the dialog and any further elements are ignored.
                    if (jo.getInt("success") == 1) {
                        JSONArray ja = jo.getJSONArray("data");
                        // An empty data array, a missing key or a non-JSON body throws
                        // JSONException and ends in the invalid-response toast.
                        JSONObject resObj = ja.getJSONObject(0);
                        showDialog(
                                resObj.getString("id"),
                                resObj.getString("loc_name"),
                                resObj.getString("city"),
                                resObj.getString("state"),
                                resObj.getString("pin"),
                                resObj.getString("loc_id")
                        );
                    } else {
                        // Any success value other than 1 shows the server's own message text.
                        Toast.makeText(activity, jo.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Invalid response from server!", Toast.LENGTH_LONG).show();
                }
            }
        },activity,preferences.getString(Constants.BASEURL) + "check_pin",object);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        preferences = new SharedPreference(activity);
        logoView = findViewById(R.id.img);
        loginButton = findViewById(R.id.login);
        pinView = findViewById(R.id.pinView);

        Constants.setImageviewwitoutLoader(Login.this,preferences.getString(Constants.LOGOURL),logoView);

        loginButton.setOnClickListener(view -> {
            // pinView.length() must equal 6; any other value shows the format toast and sends
            // nothing.
            if (pinView.length() == 6) {
                check_pin();
            } else {
                Toast.makeText(activity,"Invalid PIN Format",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The response's id arrives as state_id and is saved under StateID, while loc_id is saved
     * under LocID.
     */
    public void showDialog(String state_id,String loc_name,String city,String state,String pin,String loc_id) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.trans);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        dialog.setContentView(R.layout.login_confirm);
        // The dialog can only be closed with its yes or no buttons.
        dialog.setCancelable(false);
        FrameLayout lay = dialog.findViewById(R.id.lay);
        ViewGroup.LayoutParams laparams = lay.getLayoutParams();
        // Width is 90% of screen width, e.g. 720 px gives 720 - 72 = 648.
        laparams.width = displayMetrics.widthPixels - ((displayMetrics.widthPixels * 10) / 100);
        lay.setLayoutParams(laparams);
        TextView pinTV = dialog.findViewById(R.id.pin);
        TextView locationTV = dialog.findViewById(R.id.location);
        TextView cityTV = dialog.findViewById(R.id.city);
        TextView stateTV = dialog.findViewById(R.id.state);
        ImageView imageView = dialog.findViewById(R.id.img);
        Constants.setImageviewwitoutLoader(Login.this,preferences.getString(Constants.LOGOURL),imageView);
        cityTV.setText(city);
        locationTV.setText(loc_name);
        stateTV.setText(state);
        pinTV.setText(pin);
        Button no = dialog.findViewById(R.id.no);
        Button yes = dialog.findViewById(R.id.yes);
        yes.setOnClickListener(view -> {
            dialog.dismiss();
            // These four values are written only on confirmation, and the PIN saved is the pin
            // field of the response.
            preferences.putBoolean(Constants.loginVal,true);
            preferences.putString(Constants.StateID,state_id);
            preferences.putString(Constants.PIN_,pin);
            preferences.putString(Constants.LocID,loc_id);
            startActivity(new Intent(activity, MainActivity.class));
            // Finishing removes the login screen, so pressing back from MainActivity does not
            // return to it.
            finish();
        });
        // No only closes the dialog and leaves the entered PIN in place for another try.
        no.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }
}
