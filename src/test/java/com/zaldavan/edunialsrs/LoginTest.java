/*
 * These are Robolectric tests of the domain setup screen and of PIN login, run against the stub
 * web API that WebApi starts. setDomain drives APIDetailsActivity and returns the intent of the
 * screen it opens, or null when it only shows a toast. enterPin builds Login from that intent,
 * which is how each PIN test gets its screen. WalkInFormTest reuses both static helpers to log in.
 */
package com.zaldavan.edunialsrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * As a class rule, the server starts once and every test in the class shares the same port and
     * server state.
     */
    @ClassRule
    public static final WebApi api = new WebApi();

    /** Types the domain on the domain screen and taps Next; answers the screen it opens, if any. */
    static Intent setDomain(String domain) {
        // Without this reset, a toast left by an earlier call would satisfy the wait below at
        // once.
        ShadowToast.reset();
        Activity activity = Robolectric.buildActivity(APIDetailsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.domain_name)).setText(domain);
        activity.findViewById(R.id.next).performClick();
        // The wait ends on either outcome: an error toast or a started activity.
        // getNextStartedActivity then takes that activity off the queue, or gives null when only a
        // toast appeared.
        WebApi.waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Types the PIN on the login screen and taps Login. */
    static Login enterPin(Intent intent, String pin) {
        // Each call builds a new Login activity from the same intent, so retries in one test do
        // not share typed state.
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        login.pinView.setText(pin);
        login.loginButton.performClick();
        return login;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void domainSetupSavesTheApiAndOpensLogin() {
        assertNull(setDomain(""));
        assertEquals("Domain Name can't be blank!", ShadowToast.getTextOfLatestToast());

        Intent login = setDomain(api.domain());
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        SharedPreference preferences = new SharedPreference(RuntimeEnvironment.getApplication());
        assertEquals("http://" + api.domain() + "/webapi/emp_api/webapi/api/index.php/", preferences.getString(Constants.BASEURL));
        assertEquals("http://" + api.domain() + "/assets/img/logo.png", preferences.getString(Constants.LOGOURL));

        // A fresh domain screen shows the domain already filled in, which proves it was saved.
        Activity again = Robolectric.buildActivity(APIDetailsActivity.class).setup().get();
        assertEquals(api.domain(), ((EditText) again.findViewById(R.id.domain_name)).getText().toString());
    }

    @Test
    public void anAnswerThatIsNot200GivesItsErrorAndStays() {
        // The extra path sends every API call under /nothing. By the test's name, that gives a
        // non-200 answer, so no screen opens and the error toast shows.
        assertNull(setDomain(api.domain() + "/nothing"));
        assertEquals("No Data Found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinLoginConfirmsTheLocationThenSavesIt() {
        Intent intent = setDomain(api.domain());
        // Five digits are rejected before any answer is awaited, which is why this assertion needs
        // no waitFor.
        enterPin(intent, "48291");
        assertEquals("Invalid PIN Format", ShadowToast.getTextOfLatestToast());

        enterPin(intent, "111111");
        // A six-digit PIN the server does not know fails only after a round trip, so the test
        // waits for the toast.
        WebApi.waitFor(() -> "Invalid PIN".equals(ShadowToast.getTextOfLatestToast()));

        Login login = enterPin(intent, "482916");
        // A loading dialog can be the latest one first. The test waits until the latest dialog has
        // a pin field, which marks the location confirmation.
        WebApi.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pin) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("City Campus", text(dialog, R.id.location));
        assertEquals("Pune", text(dialog, R.id.city));
        assertEquals("Maharashtra", text(dialog, R.id.state));
        assertEquals("482916", text(dialog, R.id.pin));
        // Answering No closes the dialog and leaves Login open, so the user can try again.
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(login.isFinishing());

        login.loginButton.performClick();
        // The test waits for a second confirmation dialog that is a different instance from the
        // dismissed one.
        WebApi.waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        SharedPreference preferences = new SharedPreference(login);
        assertTrue(preferences.getBoolean(Constants.loginVal));
        assertEquals("21", preferences.getString(Constants.StateID));
        assertEquals("482916", preferences.getString(Constants.PIN_));
        assertEquals("1", preferences.getString(Constants.LocID));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoConnectionALoginShowsTheNoInternetDialogOnly() {
        Intent intent = setDomain(api.domain());
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app must report that there is no connection instead of
        // calling the API.
        shadowOf(manager).setActiveNetworkInfo(null);
        enterPin(intent, "482916");
        // No Loading dialog may be showing: the request must not start.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(shown instanceof Loading && shown.isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
    }
}
