/*
 * Drives LoginActivity by clicking its buttons and typing into its fields, and reads its private
 * field "current" by reflection to check which state each step leaves it in; state names
 * containing _NET mark a request in flight. Each test starts a SignInStandInServer and points
 * Connectivity.url_app at it, and the server's getPassword supplies the password issued for a
 * signed-up address. Because replies are delivered on the main looper, awaitReply idles it until
 * the state leaves _NET. The tests cover success, a wrong password, a duplicate address, a stopped
 * server, checks made before any request, and rotation during a request.
 */
package ir.sybevio.inside.sharedlibs.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.sybevio.inside.sharedlibs.R;
import ir.sybevio.inside.sharedlibs.standin.SignInStandInServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 15: LoginActivity's State machine against the sign-in stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectLoginActivityTest {
    private SignInStandInServer server;

    @Before
    public void startServer() throws Exception {
        server = SignInStandInServer.start(0);
        Connectivity.url_app = server.getBaseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signsUpSignsInWithThePrintedPasswordAndFinishesLogged() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signup(a, "reader@example.com");
        // After a sign-up reply the screen waits for the password sent to that address.
        assertEquals("LOGIN_AFTER_SIGNUP", state(a));

        type(a, R.id.password, server.getPassword("reader@example.com"));
        click(a, R.id.signin_button);
        awaitReply(a);
        assertEquals("LOGGED", state(a));
        // The latest dialog is the success message; only its positive button finishes the activity
        // with RESULT_LOGGED.
        MaterialDialog done = (MaterialDialog) ShadowDialog.getLatestDialog();
        done.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.RESULT_LOGGED, shadowOf(a).getResultCode());

        // the stored login finishes a second start at once
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.RESULT_LOGGED, shadowOf(again).getResultCode());
    }

    @Test
    public void wrongPasswordDuplicateAndStoppedServerEachEndInTheirOwnState() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signup(a, "dup@example.com");
        type(a, R.id.password, "wrong");
        click(a, R.id.signin_button);
        awaitReply(a);
        // A wrong password keeps the screen in LOGIN_AFTER_SIGNUP, puts the invalid-login text on
        // the password field and shows an AlertDialog, and the user stays logged out.
        assertEquals("LOGIN_AFTER_SIGNUP", state(a));
        assertEquals(a.getString(R.string.dialog_invalid_login_text), error(a, R.id.password));
        AlertDialog invalid = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(invalid.isShowing());
        assertFalse(new User(a).logged());

        LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The address signed up by the first activity is taken, so the second activity stays in
        // SIGNUP with the duplicate-address error on the email field.
        signup(b, "dup@example.com");
        assertEquals("SIGNUP", state(b));
        assertEquals(b.getString(R.string.error_duplicate_email), error(b, R.id.email));

        // With the server stopped the request fails: the state returns to SIGNUP, the earlier
        // email error is cleared, and the connection error is shown in a Snackbar.
        server.stop();
        type(b, R.id.email, "other@example.com");
        click(b, R.id.signup_button);
        awaitReply(b);
        assertEquals("SIGNUP", state(b));
        assertEquals(null, error(b, R.id.email));
        TextView snack = (TextView) b.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(b.getString(R.string.connection_error), snack.getText().toString());
    }

    @Test
    public void badAddressAndEmptyPasswordAreRefusedBeforeAnyRequest() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first click opens the sign-up form and the second submits it; "reader@example" has
        // no dot after the "@" and is refused locally, so no reply needs to be awaited.
        click(a, R.id.signup_button);
        type(a, R.id.email, "reader@example");
        click(a, R.id.signup_button);
        assertEquals("SIGNUP", state(a));

        // Back returns to the choice screen; one sign-in click opens the login form and the next
        // submits it, which is refused with the invalid-email error.
        a.onBackPressed();
        click(a, R.id.signin_button);
        click(a, R.id.signin_button);
        assertEquals("LOGIN", state(a));
        assertEquals(a.getString(R.string.error_invalid_email), error(a, R.id.email));

        // This value passes the address check, so the refusal moves to the empty password field.
        type(a, R.id.email, "0912 345 6789");
        type(a, R.id.password, "");
        click(a, R.id.signin_button);
        assertEquals("LOGIN", state(a));
        assertEquals(a.getString(R.string.error_invalid_password), error(a, R.id.password));
    }

    @Test
    public void aRotationWhileSigningInBringsBackTheFormThatSentIt() throws Exception {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity before = screen.get();
        click(before, R.id.signin_button);
        type(before, R.id.email, "reader@example.com");
        type(before, R.id.password, "secret");
        // performClick is called without idling, so the state is read while the request is still
        // in flight.
        before.findViewById(R.id.signin_button).performClick();
        assertEquals("LOGIN_NET", state(before));

        LoginActivity rotated = screen.recreate().get();
        // The recreated activity comes back to the LOGIN form with the password field enabled, not
        // stuck in LOGIN_NET.
        assertEquals("LOGIN", state(rotated));
        assertTrue(rotated.findViewById(R.id.password).isEnabled());
        awaitReply(before);   // the answer reaches the old activity only
    }

    /** From the choice screen: opens the sign-up form, sends the address and waits for the reply. */
    private static void signup(LoginActivity a, String address) throws Exception {
        click(a, R.id.signup_button);
        type(a, R.id.email, address);
        click(a, R.id.signup_button);
        awaitReply(a);
    }

    /** Idles the main looper, where Volley delivers, until the screen leaves its network state. */
    private static void awaitReply(LoginActivity a) throws Exception {
        for (int i = 0; i < 250 && state(a).contains("_NET"); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    private static String state(LoginActivity a) throws Exception {
        // The test depends on the field name "current"; toString gives the state's name, which the
        // tests compare as a string.
        Field current = LoginActivity.class.getDeclaredField("current");
        current.setAccessible(true);
        return current.get(a).toString();
    }

    private static void click(LoginActivity a, int id) {
        a.findViewById(id).performClick();
        // Idling after a click lets posted work such as dialogs and state changes finish; type
        // does not idle, because setting text posts nothing the tests need.
        idle();
    }

    private static void type(LoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String error(LoginActivity a, int id) {
        CharSequence error = ((EditText) a.findViewById(id)).getError();
        // Null when the field shows no error, so a cleared error can be checked with
        // assertEquals(null, ...).
        return error == null ? null : error.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
