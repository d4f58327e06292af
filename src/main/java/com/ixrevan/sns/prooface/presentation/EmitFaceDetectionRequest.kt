/*
 * Lets callers queue a face detection request on the hub's requests.
 */
package com.ixrevan.sns.prooface.presentation

import com.ixrevan.sns.core.domain.SNBFaceDetector

public suspend fun DetectionRequestHub.EmitFaceDetectionRequest(
    rawImage: SNBFaceDetector.RawImage,
    size: SNBFaceDetector.Size,
    tag: String,
) {
    // Collectors receive image, size and tag in this Triple order.
    requests.emit(Triple(rawImage, size, tag))
}
