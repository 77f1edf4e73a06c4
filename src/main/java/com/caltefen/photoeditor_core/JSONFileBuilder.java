/*
 * Turns the edit-operations queue into a JSON object that holds processing type, uid, hash, token,
 * time and an operations array, with one entry per queued operation from index 0 to a chosen last
 * index. Rotation and frame angles are negated and wrapped into 0 to 360 degrees. Crops are
 * written as fractions of the previous crop rectangle, and frame centers as fractions of the
 * current picture rectangle, all rounded. createJSONString pretty-prints the object, and both
 * methods return null when there is nothing to send or JSON building fails.
 */
package com.caltefen.photoeditor_core;

import android.graphics.RectF;

import com.caltefen.photoeditor_core.renderer.IActionQueue;
import com.caltefen.photoeditor_core.renderer.ICropPicture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JSONFileBuilder extends JsonParsers {

    static JSONObject createJSONSObject(String uid, String hash, IActionQueue operationsQueue,
                                        String token, String timespamp, int faceDetectionsCount, boolean showBase){
        try
        {
            // showBase includes the whole queue; otherwise output stops at the current position,
            // e.g. 3 operations with current position 1 give indices 0 and 1.
            int operationlNum = showBase? operationsQueue.getOperationsCount() - 1 :
                    operationsQueue.getCurrentPos();
            // With faces counted but no operations, an object with an empty operations array is
            // still returned.
            if(operationlNum < 0 && faceDetectionsCount == 0)
                return null;

            JSONObject filtersJSON = new JSONObject();
            filtersJSON.put(FIELD_NAME_PROCESSING, PROCESSING_TYPE);
            filtersJSON.put(FIELD_NAME_UID, uid);
            filtersJSON.put(FIELD_NAME_HASH, hash);
            filtersJSON.put(FIELD_NAME_TOKEN, token);
            filtersJSON.put(FIELD_NAME_TIME, timespamp);

            JSONArray operationsJSONArray = new JSONArray();
            // Borders start as the full normalized picture, x from -1 to 1 and y from 1 at the top
            // down to -1, and each crop replaces them so the next crop is measured inside it.
            float lefBorder = -1.f, topBorder = 1.f,
                    rightBorder = 1.f, bottomBorder = -1.f;

            for (int i = 0; i <= operationlNum; i++){
               JSONObject operationJSON = new JSONObject();
                IActionQueue.IOperation operation= operationsQueue.getOperation(i);

                // operation types: 0 rotation, 1 vertical flip, 2 horizontal flip, 3 crop, 4 filter, 5 frame
                switch (operation.getType()){
                    case 4:
                        operationJSON.put(OPERATION_FIELD_NAME, ((IActionQueue.IFilterOperation)operation).getFilterName());
                        break;
                    case 0:
                        operationJSON.put(OPERATION_FIELD_NAME, OPERATION_NAME_ROTATION);
                        // Example: angle 90 becomes -90 and then 270; any value not above 0 gets
                        // 360 added.
                        float angel = 0 -  ((IActionQueue.IRotationOperation)operation).getAngle();
                        if(!(angel > 0.f))
                            angel += 360.f;
                        operationJSON.put(ROTATION_PARAM_ANGLE, Integer.toString(Math.round(angel)));
                        break;
                    case 3:
                        ICropPicture.CropRect cr = ((IActionQueue.ICropOperation)operation).getCurCropRect();
                        operationJSON.put(OPERATION_FIELD_NAME, OPERATION_NAME_CROP);
                        // Example for a first crop with left -0.5, right 0.5, top 0.5: x1 = 0.5/2
                        // = 0.25, x2 = 1.5/2 = 0.75, y1 = (1-0.5)/2 = 0.25.
                        operationJSON.put(CROP_RECT_LEFT_BORDER, Float.toString(round((cr.leftBorder - lefBorder) / (rightBorder - lefBorder), 4)));
                        operationJSON.put(CROP_RECT_RIGHT_BORDER, Float.toString(round(( cr.rightBorder - lefBorder) / (rightBorder - lefBorder), 4)));
                        operationJSON.put(CROP_RECT_BOTTOM_BORDER, Float.toString(round((topBorder - cr.bottomBorder ) / (topBorder -bottomBorder), 4)));
                        operationJSON.put(CROP_RECT_TOP_BORDER, Float.toString(round((topBorder - cr.topBorder) / (topBorder - bottomBorder), 4)));
                        // This crop becomes the reference rectangle for any later crop.
                        lefBorder = cr.leftBorder;
                        rightBorder = cr.rightBorder;
                        topBorder = cr.topBorder;
                        bottomBorder = cr.bottomBorder;
                        break;
                    case 5:
                        IActionQueue.IFrameOperation op = (IActionQueue.IFrameOperation)operation;
                        operationJSON.put(OPERATION_FIELD_NAME, OPERATION_NAME_FRAME);
                        operationJSON.put(FRAME_ID_PARAM_NAME, Integer.toString(op.getFrameID()));
                        float ang = 0 - op.getAngle();

                        // Unlike rotation, 0 stays 0 here; 45 becomes -45 and then 315.
                        if(!(ang >= 0.f))
                            ang += 360;

                        operationJSON.put(FRAME_ANGLE_PARAM_NAME, Integer.toString(Math.round(ang)));
                        operationJSON.put(FRAME_SCALE_PARAM_NAME, Float.toString(round(op.getScale(), 2)));

                        RectF fSize = op.getCurPictureSize();
                        RectF sSize = op.getPrevPictureSize();

                        // The previous picture's center is moved by the picture offset and then
                        // measured from the current rectangle's left and top edges.
                        float rectCenterX = (sSize.right + sSize.left) / 2.f;
                        float rectCenterY = (sSize.top + sSize.bottom) / 2.f;

                        rectCenterX += op.getPictureOffset().x;
                        rectCenterY += op.getPictureOffset().y;

                        rectCenterX = rectCenterX - fSize.left;
                        rectCenterY = fSize.top - rectCenterY;
                        operationJSON.put(FRAME_CENTER_PARAM_X, Float.toString(round(rectCenterX / fSize.width(), 4)));
                        // Top lies above bottom in these coordinates, so height() is negative and
                        // -height() is positive; e.g. current rect from -1 to 1 with center 0
                        // gives x = 0.5 and y = 0.5.
                        operationJSON.put(FRAME_CENTER_PARAM_Y, Float.toString(round(rectCenterY / -fSize.height(), 4)));
                        break;
                    case 1:
                        operationJSON.put(OPERATION_FIELD_NAME, OPERATION_NAME_FLIP);
                        operationJSON.put(FLIP_PARAM_ORIENTATION, FLIP_VERT_ORIENTATION);
                        break;
                    case 2:
                        operationJSON.put(OPERATION_FIELD_NAME, OPERATION_NAME_FLIP);
                        operationJSON.put(FLIP_PARAM_ORIENTATION, FLIP_HORIZ_ORIENTATION);
                        break;
                }
                // The array index matches the queue index; a type outside the switch cases still
                // adds an empty object.
                operationsJSONArray.put(i, operationJSON);
            }

            filtersJSON.put(FIELD_NAME_OPERATIONS, operationsJSONArray);
            return filtersJSON;
        }
        catch (JSONException e){
            // After logging, control falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    static String createJSONString(String uid, String hash, IActionQueue operationsQueue, String token, String timespamp, int faceDetectionsCount, boolean showBase){
        try {
            JSONObject obj = createJSONSObject(uid, hash, operationsQueue, token, timespamp, faceDetectionsCount, showBase);
            // toString(4) indents nested levels by four spaces; a null object passes through as
            // null.
            return obj != null ? obj.toString(4) : null;
        } catch (JSONException e) { }
        return null;
    }

    /**
     * Scales by 10^places, rounds half up, then scales back, e.g. 0.123456 with 4 places gives
     * 1234.56, then 1235, then 0.1235; the float result may not be an exact decimal.
     */
    protected static float round(float d, int decimalPlace) {
        double multiplicator = Math.pow(10.0, decimalPlace);
        return (float) Math.round(d * multiplicator) / (float) multiplicator;
    }
}
