// Compile-only stand-in for ML Kit face detection (not served here): only what MLKitFaceDetector calls.
// It is never on the run-time class path, so FaceDetectorFactory picks the native detector.
package com.google.mlkit.vision.face;

public final class FaceDetection {
    public static FaceDetector getClient() {
        throw new UnsupportedOperationException("compile-only ML Kit stand-in");
    }
}
