/*
 * Runs a camera barcode scanning screen. It reads launch options from the intent extras, builds
 * the scanner view and asks for camera permission, then starts the camera on resume and stops it
 * on pause. Each decoded result goes into a fresh result intent with its text and format. When
 * cropping is on and an image came with the result, a background crop task runs, and its callback
 * adds the crop path. Normal mode then waits for Done, fast scan opens a result screen, and data
 * mode returns the intent and closes.
 */
package me.dm7.barcodescanner.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.sczxing.client.a.i;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Result;
import com.seattleclouds.App;
import com.seattleclouds.BaseActivity;
import com.seattleclouds.FragmentInfo;
import com.seattleclouds.R;
import com.seattleclouds.modules.barcode.BarcodeResultFragment;
import com.seattleclouds.util.DialogUtils;
import com.seattleclouds.util.MessageUtils;
import com.seattleclouds.util.PermissionUtils;
import com.seattleclouds.util.ThemeUtils;
import com.seattleclouds.widget.ZXingScannerView;

public class ZXingScanner extends BaseActivity implements ZXingScannerView.ResultHandler, BarcodeCropTask.Listener {
    private ZXingScannerView scannerView;
    private TextView scanTextView;
    private Button scanButton;
    private Button doneButton;
    private Intent resultIntent;
    private BarcodeCropTask barcodeTask;
    /**
     * Set from a decoded result until Scan is pressed; the Scan click only rearms the camera while
     * this is true, and it is kept across recreation through saved state.
     */
    private boolean barcodeScanned = false;
    /**
     * Defaults to true; only a SCAN_MODE of PRODUCT_MODE turns it off, and it is passed to the
     * scanner view's setFormat.
     */
    private boolean qrCodeFormat = true;
    private boolean needBarcodeCrop = false;
    private boolean fastScan = false;
    private String pageId;
    private String pendingRawData = null;
    /**
     * Gates startCamera in onResume; it is set either by the check in requestCameraPermission or
     * by the permission callback.
     */
    private boolean cameraPermissionGranted = false;
    private boolean dataScQr = false;
    private LinearLayout footerButtonsLayout;

