/*
 * Lists the logged-in user's saved addresses. Each time the view is created it fetches them from
 * the getAddress endpoint and binds them to the ListView through AddressAdapter. If the server
 * reports no addresses, a dialog offers to open the add-address screen, which the add button also
 * opens directly. The toolbar title is set when the view is created and reset when it is
 * destroyed.
 */
package com.teldatra.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.teldatra.Perspective;
import com.teldatra.R;
import com.teldatra.adapter.AddressAdapter;
import com.teldatra.base.ApiIHandler;
import com.teldatra.base.ApiUrls;
import com.teldatra.base.RetrofitClient;
import com.teldatra.base.SessionManager;
import com.teldatra.models.AddressBookResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressBook extends Fragment
{
    public static String TITLE = "Address Book";
    SessionManager sessionManager;
    Perspective activity;
    ListView addressList;
    Button addNewButton;
    String userId;
    ApiIHandler apiHandler;
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_address_book, container, false);
    }

    @Override
    public void onDestroyView() {
        getPerspective().setTitle("Health Store");
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getPerspective().setTitle("Address Book");
        sessionManager = new SessionManager(getActivity());

        addressList = (ListView) view.findViewById(R.id.list_address);
        addNewButton = (Button) view.findViewById(R.id.btn_add_new);
        // Returns "" when no login id has been stored, and that empty value is then sent as
        // user_id.
        userId = sessionManager.getLoginId();

        addNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPerspective().openAddNewAddressPage();
            }
        });

        // Runs on every view creation, so the list reloads each time this screen's view is
        // rebuilt.
        loadAddresses();
    }

    private void loadAddresses() {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        apiHandler = RetrofitClient.getRetrofit().create(ApiIHandler.class);
        apiHandler.getAddressBook(userId,
                ApiUrls.SECRET_KEY
        ).enqueue(new Callback<AddressBookResponse>() {
            @Override
            public void onResponse(Call<AddressBookResponse> call, Response<AddressBookResponse> response) {

                progressDialog.dismiss();
                // On an HTTP error status, the dialog closes and nothing is shown.
                if (response.isSuccessful()) {

                    AddressBookResponse addressBookResponse = response.body();

                    // Any status other than 1 is treated as having no addresses and leads to the
                    // add-address prompt.
                    if (addressBookResponse.status == 1) {

                        addressList.setAdapter(new AddressAdapter(getActivity(), addressBookResponse.addresses));

                    } else
                        showNoAddressDialog();

                }
            }

            @Override
            public void onFailure(Call<AddressBookResponse> call, Throwable t) {
                progressDialog.dismiss();
                Log.e(TITLE, "onFailure : " + t.getMessage());
                getPerspective().showToast("Something went wrong. Please try after some time.");
            }
        });
    }

    public Perspective getPerspective() {
        if(activity == null) {
            activity = (Perspective)getActivity();
        }
        return activity;
    }

    /**
     * The dialog can be dismissed with back. Yes closes it and opens the add-address screen, and
     * Cancel only closes it.
     */
    public void showNoAddressDialog(){
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("No Address found. Want to add new address?");

        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                        getPerspective().openAddNewAddressPage();
                    }
                });

        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
