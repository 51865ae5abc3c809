/*
 * Robolectric tests cover the PerceptionUpload activity for sending a prescription photo, opened
 * as Perspective opens it from the home tile or from the lab list's upload link. The started
 * intent is captured from Perspective's shadow and replayed to build the upload activity, so its
 * extras arrive unchanged. pickImage stands in for the system picker by returning a small JPEG
 * through a registered content URI. upload then submits, waits for the progress dialog to give way
 * to the thank-you dialog, and checks the record the server stored. Validation order, the storage
 * permission request and failure toasts are covered separately.
 */
package com.teldatra;

import static com.teldatra.TestSupport.SERVER;
import static com.teldatra.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.teldatra.fragments.LabProductListing;
import com.teldatra.fragments.PerceptionUpload;
import com.teldatra.models.RegisterResponse;
import com.teldatra.stub.HealthStoreServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionUploadTest {

    /**
     * Set by openFromHome or the lab test. upload compares the stored prescription's user id with
     * it, so one of them must run first.
     */
    private RegisterResponse user;

    /** Opens the upload screen the way Perspective does from the given home tile or link. */
    private PerceptionUpload openFrom(Perspective perspective) {
        // Runs whatever the tile click posted, so the start of the upload activity has been
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(perspective).getNextStartedActivity();
        // Building from the captured intent passes extras such as preDays exactly as Perspective
        // set them.
        return Robolectric.buildActivity(PerceptionUpload.class, started).setup().get();
    }

    private PerceptionUpload openFromHome() throws Exception {
        user = TestSupport.signIn();
        Perspective perspective = Robolectric.buildActivity(Perspective.class).setup().get();
        TestSupport.waitForReply();
        perspective.findViewById(R.id.layout_icu).performClick();
        return openFrom(perspective);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Select, then the system's picker hands back a JPEG the test provides. */
    private static void pickImage(PerceptionUpload activity) {
        // The permission is granted up front, so Select opens the picker directly instead of
        // asking, which the validation test covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_select).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40 by 30 bitmap compressed as JPEG at quality 90. Its bytes begin with the JPEG start
        // marker FF D8, which upload checks on the server side.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri uri = Uri.parse("content://media/external/images/media/42");
        // Reading this URI through the activity's content resolver yields the test's JPEG bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        // Hands the picker's result to the activity as if the user had chosen the image with that
        // URI.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private HealthStoreServer.Prescription upload(PerceptionUpload activity) throws Exception {
        // The new record is expected at index before, so an earlier upload in the same run doesn't
        // disturb the check.
        final int before = SERVER.prescriptions.size();
        activity.findViewById(R.id.btn_done).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Done first shows a ProgressDialog. Polling stops once the latest dialog is
                // something else, the thank-you alert shown after the reply.
                return !(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            }
        });
        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thank you for your order. We will call you shortly", shadowOf(thanks).getMessage().toString());
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the thank-you dialog closes the upload screen.
        assertTrue(activity.isFinishing());

        assertEquals(before + 1, SERVER.prescriptions.size());
        HealthStoreServer.Prescription sent = SERVER.prescriptions.get(before);
        assertEquals(user.loginId, sent.userId);
        // Both entry points send service "4". They differ only in the days value.
        assertEquals("4", sent.serviceId);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(sent.image, 2));
        return sent;
    }

    @Test
    public void uploadsThePickedImageFromHome() throws Exception {
        PerceptionUpload activity = openFromHome();
        assertEquals("home", activity.getIntent().getStringExtra("preDays"));
        type(activity, R.id.edit_zipcode, "110001");
        type(activity, R.id.edit_no_days, "7");
        pickImage(activity);

        assertNotNull(((ImageView) activity.findViewById(R.id.img_preview)).getDrawable());
        // The picked image is copied under external storage as ImageAttach followed by the URI's
        // last segment, 42 here.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ImageAttach/42").exists());

        HealthStoreServer.Prescription sent = upload(activity);
        assertEquals("110001", sent.zip);
        assertEquals("7", sent.days);
    }

    @Test
    public void anUploadTheServerNeverAnswersEndsWithAMessage() throws Exception {
        PerceptionUpload activity = openFromHome();
        type(activity, R.id.edit_zipcode, "110001");
        type(activity, R.id.edit_no_days, "7");
        pickImage(activity);
        // The server is switched only after picking the image, so only the upload request goes
        // unanswered. finally restores the usual address for later tests.
        TestSupport.pointAt(TestSupport.silentServer(), SERVER.baseUrl());
        try {
            activity.findViewById(R.id.btn_done).performClick();
            TestSupport.waitForToast("Something went wrong. Please try after sometime.");
        } finally {
            TestSupport.pointAt(SERVER.baseUrl(), SERVER.baseUrl());
        }
    }

    @Test
    public void checksZipAndDaysAsksForThePermissionAndNeedsAnImage() throws Exception {
        PerceptionUpload activity = openFromHome();
        // With both fields empty the days message appears, so days is checked before the zip code.
        activity.findViewById(R.id.btn_select).performClick();
        assertEquals("Enter number of days you required medicines.", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edit_no_days, "7");
        // A 5-digit zip code is refused: six digits are required.
        type(activity, R.id.edit_zipcode, "11000");
        activity.findViewById(R.id.btn_select).performClick();
        assertEquals("Enter 6 digit valid pincode", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.edit_zipcode, "110001");
        activity.findViewById(R.id.btn_select).performClick();
        // Without the grant, Select asks only for READ_EXTERNAL_STORAGE. The picker does not start
        // until the answer comes back.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        assertNotEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
        // Delivering a granted answer makes the activity go on and start the picker.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.btn_done).performClick();
        // Done with no image chosen is refused with the generic error toast.
        assertEquals("Something went wrong. Please try after sometime.", ShadowToast.getTextOfLatestToast());

        // The toolbar's up button finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fromLabProductsSendsZeroDays() throws Exception {
        user = TestSupport.signIn();
        Perspective perspective = Robolectric.buildActivity(Perspective.class).setup().get();
        TestSupport.waitForReply();
        perspective.findViewById(R.id.layout_medic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        perspective.getSupportFragmentManager().findFragmentByTag(LabProductListing.title).getView()
                .findViewById(R.id.txt_upload_file).performClick();
        PerceptionUpload activity = openFrom(perspective);
        // In lab mode the days field and the no_views element are hidden, so only the zip code is
        // typed.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.edit_no_days).getVisibility());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.no_views).getVisibility());

        type(activity, R.id.edit_zipcode, "400001");
        pickImage(activity);
        // No days are entered in lab mode, and the upload sends "0".
        assertEquals("0", upload(activity).days);
    }
}
