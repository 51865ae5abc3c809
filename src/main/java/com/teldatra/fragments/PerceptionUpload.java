/*
 * Activity that lets the user pick an image, preview it, and post it as a Base64 JPEG along with a
 * pincode, a number of days and the session user id. The "preDays" intent extra chooses the mode:
 * "lab" hides the days field, "home" requires it, and any other value sends zero days. The browse
 * button validates the inputs, opens the picker and shows the crop overlay. onImageReady stores
 * and previews the bitmap, and the done button encodes and submits it. api_status 1 shows a
 * thank-you dialog that closes the screen; 0 shows the server error and closes at once.
 */
package com.teldatra.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teldatra.CareMedicoController;
import com.teldatra.R;
import com.teldatra.base.ApiUrls;
import com.teldatra.base.SessionManager;
import com.teldatra.supports.Base64Encoder;
import com.teldatra.supports.ImagePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity to upload perception image. Perception upload can be different with help of parameter.
 */

public class PerceptionUpload extends AppCompatActivity implements ImagePicker.ImagePickerCallback {

    /* --- Inner Elements --- */
    EditText zipCodeInput;
    EditText daysInput;
    RelativeLayout cropLayout;
    ImageView previewImage;
    ImageView closeImage;
    ImagePicker imagePicker;
    /**
     * Set only by onImageReady; the done button uploads it when it is non-null.
     */
    Bitmap selectedBitmap;

    /**
     * Path reported by the picker, used for logging and as the file name passed to saveBitmap.
     */
    private String selectedFileName;

    // API status
    int apiStatus;

    /**
     * zipCode and numberOfDays are filled by validateInputs, base64Image by uploadImage, and
     * serviceType from the intent.
     */
    String zipCode, numberOfDays, base64Image, serviceType;

    Context context;
    ProgressDialog progressDialog;
    SessionManager userSession;

    public static String title = "Upload Perception";
    boolean hasPendingUpload = false;
    View noViewsLayout;

    /* --- Other Methods --- */

