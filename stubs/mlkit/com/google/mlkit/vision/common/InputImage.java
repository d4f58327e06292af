// Compile-only stand-in for ML Kit's input image (not served here).
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        throw new UnsupportedOperationException("compile-only ML Kit stand-in");
    }
}
