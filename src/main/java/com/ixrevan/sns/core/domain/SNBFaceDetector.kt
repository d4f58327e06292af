package com.ixrevan.sns.core.domain

import android.graphics.Bitmap
import android.media.FaceDetector
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection

/**
 * Finds faces in a camera frame.
 */
interface SNBFaceDetector {

    /** The frame's ARGB pixels, row by row. */
    class RawImage(val pixels: IntArray)

    class Size(val width: Int, val height: Int)

    /** The number of faces in the frame. */
    fun detect(image: RawImage, size: Size): Int
}

fun SNBFaceDetector.RawImage.toBitmap(size: SNBFaceDetector.Size): Bitmap =
    Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888)

internal class MLKitFaceDetector : SNBFaceDetector {
    override fun detect(image: SNBFaceDetector.RawImage, size: SNBFaceDetector.Size): Int =
        Tasks.await(FaceDetection.getClient().process(InputImage.fromBitmap(image.toBitmap(size), 0))).size
}

/**
 * The platform's detector, android.media.FaceDetector, which takes RGB_565 frames of even width.
 */
internal class NativeFaceDetector : SNBFaceDetector {
    override fun detect(image: SNBFaceDetector.RawImage, size: SNBFaceDetector.Size): Int {
        val width = size.width - size.width % 2
        val frame = Bitmap.createBitmap(image.toBitmap(size), 0, 0, width, size.height).copy(Bitmap.Config.RGB_565, false)
        return FaceDetector(width, size.height, MAX_FACES).findFaces(frame, arrayOfNulls(MAX_FACES))
    }

    private companion object {
        const val MAX_FACES = 5
    }
}
