/*
 * Completes a password reset with a server-issued code. The new-password fields and the submit
 * button start disabled and are enabled once six characters are typed into the code field, which
 * also captures the code into enteredOtp. Submitting validates the passwords, then sends the user
 * id (from the "id" argument), the new password and the captured code in one request. On success,
 * every fragment is popped from the host WithOutLogin activity. The view getters call getView(),
 * so they only work while the view exists.
 */
package com.teldatra.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.teldatra.R;
import com.teldatra.WithOutLogin;
import com.teldatra.base.ApiIHandler;
import com.teldatra.base.RetrofitClient;
import com.teldatra.models.AddressResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class OTPAndPasswordChange extends Fragment {

    /* --- Inner Elements --- */
    EditText otpCodeInput;
    EditText passwordInput;
    EditText confirmPasswordInput;
    Button submitButton;
    ProgressDialog progressDialog;
    /* --- Other Inner Objects --- */
    ApiIHandler apiHandler;
    WithOutLogin hostActivity;
    /**
     * Filled at different times: userId from the arguments, password and confirmPassword by
     * validatePasswords, enteredOtp by the code watcher.
     */
    String userId, password, enteredOtp, confirmPassword;

    public static String title = "Verfiy OTP";

    /**
     * The password parameter shadows the field with the same value just validated. A
     * non-cancelable dialog blocks the screen until one of the callbacks dismisses it.
     */
    private void requestPasswordChange(String userId, String password) {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        apiHandler = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        // The reply is read as an AddressResponse, and only its status and message are used.
        Call<AddressResponse> callable = apiHandler.getOTPAuthentication(userId, password, enteredOtp, "YOUR_SECRET_KEY");
        // Async Call
        callable.enqueue(new Callback<AddressResponse>() {
            @Override
            public void onResponse(Call<AddressResponse> call, Response<AddressResponse> response) {

                progressDialog.dismiss();

                // A non-2xx reply is not inspected, so the user sees no message in that case.
                if (response.isSuccessful()) {

                    AddressResponse data = response.body();
                    // Status 1 confirms the change and returns to the host's base screen; any
                    // other status shows the server's own message.
                    if (data.status == 1) {
                        getHostActivity().showToast("Your password is updated, Now you may Login with new password.");
                        getHostActivity().popAllFragments();
                    } else {
                        getHostActivity().showToast(data.message);
                    }
                }
            }

            @Override
            public void onFailure(Call<AddressResponse> call, Throwable t) {
                progressDialog.dismiss();
                getHostActivity().showToast("Something went wrong. Please try after some time.");
            }
        });
    }

    /* --- Enable / Disable Input Methods --- */
    private void disableInputs() {
        // The code field is left enabled so the user can still type the code while everything else
        // is locked.
        getConfirmPasswordInput().setEnabled(false);
        getPasswordInput().setEnabled(false);
        getSubmitButton().setEnabled(false);
    }

    /**
     * May run on every edit that leaves exactly six characters, and repeating it changes nothing.
     */
    private void enableInputs() {
        getConfirmPasswordInput().setEnabled(true);
        getPasswordInput().setEnabled(true);
        getSubmitButton().setEnabled(true);
    }

    /* --- Get All Inner Elements --- */
    public WithOutLogin getHostActivity() {

        if (hostActivity == null) {
            hostActivity = (WithOutLogin) getActivity();
        }
        return hostActivity;
    }

    /**
     * The lookup result is cached in the field after the first call; getView() must be non-null at
     * that moment.
     */
    public EditText getOtpCodeInput() {
        if (otpCodeInput == null) {
            otpCodeInput = (EditText) getView().findViewById(R.id.edit_vfy_code);
        }
        return otpCodeInput;
    }

    public EditText getConfirmPasswordInput() {
        if (confirmPasswordInput == null) {
            confirmPasswordInput = (EditText) getView().findViewById(R.id.edit_vfy_confirmPassword);
        }
        return confirmPasswordInput;
    }

    public EditText getPasswordInput() {
        if (passwordInput == null) {
            passwordInput = (EditText) getView().findViewById(R.id.edit_vfy_password);
        }
        return passwordInput;
    }

    public Button getSubmitButton() {
        if (submitButton == null) {
            submitButton = (Button) getView().findViewById(R.id.btn_send_link);
        }
        return submitButton;
    }

    /* --- Validate Password - New & Confirm Password --- */
    public boolean validatePasswords() {

        // The checks run in order: empty, shorter than four, then mismatch, and the first failure
        // shows its toast. For example, "abc"/"abc" gives "Minimum 4 characters." and
        // "abcd"/"abce" gives "Password not match.". No trimming is applied, so spaces count
        // toward the length, and the comparison is case-sensitive.
        boolean isValid = false;

        password = getPasswordInput().getText().toString();
        confirmPassword = getConfirmPasswordInput().getText().toString();

        if (password.equalsIgnoreCase("")) {
            getHostActivity().showToast("Enter password.");
        } else if (password.length() < 4) {
            getHostActivity().showToast("Minimum 4 characters.");
        } else if (!password.equals(confirmPassword)) {
            getHostActivity().showToast("Password not match.");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /* --- Content Related Methods --- */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.verify_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On view created, disable inputs.
        disableInputs();

        // Without arguments, userId stays null.
        Bundle extras = getArguments();
        if (extras != null) {
            userId = extras.getString("id");
        }

        // Add listener to OTP EditText
        getOtpCodeInput().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Only a length of exactly six triggers the capture. Deleting back below six
                // leaves the inputs enabled and keeps the earlier captured code.
                if (getOtpCodeInput().length() == 6) {
                    // The server checks the entered code when the new password is sent
                    enteredOtp = getOtpCodeInput().getText().toString().trim();
                    getHostActivity().hideKeyboard();
                    enableInputs();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Add listener to button
        getSubmitButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden whether or not validation passes.
                getHostActivity().hideKeyboard();
                if (validatePasswords()) {
                    requestPasswordChange(userId, password);
                }
            }
        });
    }
}
