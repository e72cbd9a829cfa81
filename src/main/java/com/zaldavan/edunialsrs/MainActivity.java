/*
 * Runs a walk-in admission form whose loading is a fixed chain: walk_in_name fetches the event,
 * then country_list, state_list and walkin_course_list each start from the previous response, and
 * the submit button shows only after the last one succeeds. The country, state and course fields
 * hold plain text that getId maps back to server ids through parallel name and id lists.
 * Submitting validates the fields, asks the server for an OTP for the email and phone, and posts
 * the form once the PIN typed in the dialog matches it. A QR scan fills the form through Check_in
 * instead. Both paths end in showDialog, which clears the fields and restarts the chain.
 */
package com.zaldavan.edunialsrs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavan.edunialsrs.pinview.PinView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    TextInputLayout stateLay;
    LinearLayout qrcode;
    Activity activity = MainActivity.this;
    TextView eventName;
    ImageView img, logout, refresh;
    EditText fname, lname, email, mobile;
    Loading loading;
    /**
     * Each id list is parallel to the name list below it, so index i of countryId belongs to index
     * i of countryName. Each response of the load chain rebuilds them, and they stay null until
     * their request answers.
     */
    ArrayList<String> countryId, stateId, courseIds;
    ArrayList<String> countryName, stateName, courseNames;
    InternetError internetError;
    AutoCompleteTextView country, state, course;
    Button submit;
    /**
     * Both are taken from the first entry of the walk_in_name response and sent by submit1 as
     * event_id and event_year1.
     */
    String closeId = "", walYear = "";
    SharedPreference preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loading = new Loading(activity);
        preferences = new SharedPreference(activity);
        stateLay = findViewById(R.id.stateLay);

        qrcode = findViewById(R.id.qrcode);
        eventName = findViewById(R.id.eventName);
        img = findViewById(R.id.img);
        logout = findViewById(R.id.logout);
        fname = findViewById(R.id.fname);
        lname = findViewById(R.id.lname);
        email = findViewById(R.id.email);
        mobile = findViewById(R.id.mobile);
        submit = findViewById(R.id.submit);
        refresh = findViewById(R.id.refresh);
        country = findViewById(R.id.country);
        state = findViewById(R.id.state);
        course = findViewById(R.id.course);

        internetError = new InternetError(activity, false);
        // Without a connection only the error dialog shows, the chain never starts, and the lists
        // and adapters stay unset.
        if (InternetError.checkConnection(activity))
            walk_in_name();
        else
            internetError.showInternetErrorDialog();

        Constants.setImageviewwitoutLoader(MainActivity.this, preferences.getString(Constants.LOGOURL), img);

        // Kept hidden until walkin_course_list has loaded the courses, so the form cannot be sent
        // with empty lists.
        submit.setVisibility(View.GONE);

        // Clears every field and reruns the whole chain, which hides submit again until the
        // courses arrive.
        refresh.setOnClickListener(v -> {
            fname.setText("");
            lname.setText("");
            email.setText("");
            mobile.setText("");
            country.setText("");
            state.setText("");
            course.setText("");
            if (InternetError.checkConnection(activity))
                walk_in_name();
            else
                internetError.showInternetErrorDialog();
        });

        submit.setOnClickListener(v -> validation());

        logout.setOnClickListener(v -> logout());

        qrcode.setOnClickListener(v -> {
            isPermissionGranted();
        });

        // the state field is only shown for country id 76
        country.setOnItemClickListener((parent, view, position, id) -> {
            if (getId(country.getText().toString(), countryId, countryName).equals("76"))
                stateLay.setVisibility(View.VISIBLE);
            else {
                state.setText("");
                stateLay.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Last step of the chain. On status 1 it collects id and course_name pairs, then shows submit
     * and only now attaches the adapters to all three fields, so the country and state dropdowns
     * appear together with the courses. Any other status leaves submit hidden and no adapters
     * attached.
     */
    private void walkin_course_list() {
        submit.setVisibility(View.GONE);
        JSONObject jsonObject = new JSONObject();
        new ApiHitter(response -> {
            courseIds = new ArrayList<>();
            courseNames = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("status") == 1) {
                    JSONArray data = object.getJSONArray("data");
                    for (int k = 0; k < data.length(); k++) {
                        courseIds.add(data.getJSONObject(k).getString("id"));
                        courseNames.add(data.getJSONObject(k).getString("course_name"));
                    }
                    submit.setVisibility(View.VISIBLE);
                    addAutoCompleate(country, countryName);
                    addAutoCompleate(state, stateName);
                    addAutoCompleate(course, courseNames);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, activity, preferences.getString(Constants.BASEURL) + "walkin_course_list", jsonObject);
    }

    /**
     * First step of the chain. It moves on to country_list only when status is 1; otherwise it
     * shows the server message and the chain stops.
     */
    private void walk_in_name() {
        submit.setVisibility(View.GONE);
        new ApiHitter(response -> {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("status") == 1) {
                    JSONArray array = object.getJSONArray("data");
                    // getJSONObject(0) throws JSONException when data is empty, which ends up in
                    // the toast below.
                    closeId = array.getJSONObject(0).getString("close_id");
                    walYear = array.getJSONObject(0).getString("wal_year");
                    eventName.setText("Admission  - " + array.getJSONObject(0).getString("wal_year"));
                    country_list();
                } else
                    Toast.makeText(activity, object.getString("message"), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, "Invalid response from server!", Toast.LENGTH_LONG).show();
            }
        }, activity, preferences.getString(Constants.BASEURL) + "walk_in_name", new JSONObject());
    }

    /**
     * Expects a bare JSON array of objects with id and name, not the status wrapper the other
     * calls read.
     */
    private void country_list() {
        new ApiHitter(response -> {
            countryName = new ArrayList<>();
            countryId = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    countryId.add(array.getJSONObject(i).getString("id"));
                    countryName.add(array.getJSONObject(i).getString("name"));
                }
                // Set before any adapter exists, and setText does not fire the item click
                // listener, so the state layout keeps whatever visibility it already had.
                country.setText("India");
                state_list();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, activity, preferences.getString(Constants.BASEURL) + "country_list", new JSONObject());
    }

    /**
     * Pre-fills the state field with the entry whose id equals the stored StateID; when none
     * matches, the field keeps its text. The chain then continues to the courses.
     */
    private void state_list() {
        new ApiHitter(response -> {
            stateName = new ArrayList<>();
            stateId = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    if (preferences.getString(Constants.StateID).equals(array.getJSONObject(i).getString("id")))
                        state.setText(array.getJSONObject(i).getString("state_name"));
                    stateId.add(array.getJSONObject(i).getString("id"));
                    stateName.add(array.getJSONObject(i).getString("state_name"));
                }
                walkin_course_list();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, activity, preferences.getString(Constants.BASEURL) + "state_list", new JSONObject());
    }


    /**
     * Linear search for an exact, case-sensitive match of name. It returns the id at the same
     * index, or "" when the text was not picked from the list. For example, with names ["A","B"]
     * and ids ["3","7"], "B" gives "7" and "b" gives "". Both lists must already have been filled
     * by the load chain.
     */
    private String getId(String name, ArrayList<String> id, ArrayList<String> names) {
        for (int i = 0; i < names.size(); i++) {
            if (name.equals(names.get(i)))
                return id.get(i);
        }
        return "";
    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time. When
     * every check passes, the OTP request starts. For example, with both names filled, an empty
     * email and mobile "98765", the mobile error is shown.
     */
    private void validation() {
        String cId = getId(country.getText().toString(), countryId, countryName);
        String sId = getId(state.getText().toString(), stateId, stateName);
        String coId = getId(course.getText().toString(), courseIds, courseNames);

        if (fname.getText().toString().isEmpty()) {
            fname.setError("Can't be blank!");
            fname.requestFocus();
        } else if (lname.getText().toString().isEmpty()) {
            lname.setError("Can't be blank!");
            lname.requestFocus();
        } else if (!Constants.isValidEmail(email.getText().toString()) && !email.getText().toString().isEmpty()) {
            email.setError("Can't be Invalid Email!");
            email.requestFocus();
        } else if (mobile.getText().toString().length() < 10) {
            mobile.setError("Can't be blank or Invalid Mobiule No!");
            mobile.requestFocus();
        } else if (cId.isEmpty()) {
            Toast.makeText(activity, "Please Select Country", Toast.LENGTH_LONG).show();
            country.setError("Can't be blank!");
            mobile.requestFocus();
        } else if (sId.isEmpty() && cId.equals("76")) {
            Toast.makeText(activity, "Please Select State", Toast.LENGTH_LONG).show();
            state.setError("Can't be blank!");
            mobile.requestFocus();
        } else if (coId.isEmpty()) {
            Toast.makeText(activity, "Please Select Course", Toast.LENGTH_LONG).show();
            course.setError("Can't be blank!");
            mobile.requestFocus();
        } else {

            otp_for_sumit_form();

        }

    }

    /**
     * Sends only email and phone. On success the server's otp value is passed to otpDialog, and
     * the form itself is sent later by submit1.
     */
    private void otp_for_sumit_form() {
        JSONObject object = new JSONObject();
        try {
            object.put("email", email.getText().toString());
            object.put("phone", mobile.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiHitter(response -> {
            try {
                JSONObject object1 = new JSONObject(response);
                // getString turns a numeric 1 into "1", so either a number or a string status is
                // accepted.
                if (object1.getString("status").equalsIgnoreCase("1")) {
                    otpDialog(object1.getString("otp"));
                } else {
                    Toast.makeText(activity, object1.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, activity, preferences.getString(Constants.BASEURL) + "otp_for_sumit_form", object);
    }

    /**
     * Ids are looked up again from the current field text, so edits made while the OTP dialog was
     * open are what gets sent.
     */
    private void submit1() {
        String cId = getId(country.getText().toString(), countryId, countryName);
        String sId = getId(state.getText().toString(), stateId, stateName);
        String coId = getId(course.getText().toString(), courseIds, courseNames);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("event_id", closeId);
            jsonObject.put("event_year1", walYear);
            jsonObject.put("location_id", preferences.getString(Constants.LocID));
            jsonObject.put("first_name", fname.getText().toString());
            jsonObject.put("last_name", lname.getText().toString());
            jsonObject.put("email", email.getText().toString());
            jsonObject.put("phone", mobile.getText().toString());
            jsonObject.put("course_id", coId);
            jsonObject.put("country_id", cId);
            // put replaces an existing key, so state_id stays "" unless the country id is "76".
            jsonObject.put("state_id", "");
            if (cId.equals("76"))
                jsonObject.put("state_id", sId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiHitter(response -> {
            try {
                JSONObject object = new JSONObject(response);
                // On success showDialog resets the form and reloads the chain once the user taps
                // OK.
                if (object.getString("status").equalsIgnoreCase("1")) {
                    showDialog(object.getString("message"));
                } else
                    Toast.makeText(activity, object.getString("message"), Toast.LENGTH_LONG).show();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }, activity, preferences.getString(Constants.BASEURL) + "submit1", jsonObject);
    }

    /**
     * Request code 1 is the one onActivityResult checks for.
     */
    private void setQrIntent() {
        Intent intent = new Intent(activity, QRScan.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Non-cancelable confirm dialog. Yes submits only when the PinView text equals otp exactly,
     * and on a mismatch the dialog stays open. No closes it without submitting.
     */
    public void otpDialog(final String otp) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.trans);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager)
                getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(displaymetrics);
        // set the custom dialog components - text, image and button
        dialog.setContentView(R.layout.otp_confirm);
        dialog.setCancelable(false);
        FrameLayout lay = dialog.findViewById(R.id.lay);
        ViewGroup.LayoutParams params = lay.getLayoutParams();
        // The dialog is 90% of the screen width with integer math; for example, 1080 px gives 1080
        // - 1080*10/100 = 1080 - 108 = 972.
        params.width = displaymetrics.widthPixels - displaymetrics.widthPixels * 10 / 100;
        lay.setLayoutParams(params);
        PinView pinView = dialog.findViewById(R.id.pinView);
        Button no = dialog.findViewById(R.id.no);
        Button yes = dialog.findViewById(R.id.yes);
        yes.setOnClickListener(v -> {
            if (pinView.getText().toString().equals(otp)) {
                dialog.dismiss();
                submit1();
            } else
                Toast.makeText(activity, "Invild OTP Number", Toast.LENGTH_LONG).show();

        });
        no.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * From API 23 on, both permissions are requested together with code 1 when either is missing,
     * and the scanner then opens from onRequestPermissionsResult. Below 23 they are granted at
     * install time, so it opens at once.
     */
    public void isPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                setQrIntent();
            }
        } else {
            setQrIntent();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // Received permission result for camera and storage permissions.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                setQrIntent();
            } else {
                Toast.makeText(activity, "Please give CAMERA & WRITE_EXTERNAL_STORAGE Permissions", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Yes wipes every stored preference and opens APIDetailsActivity, finishing this activity.
     * After this, Splash reads the login flag as false.
     */
    public void logout() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.trans);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager)
                getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(displaymetrics);
        // set the custom dialog components - text, image and button
        dialog.setContentView(R.layout.logout_confirm);
        dialog.setCancelable(false);
        FrameLayout lay = dialog.findViewById(R.id.lay);
        ViewGroup.LayoutParams params = lay.getLayoutParams();
        params.width = displaymetrics.widthPixels - displaymetrics.widthPixels * 10 / 100;
        lay.setLayoutParams(params);
        Button no = dialog.findViewById(R.id.no);
        Button yes = dialog.findViewById(R.id.yes);
        yes.setOnClickListener(v -> {
            preferences.clearallSharedPrefernce();
            startActivity(new Intent(activity, APIDetailsActivity.class));
            finish();
        });
        no.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Shows msg in a non-cancelable dialog. OK clears all fields and reloads the event chain,
     * without the connection check that onCreate and refresh make.
     */
    public void showDialog(String msg) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.trans);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager)
                getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(displaymetrics);
        // set the custom dialog components - text, image and button
        dialog.setContentView(R.layout.successfully);
        dialog.setCancelable(false);
        FrameLayout lay = dialog.findViewById(R.id.lay);
        ViewGroup.LayoutParams params = lay.getLayoutParams();
        params.width = displaymetrics.widthPixels - displaymetrics.widthPixels * 10 / 100;
        lay.setLayoutParams(params);

        TextView text = dialog.findViewById(R.id.msg);
        text.setText(msg);
        Button ok = dialog.findViewById(R.id.ok);
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            fname.setText("");
            lname.setText("");
            email.setText("");
            mobile.setText("");
            country.setText("");
            state.setText("");
            course.setText("");

            // Restarting the chain hides submit until the course list comes back.
            walk_in_name();
        });
        dialog.show();
    }

    /**
     * The scanner returns its text in the "result" extra, which is first shown as a toast. Text
     * containing "qr" sends the part after the first "qr" to Check_in. For example, "abqr12"
     * splits to ["ab","12"] and sends "12", and "abqr12qr34" sends "12".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String message = "Nothing scanned";
        // A cancelled scan or any other request falls through to the "Nothing scanned" toast.
        if (resultCode == AppCompatActivity.RESULT_OK && requestCode == 1) {
            String result = data.getStringExtra("result");
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
            // Text with no "qr" returns silently after the toast of the raw result.
            if (!result.contains("qr")) {
                return;
            }
            // split drops trailing empty strings, so "abqr" yields one element and ends in
            // "Invalid QR Code".
            if (result.split("qr").length > 1) {
                Check_in(result.split("qr")[1]);
                return;
            }
            message = "Invalid QR Code";
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the scanned id. On success it fills the fields from the first data entry and opens
     * showDialog, whose OK clears them again, so this path only displays the record and does not
     * submit.
     */
    private void Check_in(String qr) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", qr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiHitter(response -> {
            try {
                JSONObject object = new JSONObject(response);
                String msg = object.getString("message");
                if (object.getString("status").equalsIgnoreCase("1")) {
                    // Field names here, such as countryname, differ from the list calls; the
                    // values are shown as text and are not mapped through getId.
                    JSONObject object1 = object.getJSONArray("data").getJSONObject(0);
                    fname.setText(object1.getString("first_name"));
                    lname.setText(object1.getString("last_name"));
                    mobile.setText(object1.getString("phone"));
                    email.setText(object1.getString("email"));
                    country.setText(object1.getString("countryname"));
                    state.setText(object1.getString("state_name"));
                    course.setText(object1.getString("course_name"));
                    showDialog(msg);
                } else {
                    Toast.makeText(activity, object.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, activity, preferences.getString(Constants.BASEURL) + "Check_in", jsonObject);
    }

    /**
     * Each call replaces the view's adapter and touch listener, so the reloads done by the chain
     * do not stack listeners.
     */
    private void addAutoCompleate(AutoCompleteTextView view, ArrayList<String> data) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinlay2, data);
        adapter.setDropDownViewResource(R.layout.spinlay_pwd);
        // One typed character is enough to filter the list.
        view.setThreshold(1);//will start working from first character
        view.setAdapter(adapter);//setting the adapter data into the AutoCompleteTextView
        // Any touch opens the full dropdown. Returning false lets the normal touch handling, such
        // as focus and cursor placement, go on.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                view.showDropDown();
                return false;
            }
        });
    }
}
