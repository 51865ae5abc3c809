/*
 * Books a home visit by a doctor, nurse or physiotherapist: the "head" argument picks the service
 * and whether a category spinner is shown, and for doctor or nurse the categories are fetched into
 * the spinner. The user enters a zip code, date and time. Submit validates these fields, joins
 * date and time into dateTime, and posts an availability check. The server's api_status then leads
 * to one of three outcomes: a price dialog whose Continue hands the stored serviceId, zipCode and
 * dateTime to the host, a dialog listing the returned time slots, or an error toast. State moves
 * between these steps through instance fields rather than parameters, so the order of calls
 * matters.
 */
package com.teldatra.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teldatra.CareMedicoController;
import com.teldatra.Perspective;
import com.teldatra.R;
import com.teldatra.adapter.CustomSpinnerAdapter;
import com.teldatra.adapter.TimeSlotAdapter;
import com.teldatra.base.ApiUrls;
import com.teldatra.base.TimeSlot;
import com.teldatra.models.CategoryResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorAtHome extends Fragment {

    public static String TAG = "Book Appointment";
    Perspective perspective;
    /**
     * Static so the nested static datePicker can write the chosen date back. Every instance shares
     * these fields, and bindViews of the newest view overwrites them.
     */
    static TextView dateView, timeView;
    EditText zipCodeInput;
    /**
     * validateInput fills zipCode, selectedDate and selectedTime, and the submit click builds
     * dateTime from them. The price dialog's Continue later reads these values as they stand at
     * that moment.
     */
    String zipCode, selectedDate, selectedTime, bookingType, apiError, dateTime;
    Button submitButton;
    ProgressDialog progressDialog;
    int apiStatus;

    /**
     * serviceId is set from bookingType in onViewCreated. servicePrice keeps the raw string from
     * the availability reply, for use in the dialog text.
     */
    String serviceId, servicePrice;
    /**
     * Taken from the spinner selection for doctor and nurse, or fixed to "0" for physiotherapist.
     * It stays unset until one of these happens.
     */
    String categoryId;
    ListView timeSlotList;
    /**
     * Created once in onViewCreated and handed to each TimeSlotAdapter, so every slot dialog shows
     * this same list.
     */
    ArrayList<TimeSlot> timeSlots;
    /**
     * Hour in 12-hour form, 1 to 12, written by the time picker callback.
     */
    int selectedHour;
    String priceMessagePrefix = "Facility is available at price of Rs. ";

    Spinner categorySpinner;
    /**
     * Indices match spinner positions, because the adapter is built from this list and
     * onItemSelected indexes it by position.
     */
    List<CategoryResponse> categories;
    LinearLayout categoryLayout;

    /**
     * Posts the service, zip code, "date time" string and category to the availability endpoint
     * and branches on api_status in the reply. A blocking progress dialog covers the call and is
     * dismissed on both the success and error paths.
     */
    private void checkAvailability(final String serviceId, final String zipCode, final String serviceTime, final String serviceCategory) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.CHECK_DOC_NURSE_PHYSO_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    apiStatus = jsonObject.getInt("api_status");

                    // The status checks are separate ifs, but one reply carries one status, so
                    // only one branch runs. Any other status value does nothing visible.
                    if (apiStatus == 1) {
                        servicePrice = jsonObject.getString("service_price");
                        // Read a second time as an int for the confirmation step. A reply of "500"
                        // gives the message "Facility is available at price of Rs. 500" and the
                        // price 500. A non-numeric value throws and falls into the catch toast.
                        final int price = jsonObject.getInt("service_price");
                        showPriceConfirmation(priceMessagePrefix.concat(servicePrice), price);
                    }
                    if (apiStatus == 2) {
                        // Cleared first so slots from an earlier reply are not shown with the new
                        // ones.
                        timeSlots.clear();
                        JSONArray timeArray = jsonObject.getJSONArray("time_data");
                        for (int i = 0; i < timeArray.length(); i++) {
                            JSONObject timeObject = timeArray.getJSONObject(i);
                            String startTime = timeObject.getString("time_from");
                            String endTime = timeObject.getString("time_to");

                            TimeSlot timeSlot = new TimeSlot(startTime, endTime);
                            timeSlots.add(timeSlot);
                        }
                        showTimeSlots();
                    }
                    if (apiStatus == 0) {
                        apiError = jsonObject.getString("api_error");
                        getPerspective().showToast(apiError);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getPerspective().showToast("Something went wrong. Please try after some time.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                progressDialog.dismiss();
                getPerspective().showToast("Something went wrong. Please try after some time.");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley sends the body, so it reads the final parameters captured at
                // call time.
                Map<String, String> params = new HashMap<>();
                params.put("service_id", serviceId);
                params.put("zip_code", zipCode);
                params.put("service_time", serviceTime);
                params.put("service_category", serviceCategory);
                params.put("secret_key", "YOUR_SECRET_KEY");
                // Only the key names are logged, never the values.
                Log.w(TAG, "Params--->" + params.keySet());
                return params;
            }
        };
        // retry rethrows at once and the retry count is always 0, so a failed or timed-out request
        // goes straight to the error listener with no second attempt. The timeout is Volley's
        // default.
        strReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }
        });
        // Caching is off, so each check reaches the server.
        strReq.setShouldCache(false);
        CareMedicoController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Fetches doctor categories as a top-level JSON array of {key, value} objects, appends each
     * one to categories, then attaches the spinner adapter.
     */
    private void loadDoctorCategories() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.DOCTOR_CATEGORIES_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                progressDialog.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    for(int i=0;i<jsonArray.length();i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        String categoryId = jsonObj.getString("key");
                        String categoryName = jsonObj.getString("value");

                        CategoryResponse cat = new CategoryResponse(categoryId, categoryName);
                        categories.add(cat);
                    }

                    // The adapter is attached only after every item is added. If parsing fails
                    // partway, no adapter is set and the spinner stays empty.
                    categorySpinner.setAdapter(new CustomSpinnerAdapter(getActivity(), categories));

                } catch (Exception e) {
                    // On a parse failure the exception is only logged: no toast is shown and
                    // categoryId remains unset.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                progressDialog.dismiss();
                getPerspective().showToast("Something went wrong. Please try after some time.");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("secret_key", "YOUR_SECRET_KEY");
                Log.w(TAG, "Params--->" + params.keySet());
                return params;
            }
        };
        strReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }
        });
        strReq.setShouldCache(false);
        CareMedicoController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Works the same way as loadDoctorCategories but reads from the nurse categories URL.
     */
    private void loadNurseCategories() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait ...");
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.NURSE_CATEGORIES_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                progressDialog.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    for(int i=0;i<jsonArray.length();i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        String categoryId = jsonObj.getString("key");
                        String categoryName = jsonObj.getString("value");

                        CategoryResponse cat = new CategoryResponse(categoryId, categoryName);
                        categories.add(cat);
                    }

                    categorySpinner.setAdapter(new CustomSpinnerAdapter(getActivity(), categories));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                progressDialog.dismiss();
                getPerspective().showToast("Something went wrong. Please try after some time.");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("secret_key", "YOUR_SECRET_KEY");
                Log.w(TAG, "Params--->" + params.keySet());
                return params;
            }
        };
        strReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }
        });
        strReq.setShouldCache(false);
        CareMedicoController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Lazily casts the host activity and caches it. The activity must implement Perspective, or
     * the cast throws ClassCastException.
     */
    public Perspective getPerspective() {
        if (perspective == null) {
            perspective = (Perspective) getActivity();
        }
        return perspective;
    }

    /**
     * Must run before any listener is attached in onViewCreated, because those listeners use these
     * fields.
     */
    public void bindViews(View rootView) {
        zipCodeInput = (EditText) rootView.findViewById(R.id.edit_zipcode);
        dateView = (TextView) rootView.findViewById(R.id.txt_select_date);
        timeView = (TextView) rootView.findViewById(R.id.txt_select_time);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        categorySpinner = (Spinner) rootView.findViewById(R.id.spin_cat);
        categoryLayout = (LinearLayout) rootView.findViewById(R.id.layout_spin);
    }

    /**
     * Date picker dialog that opens on today's date and writes the choice straight into the shared
     * static dateView.
     */
    public static class datePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            view.setMaxDate(System.currentTimeMillis());
            // The picker month is zero-based. Day 5 with month 2 becomes "05-03-" followed by the
            // year, both padded to two digits.
            month = month + 1;
            dateView.setText((day < 10 ? "0" : "") + day + "-" + (month < 10 ? "0" : "") + month + "-" + year);
        }
    }

    /**
     * servicePrice here is the full message text. price is the integer forwarded on Continue along
     * with the fields serviceId, zipCode and dateTime. Cancel only closes the dialog.
     */
    public void showPriceConfirmation(String servicePrice, final int price) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set dialog message
        alertDialogBuilder
                .setMessage(servicePrice)
                .setCancelable(true)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        getPerspective().openServiceConfirm(price, serviceId, zipCode, dateTime);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Reads and trims the three inputs into fields, then checks them in order: zip code, date,
     * time. Only the first blank one is reported with a toast. Returns true only when all three
     * are filled.
     */
    public boolean validateInput() {
        boolean isValid = false;
        zipCode = zipCodeInput.getText().toString().trim();
        selectedDate = dateView.getText().toString().trim();
        selectedTime = timeView.getText().toString().trim();

        if (zipCode.equalsIgnoreCase("")) {
            getPerspective().showToast("Please enter zip code");
        } else if (selectedDate.equalsIgnoreCase("")) {
            getPerspective().showToast("Please select date.");
        } else if (selectedTime.equalsIgnoreCase("")) {
            getPerspective().showToast("Please select time.");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Opens a time picker at the current time and writes the choice to timeView as "h:mm AM/PM".
     */
    public void showTimePicker() {
        // Get Current Time
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);


        // The final false argument selects the 12-hour picker layout.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {
                String am_pm;
                // Converts from 24-hour form. 0 becomes 12 AM, 12 stays 12 PM through the zero
                // check, and 13 becomes 1 PM. Hour 13 with minute 5 shows "1:05 PM". Only the
                // minute is zero-padded.
                if (hourOfDay < 12) {
                    selectedHour = hourOfDay;
                    am_pm = "AM";
                } else {
                    selectedHour = hourOfDay - 12;
                    am_pm = "PM";
                }
                if (selectedHour == 0) {
                    selectedHour = 12;
                }
                Log.e(TAG, "Time IS : " + selectedHour + ":" + minute + " " + am_pm);
                timeView.setText(selectedHour + ":" + (minute < 10 ? "0" : "") + minute + " " + am_pm);

            }
        }, hour, minute, false);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();

    }

    /**
     * Builds a new dialog on every call, showing the shared timeSlots list through a
     * TimeSlotAdapter.
     */
    public void showTimeSlots() {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.timeslot_dailog);
        dialog.setTitle("Available Time Slots");
        timeSlotList = (ListView) dialog.findViewById(R.id.list_time_slot);
        timeSlotList.setAdapter(new TimeSlotAdapter(getActivity(), timeSlots));
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.doctor_at_home,
                container, false);
    }

    @Override
    public void onDestroyView() {
        // Sets the host title back before the view is torn down.
        getPerspective().setTitle("Home Health");
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        Bundle booking = getArguments();
        if (booking != null) {
            // bookingType is expected to be "doc", "nurse" or "physo". Matching ignores case.
            bookingType = booking.getString("head");
        }

        timeSlots = new ArrayList<>();
        categories = new ArrayList<>();

        assert bookingType != null;
        // "doc" maps to serviceId "1" with the category spinner and a note shown. "nurse" maps to
        // "2" with the spinner. "physo" maps to "3" with the spinner hidden and category "0".
        if (bookingType.equalsIgnoreCase("doc")) {
            getPerspective().setTitle(getResources().getString(R.string.book_doctor));
            serviceId = "1";
            categoryLayout.setVisibility(View.VISIBLE);

            TextView txtNote = (TextView)view.findViewById(R.id.txt_note);
            txtNote.setVisibility(View.VISIBLE);
        }
        if (bookingType.equalsIgnoreCase("nurse")) {
            getPerspective().setTitle(getResources().getString(R.string.book_nurse));
            serviceId = "2";
            categoryLayout.setVisibility(View.VISIBLE);
        }
        if (bookingType.equalsIgnoreCase("physo")) {
            getPerspective().setTitle(getResources().getString(R.string.book_physiotherapist));
            serviceId = "3";
            categoryLayout.setVisibility(View.GONE);
            categoryId = "0";
        }

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPerspective().hideKeyboard();
                DialogFragment picker = new datePicker();
                picker.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPerspective().hideKeyboard();
                showTimePicker();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPerspective().hideKeyboard();

                if (validateInput()) {
                    // Joins the two values with one space, for example "05-03-" plus the year,
                    // then " 1:05 PM". The same string is sent to the server and kept for the
                    // confirmation step.
                    dateTime = selectedDate.concat(" ").concat(selectedTime);
                    checkAvailability(serviceId, zipCode, dateTime, categoryId);
                }
            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Maps the spinner position back to the category key sent with the availability
                // check.
                categoryId = categories.get(position).getKey();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Only doctor and nurse load categories. Physiotherapist keeps the fixed categoryId set
        // above.
        if (bookingType.equalsIgnoreCase("doc")) {
            loadDoctorCategories();
        }
        if (bookingType.equalsIgnoreCase("nurse")) {
            loadNurseCategories();
        }
    }
}
