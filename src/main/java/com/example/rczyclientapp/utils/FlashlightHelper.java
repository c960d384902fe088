/*
 * Connects ScanActivity's flash icon to its CameraScan; setup needs captureHelper and ivFlash
 * already set.
 */
package com.example.rczyclientapp.utils;

import com.example.rczyclientapp.main.ScanActivity;
import com.king.zxing.CameraScan;

/**
 * Wires the scan screen's flashlight icon to the camera torch: the scanner shows the icon in dim
 * light, a tap toggles the torch.
 */
public class FlashlightHelper {

    public static void setup(ScanActivity activity) {
        CameraScan cameraScan = activity.captureHelper;
        cameraScan.bindFlashlightView(activity.ivFlash);
        activity.ivFlash.setOnClickListener(view -> {
            // Reads the torch's current state on each tap, so the icon's selected state follows
            // the torch.
            boolean enable = !cameraScan.isTorchEnabled();
            cameraScan.enableTorch(enable);
            view.setSelected(enable);
        });
    }
}
