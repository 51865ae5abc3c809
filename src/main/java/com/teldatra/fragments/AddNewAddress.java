/*
 * Shows a six-field address form and posts it to the addAddress endpoint for the logged-in user.
 * Optional arguments carry a pending service booking: price, service_id, zipCode and datm. After a
 * save succeeds, a price of 0 leads to the address book, and any other price forwards those
 * arguments to the service confirmation screen. validateInput fills the address fields that
 * submitAddress sends, so it must run first. The toolbar title is set when the view is created and
 * reset when it is destroyed.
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
import com.teldatra.base.ApiUrls;
import com.teldatra.base.RetrofitClient;
import com.teldatra.base.SessionManager;
import com.teldatra.models.AddressResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewAddress extends Fragment
{
    public static String TITLE = "New Address";
    String userId,
            addressLine1,
            addressLine2,
            city,
            state,
            zipCode,
            country,
            serviceId,
            zipCodeFromArgs,
            dateTime;
    /**
     * isPrimary follows the checkbox as 1 or 0 and is sent as the string "1" or "0". price stays 0
     * unless the arguments supply one, and 0 is what selects the address-book route after saving.
     */
    int isPrimary = 0,
        price = 0;
    Perspective activity;
    SessionManager sessionManager;
    ApiIHandler apiHandler;
    ProgressDialog progressDialog;
    EditText addressLine1Input,
            addressLine2Input,
            cityInput,
            stateInput,
            zipCodeInput,
            countryInput;
    CheckBox primaryCheckBox;
    Button submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_address, container, false);
    }

    @Override
    public void onDestroyView() {
        getPerspective().setTitle("Health Store");
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getPerspective().setTitle("Add New Address");
        sessionManager = new SessionManager(getActivity());
        userId = sessionManager.getLoginId();

        Bundle args = getArguments();

        // With no arguments, price stays 0 and the service fields stay null, so a successful save
        // leads to the address book.
        if(args != null) {
            price = args.getInt("price");
            serviceId = args.getString("service_id");
            zipCodeFromArgs = args.getString("zipCode");
            dateTime = args.getString("datm");
        }
        Log.e(TITLE, "Value of Price: " + price);

        addressLine1Input = (EditText) view.findViewById(R.id.edit_address_1);
        addressLine2Input = (EditText) view.findViewById(R.id.edit_address_2);
        cityInput = (EditText) view.findViewById(R.id.edit_city);
        stateInput = (EditText) view.findViewById(R.id.edit_state);
        zipCodeInput = (EditText) view.findViewById(R.id.edit_zipcode);
        countryInput = (EditText) view.findViewById(R.id.edit_country);
        primaryCheckBox = (CheckBox)view.findViewById(R.id.check_primary);
        submitButton = (Button) view.findViewById(R.id.btn_submit);

        primaryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if(isChecked)
                    isPrimary = 1;
                else
                    isPrimary = 0;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateInput copies the trimmed text into the fields that submitAddress reads,
                // so it has to run before submitAddress.
                if(validateInput()) {
                    submitAddress();
                }
            }
        });
    }

    private void submitAddress() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        // A new service proxy is created on each submit, but all of them share the one Retrofit
        // instance from RetrofitClient.
        apiHandler = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        // The arguments are positional. zipCode comes before state to match the order of
        // getNewAddress.
        apiHandler.getNewAddress(
                userId,
                addressLine1,
                addressLine2,
                city,
                zipCode,
                state,
                country,
                String.valueOf(isPrimary),
                ApiUrls.SECRET_KEY
        ).enqueue(new Callback<AddressResponse>() {
            @Override
            public void onResponse(Call<AddressResponse> call, Response<AddressResponse> response) {

                progressDialog.dismiss();
                // On an HTTP error status, the dialog closes and nothing else happens: no toast
                // and no navigation.
                if (response.isSuccessful()) {

                    AddressResponse addressResponse = response.body();

                    if (addressResponse.status == 1) {
                        // Going back comes first, so the next screen opens in place of this form
                        // rather than on top of it.
                        getPerspective().closeDrawerAndGoBack();
                        if(price == 0){
                            getPerspective().openAddressBook();
                        }else{
                            // For example, with price 500 and service_id "7", it calls
                            // openServiceConfirm(500, "7", zipCodeFromArgs, dateTime), forwarding
                            // the booking data this screen received.
                            getPerspective().openServiceConfirm(price, serviceId, zipCodeFromArgs, dateTime);
                        }

                    } else
                        getPerspective().showToast(addressResponse.message);
                }
            }

            @Override
            public void onFailure(Call<AddressResponse> call, Throwable t) {
                progressDialog.dismiss();
                Log.e(TITLE, "OnFailure CartCount" + t.getMessage());
                getPerspective().showToast("Something went wrong. Please try after some time.");
            }
        });
    }

    /**
     * Casts the host activity once and caches it. A host that is not a Perspective throws
     * ClassCastException here.
     */
    public Perspective getPerspective() {
        if(activity == null) {
            activity = (Perspective)getActivity();
        }
        return activity;
    }

    /**
     * Trims each field before checking it, so a field with only spaces counts as empty. The checks
     * run in form order and only the first missing field gets a toast. For example, an empty city
     * with both address lines filled shows "Enter city" and returns false.
     */
    boolean validateInput(){
        boolean status = false;
        addressLine1 = addressLine1Input.getText().toString().trim();
        addressLine2 = addressLine2Input.getText().toString().trim();
        city = cityInput.getText().toString().trim();
        state = stateInput.getText().toString().trim();
        zipCode = zipCodeInput.getText().toString().trim();
        country = countryInput.getText().toString().trim();

        if(addressLine1.equalsIgnoreCase("")) {
            getPerspective().showToast("Enter address line 1");
        } else if(addressLine2.equalsIgnoreCase("")) {
            getPerspective().showToast("Enter address line 2");
        } else if(city.equalsIgnoreCase("")) {
            getPerspective().showToast("Enter city");
        } else if(state.equalsIgnoreCase("")) {
            getPerspective().showToast("Enter state");
        } else if(zipCode.equalsIgnoreCase("")) {
            getPerspective().showToast("Enter zip code");
        } else if(country.equalsIgnoreCase("")) {
            getPerspective().showToast("Enter country");
        } else {
            status = true;
        }

        return status;
    }
}
