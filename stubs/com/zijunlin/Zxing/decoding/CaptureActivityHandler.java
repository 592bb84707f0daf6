// Stand-in for the zijunlin copy of the ZXing demo's CaptureActivityHandler (not served). With no
// camera, a message whose obj is a frame Bitmap is decoded with ZXing core and a hit goes to
// activity.handleDecodeResult; any other message (restart preview) redraws the viewfinder.
package com.zijunlin.Zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brabera.zaishengzhan.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

public class CaptureActivityHandler extends Handler {
    private final CaptureActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean quit;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Decoding runs on the main looper here; the ZXing demo decodes on a separate
        // DecodeThread.
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (decodeFormats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (quit) {
            return;
        }
        if (message.obj instanceof Bitmap) {
            decode((Bitmap) message.obj);
        } else {
            activity.drawViewfinder();
        }
    }

    private void decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            activity.handleDecodeResult(reader.decodeWithState(image), frame);
        } catch (NotFoundException e) {
            // no code in this frame: wait for the next one
        }
    }

    public void quitSynchronously() {
        quit = true;
        removeCallbacksAndMessages(null);
    }
}
