/*
 * Collects a server domain, saves the API base URL and logo URL built from it, and probes that
 * server before moving on to the PIN login screen. onCreate fills the field with the stored domain
 * and wires the button to check_pin. check_pin writes the three preference values first, then
 * sends a POST to the check_pin endpoint through ApiHitter. Login starts only if the endpoint
 * answers HTTP 200 with a body that parses as JSON, and Login later reads the same BASEURL and
 * LOGOURL keys.
 */
package com.zaldavan.edunialsrs;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class APIDetailsActivity extends AppCompatActivity {

    Activity activity = this;
    SharedPreference preferences;
    Loading loadingBox;
    Button nextButton;
    EditText domainInput;

    private void check_pin(String domain) {
        JSONObject object = new JSONObject();
        try {
            object.put("pin","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The values are saved before the request is sent, and they stay saved even if it fails,
        // because the request URL below is read back from BASEURL and Login relies on both URLs.
        preferences.putString(Constants.Domain, domain);
        preferences.putString(Constants.BASEURL,"http://" + domain + "/webapi/emp_api/webapi/api/index.php/");
        preferences.putString(Constants.LOGOURL,"http://" + domain + "/assets/img/logo.png");
        new ApiHitter(new ApiHitter.ApiListner() {
            @Override
            public void onResponse(String response) {
                // ApiHitter calls this only for HTTP 200, so an empty or non-JSON 200 body throws
                // here and ends in the invalid-domain toast.
                try {
                    // Only proceeds when the response parses as JSON
                    JSONObject jo = new JSONObject(response);
                    startActivity(new Intent(activity, Login.class));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Invalid Domain Name!", Toast.LENGTH_LONG).show();
                }
            }
        },activity,preferences.getString(Constants.BASEURL) + "check_pin",object);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apidetails);
        preferences = new SharedPreference(activity);
        loadingBox = new Loading(activity);

        domainInput = findViewById(R.id.domain_name);
        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(view -> {
            // isEmpty rejects only a zero-length entry, so a value made only of spaces still goes
            // on to check_pin.
            if (domainInput.getText().toString().isEmpty()) {
                Toast.makeText(activity,"Domain Name can't be blank!",Toast.LENGTH_SHORT).show();
            } else {
                check_pin(domainInput.getText().toString());
            }
        });
        domainInput.setText(preferences.getString(Constants.Domain));
    }
}
