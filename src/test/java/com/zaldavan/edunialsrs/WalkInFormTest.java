/*
 * These are Robolectric tests of the walk-in registration form in MainActivity. Before every test,
 * the tests log in through the LoginTest helpers and wait for the form to load. The covered paths
 * are loading the event and lists, field checks, OTP confirmation, an applicant from a country
 * with no states, refresh, logout, and QR check-in. The test reads the OTP the server sent from
 * the app's API_RES log entry, and it queries the server straight through WebApi.post. Because the
 * class rule shares one server, applicants registered by earlier tests stay on it.
 */
package com.zaldavan.edunialsrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalkInFormTest {
    @ClassRule
    public static final WebApi api = new WebApi();

    MainActivity main;
    String otp;

    /** Logs in as the app does (domain, PIN, Yes) and opens the form it leads to. */
    @Before
    public void logIn() {
        Login login = LoginTest.enterPin(LoginTest.setDomain(api.domain()), "482916");
        WebApi.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pin) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        waitForForm();
    }

    void waitForForm() {
        // The tests treat a visible submit button as a loaded form: refresh hides the button and
        // it shows again after loading.
        WebApi.waitFor(() -> main.submit.getVisibility() == View.VISIBLE);
    }

    void pickCountry(String name) {
        main.country.setText(name);
        // Robolectric shows no dropdown to tap, so the item listener is called by hand after the
        // text is set, with null views and position 0.
        main.country.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** Fills the form and submits it; returns the OTP dialog and the OTP that the server sent. */
    Dialog submit(String firstName) {
        main.fname.setText(firstName);
        main.lname.setText("Patil");
        main.email.setText("asha@example.com");
        main.mobile.setText("9876543210");
        main.course.setText("BBA");
        // Clearing the log makes entry 0 under API_RES the answer to this submission.
        ShadowLog.clear();
        main.submit.performClick();
        WebApi.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pinView) != null);
        // The regex keeps the digits quoted after "otp". For a logged answer such as {"otp":
        // "384920", ...}, the result is "384920". If nothing matches, replaceAll leaves the whole
        // message in place.
        otp = ShadowLog.getLogsForTag("API_RES").get(0).msg.replaceAll(".*\"otp\": \"(\\d+)\".*", "$1");
        return ShadowDialog.getLatestDialog();
    }

    /** Types the OTP in its dialog and taps Yes; returns the dialog with the server's message. */
    Dialog answer(Dialog otpDialog, String typed) {
        ((TextView) otpDialog.findViewById(R.id.pinView)).setText(typed);
        otpDialog.findViewById(R.id.yes).performClick();
        WebApi.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Checks the success message and answers what the server holds under the ID it gives. */
    String registered(Dialog done) throws Exception {
        String message = LoginTest.text(done, R.id.msg);
        assertTrue(message, message.startsWith("Registered successfully. Applicant ID: "));
        // The applicant ID is the last space-separated word of the message, so "... Applicant ID:
        // 17" gives "17". That ID is then posted to Check_in.
        return api.post("Check_in", "{\"id\": \"" + message.substring(message.lastIndexOf(' ') + 1) + "\"}");
    }

    @Test
    public void theFormLoadsTheEventAndTheLists() {
        // The event name and the default country and state come from the stub server's answers.
        assertEquals("Admission  - 2026-27", main.eventName.getText().toString());
        assertEquals("India", main.country.getText().toString());
        assertEquals("Maharashtra", main.state.getText().toString());
        assertEquals(4, main.course.getAdapter().getCount());

        pickCountry("Nepal");
        // A country other than India hides the state field and clears it.
        assertEquals(View.GONE, main.stateLay.getVisibility());
        assertEquals("", main.state.getText().toString());
        pickCountry("India");
        assertEquals(View.VISIBLE, main.stateLay.getVisibility());
    }

    @Test
    public void registrationNeedsTheFormThenTheRightOtp() throws Exception {
        // An empty form fails on the first name before any request is sent.
        main.submit.performClick();
        assertEquals("Can't be blank!", main.fname.getError().toString());

        Dialog otpDialog = submit("Asha");
        ((TextView) otpDialog.findViewById(R.id.pinView)).setText(otp.equals("000000") ? "111111" : "000000");
        otpDialog.findViewById(R.id.yes).performClick();
        // The expected text matches the app's toast exactly as it is spelled.
        assertEquals("Invild OTP Number", ShadowToast.getTextOfLatestToast());
        otpDialog.findViewById(R.id.no).performClick();
        assertFalse(otpDialog.isShowing());

        // A new submission makes the server send a new OTP, so submit reads otp again.
        otpDialog = submit("Asha");
        Dialog done = answer(otpDialog, otp);
        String applicant = registered(done);
        assertTrue(applicant, applicant.contains("\"first_name\": \"Asha\""));
        done.findViewById(R.id.ok).performClick();
        // Tapping OK on the success dialog clears the form and reloads it.
        assertEquals("", main.fname.getText().toString());
        waitForForm();
    }

    @Test
    public void anApplicantFromAnotherCountryRegistersWithNoState() throws Exception {
        pickCountry("Nepal");
        Dialog otpDialog = submit("Bishal");
        String applicant = registered(answer(otpDialog, otp));
        // The state name the server stored must be empty.
        assertTrue(applicant, applicant.contains("\"countryname\": \"Nepal\", \"state_name\": \"\""));
    }

    @Test
    public void refreshClearsTheFormAndLoadsItAgain() {
        main.fname.setText("Asha");
        main.country.setText("Nepal");
        // Refresh empties the fields and hides submit until the reload ends, after which the
        // country is back to India.
        main.refresh.performClick();
        assertEquals("", main.fname.getText().toString());
        assertEquals(View.GONE, main.submit.getVisibility());
        waitForForm();
        assertEquals("India", main.country.getText().toString());
    }

    @Test
    public void logoutAsksThenClearsTheLogin() {
        main.logout.performClick();
        // Answering No closes the dialog and keeps the user logged in.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());

        main.logout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(new SharedPreference(main).getBoolean(Constants.loginVal));
        // Logout also clears the saved base URL, which then reads as an empty string.
        assertEquals("", new SharedPreference(main).getString(Constants.BASEURL));
        assertEquals(APIDetailsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void qrCheckInFillsTheFormWithTheApplicant() throws Exception {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        main.qrcode.performClick();
        // The app asks for the camera permissions with request code 1.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        // This simulates the user denying both permissions.
        main.onRequestPermissionsResult(1, permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Please give CAMERA & WRITE_EXTERNAL_STORAGE Permissions", ShadowToast.getTextOfLatestToast());

        // Once the permissions are granted, the next tap opens QRScan straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        main.qrcode.performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(QRScan.class.getName(), scan.getComponent().getClassName());

        // The applicant is registered directly through the API, as another desk would. The ids
        // here are the ones the form later shows as Goa and MBA.
        String registered = api.post("submit1", "{\"event_id\": \"7\", \"first_name\": \"Ravi\", \"last_name\": \"Kumar\","
                + " \"phone\": \"9123456780\", \"email\": \"\", \"course_id\": \"4\", \"country_id\": \"76\", \"state_id\": \"10\"}");
        // This keeps the digits after "Applicant ID: " in the server's answer.
        String id = registered.replaceAll(".*Applicant ID: (\\d+).*", "$1");
        // The result has the same shape as what QRScan returned in ScreensTest: "applicant qr"
        // followed by the ID.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "applicant qr" + id));
        WebApi.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
        assertEquals("Checked in: Ravi Kumar", LoginTest.text(ShadowDialog.getLatestDialog(), R.id.msg));
        assertEquals("Ravi", main.fname.getText().toString());
        assertEquals("Goa", main.state.getText().toString());
        assertEquals("MBA", main.course.getText().toString());

        // A text with no ID in it is rejected with a toast.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "qr"));
        assertEquals("Invalid QR Code", ShadowToast.getTextOfLatestToast());
        // A cancelled scan with no data gives its own toast.
        shadowOf(main).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("Nothing scanned", ShadowToast.getTextOfLatestToast());
    }
}
