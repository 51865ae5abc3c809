/*
 * Login screen that either sends an already logged-in session straight to Perspective or shows the
 * sign-in form. The sign-in button checks that both trimmed fields are non-empty. loginUser then
 * sends them through a Retrofit ApiIHandler and, on status 1, stores the user's id, name, email
 * and phone in SessionManager before replacing itself with Perspective. Register, forgot-password,
 * OTP and web-view screens are stacked as fragments in login_frame on the back stack, and the
 * public pop and show methods let those fragments move between screens.
 */
package com.teldatra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teldatra.base.ApiIHandler;
import com.teldatra.base.ApiUrls;
import com.teldatra.base.RetrofitClient;
import com.teldatra.base.SessionManager;
import com.teldatra.fragments.ForgotPassword;
import com.teldatra.fragments.OTPAndPasswordChange;
import com.teldatra.fragments.OpenWebView;
import com.teldatra.fragments.Register;
import com.teldatra.models.LoginResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WithOutLogin extends AppCompatActivity {

    /**
     * Log tag used when loginUser reports a failed call.
     */
    String tag = "Login";
    EditText usernameEdit, passwordEdit;
    SessionManager session;
    ApiIHandler apiService;
    ProgressDialog progressDialog;
    /**
     * Set when the activity is constructed and points at it, so code inside anonymous callbacks,
     * where this is the callback, can still reach the activity.
     */
    Context context = this;

    /**
     * Shows a modal, non-cancelable dialog and then sends the credentials asynchronously. Both
     * callback paths dismiss the dialog first, so the form stays blocked until a reply or failure
     * arrives.
     */
    private void loginUser(String username, String password) {

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        // A new service proxy is created on every login attempt.
        apiService = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        apiService.getLoginAuthentication(username, password, ApiUrls.SECRET_KEY)
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        // Reached when no HTTP response arrives at all; the user sees only a
                        // generic message and the detail goes to the log.
                        Log.e(tag, "OnFailure Login: " + t.getMessage());
                        showToast("Something went wrong. Please try after some time.");
                    }

                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        progressDialog.dismiss();

                        // Only an HTTP 2xx body is read; other HTTP codes end with the dialog
                        // dismissed and no message shown.
                        if (response.isSuccessful()) {
                            LoginResponse data = response.body();

                            // Status 1 means success; any other value shows the server's message
                            // text.
                            if (data.status == 1) {
                                session.setLoginId(data.loginId);
                                // The display name is firstName and lastName joined by one space.
                                session.setName(data.firstName + " " + data.lastName);
                                session.setEmail(data.email);
                                session.setPhone(data.phone);
                                // Set after the profile fields; onCreate reads this flag to skip
                                // the form on the next launch.
                                session.setLoggedIn(true);

                                startActivity(new Intent(context, Perspective.class));
                                // finish removes the login screen from the task, so Back from
                                // Perspective does not return here.
                                finish();
                            } else {
                                showToast(data.message);
                            }
                        }
                    }
                });
    }

    /**
     * Adds on top of whatever is in login_frame instead of replacing it, and records the step
     * under fragmentTag. Back or popFragment therefore removes only the newest screen and reveals
     * the one below.
     */
    private void addFragment(Fragment fragment, String fragmentTag) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.login_frame, fragment, fragmentTag)
                .addToBackStack(fragmentTag)
                .commit();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void hideKeyboard() {

        // getCurrentFocus is null when no view holds focus; then there is no window token, and
        // nothing is hidden.
        View view = getCurrentFocus();

        if (view != null) {

            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void popFragment() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE clears every fragment entry and returns to the
     * bare login form.
     */
    public void popAllFragments() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The user id travels to the fragment as the argument "id".
     */
    public void showOtpFragment(String userId) {

        Fragment fragment = new OTPAndPasswordChange();

        Bundle bundle = new Bundle();
        bundle.putString("id", userId);

        fragment.setArguments(bundle);
        addFragment(fragment, OTPAndPasswordChange.title);
    }

    /**
     * The tab and home flag travel as the arguments "openTab" and "isHome".
     */
    public void openWebView(String tab, boolean isHome) {

        Fragment fragment = new OpenWebView();

        Bundle bundle = new Bundle();
        bundle.putString("openTab", tab);
        bundle.putBoolean("isHome", isHome);

        fragment.setArguments(bundle);
        addFragment(fragment, OpenWebView.title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new SessionManager(this);

        // Returning before setContentView means the form is never inflated for a logged-in user,
        // so none of the view lookups below run.
        if (session.isLoggedIn()) {
            startActivity(new Intent(this, Perspective.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_without_login);

        usernameEdit = (EditText) findViewById(R.id.edit_username);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        Button signInButton = (Button) findViewById(R.id.btn_signIn);
        TextView registerText = (TextView) findViewById(R.id.txt_register);
        TextView forgotPasswordText = (TextView) findViewById(R.id.txt_forgot_password);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideKeyboard();
                // Both values are trimmed, so a field of only spaces counts as empty and
                // surrounding spaces are never sent.
                String username = usernameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();

                // The username is checked before the password, so only one message shows at a
                // time, and loginUser runs only when both are non-empty.
                if (username.equalsIgnoreCase("")) {
                    showToast("Enter username!");
                } else if (password.equalsIgnoreCase("")) {
                    showToast("Enter password!");
                } else {
                    loginUser(username, password);
                }
            }
        });

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFragment(new Register(), Register.TAG);
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFragment(new ForgotPassword(), ForgotPassword.TAG);
            }
        });
    }
}
