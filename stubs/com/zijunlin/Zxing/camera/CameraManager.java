// Stand-in for the zijunlin copy of the ZXing demo's CameraManager (not served). The camera is a
// device: there is none here, so the driver opens onto nothing and frames come from tests instead
// (see CaptureActivityHandler).
package com.zijunlin.Zxing.camera;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
    private static CameraManager instance;

    public static void init(Context context, DisplayMetrics metrics) {
        if (instance == null) {
            instance = new CameraManager();
        }
    }

    public static CameraManager get() {
        return instance;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
    }

    public void closeDriver() {
    }
}
