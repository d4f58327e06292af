package com.ixrevan.sns.core.domain

import timber.log.Timber

internal class FaceDetectorFactory {
    /**
     * Class.forName only probes whether ML Kit face detection is present, so the SDK works without
     * that dependency.
     */
    fun provideDetector(): SNBFaceDetector = try {
        Class.forName("com.google.mlkit.vision.face.FaceDetection")
        // MLKit is in the classpath
        Timber.d("Using MLKit Face detector")
        MLKitFaceDetector()
    } catch (ex: Exception) {
        Timber.d("Using native Face detector")
        // MLKit is not in the classpath
        NativeFaceDetector()
    }
}
