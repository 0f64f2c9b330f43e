/*
 * Camera preview surface that decodes barcodes one frame at a time through a one-shot preview
 * callback. startCamera opens the camera and requests a frame, and onPreviewFrame decodes it with
 * the shared reader, then either requests another frame or stops and hands the result to the
 * handler. After a hit, resumeCameraPreview restarts frame requests, and stopCamera releases the
 * camera.
 */
package com.seattleclouds.widget;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumSet;

public class ZXingScannerView extends SurfaceView implements Camera.PreviewCallback {
    public interface ResultHandler {
        void handleResult(Result rawResult, LuminanceSource barcode);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private ResultHandler resultHandler;
    private boolean autoFocus;

    public ZXingScannerView(Context context) {
        super(context);
    }

    /**
     * true allows only QR codes; false allows only the UPC and EAN product formats.
     */
    public void setFormat(boolean qrCode) {
        reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, qrCode ? EnumSet.of(BarcodeFormat.QR_CODE)
                : EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13)));
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            // No picture, still frames.
        }
        camera.startPreview();
        if (autoFocus) {
            camera.autoFocus(null);
        }
        camera.setOneShotPreviewCallback(this);
    }

    public void stopCamera() {
        if (camera != null) {
            // Releasing frees the camera for other apps; nulling marks it stopped so
            // resumeCameraPreview does not re-arm it.
            camera.release();
            camera = null;
        }
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Reads the first width×height bytes as luminance over the whole frame, unmirrored; for
        // example, a 640×480 preview needs 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            // A miss re-arms the one-shot callback for the next frame.
            camera.setOneShotPreviewCallback(this);
            return;
        }
        // Clearing the callback stops decoding until resumeCameraPreview re-arms it.
        camera.setOneShotPreviewCallback(null);
        // Builds the bounding box of the result points, starting inverted so the first point sets
        // all four edges; for example, points (100,50), (300,50) and (100,250) give left 100, top
        // 50, right 300 and bottom 250.
        int left = size.width, top = size.height, right = 0, bottom = 0;
        for (ResultPoint point : result.getResultPoints()) {
            left = Math.min(left, (int) point.getX());
            top = Math.min(top, (int) point.getY());
            right = Math.max(right, (int) point.getX());
            bottom = Math.max(bottom, (int) point.getY());
        }
        // The +1 makes the crop include the right and bottom points, so that example crops 201×201
        // pixels.
        resultHandler.handleResult(result, source.crop(left, top, right - left + 1, bottom - top + 1));
    }
}
