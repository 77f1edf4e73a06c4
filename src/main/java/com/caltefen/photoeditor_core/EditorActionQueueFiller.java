/*
 * Rebuilds an editing action queue from a JSON description by clearing the queue and then walking
 * the "operations" array in order, turning each entry into a crop, flip, rotation, frame or filter
 * operation that the queue itself creates. Crops are tracked in a running rectangle in normalized
 * coordinates, with x from -1 to 1 and y from -1/ratio to 1/ratio. Each crop's fractions therefore
 * apply to the area left by earlier crops, and frames are placed against that same rectangle. Any
 * parse or cast failure returns false, and operations added before the failure stay in the queue.
 */
package com.caltefen.photoeditor_core;

import android.graphics.PointF;
import android.graphics.RectF;

import com.caltefen.photoeditor_core.filters.IPicturesFiltersCollection;
import com.caltefen.photoeditor_core.renderer.IActionQueue;
import com.caltefen.photoeditor_core.renderer.ICropPicture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditorActionQueueFiller extends JsonParsers {
	public static boolean fillActionQueue(IActionQueue actionQueue, String jsonString
			   , IPicturesFiltersCollection filtersColl, float  ratio) {
		JSONObject jsonData = null;
		try {
			jsonData = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
			// Invalid JSON returns here, before the queue has been cleared, so the queue keeps its
			// previous contents.
			return false;
		}
		
		return fillActionQueue(actionQueue, jsonData, filtersColl, ratio);
	}

	public static boolean fillActionQueue(IActionQueue actionQueue, JSONObject jsonData
										, IPicturesFiltersCollection filtersColl, float  ratio) {
		// Cleared first so that the queue ends up holding only the operations parsed below.
		actionQueue.clear();
		
		float dx, dy;
		// Starts as the full picture; for example, ratio 2 gives left -1, right 1, top 0.5 and
		// bottom -0.5. A ratio of zero gives infinite borders, since this is float division.
		ICropPicture.CropRect curCropRect = new ICropPicture.CropRect();
		curCropRect.bottomBorder = -(1 / ratio);
		curCropRect.leftBorder = -1;
		curCropRect.rightBorder = 1;
		curCropRect.topBorder = (1 / ratio);
		
		try {
			JSONArray jsonOperations = (JSONArray)jsonData.get("operations");
			for (int i = 0; i < jsonOperations.length(); i++) {
				JSONObject jsonOperation = jsonOperations.getJSONObject(i);
		        String operationName = jsonOperation.getString("name");
		        
		        if (operationName.equals("crop")) {
		        	IActionQueue.ICropOperation cropOperation = (IActionQueue.ICropOperation)actionQueue.createOperation(3);
		        	ICropPicture.CropRect cropRect = new ICropPicture.CropRect();
		        	// Fractions are taken from the current rectangle, with y measured downward
		        	// from its top. For example, with left -1, right 1, top 0.5, bottom -0.5 and
		        	// x1 0.25, x2 0.75, y1 0, y2 0.5: dx is 2 and dy is 1, which gives left -0.5,
		        	// right 0.5, top 0.5 and bottom 0.
		        	dx = curCropRect.rightBorder - curCropRect.leftBorder;
		        	dy = curCropRect.topBorder - curCropRect.bottomBorder;
		        	cropRect.bottomBorder = curCropRect.topBorder - dy * Float.parseFloat(jsonOperation.getString("y2")); 
		        	cropRect.topBorder = curCropRect.topBorder - dy * Float.parseFloat(jsonOperation.getString("y1"));
		        	cropRect.leftBorder = curCropRect.leftBorder + dx * Float.parseFloat(jsonOperation.getString("x1")); 
		        	cropRect.rightBorder = curCropRect.leftBorder + dx * Float.parseFloat(jsonOperation.getString("x2"));
		        	cropOperation.setCurCropRect(cropRect);
		        	actionQueue.addOperation(cropOperation);
		        	// Later crops and frames are computed against this new rectangle.
		        	curCropRect = cropRect;
		        } else if (operationName.equals("flip")) {
		        	// Any orientation other than "h" produces a vertical flip.
		        	if (jsonOperation.getString("orientation")
		        		.equals("h")) {
		        		actionQueue.addOperation((IActionQueue.IHorizFlipOperation)actionQueue.createOperation(2));
		        	} else {
		        		actionQueue.addOperation((IActionQueue.IVertFlipOperation)actionQueue.createOperation(1));
		        	}
		        } else if (operationName.equals("rotation")) {
		        	IActionQueue.IRotationOperation rotationOperation = (IActionQueue.IRotationOperation)actionQueue.createOperation(0);
		        	// The angle is negated, and only results above 180 are wrapped once. For
		        	// example, 90 becomes -90, and -270 becomes 270 and then -90.
		        	float angle = 0 - Float.parseFloat(jsonOperation.getString("angle"));
		        	if (angle > 180) {
		        		angle -= 360;
		        	}
		        	rotationOperation.setAngle(angle);
		        	actionQueue.addOperation(rotationOperation);
		        } else if (operationName.equals("frame3")) {
		        	int frameId = Integer.parseInt(jsonOperation.getString("num"));
		        	float frameAngle = Float.parseFloat(jsonOperation.getString("angle")); 
		        	float scale = Float.parseFloat(jsonOperation.getString("scale")); 
		        	float dX = Float.parseFloat(jsonOperation.getString("x")); 
		        	float dY = Float.parseFloat(jsonOperation.getString("y")); 
		        	
		        	IActionQueue.IFrameOperation frameOperation = (IActionQueue.IFrameOperation)actionQueue.createOperation(5);
		        	frameOperation.setFrameID(frameId);
		        	frameOperation.setAngle(frameAngle);
		        	frameOperation.setScale(scale);
		        	// The size and centre of the current crop decide where the picture sits inside
		        	// the frame.
		        	float width =  curCropRect.rightBorder - curCropRect.leftBorder;
		        	float height =  curCropRect.topBorder - curCropRect.bottomBorder;
		        	float prevPicSizeRatio = width / height;
		        	float prevPictureCenterX = (curCropRect.rightBorder + curCropRect.leftBorder) / 2;
		        	float prevPictureCenterY = (curCropRect.topBorder + curCropRect.bottomBorder) / 2;
		        	// these frames are square, so the picture area is made square too
		        	if ((frameId == 3) || (frameId == 8) 
		        			|| (frameId == 9) || (frameId == 10) 
		        			|| (frameId == 11) || (frameId == 13) 
		        			|| (frameId == 14)) {
		        		// The longer side shrinks to the shorter one; for example, width 2 and
		        		// height 1 make width 1.
		        		if (prevPicSizeRatio > 1) {
		        			width = height;
		        		} else {
		        			height = width;
		        		}
		        	}
		        	PointF newPictureOffset = new PointF();
		        	// The centre terms cancel, so x is -width/2 + dX*width and y is height/2 +
		        	// dY*height. For example, width 1 with dX 0.5 gives x 0.
		        	newPictureOffset.x = prevPictureCenterX - width / 2 + dX * width - prevPictureCenterX;
		        	newPictureOffset.y = prevPictureCenterY + height / 2 + dY * height - prevPictureCenterY;
		        	frameOperation.setPictureOffset(newPictureOffset);
		        	// top is the larger y here because y grows upward, so this RectF has top above
		        	// bottom numerically.
		        	RectF prevImageRect = new RectF(curCropRect.leftBorder, curCropRect.topBorder, curCropRect.rightBorder, curCropRect.bottomBorder);
		        	frameOperation.setPrevPictureSize(prevImageRect);
		        	actionQueue.addOperation(frameOperation);
				} else { // it's a filter
					IActionQueue.IFilterOperation filterOperation = (IActionQueue.IFilterOperation)actionQueue.createOperation(4);
					filterOperation.setFilterName(jsonOperation.getString("name"));
					actionQueue.addOperation(filterOperation);
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}
}
