/*
 * Starts password recovery: the entered mobile number is sent to the server to request an OTP, and
 * on api_status 1 the returned user id is passed to the host activity to show the OTP screen. The
 * host must be a WithOutLogin activity. The view getters look up their widgets lazily, so they
 * work only once the view exists.
 */
package com.teldatra.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.teldatra.R;
import com.teldatra.WithOutLogin;
import com.teldatra.base.ApiIHandler;
import com.teldatra.base.RetrofitClient;
import com.teldatra.models.OtpResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPassword extends Fragment {

    public static String TAG = "Forgot Password";
    public EditText mobileInput;
    public Button sendLinkButton;
    public String mobileNumber, userId;
    WithOutLogin host;

    ProgressDialog progressDialog;

    ApiIHandler apiService;

    /**
     * A blocking progress dialog covers the call and is dismissed in both callbacks. A non-2xx
     * reply only closes the dialog.
     */
    private void sendOtpRequest(String mobile) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        apiService = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        apiService.getOTPFromServer(mobile, "YOUR_SECRET_KEY").enqueue(new Callback<OtpResponse>() {
            @Override
            public void onFailure(Call<OtpResponse> call, Throwable t) {
                progressDialog.dismiss();
                Log.e(TAG, "OnFailure : " + t.getMessage());
                getLoginHost().showToast("Something went wrong. Please try after some time.");
            }

            @Override
            public void onResponse(Call<OtpResponse> call, Response<OtpResponse> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    OtpResponse otpResponse = response.body();

                    if(otpResponse.apiStatus == 1){
                        // The returned user id is stored and then passed on to the OTP screen.
                        userId = otpResponse.userId;
                        getLoginHost().showOtpFragment(userId);
                    }else{
                        getLoginHost().showToast(otpResponse.apiError);
                    }
                }
            }
        });
    }

    /**
     * Lazily casts and caches the host activity. It throws ClassCastException if the host is not a
     * WithOutLogin.
     */
    public WithOutLogin getLoginHost() {
        if (host == null) {
            host = (WithOutLogin) getActivity();
        }
        return host;
    }

    /**
     * These getters rely on getView(), so they work only after onCreateView has returned a view,
     * as they do in onViewCreated.
     */
    public Button getSendButton() {
        if (sendLinkButton == null) {
            sendLinkButton = (Button) getView().findViewById(R.id.btn_send_link);
        }
        return sendLinkButton;
    }

    public EditText getMobileInput() {
        if (mobileInput == null) {
            mobileInput = (EditText) getView().findViewById(R.id.edit_user_mobile_no);
        }
        return mobileInput;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forgot_password,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getSendButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginHost().hideKeyboard();
                mobileNumber = getMobileInput().getText().toString().trim();
                // The trimmed number is checked only for blankness. Any non-blank text is sent to
                // the server as entered.
                if (mobileNumber.equalsIgnoreCase("")) {
                    getLoginHost().showToast("Enter mobile number");
                } else {
                    sendOtpRequest(mobileNumber);
                }
            }
        });
    }
}
