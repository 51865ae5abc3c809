package com.teldatra;

import static com.teldatra.TestSupport.PASSWORD;
import static com.teldatra.TestSupport.SERVER;
import static com.teldatra.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.teldatra.base.SessionManager;
import com.teldatra.models.RegisterResponse;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private WithOutLogin start() {
        return Robolectric.buildActivity(WithOutLogin.class).setup().get();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private void signIn(final WithOutLogin activity, String username, String password) throws Exception {
        type(activity.getWindow().getDecorView(), R.id.edit_username, username);
        type(activity.getWindow().getDecorView(), R.id.edit_password, password);
        activity.findViewById(R.id.btn_signIn).performClick();
    }

    private void assertSignsIn(final WithOutLogin activity, String username, String password) throws Exception {
        signIn(activity, username, password);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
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
        assertEquals(user.loginId, new SessionManager(activity).getLoginId());
        assertEquals(user.email, new SessionManager(activity).getEmail());

        WithOutLogin again = start();
        assertTrue(again.isFinishing());
        assertEquals(Perspective.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesEmptyFieldsAndAWrongPassword() throws Exception {
        RegisterResponse user = TestSupport.newUser();
        WithOutLogin activity = start();
        signIn(activity, "", PASSWORD);
        assertEquals("Enter username!", ShadowToast.getTextOfLatestToast());
        signIn(activity, user.email, "");
        assertEquals("Enter password!", ShadowToast.getTextOfLatestToast());
        signIn(activity, user.email, "wrong-one");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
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
        type(form, R.id.edit_reg_email, mobile + "@mail.test");
        type(form, R.id.edit_reg_mobile, mobile);
        type(form, R.id.edit_reg_password, "pass1234");
        type(form, R.id.edit_reg_confirmPassword, "pass1234");
        form.findViewById(R.id.btn_signUp).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return form.findViewById(R.id.layout_popup).getVisibility() == View.VISIBLE;
            }
        });

        String otp = SERVER.otp(mobile);
        type(form, R.id.edit_opt, otp.equals("123456") ? "654321" : "123456");
        form.findViewById(R.id.txt_continue).performClick();
        assertEquals("Entered OTP is not correct.", ShadowToast.getTextOfLatestToast());

        type(form, R.id.edit_opt, otp);
        form.findViewById(R.id.txt_continue).performClick();
        waitForToast("Your mobile number is verified, Now you are able to Login.");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        assertSignsIn(activity, mobile, "pass1234");
    }
}
