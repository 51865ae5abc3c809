/*
 * Robolectric tests drive the WithOutLogin activity through sign-in, registration with a one-time
 * code, password reset and the terms text's privacy link, against the test server. signIn fills
 * the two fields and taps the button. assertSignsIn treats the activity finishing as success, then
 * checks that Perspective was started and the session saved. TestSupport makes users and mobile
 * numbers, and SERVER.otp reads the code issued to a number, which the tests type because the
 * app's replies don't carry it. Screens are fragments found by tag after the main looper is idled.
 */
package com.teldatra;

import static com.teldatra.TestSupport.waitForToast;
import static com.teldatra.TestSupport.PASSWORD;
import static com.teldatra.TestSupport.SERVER;
import static com.teldatra.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.teldatra.base.SessionManager;
import com.teldatra.fragments.ForgotPassword;
import com.teldatra.fragments.OTPAndPasswordChange;
import com.teldatra.fragments.OpenWebView;
import com.teldatra.models.RegisterResponse;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private WithOutLogin start() {
        return Robolectric.buildActivity(WithOutLogin.class).setup().get();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private void signIn(final WithOutLogin activity, String username, String password) throws Exception {
        // The sign-in fields are in the activity layout, so they are found from the decor view
        // rather than a fragment.
        type(activity.getWindow().getDecorView(), R.id.edit_username, username);
        type(activity.getWindow().getDecorView(), R.id.edit_password, password);
        activity.findViewById(R.id.btn_signIn).performClick();
    }

    private void assertSignsIn(final WithOutLogin activity, String username, String password) throws Exception {
        signIn(activity, username, password);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Sign-in is asynchronous. Finishing is polled as the sign of success, and the
                // checks below only run once it has happened.
                return activity.isFinishing();
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Perspective.class.getName(), next.getComponent().getClassName());
        assertTrue(new SessionManager(activity).isLoggedIn());
    }

    @Test
    public void signsInWithMobileNumberAndStoresTheSession() throws Exception {
        RegisterResponse user = TestSupport.newUser();
        WithOutLogin activity = start();
        assertSignsIn(activity, user.phone, PASSWORD);
        // The session keeps the login id and email from the server's reply, not what was typed.
        assertEquals(user.loginId, new SessionManager(activity).getLoginId());
        assertEquals(user.email, new SessionManager(activity).getEmail());

        WithOutLogin again = start();
        // With a saved session, a new WithOutLogin finishes at once and forwards to Perspective
        // without showing the form.
        assertTrue(again.isFinishing());
        assertEquals(Perspective.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesEmptyFieldsAndAWrongPassword() throws Exception {
        RegisterResponse user = TestSupport.newUser();
        WithOutLogin activity = start();
        signIn(activity, "", PASSWORD);
        // Empty fields are refused with a toast before any request, so these checks need no
        // waiting.
        assertEquals("Enter username!", ShadowToast.getTextOfLatestToast());
        signIn(activity, user.email, "");
        assertEquals("Enter password!", ShadowToast.getTextOfLatestToast());
        signIn(activity, user.email, "wrong-one");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The wrong password's toast comes from the server's reply. It is the third one,
                // after the two validation toasts.
                return ShadowToast.shownToastCount() == 3;
            }
        });
        assertFalse(activity.isFinishing());
        assertFalse(new SessionManager(activity).isLoggedIn());
    }

    @Test
    public void registersWithTheOneTimeCodeThenSignsIn() throws Exception {
        final WithOutLogin activity = start();
        activity.findViewById(R.id.txt_register).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final View form = activity.getSupportFragmentManager().findFragmentByTag(com.teldatra.fragments.Register.TAG).getView();
        String mobile = TestSupport.newMobile();
        type(form, R.id.edit_reg_name, "Ravi Kumar");
        // The email is built from the mobile number, so each registration gets its own.
        type(form, R.id.edit_reg_email, mobile + "@mail.test");
        type(form, R.id.edit_reg_mobile, mobile);
        type(form, R.id.edit_reg_password, "pass1234");
        type(form, R.id.edit_reg_confirmPassword, "pass1234");
        form.findViewById(R.id.btn_signUp).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // After sign-up the layout_popup panel for the one-time code appears. It is polled
                // because it waits for the server's reply.
                return form.findViewById(R.id.layout_popup).getVisibility() == View.VISIBLE;
            }
        });

        String otp = SERVER.otp(mobile);
        // Chooses a code sure to differ from the real one: 654321 if the real code is 123456,
        // otherwise 123456.
        type(form, R.id.edit_opt, otp.equals("123456") ? "654321" : "123456");
        form.findViewById(R.id.txt_continue).performClick();
        waitForToast("Entered OTP is not correct.");
        // A wrong code keeps the code panel open for another try.
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_popup).getVisibility());

        type(form, R.id.edit_opt, otp);
        form.findViewById(R.id.txt_continue).performClick();
        waitForToast("Your mobile number is verified, Now you are able to Login.");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After verification the registration screen is popped, leaving the sign-in form with an
        // empty back stack.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        assertSignsIn(activity, mobile, "pass1234");
    }

    private static View openForgotPassword(WithOutLogin activity) {
        activity.findViewById(R.id.txt_forgot_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(ForgotPassword.TAG).getView();
    }

    private static void sendCode(View form, String mobile) {
        type(form, R.id.edit_user_mobile_no, mobile);
        form.findViewById(R.id.btn_send_link).performClick();
    }

    private static Fragment waitForCodeScreen(final WithOutLogin activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = activity.getSupportFragmentManager().findFragmentByTag(OTPAndPasswordChange.title);
                // The fragment can be found before its view is created, so both must be present
                // before the test types into it.
                return f != null && f.getView() != null;
            }
        });
        return activity.getSupportFragmentManager().findFragmentByTag(OTPAndPasswordChange.title);
    }

    @Test
    public void forgotPasswordSetsANewPasswordWithTheCode() throws Exception {
        RegisterResponse user = TestSupport.newUser();
        WithOutLogin activity = start();
        sendCode(openForgotPassword(activity), user.phone);
        Fragment codeScreen = waitForCodeScreen(activity);
        String otp = SERVER.otp(user.phone);
        // The code screen gets no code in its arguments, so the test must read it from SERVER.otp.
        assertNull("the reply carries no code", codeScreen.getArguments().getString("opt"));

        View form = codeScreen.getView();
        assertFalse(form.findViewById(R.id.edit_vfy_password).isEnabled());
        type(form, R.id.edit_vfy_code, otp);
        // The new-password field stays disabled until a code is typed into the code field.
        assertTrue(form.findViewById(R.id.edit_vfy_password).isEnabled());
        type(form, R.id.edit_vfy_password, "newpass9");
        type(form, R.id.edit_vfy_confirmPassword, "newpass9");
        // The code screen reuses the btn_send_link id for its submit button.
        form.findViewById(R.id.btn_send_link).performClick();
        waitForToast("Your password is updated, Now you may Login with new password.");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        assertSignsIn(activity, user.phone, "newpass9");
    }

    @Test
    public void forgotPasswordRefusesAnUnknownNumberAndAWrongCode() throws Exception {
        WithOutLogin activity = start();
        View form = openForgotPassword(activity);
        sendCode(form, TestSupport.newMobile());
        waitForToast("This mobile number is not registered.");
        // An unregistered number gets a toast and no code screen is opened.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(OTPAndPasswordChange.title));

        RegisterResponse user = TestSupport.newUser();
        // The same forgot-password form is used again, now with a registered number.
        sendCode(form, user.phone);
        View codeForm = waitForCodeScreen(activity).getView();
        String otp = SERVER.otp(user.phone);
        type(codeForm, R.id.edit_vfy_code, otp.equals("123456") ? "654321" : "123456");
        type(codeForm, R.id.edit_vfy_password, "newpass9");
        type(codeForm, R.id.edit_vfy_confirmPassword, "newpass9");
        codeForm.findViewById(R.id.btn_send_link).performClick();
        waitForToast("OTP not matches.");
        // The wrong code changed nothing: the original password still signs in.
        assertSignsIn(activity, user.phone, PASSWORD);
    }

    // legacy graphics measures no text; NATIVE runs in a sandbox of its own, so this test must not use the server
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void touchingPrivacyInTheTermsOpensThePrivacyPage() throws Exception {
        WithOutLogin activity = start();
        activity.findViewById(R.id.txt_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView terms = (TextView) activity.getSupportFragmentManager().findFragmentByTag(com.teldatra.fragments.Register.TAG)
                .getView().findViewById(R.id.txt_clicks);

        // the middle of the word's fourth letter, from the text's own layout
        Layout layout = terms.getLayout();
        // Offset 3 into "Privacy" is its fourth letter, well inside the word, so the tap lands on
        // the word's link and not at its edge.
        int letter = terms.getText().toString().indexOf("Privacy") + 3;
        int line = layout.getLineForOffset(letter);
        // Half-way between the letter's left edge and the next letter's, plus the text's left
        // padding to turn layout coordinates into view coordinates.
        float x = terms.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(letter) + layout.getPrimaryHorizontal(letter + 1)) / 2;
        // The vertical middle of that letter's line, offset by the top padding in the same way.
        float y = terms.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        terms.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 10 ms apart, form the tap the text's link handling
        // responds to.
        terms.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        WebView page = (WebView) activity.getSupportFragmentManager().findFragmentByTag(OpenWebView.title)
                .getView().findViewById(R.id.webView1);
        // The tap opens the web view screen, and the last page it loaded must be the privacy
        // policy address.
        assertEquals("https://pharmacy.example/homes/privacy_policy", shadowOf(page).getLastLoadedUrl());
    }
}
