/*
 * Lists the segmentation kinds, each with two integers, a float margin and a string title. Several
 * kinds use -1 for one or both numbers, and BACKGROUND and BOKEH share every value except the
 * title.
 */
package com.caltefen.photoeditor.imagesegmentation.utils

enum class SegmentationType(val firstNum: Int, val secondNum: Int, val margin: Float, val title : String) {
    FACE(-1, -1,0f,"face"),
    HAIR(13, -1, 0.9f,"hair"),
    LIPS(11, 12, 3.0f,"lips"),
    BROWS(6, 7, 0.6f,"brows"),
    EYES(4, 5, 1.0f,"eyes"),
    TEETH(10, -1, 0.3f,"teeth"),
    BACKGROUND(0, 0, 3.0f,"background"),
    BOKEH(0, 0, 3.0f,"bokeh"),
    FACE_SKIN(1, 2, 0.3f,"face_skin"),
    DETECT_PEOPLE(-1, -1, 0.0f,"detect_people"),
    REMOVE_PEOPLE(-1, -1, 0.0f,"remove_people"),
    REMOVE_OBJECT(-1, -1, 0.0f,"remove_object");
}