    @Override
    public void onCreate(Bundle state) {
        // Runs before super.onCreate and setContentView, so the theme is set before the layout's
        // views are built.
        ThemeUtils.applyTheme(this);
        super.onCreate(state);
        setContentView(R.layout.activity_zxingscanner);

        // Without a camera, the dialog's button closes the activity and the early return skips all
        // view setup, leaving scannerView null; this is why onPause and onResume test it.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            DialogUtils.showDialog(this, R.string.barcode_scanner_info, R.string.barcode_scanner_no_camera, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    finish();
                }
            });
            return;
        }

        // With no extras, the defaults stay: QR format, no cropping and normal mode. A SCAN_MODE
        // matching neither name leaves qrCodeFormat unchanged.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pageId = extras.getString("PAGE_ID");
            needBarcodeCrop = extras.getBoolean("NEED_BARCODE_CROP");
            fastScan = extras.getBoolean("FAST_SCAN");
            dataScQr = extras.getBoolean("DATA_SC_QR");
            String scanMode = extras.getString("SCAN_MODE");
            if (scanMode != null) {
                if (scanMode.equalsIgnoreCase("PRODUCT_MODE")) {
                    qrCodeFormat = false;
                } else if (scanMode.equalsIgnoreCase("QR_CODE_MODE")) {
                    qrCodeFormat = true;
                }
            }
        }

        ViewGroup contentFrame = findViewById(R.id.content_frame);

        scannerView = new ZXingScannerView(this);
        scannerView.setFormat(qrCodeFormat);
        scannerView.setAutoFocus(true);
        contentFrame.addView(scannerView);
        scanTextView = findViewById(R.id.scan_text);
        scanButton = findViewById(R.id.scan_button);
        // Stays disabled until handleResult enables it.
        scanButton.setEnabled(false);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the flag, resets the status text and disables the button, then after 500
                // ms registers this activity with the scanner again so the next decode arrives in
                // handleResult.
                if (barcodeScanned) {
                    barcodeScanned = false;
                    scanTextView.setText(R.string.barcode_scanner_scanning);
                    scanButton.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scannerView.resumeCameraPreview(ZXingScanner.this);
                        }
                    }, 500);
                }
            }
        });

        doneButton = findViewById(R.id.done_button);
        // In normal mode Done starts disabled and, once a result exists, returns resultIntent as
        // RESULT_OK.
        if (!fastScan) {
            doneButton.setEnabled(false);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            });
        } else {
            // Fast scan always forces cropping on, so whenever a barcode image is delivered,
            // handleResult takes the task branch and the result screen is opened later from
            // onCropSaved rather than directly.
            needBarcodeCrop = true;
            doneButton.setVisibility(View.GONE);
            scanButton.setVisibility(View.GONE);
        }

        // Restores only the flag written by onSaveInstanceState.
        if (state != null) {
            barcodeScanned = state.getBoolean("KEY_BARCODE_SCANNED");
        }

        requestCameraPermission();

        // The default outcome is cancelled, which holds unless Done, data mode or the crop
        // callback later replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
        // Data mode hides the footer buttons, because its result is returned automatically from
        // handleResult or onCropSaved.
        if(dataScQr) {
            footerButtonsLayout = findViewById(R.id.footerButtonsLayout);
            footerButtonsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Without runtime permissions, access counts as granted. Otherwise a missing grant is
     * requested with code 100, the same code onRequestPermissionsResult matches, together with two
     * message ids.
     */
    private void requestCameraPermission() {
        if (PermissionUtils.isRuntimePermissionSupported()) {
            if (!cameraPermissionGranted) {
                cameraPermissionGranted = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED;

                if (!cameraPermissionGranted) {
                    PermissionUtils.requestPermission(this, 100, Manifest.permission.CAMERA,
                            new int[]{R.string.zbar_permission_rationale_camera, R.string.zbar_camera_permission_required_toast});
                }
            }
        } else {
            cameraPermissionGranted = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a running crop and drops the reference when the screen is destroyed.
        if (barcodeTask != null) {
            barcodeTask.cancel(true);
            barcodeTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scannerView != null) {
            // The camera stops on every pause; onResume starts it again only if permission is
            // held.
            scannerView.stopCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (100 ==  requestCode) {
            // On denial, the dialog is posted 400 ms later on the current looper rather than shown
            // inside the callback. On a grant only a toast appears, and the camera starts from the
            // next onResume.
            cameraPermissionGranted = PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.CAMERA);
            if (!cameraPermissionGranted) {
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PermissionUtils.PermissionDialog.newInstance(false, R.string.zbar_camera_permission_denied)
                                .show(getSupportFragmentManager(), "permissionDialog");
                    }
                }, 400);
            } else {
                Toast.makeText(this, R.string.common_permission_granted, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraPermissionGranted && scannerView != null) {
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
    }

    /**
     * Needs resultIntent from handleResult. The bundle carries the raw text, the page id and the
     * crop path, which is null when no crop was saved. BarcodeResultFragment is opened through
     * App.createFragmentIntent with request code 1000.
     */
    private void openResultActivity(String rawData) {
        Bundle barcodeBundle = new Bundle();
        barcodeBundle.putString("RAW_DATA", rawData);
        Bundle resultIntentBundle = resultIntent.getExtras();
        if (resultIntentBundle != null) {
            barcodeBundle.putString("CROP_PATH", resultIntentBundle.getString("BARCODE_CROP"));
        }
        barcodeBundle.putString("PAGE_ID", pageId);
        startActivityForResult(App.createFragmentIntent(new FragmentInfo(BarcodeResultFragment.class.getName(), barcodeBundle), this), 1000);
    }

    @Override
    public void handleResult(Result rawResult, LuminanceSource barcode) {
        com.google.sczxing.client.a.h parsedResult = i.a(this, rawResult.toString());
        scanTextView.setText(parsedResult.c());
        // Marks a result as held and enables both buttons; Done is disabled again below if a crop
        // starts.
        barcodeScanned = true;
        doneButton.setEnabled(true);
        scanButton.setEnabled(true);

        // A new intent for every result replaces the old one, so a crop path from an earlier scan
        // is not carried over.
        resultIntent = new Intent();
        resultIntent.putExtra("SCAN_RESULT", rawResult.getText());
        resultIntent.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat());

        // The branches are checked in order. Cropping wins whenever an image exists. Fast scan
        // with a null image opens the result screen at once, and data mode without a crop returns
        // immediately. Normal mode without a crop stops here and waits for Done.
        if (needBarcodeCrop && barcode != null) {
            // Kept because the crop callback receives only the crop path, and onCropSaved needs the
            // raw text to open the result screen.
            pendingRawData = rawResult.getText();
            // Done waits for the crop.
            doneButton.setEnabled(false);
            barcodeTask = new BarcodeCropTask();
            barcodeTask.setListener(this);
            barcodeTask.execute(barcode);
        } else if (fastScan) {
            openResultActivity(rawResult.getText());
        }  else if(dataScQr){
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void onCropSaved(String barcodeCrop) {
        // Adds the path to the same intent handleResult built, so Done or data mode returns both
        // the text and the crop.
        resultIntent.putExtra("BARCODE_CROP", barcodeCrop);
        doneButton.setEnabled(true);
        // Fast scan opens the result screen here and data mode finishes; otherwise the crop path
        // waits in resultIntent until Done is pressed.
        if (fastScan && pendingRawData != null) {
            openResultActivity(pendingRawData);
        } else if (dataScQr) {
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void onCropFailed() {
        // Re-enables Done so the result can still be returned without a crop; fast scan and data
        // mode do not advance from here, and a message is shown instead.
        doneButton.setEnabled(true);
        MessageUtils.showMessage(this, R.string.error_action_failed_try_again);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only this flag is saved, and onCreate reads it back under the same key.
        outState.putBoolean("KEY_BARCODE_SCANNED", barcodeScanned);
        super.onSaveInstanceState(outState);
    }
}
