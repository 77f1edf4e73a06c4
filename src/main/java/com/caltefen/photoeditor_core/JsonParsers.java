/*
 * Shared string keys and values for the operations JSON: top-level field names, operation names,
 * and the parameter keys of rotation, crop, frame and flip entries. Subclasses such as
 * JSONFileBuilder use them directly.
 */
package com.caltefen.photoeditor_core;

public abstract class JsonParsers {

    protected static final  String PROCESSING_TYPE = "offline";

    protected static final  String FIELD_NAME_PROCESSING = "proc";
    protected static final  String FIELD_NAME_OPERATIONS = "operations";
    protected static final  String FIELD_NAME_UID = "uid";
    protected static final  String FIELD_NAME_HASH = "hash";
    protected static final  String FIELD_NAME_TOKEN = "token";
    protected static final  String FIELD_NAME_TIME = "time";

    protected static final  String OPERATION_FIELD_NAME = "name";

    protected static final  String OPERATION_NAME_ROTATION = "rotation";
    protected static final  String OPERATION_NAME_CROP = "crop";
    protected static final  String OPERATION_NAME_FRAME = "frame3";
    protected static final  String OPERATION_NAME_FLIP = "flip";

    protected static final  String ROTATION_PARAM_ANGLE = "angle";

    /**
     * x1 and x2 hold left and right, y1 holds top and y2 holds bottom, each written as a fraction
     * string.
     */
    protected static final  String CROP_RECT_LEFT_BORDER = "x1";
    protected static final  String CROP_RECT_RIGHT_BORDER = "x2";
    protected static final  String CROP_RECT_BOTTOM_BORDER = "y2";
    protected static final  String CROP_RECT_TOP_BORDER = "y1";

    protected static final  String FRAME_ID_PARAM_NAME = "num";
    /**
     * Frame and rotation share the angle key; they sit in separate operation objects, so they
     * never clash.
     */
    protected static final  String FRAME_ANGLE_PARAM_NAME = "angle";
    protected static final  String FRAME_SCALE_PARAM_NAME = "scale";
    protected static final  String FRAME_CENTER_PARAM_X = "x";
    protected static final  String FRAME_CENTER_PARAM_Y = "y";

    protected static final  String FLIP_PARAM_ORIENTATION = "orientation";
    protected static final  String FLIP_VERT_ORIENTATION = "v";
    protected static final  String FLIP_HORIZ_ORIENTATION = "h";
}
