// Compile-only stand-in for ML Kit face detection (not served here).
package com.google.mlkit.vision.face;

public class Face {
}
