/*
 * Robolectric tests drive the ZXingScanner activity through launch, the permission answer and
 * pause/resume, feed it synthetic camera frames drawn from ZXing-encoded barcodes, and check its
 * text, buttons, dialogs, result intent and launched screens. AsyncTasks run inline and UI-thread
 * tasks are drained after each scan, so effects show at once. The nested Start class takes its
 * flags, format and comma-separated barcodes from system properties and prints what a session
 * produces.
 */
package me.dm7.barcodescanner.zxing;

import static android.app.Activity.*;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.*;
import static com.google.zxing.BarcodeFormat.QR_CODE;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.*;
import com.seattleclouds.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ZXingScannerTest {
    ActivityController<ZXingScanner> controller;
    ZXingScanner scanner;

    /**
     * Sets the camera feature, makes AsyncTasks run synchronously, creates the activity, answers
     * permission request 100 with answer, then pauses and resumes as returning from the system
     * dialog would.
     */
    void open(Intent intent, boolean camera, int answer) {
        controller = Robolectric.buildActivity(ZXingScanner.class, intent);
        shadowOf(controller.get().getPackageManager()).setSystemFeature(FEATURE_CAMERA, camera);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        scanner = controller.setup().get();
        scanner.onRequestPermissionsResult(100, new String[]{"android.permission.CAMERA"}, new int[]{answer});
        controller.pause().resume();
    }

    void scan(String text, BarcodeFormat format) throws Exception {
        var matrix = new MultiFormatWriter().encode(text, format, 640, 480);
        byte[] frame = new byte[640 * 480];
        for (int k = 0; k < frame.length; k++) {
            // Dark modules become luminance 0 and light ones 255 (byte -1), one byte per pixel in
            // row-major order; for example, k = 1283 is x 3, y 2.
            frame[k] = matrix.get(k % 640, k / 640) ? 0 : (byte) -1;
        }
        shadowOf(camera()).invokePreviewCallback(frame);
        idle();
    }

    Camera camera() {
        // Reads the activity's scannerView field and that view's camera field by reflection; this
        // is null once stopCamera has run.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "scannerView"), "camera");
    }

    void idle() {
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    boolean click(int id) {
        View button = scanner.findViewById(id);
        // Clicks only a visible, enabled button and reports whether a click listener ran; a hidden
        // or disabled button gives false.
        return button.isShown() && button.isEnabled() && button.performClick();
    }

    String text() {
        return ((TextView) scanner.findViewById(R.id.scan_text)).getText().toString();
    }

    // The start (README): Scan between barcodes, then Done.
    void start(BarcodeFormat format, String... barcodes) throws Exception {
        for (String barcode : barcodes) {
            click(R.id.scan_button);
            idle();
            scan(barcode, format);
            System.out.println(text());
        }
        // Done ends the session; the result code, the result extras and each started activity are
        // then printed.
        click(R.id.done_button);
        var result = shadowOf(scanner).getResultIntent();
        System.out.println(shadowOf(scanner).getResultCode() + " " + (result == null ? null : result.getExtras()));
        // getNextStartedActivity removes each intent as it returns it, so the loop ends at null.
        for (Intent started; (started = shadowOf(scanner).getNextStartedActivity()) != null; ) {
            System.out.println(started + " " + started.getExtras());
        }
    }

    @Test
    public void opensScansScansAgainAndIsDone() throws Exception {
        open(new Intent(), true, PERMISSION_GRANTED);
        // Expects request code 100, a granted toast, the scanning text, a scan button that is not
        // yet clickable and no result yet.
        assertTrue(shadowOf(scanner).getLastRequestedPermission().requestCode == 100 && ShadowToast.getTextOfLatestToast().equals("Permission granted")
                && text().equals("Scanning…") && !click(R.id.scan_button) && shadowOf(scanner).getResultCode() == RESULT_CANCELED);
        start(QR_CODE, "HELLO", "WORLD");
        assertTrue(text().equals("WORLD") && scanner.isFinishing());
        // The final result carries the last scanned text and its format.
        assertTrue(shadowOf(scanner).getResultIntent().getExtras().toString().equals("Bundle[{SCAN_RESULT=WORLD, SCAN_RESULT_FORMAT=QR_CODE}]"));
    }

    @Test
    public void productModeReadsProductsOnly() throws Exception {
        open(new Intent().putExtra("SCAN_MODE", "product_mode"), true, PERMISSION_GRANTED);
        // In product mode the QR frame must be ignored, so only the EAN-13 text shows.
        scan("HELLO", QR_CODE);
        scan("5901234123457", BarcodeFormat.EAN_13);
        assertTrue(text().equals("5901234123457"));
    }

    @Test
    public void noCameraDialogOkFinishes() {
        open(new Intent(), false, PERMISSION_GRANTED);
        // Without the camera feature a dialog appears, and pressing its OK button must finish the
        // activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void deniedCameraShowsDelayedDialog() {
        open(new Intent(), true, PERMISSION_DENIED);
        // The permission dialog fragment is expected only after queued UI tasks run, and the
        // camera must stay closed.
        idle();
        assertTrue(camera() == null && scanner.getFragmentManager().findFragmentByTag("permissionDialog").isAdded());
    }

    @Test
    public void fastScanCropsAndOpensResultScreen() throws Exception {
        open(new Intent().putExtra("FAST_SCAN", true), true, PERMISSION_GRANTED);
        scan("HELLO", QR_CODE);
        // Fast scan should start a screen for request 1000; the test builds that screen from its
        // intent and checks the fragment's text and bottom drawable.
        var started = shadowOf(scanner).getNextStartedActivityForResult();
        var screen = (TextView) Robolectric.buildActivity(FragmentHostActivity.class, started.intent).setup().get()
                .getFragmentManager().findFragmentById(android.R.id.content).getView();
        assertTrue(started.requestCode == 1000 && screen.getText().equals("HELLO") && screen.getCompoundDrawables()[3] != null);
    }

    @Test
    public void dataQrFinishesOnHit() throws Exception {
        // Runs with and without a requested crop; in both cases a QR hit should finish with
        // RESULT_OK.
        for (var crop : new boolean[]{false, true}) {
            open(new Intent().putExtra("DATA_SC_QR", true).putExtra("NEED_BARCODE_CROP", crop), true, PERMISSION_GRANTED);
            scan("HELLO", QR_CODE);
            assertTrue(scanner.isFinishing() && shadowOf(scanner).getResultCode() == RESULT_OK);
        }
    }

    @Test
    public void pauseReleasesCameraRecreateKeepsScanned() throws Exception {
        open(new Intent(), true, PERMISSION_GRANTED);
        var camera = camera();
        scan("HELLO", QR_CODE);
        // After a scan and recreation, pressing scan must show the scanning text again, and the
        // first camera must have been released on pause.
        scanner = controller.pause().resume().recreate().get();
        scanner.findViewById(R.id.scan_button).performClick();
        assertTrue(shadowOf(camera).isReleased() && text().equals("Scanning…"));
    }

    public static class Start extends ZXingScannerTest {
        @Test
        public void start() throws Exception {
            var intent = new Intent().putExtra("PAGE_ID", System.getProperty("PAGE_ID")).putExtra("SCAN_MODE", System.getProperty("SCAN_MODE"));
            for (String flag : new String[]{"NEED_BARCODE_CROP", "FAST_SCAN", "DATA_SC_QR"}) {
                intent.putExtra(flag, Boolean.getBoolean(flag));
            }
            open(intent, true, PERMISSION_GRANTED);
            // format defaults to QR_CODE; the barcode property must be set, or split throws a
            // NullPointerException.
            start(BarcodeFormat.valueOf(System.getProperty("format", "QR_CODE")), System.getProperty("barcode").split(","));
        }
    }
}
