/*
 * Drives a sign-in and sign-up screen as a small state machine over State. Clicks and keyboard
 * actions call check_login or check_signup. These normalize and validate the address, move to a
 * network state that locks the inputs, and start a Connectivity request. The IConnectActivity
 * callbacks then read current to choose the form to restore, or move on to LOGGED. Every shown
 * change of current goes through updateState, which must run after findViews because it touches
 * the view fields. The state and the address from signup survive recreation through the saved
 * Bundle.
 */
package ir.sybevio.inside.sharedlibs.connect;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.sybevio.inside.sharedlibs.$;
import ir.sybevio.inside.sharedlibs.R;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements IConnectActivity, TextView.OnEditorActionListener, LiveParentGetterFragment {

    /**
     * Custom action ids given to setImeActionLabel; onEditorAction matches them to run sign-up or
     * sign-in from the keyboard.
     */
    public static final int IME_ACTION_SIGNUP = 117441315;
    public static final int IME_ACTION_SIGNIN = 117441316;
    /**
     * Result code set just before the activity finishes for a logged-in user.
     */
    public static final int RESULT_LOGGED = 3001;
    private static final String BUNDLE_OUT_STATE = "login_activity_state";
    private static final String BUNDLE_OUT_EMAIL = "login_activity_email";
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    /**
     * Optional "+", optional "0", then 3 to 10 digits, so "9121234567" matches while "12" and
     * "12345678901" do not.
     */
    public static final Pattern VALID_PHONE_REGEX =
            Pattern.compile("^[+]?0?\\d{3,10}$", Pattern.DOTALL);
    private View sendActivation;
    private TextView informationText;
    private ProgressBar progressBar;
    /**
     * Kind of address handed to do_signup; an input that fits both patterns counts as EMAIL.
     */
    public static enum EmailType {
        EMAIL, PHONE
    }


    /**
     * Each value string equals its constant name, so the string written by onSaveInstanceState
     * comes back through State.valueOf in onCreate. The *_NET states mark a pending request.
     */
    protected enum State {
        START("START"),
        CHOOSE("CHOOSE"),
        SIGNUP("SIGNUP"),
        SIGNUP_NET("SIGNUP_NET"),
        LOGIN_AFTER_SIGNUP("LOGIN_AFTER_SIGNUP"),
        LOGIN("LOGIN"),
        LOGIN_NET("LOGIN_NET"),
        LOGIN_NET_AFTER_SIGNUP("LOGIN_NET_AFTER_SIGNUP"),
        LOGGED("LOGGED");
        private final String name;
        private State(String value) {
            name = value;
        }
        @Override
        public String toString() {
            return name;
        }
        public boolean equalsName(String otherName){
            return otherName != null && name.equals(otherName);
        }
    }

    /**
     * Replaced in onCreate by the restored or default state.
     */
    private State current = State.START;
    /**
     * Address from the signup or not-activated response, or restored from the Bundle;
     * LOGIN_AFTER_SIGNUP signs in with it and uses its shape to choose the information text.
     */
    private String enteredEmail = null;
    private View forgetPassword;
    private Button signupButton;
    private Button signinButton;
    private EditText password;
    private EditText emailText;
    private TextView userIcon;
    private TextView passwordIcon;
    private View separator;
    private ViewGroup email_container;
    private ViewGroup password_container;
    private CoordinatorLayout coordinatorLayout;

    @Override
    public Activity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before updateState, because entering LOGIN_AFTER_SIGNUP reads it.
        enteredEmail = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_OUT_EMAIL) : null;
        // The layout must be set before findViews looks up its ids, and the views must exist
        // before updateState changes them.
        prepareContentView();
        findViews();
        prepareViews();
        // A fresh start, or a saved state string for which $.notEmpty fails, opens on the
        // two-button choice.
        State prevState = State.CHOOSE;
        if(savedInstanceState != null){
            String prevStateBundle = savedInstanceState.getString(BUNDLE_OUT_STATE);
            if($.notEmpty(prevStateBundle)){
                prevState = State.valueOf(prevStateBundle);
            }
            // A pending request answers the old activity only, so a network state comes back as
            // the form that sent it.
            if (prevState == State.SIGNUP_NET) prevState = State.SIGNUP;
            else if (prevState == State.LOGIN_NET) prevState = State.LOGIN;
            else if (prevState == State.LOGIN_NET_AFTER_SIGNUP) prevState = State.LOGIN_AFTER_SIGNUP;
        }
        updateState(prevState);
        // Checked after the form is built, so an already logged user sees the activity finish at
        // once with RESULT_LOGGED.
        checkIfLoggedAlready();
    }

    private void checkIfLoggedAlready() {
        User user = new User(this);
        if(user.logged()) {
            finishForLogged();
        }

    }

    /**
     * Hook run between findViews and the first updateState; nothing is done here.
     */
    protected void prepareViews() {
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){

        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = true;
        if (actionId == IME_ACTION_SIGNIN){
            check_login();
        } else if (actionId == IME_ACTION_SIGNUP) {
            check_signup();
        } else if(actionId == EditorInfo.IME_NULL){
            if(current == State.SIGNUP){
                check_signup();
            } else if((current == State.LOGIN_AFTER_SIGNUP)) {
                check_login();
            } else if(current == State.LOGIN && v == password){
                check_login();
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onLoginSuccessful(String apikey) {
        // LOGGED has no setup case, so this only undoes the lock of the previous network state;
        // the dialog then finishes the activity.
        updateState(State.LOGGED);
        this.showSuccessfulLogin();
    }

    @Override
    public void onQueryProductsReceived(JSONObject obj) {

    }

    /**
     * Works in two passes: the first switch undoes what the old state disabled or showed, the
     * second sets up the new one. A state missing from a switch needs nothing in that pass;
     * LOGGED, for one, gets only the first.
     */
    protected void updateState(State to) {
        State old = current;
        current = to;
        switch (old){
            case SIGNUP_NET:
                signupButton.setEnabled(true);
                emailText.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                break;
            case LOGIN_NET:
                // Falls through: LOGIN_NET also locked the email field, then shares the password,
                // button and progress reset with LOGIN_NET_AFTER_SIGNUP.
                emailText.setEnabled(true);
            case LOGIN_NET_AFTER_SIGNUP:
                password.setEnabled(true);
                signinButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                break;
            case LOGIN_AFTER_SIGNUP:
                sendActivation.setVisibility(View.GONE);
                informationText.setVisibility(View.GONE);
                break;
        }
        switch (to){
            case SIGNUP_NET:
                // Arguments are email, password, signin, signup, effect; here the email field and
                // sign-up button show, and the separator hides because sign-in is hidden.
                setVisibility(true, false, false, true, true);
                progressBar.setVisibility(View.VISIBLE);
                emailText.setEnabled(false);
                signupButton.setEnabled(false);
                break;
            case SIGNUP:
                setVisibility(true, false, false, true, true);
                emailText.setImeActionLabel(getString(R.string.ime_action_signup), IME_ACTION_SIGNUP);
                break;
            case LOGIN:
                setVisibility(true, true, true, false, true);
                if($.empty(emailText.getText().toString())) {
                    emailText.requestFocus();
                }
                // A null label with IME_ACTION_NEXT turns the keyboard key into a move to the
                // password field.
                emailText.setImeActionLabel(null, EditorInfo.IME_ACTION_NEXT);
                password.setImeActionLabel(getString(R.string.ime_action_signin), IME_ACTION_SIGNIN);
                break;
            case LOGIN_NET:
                setVisibility(true, true, true, false, true);
                progressBar.setVisibility(View.VISIBLE);
                emailText.setEnabled(false);
                emailText.clearFocus();
                closeKeyboard();
                password.clearFocus();
                password.setEnabled(false);
                signinButton.setEnabled(false);
                break;
            case LOGIN_NET_AFTER_SIGNUP:
                // The email field stays hidden after signup, since the address comes from
                // enteredEmail.
                setVisibility(false, true, true, false, true);
                progressBar.setVisibility(View.VISIBLE);
                closeKeyboard();
                password.clearFocus();
                password.setEnabled(false);
                signinButton.setEnabled(false);
                break;
            case LOGIN_AFTER_SIGNUP:
                setVisibility(false, true, true, false, true);
                // setVisibility just expanded forgetPassword along with the sign-in button; this
                // collapses it again.
                setVisibilityWithEffect(forgetPassword, false, true);

                // If enteredEmail fits neither pattern, the text is left as it was but is still
                // shown.
                if(validateEmail(enteredEmail)) {
                    informationText.setText(getString(R.string.signup_ok_email));
                } else if(validatePhone(enteredEmail)) {
                    informationText.setText(getString(R.string.signup_ok_sms));
                }
                informationText.setVisibility(View.VISIBLE);
                sendActivation.setVisibility(View.VISIBLE);
                password.setImeActionLabel(getString(R.string.ime_action_signin), IME_ACTION_SIGNIN);
                break;
            case CHOOSE:
                // Both buttons are visible, so the separator shows.
                setVisibility(false, false, true, true, true);
                break;
            case START:
                // Hides the two fields at once, without the animation setVisibility uses.
                password_container.setVisibility(View.GONE);
                email_container.setVisibility(View.GONE);
                break;
        }
    }

    private void setVisibility(boolean email, boolean password, boolean signin, boolean signup, boolean effect){
        setVisibilityWithEffect(email_container, email, effect);
        setVisibilityWithEffect(userIcon, email, effect);
        setVisibilityWithEffect(password_container, password, effect);
        setVisibilityWithEffect(passwordIcon, password, effect);
        setVisibilityWithEffect(signinButton, signin, effect);
        setVisibilityWithEffect(forgetPassword, signin, effect);
        setVisibilityWithEffect(signupButton, signup, effect);
        // Shown only when both buttons are, and switched at once without animation.
        separator.setVisibility(signin &&  signup ?View.VISIBLE: View.GONE);
    }

    /**
     * With effect the view grows or shrinks through expand or collapse; without it the change is
     * immediate.
     */
    private void setVisibilityWithEffect(final View v, boolean newVisibility, boolean effect) {
        if(effect) {
            if(newVisibility){
                expand(v);
            } else  {
                collapse(v);
            }
        } else  {
            v.setVisibility(newVisibility?View.VISIBLE:View.GONE);
        }
    }


    /**
     * Grows the view from 1 pixel to its measured height while fading it in, then leaves the
     * height as WRAP_CONTENT so later content changes still resize it. For a 96 px target at
     * density 2.0 the view is 48 dp tall, so the animation lasts 96 ms.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.setAlpha(interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Two milliseconds per dp of height
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density) * 2);
        a.setInterpolator(new DecelerateInterpolator());
        v.startAnimation(a);
    }

    /**
     * Shrinks from the last measured height while fading out, then sets GONE; the height stays
     * shrunk, and expand sets it again before showing. A 96 px view at density 2.0 collapses in 96
     * ms.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view is hidden rather than left at height 0.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.setAlpha(1 - interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Two milliseconds per dp of height
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density) * 2);
        a.setInterpolator(new DecelerateInterpolator());
        v.startAnimation(a);
    }

    /**
     * On the full form it reads and checks the typed address; after signup it reuses enteredEmail
     * because the email field is hidden. A password is then required before the form locks and the
     * request goes out.
     */
    private void check_login() {
        String email = null;
        if(current == State.LOGIN) {
            emailText.setError(null);
            email = emailText.getText().toString();
            // Removes every space, so "912 345 6789" becomes "9123456789".
            email = email.trim().replace(" ", "");
            boolean email_as_email, email_as_phone;
            email_as_email = validateEmail(email);
            email_as_phone = validatePhone(email);
            // A phone number without a leading zero gets one, and the field shows the result:
            // "9123456789" becomes "09123456789". Both flags were computed before this, on the
            // unprefixed text.
            if(email_as_phone && email.charAt(0) != '0'){
                email = "0" + email;
                emailText.setText(email);
            }

            if (!email_as_email && !email_as_phone) {
                emailText.setError(getString(R.string.error_invalid_email));
                emailText.requestFocus();
                return;
            }
            // Moves focus off the email field once the address is accepted.
            signinButton.requestFocus();
        } else if (current == State.LOGIN_AFTER_SIGNUP) {
            email = enteredEmail;
        }
        String pass = password.getText().toString();
        password.setError(null);
        // No request is sent while $.empty(pass) holds; the error stays on the password field.
        if($.empty(pass)) {
            password.setError(getString(R.string.error_invalid_password));
            password.requestFocus();
        } else {
            // The network state is set before the request so the callbacks, which read current,
            // know which form to restore, and so the inputs are locked while waiting.
            updateState(current == State.LOGIN ?State.LOGIN_NET:State.LOGIN_NET_AFTER_SIGNUP);
            attemptLogin(email, pass);
        }
    }
    /**
     * Failures to hide the keyboard are printed and ignored, so the state change around it still
     * completes.
     */
    private void closeKeyboard() {

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same normalization as check_login; a valid address goes to do_signup as EMAIL when it fits
     * the email pattern, else as PHONE.
     */
    private void check_signup() {
        emailText.setError(null);
        String email = emailText.getText().toString();
        email = email.trim().replace(" ", "");
        boolean email_as_email, email_as_phone;
        email_as_email = validateEmail(email);
        email_as_phone = validatePhone(email);
        if(email_as_phone && email.charAt(0) != '0'){
            email = "0" + email;
            emailText.setText(email);
        }

        if (!email_as_email && !email_as_phone) {
            // An invalid address just reapplies the sign-up form, with no error set on the field.
            updateState(State.SIGNUP);
        } else {
            signupButton.requestFocus();
            do_signup(email, email_as_email ? EmailType.EMAIL:EmailType.PHONE);
        }
    }

    private void do_signup(String email, EmailType type) {
        // Locks the field and shows progress before the keyboard is closed and the request starts.
        updateState(State.SIGNUP_NET);
        emailText.clearFocus();
        try {


            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);
        } catch(Exception e){
            e.printStackTrace();
        }
        attemptSignup(email, type);
    }


    /**
     * The pattern is anchored at both ends, so find() matches only the whole string.
     */
    public static boolean validatePhone(String phone) {
        return ($.notEmpty(phone) && VALID_PHONE_REGEX.matcher(phone).find());
    }
    public static boolean validateEmail(String email) {
        return ($.notEmpty(email) && VALID_EMAIL_ADDRESS_REGEX.matcher(email).find());
    }
    /**
     * Email is tried first; null means the address fits neither pattern.
     */
    public static EmailType getAddressType(String address){
        return validateEmail(address)? EmailType.EMAIL : validatePhone(address)? EmailType.PHONE : null;
    }

    /**
     * Each id looked up here must exist in the layout from getLayout, since several results are
     * used at once. The activation view and progress bar start hidden; the states that need them
     * show them.
     */
    protected void findViews() {
        coordinatorLayout = findViewById(R.id.main_content);
        emailText = findViewById(R.id.email);
        password = findViewById(R.id.password);
        email_container = findViewById(R.id.email_container);
        password_container = findViewById(R.id.password_container);
        separator = findViewById(R.id.separator);
        signinButton = findViewById(R.id.signin_button);
        signupButton = findViewById(R.id.signup_button);
        forgetPassword = findViewById(R.id.forget_password);
        sendActivation = findViewById(R.id.send_activation);
        sendActivation.setVisibility(View.GONE);
        informationText = findViewById(R.id.login_information);
        progressBar = findViewById(R.id.activation_downloading_progress);
        progressBar.setVisibility(View.GONE);

        userIcon = findViewById(R.id.user_icon);
        passwordIcon = findViewById(R.id.password_icon);

        // Both text fields report keyboard actions to onEditorAction.
        signupButton.setOnClickListener(signup_click);
        signinButton.setOnClickListener(signin_click);
        emailText.setOnEditorActionListener(this);
        password.setOnEditorActionListener(this);
    }

    /**
     * On the choice screen the first press opens the sign-up form; a press on that form submits
     * it; other states ignore the press.
     */
    View.OnClickListener signup_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(current == State.CHOOSE){
                updateState(State.SIGNUP);
            } else if(current == State.SIGNUP) {
                check_signup();
            }

        }
    };
    /**
     * Same two-step use as signup_click, submitting from either the full login form or the
     * post-signup form.
     */
    View.OnClickListener signin_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(current == State.CHOOSE){
                updateState(State.LOGIN);
            } else if (current == State.LOGIN || current == State.LOGIN_AFTER_SIGNUP) {
                check_login();
            }
        }
    };
    protected void prepareContentView() {
        // The theme is applied before setContentView so the inflated views use it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTheme(R.style.ActivationActivityTheme);
        }
        setContentView(getLayout());

        ImageView bg = findViewById(R.id.activation_background);
        // The background image is optional in the layout; prepareBackground is a hook that does
        // nothing here.
        if(bg != null) prepareBackground(bg);
    }

    protected void prepareBackground(ImageView background) {
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * Each attempt builds a new Connectivity with this activity as both arguments.
     */
    public void attemptSignup(String email, EmailType type) {
        Connectivity connectivity = new Connectivity(this, this);
        connectivity.signup(email);
    }

    public void attemptLogin(String email, String password) {
        Connectivity connectivity = new Connectivity(this, this);
        connectivity.signin(email, password);
    }

    public void attemptQueryActivated() {
        Connectivity connectivity = new Connectivity(this, this);
        connectivity.queryActivated();
    }

    @Override
    public void productReceived(Product old, Product newProduct) {

    }

    @Override
    public void onSignup(String message) {
        // The response message is kept as the address for the post-signup sign-in.
        this.enteredEmail = message;
        updateState(State.LOGIN_AFTER_SIGNUP);
    }

    @Override
    public void onUserDuplicate(String message) {
        // Returning to SIGNUP re-enables the field the network state locked, with the error still
        // set.
        emailText.setError(getString(R.string.error_duplicate_email));
        updateState(State.SIGNUP);
    }

    @Override
    public void onUserNotActivated(String message) {
        // Moves to the post-signup form, which signs in with this address and shows the
        // send-activation view.
        this.enteredEmail = message;
        emailText.setError(getString(R.string.error_not_activated_email));
        updateState(State.LOGIN_AFTER_SIGNUP);
    }

    @Override
    public void onUserWrong(String message) {
        // Returns to the sign-up form without an error on the field.
        updateState(State.SIGNUP);
    }

    @Override
    public void onInvalidCredential() {
        // The stored user is logged out in every case; the form is reset only when a login request
        // was pending.
        User user = new User(this);
        user.logout();
        if(current == State.LOGIN_NET || current == State.LOGIN_NET_AFTER_SIGNUP) {
            updateState(current == State.LOGIN_NET ? State.LOGIN : State.LOGIN_AFTER_SIGNUP);
            showInvalidLogin();
            password.setError(getString(R.string.dialog_invalid_login_text));
            password.setText("");
        }
    }

    @Override
    public void onMessageReceived(String message, HashMap<String, String> args) {
        Log.v(this.getClass().getName(), "message recieved : " + message);
        // A missing title becomes an empty string.
        String title = args.get("title");
        if(title == null) title = "";
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("تایید", null)
                .show();
    }

    /**
     * Reached from checkIfLoggedAlready and from the successful-login dialog.
     */
    protected void finishForLogged() {
        setResult(RESULT_LOGGED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back from a form returns to the two-button choice; in any other state the activity
        // handles it as usual, which closes it.
        if(current == State.SIGNUP || current == State.LOGIN ) {
            updateState(State.CHOOSE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written as toString, which equals the constant name, so onCreate can use State.valueOf.
        outState.putString(BUNDLE_OUT_STATE, current.toString());
        // When skipped, onCreate reads null for the address.
        if($.notEmpty(enteredEmail)) {
            outState.putString(BUNDLE_OUT_EMAIL, enteredEmail);
        }
        super.onSaveInstanceState(outState);
    }

    @LayoutRes
    protected int getLayout() {
        return R.layout.activation_login_activity;
    }

    @Override
    public void onConnectionError(int statusCode) {
        switch (current) {
            case LOGIN_AFTER_SIGNUP:
                updateState(State.LOGIN);
                break;
            case SIGNUP_NET:
                updateState(State.SIGNUP);
                break;
            case LOGIN_NET:
                updateState(State.LOGIN);
                break;
            case LOGIN_NET_AFTER_SIGNUP:
                updateState(State.LOGIN_AFTER_SIGNUP);
                break;
        }
        Snackbar.make(coordinatorLayout, R.string.connection_error, Snackbar.LENGTH_SHORT).show();
    }

    protected void showInvalidLogin() {
        new AlertDialog.Builder(this)
                .setPositiveButton(getString(R.string.alert_ok), null)

                .setTitle(getString(R.string.dialog_invalid_login_title))
                .setMessage(getString(R.string.dialog_invalid_login_text))
                .show();
    }

    protected void showSuccessfulLogin() {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.dialog_successful_login_title))
                .positiveText(getString(R.string.alert_ok))
                .content(getString(R.string.dialog_successful_login_text))
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finishForLogged();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishForLogged();
                    }
                })
                .build().show();
    }

    @Override
    public void onBadResponse(int statusCode) {
        switch (current) {
            case SIGNUP_NET:
                updateState(State.SIGNUP);
                break;
            case LOGIN_NET:
                updateState(State.LOGIN);
                break;
            case LOGIN_NET_AFTER_SIGNUP:
                updateState(State.LOGIN_AFTER_SIGNUP);
                break;
        }
    }
}
