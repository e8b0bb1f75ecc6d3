/*
 * Robolectric tests drive the wrong-parking report screen, opened from conductor home. They cover
 * the plate suggestions, the field checks run in order when the slider is pulled, and the photo
 * taken through a camera intent. They also cover the location and reason pickers and the report
 * stored on the test server. takePhoto answers the camera intent itself by serving a PNG at the
 * requested output URI and returning RESULT_OK. A last test calls the Retrofit form client
 * directly at CommonVariables.URL.
 */
package com.example.pmis.Conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;

import com.example.pmis.AppTest;
import com.example.pmis.Common.SessionManager;
import com.example.pmis.CommonVariables;
import com.example.pmis.R;
import com.example.pmis.Retrofit.RetrofitClient;
import com.example.pmis.Retrofit.RetrofitResponse;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReportWrongParkingTest extends AppTest {

    /**
     * Signs in and waits until home has cached both the locations and the clamp reasons, which
     * fill the two pickers. It then opens the report screen from home's button.
     */
    private static ReportWrongParking fromHome() throws Exception {
        ConductorHome home = signIn("conductor", "park2026");
        await(() -> new SessionManager(home, "").checkLocationStatus()
                && new SessionManager(home, "clampVehicleReason").checkVehicleClamReasonStatus());
        home.findViewById(R.id.reportWrongParking).performClick();
        return next(home);
    }

    /**
     * Pulls the report slider and checks the snackbar it raises.
     */
    private static void slide(ReportWrongParking screen, String says) throws Exception {
        slide(screen.findViewById(R.id.slideToReportClamp));
        assertSnackbar(screen, says);
    }

    /**
     * Opens a spinner and taps the item at the given index in the list dialog that it shows.
     */
    private static void pick(Activity screen, int spinner, int item) {
        screen.findViewById(spinner).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Plays the camera: a photo is written where the screen asked and the capture reports back.
     */
    private static void takePhoto(ReportWrongParking screen) {
        screen.findViewById(R.id.takePicture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 1200 x 900 PNG is registered at the output URI, so the screen reads a real image when
        // the capture result arrives.
        Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(screen.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void aCompleteReportIsCheckedInOrderSentAndTheFormCleared() throws Exception {
        ReportWrongParking screen = fromHome();
        type(screen, R.id.numberPlateStartSession, "UB");
        AutoCompleteTextView suggestions = screen.findViewById(R.id.numberPlateStartSession);
        // Typing "UB" fetches plate suggestions; the first suggestion is the stored plate, without
        // spaces.
        await(() -> suggestions.getAdapter() != null && "UBA456Y".equals(suggestions.getAdapter().getItem(0)));

        // Each pull of the slider reports the first missing field, in this order: plate, picture,
        // location, reason. Filling one field moves the message on to the next.
        slide(screen, "Please type/choose number plate");
        // The plate is typed with a space and a hyphen but is stored on the server as "UBA456Y".
        type(screen, R.id.numberPlateStartSessionNew, "UBA 456-Y");
        slide(screen, "Please take vehicle picture");
        takePhoto(screen);
        slide(screen, "Please select clamp location");
        pick(screen, R.id.materialSpinnerWrong, 1);
        slide(screen, "Please select clamp reason");
        pick(screen, R.id.materialSpinnerClampReasons, 1);
        slide(screen.findViewById(R.id.slideToReportClamp));

        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.reportOkay) != null);
        // Picker index 1 sends location id 11 and reason id 2, the same entries read from the
        // cached lists in the home tests. The reporter id is the signed-in user's id "1", and the
        // photo is sent as a base64 PNG data URI.
        JsonObject report = server.db().getAsJsonArray("reports").get(0).getAsJsonObject();
        assertEquals("UBA456Y", report.get("plate_number").getAsString());
        assertEquals("1", report.get("reported_by_id").getAsString());
        assertEquals("11", report.get("location_id").getAsString());
        assertEquals("2", report.get("description").getAsString());
        assertTrue(report.get("vehicle_photo").getAsString().startsWith("data:image/PNG;base64,iVBOR"));

        // Confirming the success dialog clears the plate and the location, so the next pull stops
        // at the plate check again.
        ShadowDialog.getLatestDialog().findViewById(R.id.reportOkay).performClick();
        assertEquals("", text(screen, R.id.numberPlateStartSessionNew));
        assertEquals("", text(screen, R.id.materialSpinnerWrong));
        slide(screen, "Please type/choose number plate");
    }

    @Test
    public void aRefusedReportShowsTheErrorDialogAndKeepsTheForm() throws Exception {
        ReportWrongParking screen = fromHome();
        type(screen, R.id.numberPlateStartSessionNew, "UBA456Y");
        takePhoto(screen);
        pick(screen, R.id.materialSpinnerWrong, 0);
        pick(screen, R.id.materialSpinnerClampReasons, 0);
        // Removing the first clamp reason on the server after it was picked makes the server
        // refuse the report.
        server.db().getAsJsonArray("descriptions").remove(0);
        slide(screen.findViewById(R.id.slideToReportClamp));
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.failOkay) != null);
        assertSnackbar(screen, "Unknown location or clamp reason");
        Dialog error = ShadowDialog.getLatestDialog();
        // Closing the error dialog keeps the typed plate, and no report has been stored.
        error.findViewById(R.id.failOkay).performClick();
        assertEquals("UBA456Y", text(screen, R.id.numberPlateStartSessionNew));
        assertEquals(0, server.db().getAsJsonArray("reports").size());
    }

    @Test
    public void withTheCameraRefusedThePhotoViewOpensNothing() throws Exception {
        // With camera permission denied, opening the screen leads to a prompt activity asking for
        // it. Answering DENIED leaves the photo view unable to start an image capture.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ReportWrongParking screen = fromHome();
        Activity prompt = next(screen);
        ShadowActivity.PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idleFor(100);
        screen.findViewById(R.id.takePicture).performClick();
        // Drains every started-for-result intent and checks that none of them is an image capture.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        }
    }

    @Test
    public void theFormClientSendsTheFiveFieldsToTheReportPage() throws Exception {
        // A plain Retrofit client with Gson conversion posts the five form fields synchronously.
        // The stored keys show the parameter order: plate, reporter, description, location, photo.
        RetrofitClient client = new Retrofit.Builder().baseUrl(CommonVariables.URL)
                .addConverterFactory(GsonConverterFactory.create()).build().create(RetrofitClient.class);
        Response<RetrofitResponse> reply = client.reportWrongParking("UAX789Z", "1", "1", "10", "data:image/PNG;base64,AAAA").execute();
        assertNotNull(reply.body());
        JsonObject report = server.db().getAsJsonArray("reports").get(0).getAsJsonObject();
        assertEquals("UAX789Z", report.get("plate_number").getAsString());
        assertEquals("1", report.get("reported_by_id").getAsString());
        assertEquals("1", report.get("description").getAsString());
        assertEquals("10", report.get("location_id").getAsString());
        assertEquals("data:image/PNG;base64,AAAA", report.get("vehicle_photo").getAsString());
    }
}
