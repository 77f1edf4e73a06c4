/*
 * Names the points that a VisionImageProcessor reports through getPositions: face landmarks, body
 * joints, and the bounding box's edges, size and center.
 */
package com.caltefen.photoeditor.mlkit

enum class TypePosition {

    LEFT_CHEEK,
    RIGHT_CHEEK,
    MOUTH_BOTTOM,
    MOUTH_RIGHT,
    MOUTH_LEFT,
    LEFT_EYE,
    RIGHT_EYE,
    LEFT_EAR,
    RIGHT_EAR,
    FACE_BOTTOM,

    LEFT_SHOULDER,
    RIGHT_SHOULDER,
    LEFT_WRIST,
    RIGHT_WRIST,
    LEFT_HIP,
    RIGHT_HIP,

    BOUND_BOX_TOP,
    BOUND_BOX_BOTTOM,
    BOUND_BOX_WIDTH_HEIGHT,
    BOUND_BOX_CENTER
}
