// Stand-in for ZBar's camera scanner view (no camera here): startCamera() reads the barcode image in system property myblood.barcode.image, decodes it with zxing and hands the result to the handler on the main looper, as a scan would.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result result);
    }

    private ResultHandler resultHandler;
    private Runnable scan;

    public ZBarScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * The image is always in focus.
     */
    public void setAutoFocus(boolean autoFocus) {
    }

    /**
     * Without an image, or with no barcode in it, nothing is scanned.
     */
    public void startCamera() {
        String path = System.getProperty("myblood.barcode.image");
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null)
            return;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            final Result result = new Result(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText());
            final ResultHandler handler = resultHandler;
            scan = () -> handler.handleResult(result);
            post(scan);
        } catch (NotFoundException e) {
            // no barcode in sight
        }
    }

    public void stopCamera() {
        removeCallbacks(scan);
    }
}
