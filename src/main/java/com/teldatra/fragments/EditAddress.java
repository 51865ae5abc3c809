/*
 * Edits a saved address. The form is pre-filled from the arguments bundle, and the entries are
 * validated and sent through a Retrofit call together with the session's user id, the address id
 * and a 0/1 primary flag. A checkbox listener keeps primary in step with the box. On api_status 1
 * the host is told to go back, remove the address book fragment and open it again. Any other
 * status shows the server error.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class EditAddress extends Fragment {

    public static String TAG = "Edit Address";
    Perspective perspective;
    ProgressDialog progressDialog;

    EditText address1Input, address2Input, cityInput, stateInput, zipCodeInput, countryInput;
    CheckBox primaryCheckBox;
    Button submitButton;

    SessionManager session;
    /**
     * userId comes from the session and addressId from the arguments. Both are sent unchanged on
     * submit.
     */
    String userId, addressId;
    String address1, address2, city, state, zipCode, country, isPrimary;
    /**
     * Sent as "0" or "1". It changes only through the checkbox listener.
     */
    int primary = 0;

    ApiIHandler apiService;

    /**
     * Sends the field values last written by validateInput. A blocking progress dialog covers the
     * call and is dismissed in both callbacks.
     */
    private void submitAddress() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        apiService = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        apiService.editCurrentAddress(userId, address1, address2, city, zipCode, state, country, String.valueOf(primary), addressId, "YOUR_SECRET_KEY").enqueue(new Callback<AddressResponse>() {
            @Override
            public void onFailure(Call<AddressResponse> call, Throwable t) {
                progressDialog.dismiss();
                Log.e(TAG, "OnFailure CartCount" + t.getMessage());
                getPerspective().showToast("Something went wrong. Please try after some time.");
            }

            @Override
            public void onResponse(Call<AddressResponse> call, Response<AddressResponse> response) {
                progressDialog.dismiss();
                // A non-2xx reply only dismisses the dialog, with no toast. A success body is
                // assumed to be present.
                if (response.isSuccessful()) {
                    AddressResponse addressResponse = response.body();

                    if(addressResponse.apiStatus == 1){
                        // Three host calls in this order: go back, remove the fragment titled
                        // AddressBook.TITLE, then open the address book again.
                        getPerspective().closeDrawerAndGoBack();
                        getPerspective().removeFragment(AddressBook.TITLE);
                        getPerspective().openAddressBook();
                    }else{
                        getPerspective().showToast(addressResponse.apiError);
                    }
                }
            }
        });
    }

    public Perspective getPerspective() {
        if (perspective == null) {
            perspective = (Perspective) getActivity();
        }
        return perspective;
    }

    /**
     * Overwrites the fields first loaded from the arguments with the trimmed form text. The first
     * blank field, in form order, is reported, and true is returned only when all six are filled.
     */
    boolean validateInput() {
        boolean isValid = false;
        address1 = address1Input.getText().toString().trim();
        address2 = address2Input.getText().toString().trim();
        city = cityInput.getText().toString().trim();
        state = stateInput.getText().toString().trim();
        zipCode = zipCodeInput.getText().toString().trim();
        country = countryInput.getText().toString().trim();


        if (address1.equalsIgnoreCase("")) {
            getPerspective().showToast("Enter address line 1");
        } else if (address2.equalsIgnoreCase("")) {
            getPerspective().showToast("Enter address line 2");
        } else if (city.equalsIgnoreCase("")) {
            getPerspective().showToast("Enter city");
        } else if (state.equalsIgnoreCase("")) {
            getPerspective().showToast("Enter state");
        } else if (zipCode.equalsIgnoreCase("")) {
            getPerspective().showToast("Enter zip code");
        } else if (country.equalsIgnoreCase("")) {
            getPerspective().showToast("Enter country");
        } else {
            isValid = true;
        }

        return isValid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_address,
                container, false);
    }

    @Override
    public void onDestroyView() {
        getPerspective().setTitle("Home Health");
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(getActivity());
        userId = session.getLoginId();
        getPerspective().setTitle("Edit Address");

        // Keys read: addressID, address1, address2, city, state, zipcode and country, plus
        // isPrimary as the string "1" or another value.
        Bundle args = getArguments();
        if (args != null) {
            addressId = args.getString("addressID");
            address1 = args.getString("address1");
            address2 = args.getString("address2");
            city = args.getString("city");
            state = args.getString("state");
            zipCode = args.getString("zipcode");
            country = args.getString("country");
            isPrimary = args.getString("isPrimary");
        }

        address1Input = (EditText) view.findViewById(R.id.edit_address_1);
        address2Input = (EditText) view.findViewById(R.id.edit_address_2);
        cityInput = (EditText) view.findViewById(R.id.edit_city);
        stateInput = (EditText) view.findViewById(R.id.edit_state);
        zipCodeInput = (EditText) view.findViewById(R.id.edit_zipcode);
        countryInput = (EditText) view.findViewById(R.id.edit_country);
        primaryCheckBox = (CheckBox) view.findViewById(R.id.check_primary);

        submitButton = (Button) view.findViewById(R.id.btn_submit);

        // Registered before the pre-fill below, so setChecked(true) on an address with isPrimary
        // "1" runs this listener and sets primary to 1. setChecked(false) on an unchecked box
        // causes no change, and primary keeps its default of 0.
        primaryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    primary = 1;
                } else {
                    primary = 0;
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (validateInput()) {
                    submitAddress();
                }
            }
        });

        // Wrapped in try because isPrimary can be null when the argument is absent. The
        // equalsIgnoreCase call then throws here, and the checkbox keeps its layout state.
        try {
            address1Input.setText(address1);
            address2Input.setText(address2);
            cityInput.setText(city);
            stateInput.setText(state);
            zipCodeInput.setText(zipCode);
            countryInput.setText(country);

            if(isPrimary.equalsIgnoreCase("1")){
                primaryCheckBox.setChecked(true);
            }else{
                primaryCheckBox.setChecked(false);
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
