/*
 * A two-step sign-up screen. First, the form is validated and the registration request is sent; on
 * success the returned login id, name, email and phone are saved in SessionManager and the OTP
 * popup is shown. Second, Continue sends the saved verification id with the typed code, and
 * success pops this fragment off the back stack. The host activity must be a WithOutLogin, which
 * supplies the toasts, keyboard hiding, back navigation and the policy web views opened by word
 * clicks in the terms text.
 */
package com.teldatra.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatra.R;
import com.teldatra.WithOutLogin;
import com.teldatra.base.ApiIHandler;
import com.teldatra.base.RetrofitClient;
import com.teldatra.base.SessionManager;
import com.teldatra.models.RegisterResponse;
import com.teldatra.models.UserAuthResponse;
import com.teldatra.supports.GetWordTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Register extends Fragment {
    public static String TAG = "Register";
    /**
     * validateForm fills the form values and the sign-up click reads them; verificationId stays
     * null until a registration succeeds and is read by the Continue click.
     */
    public String name, email, mobile, password, confirmPassword, verificationId;
    /**
     * Overlay that holds the OTP input; it is shown after registration and hidden by Cancel or by
     * a successful verification.
     */
    public RelativeLayout otpPopup;
    WithOutLogin loginActivity;
    SessionManager sessionManager;
    public TextView cancelText, continueText, signInText,backText;
    ApiIHandler apiHandler;
    private ProgressDialog progressDialog;
    private EditText mobileEdit, passwordEdit, confirmPasswordEdit, otpEdit, emailEdit, nameEdit;
    public Button signUpButton;
    GetWordTextView termsText;

    /**
     * On status 1, shows a toast, pops this fragment and hides the popup. On any other status,
     * shows the server message and keeps the popup open so another code can be tried.
     */
    private void verifyMobile(String verificationId, String otp) {

        // Non-cancelable, so the user cannot resubmit until a callback dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();


        apiHandler = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        apiHandler.getUserAuthentication(verificationId, otp, "YOUR_API_KEY").enqueue(new Callback<UserAuthResponse>() {
            @Override
            public void onResponse(Call<UserAuthResponse> call, Response<UserAuthResponse> response) {
                progressDialog.dismiss();

                // For a non-2xx HTTP response the dialog closes and the popup state is left
                // unchanged.
                if (response.isSuccessful()) {
                    UserAuthResponse data = response.body();
                    if (data.status == 1) {
                        getLoginActivity().showToast("Your mobile number is verified, Now you are able to Login.");
                        getLoginActivity().popFragment();
                        otpPopup.setVisibility(View.GONE);
                    } else {
                        getLoginActivity().showToast(data.message);
                        otpPopup.setVisibility(View.VISIBLE);
                    }
                }


            }

            @Override
            public void onFailure(Call<UserAuthResponse> call, Throwable t) {
                progressDialog.dismiss();
                Log.e(TAG, "OnFailure Register:" + t.getMessage());
                getLoginActivity().showToast("Something went wrong. Please try after some time.");
            }
        });
    }

    /**
     * Called only after validateForm has returned true, with the trimmed values it stored.
     */
    private void registerUser(String userName, String password, String email, String mobile) {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();


        apiHandler = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        apiHandler.getRegisterAuthentication(userName, password, email, mobile, "YOUR_API_KEY").enqueue(new Callback<RegisterResponse>() {
            @Override
            public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                progressDialog.dismiss();

                if (response.isSuccessful()) {

                    RegisterResponse data = response.body();

                    if (data.status == 1) {

                        // A missing or empty first name or email is stored as "NA"; the login id
                        // and phone are stored as returned.
                        String logInId = data.loginId;
                        String fName = data.firstName;

                        if (fName == null || fName.equalsIgnoreCase("")) {
                            fName = "NA";
                        }

                        String phone = data.phone;

                        String eMail = data.email;
                        if (eMail == null || eMail.equalsIgnoreCase("")) {
                            eMail = "NA";
                        }
                        // Kept so that the Continue click can send it with the entered code.
                        verificationId = data.verificationId;

                        // Show the OTP entry popup
                        otpPopup.setVisibility(View.VISIBLE);

                        // The session is written as soon as registration succeeds, before the
                        // mobile number is verified.
                        sessionManager.setLoginId(logInId);
                        sessionManager.setName(fName);
                        sessionManager.setEmail(eMail);
                        sessionManager.setPhone(phone);

                    } else {
                        // Status other than 1: the server's message is shown and the popup stays
                        // hidden.
                        getLoginActivity().showToast(data.message);
                    }
                }
            }

            // Network or parsing errors are logged, and a generic toast is shown.
            @Override
            public void onFailure(Call<RegisterResponse> call, Throwable t) {
                progressDialog.dismiss();
                Log.e(TAG, "OnFailure Register:" + t.getMessage());
                getLoginActivity().showToast("Something went wrong. Please try after some time.");
            }
        });
    }

    /**
     * Casts the host on first use and caches it; a host that is not a WithOutLogin throws
     * ClassCastException.
     */
    public WithOutLogin getLoginActivity() {
        if (loginActivity == null) {
            loginActivity = (WithOutLogin) getActivity();
        }
        return loginActivity;
    }

    /**
     * Stores the trimmed inputs in the fields, then runs checks in a fixed order and stops at the
     * first failure with one toast. It returns true only when every check passes. For example,
     * mobile "98765" (5 characters) fails with the 10-digit toast before the password is looked
     * at. Password "abc" fails the minimum-4 check. "abcd" with confirmation "abcde" reaches the
     * mismatch toast.
     */
    public boolean validateForm() {
        boolean valid = false;

        name = nameEdit.getText().toString().trim();
        email = emailEdit.getText().toString().trim();
        mobile = mobileEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        confirmPassword = confirmPasswordEdit.getText().toString().trim();

        if (name.equalsIgnoreCase("")) {

            getLoginActivity().showToast("Enter name!");

        } else if (email.equalsIgnoreCase("")) {

            getLoginActivity().showToast("Enter email!");

        } else if (mobile.equalsIgnoreCase("")) {

            getLoginActivity().showToast("Enter mobile number!");

        } else if (TextUtils.isEmpty(mobile) || mobile.length() < 10) {

            getLoginActivity().showToast("Please enter 10 digit mobile number!");

        } else if (password.equalsIgnoreCase("")) {

            getLoginActivity().showToast("Enter password!");

        } else if (password.length() < 4) {

            getLoginActivity().showToast("Please enter minimum 4 characters!");

        } else if (TextUtils.isEmpty(password) || password.length() < 4 || password.length() > 20) {

            getLoginActivity().showToast("Password must be between 4 to 20 characters!");

        } else if (confirmPassword.equalsIgnoreCase("")) {
            getLoginActivity().showToast("Enter Confirm password!");

        } else if (!password.equals(confirmPassword)) {
            getLoginActivity().showToast("Password does not match the confirm password");

        } else {
            valid = true;
        }

        return valid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before any click can fire, because registerUser's callback writes into it.
        sessionManager = new SessionManager(getActivity());

        mobileEdit = (EditText) view.findViewById(R.id.edit_reg_mobile);
        passwordEdit = (EditText) view.findViewById(R.id.edit_reg_password);
        confirmPasswordEdit = (EditText) view.findViewById(R.id.edit_reg_confirmPassword);
        otpEdit = (EditText) view.findViewById(R.id.edit_opt);
        emailEdit = (EditText) view.findViewById(R.id.edit_reg_email);
        nameEdit = (EditText) view.findViewById(R.id.edit_reg_name);

        cancelText = (TextView) view.findViewById(R.id.txt_cancel);
        continueText = (TextView) view.findViewById(R.id.txt_continue);
        signInText = (TextView) view.findViewById(R.id.txt_signIn);
        backText=(TextView)view.findViewById(R.id.txt_back);

        termsText = (GetWordTextView) view.findViewById(R.id.txt_clicks);
        String text = getResources().getText(R.string.tnc_conditions).toString();
        // The terms text comes from an HTML string resource, so its words can be rendered with
        // markup and picked out by GetWordTextView.
        termsText.setText(Html.fromHtml(text));
        signUpButton = (Button) view.findViewById(R.id.btn_signUp);
        otpPopup = (RelativeLayout) view.findViewById(R.id.layout_popup);

        // Back and Sign In both just pop this fragment to return to the previous screen.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginActivity().popFragment();
            }
        });
        signInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginActivity().popFragment();
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation so the toast and dialog are not
                // covered.
                getLoginActivity().hideKeyboard();
                if (validateForm()) {
                    registerUser(name, password, email, mobile);
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginActivity().hideKeyboard();
                otpPopup.setVisibility(View.GONE);
            }
        });

        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getLoginActivity().hideKeyboard();
                // The trimmed code is sent as typed, with no local length or empty check.
                String otp = otpEdit.getText().toString().trim();

                // The server compares the entered code with the one it sent to the mobile number
                verifyMobile(verificationId, otp);

            }
        });

        // Matching is case-insensitive. "terms" and "conditions" open the same page, "privacy" and
        // "return" each open their own, and any other word is ignored.
        termsText.setOnWordClickListener(new GetWordTextView.OnWordClickListener() {
            @Override
            public void onWordClick(String word) {

                if (word.equalsIgnoreCase("terms") || word.equalsIgnoreCase("conditions")) {
                    Log.e(TAG, "Clicked Text : " + word);
                    getLoginActivity().openWebView("Terms & Conditions", false);
                }

                if (word.equalsIgnoreCase("privacy")) {
                    Log.e(TAG, "Clicked Text : " + word);
                    getLoginActivity().openWebView("Privacy Policy", false);
                }

                if (word.equalsIgnoreCase("return")) {
                    Log.e(TAG, "Clicked Text : " + word);
                    getLoginActivity().openWebView("Return Policy", false);
                }
            }
        });
    }
}
