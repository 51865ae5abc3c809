/*
 * A contact form that binds five text fields, checks them in order when submit is tapped, and
 * posts them with the login id through getContactUS. validateForm trims each field into the
 * matching String field, and submitContactForm reads those fields, so validation must run first. A
 * successful reply thanks the user and asks the host to close the drawer and go back. Any other
 * status, or a network failure, shows the same generic toast.
 */
package com.teldatra.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.teldatra.Perspective;
import com.teldatra.R;
import com.teldatra.base.ApiIHandler;
import com.teldatra.base.RetrofitClient;
import com.teldatra.base.SessionManager;
import com.teldatra.models.AddressResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactUs extends Fragment {
    public static String TAG = "Contact Us";
    Perspective perspective;
    EditText nameEdit, emailEdit, mobileEdit, subjectEdit, messageEdit;
    Button submitButton;
    SessionManager sessionManager;
    ApiIHandler apiHandler;
    String userId;
    String name, email, mobile, subject, message;

    private void bindViews(View view) {
        nameEdit = (EditText) view.findViewById(R.id.edit_name);
        emailEdit = (EditText) view.findViewById(R.id.edit_email);
        mobileEdit = (EditText) view.findViewById(R.id.edit_mobile);
        subjectEdit = (EditText) view.findViewById(R.id.edit_subject);
        messageEdit = (EditText) view.findViewById(R.id.edit_msg);
        submitButton = (Button) view.findViewById(R.id.btn_submit);

    }

    /**
     * Checks the fields in on-screen order and stops at the first one that fails, showing a single
     * toast and returning false. For example, an empty email shows "Enter email" even if the later
     * fields are also empty.
     */
    private boolean validateForm() {
        boolean valid = false;
        name = nameEdit.getText().toString().trim();
        email = emailEdit.getText().toString().trim();
        mobile = mobileEdit.getText().toString().trim();
        subject = subjectEdit.getText().toString().trim();
        message = messageEdit.getText().toString().trim();

        if (name.equalsIgnoreCase("")) {
            getPerspective().showToast("Enter name");
        } else if (email.equalsIgnoreCase("")) {
            getPerspective().showToast("Enter email");
        } else if (TextUtils.isEmpty(mobile) || mobile.length() < 10) {
            getPerspective().showToast("Please enter 10 digit mobile number!");
        } else if (subject.equalsIgnoreCase("")) {
            getPerspective().showToast("Enter subject");
        } else if (message.equalsIgnoreCase("")) {
            getPerspective().showToast("Enter msg");
        } else {
            valid = true;
        }
        return valid;
    }


    /**
     * Shows no progress dialog and sends the values stored by the last validateForm call.
     */
    private void submitContactForm() {
        apiHandler = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        apiHandler.getContactUS(userId, name, email, mobile, subject, message, "YOUR_API_KEY")
                .enqueue(new Callback<AddressResponse>() {
                    @Override
                    public void onResponse(Call<AddressResponse> call, Response<AddressResponse> response) {
                        if (response.isSuccessful()) {
                            AddressResponse addressResponse = response.body();
                            // Only status 1 closes the screen. Other statuses leave the form
                            // filled so the user can try again.
                            if (addressResponse.status == 1) {
                                getPerspective().showToast("Thanks for contacting us.");
                                getPerspective().closeDrawerAndGoBack();
                            } else {
                                getPerspective().showToast("Something went wrong.Try after some time.");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AddressResponse> call, Throwable t) {
                        getPerspective().showToast("Something went wrong.Try after some time.");
                    }
                });
    }

    public Perspective getPerspective() {
        if (perspective == null) {
            perspective = (Perspective) getActivity();
        }
        return perspective;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contactus, container, false);
    }

    @Override
    public void onDestroyView() {
        getPerspective().setTitle("Pharma Point");
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        sessionManager = new SessionManager(getActivity());
        // Read once when the view is created and sent with every submission.
        userId = sessionManager.getLoginId();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard on every tap, before validation runs, whether or not the form
                // passes.
                getPerspective().hideKeyboard();
                if (validateForm()) {
                    submitContactForm();
                }
            }
        });

    }

}
