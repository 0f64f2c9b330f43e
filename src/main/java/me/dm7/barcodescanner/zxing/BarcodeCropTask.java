/*
 * Turns a grayscale luminance source into a PNG temp file off the main thread, then reports the
 * file path or a failure to the listener on the main thread.
 */
package me.dm7.barcodescanner.zxing;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.zxing.LuminanceSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BarcodeCropTask extends AsyncTask<LuminanceSource, Void, String> {
    public interface Listener {
        void onCropSaved(String barcodeCrop);

        void onCropFailed();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(LuminanceSource... sources) {
        byte[] luminance = sources[0].getMatrix();
        int[] pixels = new int[luminance.length];
        for (int k = 0; k < pixels.length; k++) {
            // Each luminance byte becomes an opaque gray pixel: masking with 0xff undoes sign
            // extension, and multiplying by 0x010101 copies the value into red, green and blue;
            // for example, byte -1 gives 255 and so 0xffffffff, which is white.
            pixels[k] = 0xff000000 | (luminance[k] & 0xff) * 0x010101;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(pixels, sources[0].getWidth(), sources[0].getHeight(), Bitmap.Config.ARGB_8888);
            File file = File.createTempFile("barcode", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A failed compression returns null just as an IOException does, so onPostExecute
                // reports a failure.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getPath() : null;
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String barcodeCrop) {
        if (barcodeCrop != null) {
            listener.onCropSaved(barcodeCrop);
        } else {
            listener.onCropFailed();
        }
    }
}