    // When perception screen opens up
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perception_upload);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(title);
        noViewsLayout = findViewById(R.id.no_views);
        // Set UI - Remove views that is not required
        serviceType = getIntent().getStringExtra("preDays");
        if(serviceType.equalsIgnoreCase("lab")){
            getDaysInput().setVisibility(View.GONE);
            noViewsLayout.setVisibility(View.GONE);
        }
        context = PerceptionUpload.this;
        // Results reach this activity through ImagePickerCallback; activity and permission results
        // are forwarded to the picker below.
        imagePicker = new ImagePicker(this);

        userSession = new SessionManager(context);

        // Image Browse Button
        Button browseButton = (Button) findViewById(R.id.btn_select);

        // Add listener to attach browse button
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();
                // Validation runs before picking, so zipCode and numberOfDays are already set when
                // the done button uploads.
                if (validateInputs()) {
                    imagePicker.showImagePicker(1);
                    // The overlay appears at once, before the picker returns an image.
                    getCropLayout().setVisibility(View.VISIBLE);
                }
            }
        });
        // Add listener to close button
        getCloseImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Close button clicked
                if (getCropLayout().getVisibility() == View.VISIBLE) {
                    getCropLayout().setVisibility(View.GONE);
                }
            }
        });
        // Add listener to button done, it will have image upload methods
        Button doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without an image, the overlay is hidden, the preview is cleared and a toast
                // explains the failure.
                if (selectedBitmap != null) {

                    uploadImage(selectedBitmap);
                    getCropLayout().setVisibility(View.GONE);
                } else {
                    getCropLayout().setVisibility(View.GONE);
                    getPreviewImage().setImageDrawable(null);
                    showToast("Something went wrong. Please try after sometime.");
                }
            }
        });
    }

    /* --- Perceptions related Methods --- */
    // It accepts bitmap and uploads that bitmap as image to server
    private void uploadImage(Bitmap bitmap) {

        try {

            Log.e(title, "-----inside BASE 64-----");
            if (bitmap != null) {

                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Please wait ...");
                progressDialog.show();

                // Convert Image To Base64 String
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 keeps the JPEG at full quality, and the Base64 text of these bytes
                // becomes a form field, so a large photo gives a large request body.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                base64Image = Base64Encoder.encode(imageBytes);
                Log.e(title, "-----Base 64-----" + base64Image);

                // The service id "4" is sent in every mode, and the user id comes from the stored
                // session.
                submitUpload("4", base64Image, zipCode, userSession.getLoginId(), numberOfDays);
            } else {
                progressDialog.dismiss();
                showToast("Image not Attached. Please select another image");
            }

        } catch (Exception e) {
            // Any exception during compression or encoding dismisses the dialog and shows the
            // exception text.
            progressDialog.dismiss();
            showToast(e.toString());
        }
    }

    private void submitUpload(final String serviceId,
                              final String prescImage,
                              final String zip,
                              final String userId,
                              final String prescDays) {

        String tag_string_req = "req_login";
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.UPLOAD_PRESCRIPTION_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(title, "Response : " + response);
                // The dialog is dismissed before parsing, so it goes away even if the reply is
                // malformed.
                progressDialog.dismiss();

                try {
                    JSONObject json = new JSONObject(response);

                    // getInt throws when the key is missing or not numeric, which leads to the
                    // generic toast in the catch block.
                    apiStatus = json.getInt("api_status");

                    if (apiStatus == 1) {
                        showOrderPlacedDialog();
                    }
                    // A status other than 0 or 1 does nothing beyond dismissing the dialog.
                    if (apiStatus == 0) {
                        String errorMsg = json.getString("api_error");
                        showToast(errorMsg);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Something went wrong. Please try after sometime.");
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(title, "Error-->: " + error.getMessage());
                progressDialog.dismiss();
                showToast("Something went wrong. Please try after sometime.");
            }

        }) {

            // Posting parameters
            @Override
            protected Map<String, String> getParams() {

                // All values come from the final method arguments captured when the request was
                // built.
                Map<String, String> params = new HashMap<String, String>();
                params.put("service_id", serviceId);
                params.put("presc_image", prescImage);
                params.put("zip", zip);
                params.put("user_id", userId);
                params.put("secret_key", "YOUR_SECRET_KEY");
                params.put("presc_days", prescDays);
                Log.w(title, "Params--->" + params.keySet());
                return params;
            }
        };
        // retry rethrows at once, so the upload is attempted a single time with Volley's default
        // timeout.
        strReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public int getCurrentTimeout() {
                return DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
            }
        });
        strReq.setShouldCache(false);
        CareMedicoController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private boolean validateInputs() {

        boolean isValid = false;
        // Trimmed, so surrounding spaces do not count toward the six-character check.
        zipCode = getZipCodeInput().getText().toString().trim();

        // In home mode, an empty days field rejects the input before the pincode is checked. Every
        // other mode sends "0" days.
        if (serviceType.equalsIgnoreCase("home")) {
            numberOfDays = getDaysInput().getText().toString().trim();
            if (numberOfDays.equalsIgnoreCase("")) {
                showToast("Enter number of days you required medicines.");
                return isValid;
            }
        } else {
            numberOfDays = "0";
        }

        // Only the length is checked, so "560001" passes while "56000" fails with the pincode
        // toast.
        if (zipCode.length() != 6) {
            showToast("Enter 6 digit valid pincode");
        } else {
            isValid = true;
        }
        return isValid;
    }


    /* --- Lifecycle Methods for Perception Upload and Permission check --- */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker inspects the request code itself, so every result is passed along.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onImageReady(int requestCode, String imagePath, Bitmap src, Uri imageUri) {

        // The bitmap is kept for the done button and shown in the preview right away.
        selectedBitmap = src;
        selectedFileName = imagePath;
        Log.e(title, "File Name : " + selectedFileName);
        getPreviewImage().setImageBitmap(src);
        // Target folder is ImageAttach under external storage, ending with a separator so the
        // picker can append the file name.
        String selectedImagePath = Environment.getExternalStorageDirectory()
                + File.separator
                + "ImageAttach"
                + File.separator;
        imagePicker.saveBitmap(src, imagePath, selectedImagePath, false);
    }

    /* --- Toast and common Methods --- */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /* --- Views Get Methods --- */
    public EditText getZipCodeInput() {
        // Looked up once after setContentView and cached in the field.
        if (zipCodeInput == null) {
            zipCodeInput = (EditText) findViewById(R.id.edit_zipcode);
        }
        return zipCodeInput;
    }

    public EditText getDaysInput() {
        if (daysInput == null) {
            daysInput = (EditText) findViewById(R.id.edit_no_days);
        }
        return daysInput;
    }

    public RelativeLayout getCropLayout() {
        if (cropLayout == null) {
            cropLayout = (RelativeLayout) findViewById(R.id.layout_crop);
        }
        return cropLayout;
    }

    public ImageView getCloseImage() {
        if (closeImage == null) {
            closeImage = (ImageView) findViewById(R.id.img_close);
        }
        return closeImage;
    }

    public ImageView getPreviewImage() {

        if (previewImage == null) {
            previewImage = (ImageView) findViewById(R.id.img_preview);
        }
        return previewImage;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow closes this screen, the same as back.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * OK cancels the dialog and closes the activity. Because the dialog is cancelable, dismissing
     * it with back leaves the activity open.
     */
    public void showOrderPlacedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Thank you for your order. We will call you shortly");
        builder.setCancelable(true);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void hideKeyboard(){
        // Uses the focused view's window token; when nothing has focus, the keyboard is left as it
        // is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
