/*
 * Defines the edit-history contract and the kinds of operation it stores. Each operation reports a
 * TYPE_ code, and each sub-interface adds the data its kind needs; enhance and sticker steps reuse
 * the filter's ID, name and option fields. Callers get an operation from createOperation, fill it
 * in, pass it to addOperation, and then move through the history with the cursor methods.
 */
package com.caltefen.photoeditor_core.renderer;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

public interface IActionQueue
{

	interface IOperation
	{
		/**
		 * Distinct codes 0–7. Both ActionQueue.createOperation and ActionQueue.getTypeName switch
		 * on them, so a new kind needs a case in each.
		 */
		static final int TYPE_ROTATION			= 0;
		static final int TYPE_VERT_FLIP			= 1;
		static final int TYPE_HORIZ_FLIP		= 2;
		static final int TYPE_CROP				= 3;
		static final int TYPE_FILTER			= 4;
		static final int TYPE_FRAME				= 5;
		static final int TYPE_ENHANCE			= 6;
		static final int TYPE_STICKER			= 7;

		int getType();
	}

	interface IRotationOperation extends IOperation
	{
		float getAngle();

		void setAngle( float angle);
	}

	interface IVertFlipOperation extends IOperation
	{

	}

	interface IHorizFlipOperation extends IOperation
	{
	}

	interface ICropOperation extends IOperation
	{
		ICropPicture.CropRect getCurCropRect();

		void setCurCropRect( ICropPicture.CropRect cropRecr);
	}

	interface IFilterOperation extends IOperation
	{
		Pair<String, Object>[] getFilterOptionStr();

		int getFilterID();

		String getFilterName();

		void setFilterOptionStr( Pair<String, Object>[] filterOtpion);

		void setFilterID( int filterID);

		void setFilterName( String filterName);

		boolean isServerFilter();

		void setServerFilter();
	}

	/**
	 * Adds no members. An enhance step is told apart from a filter step by the code getType
	 * returns.
	 */
	interface IEnhanceOperation extends IFilterOperation
	{

	}

	/**
	 * Adds no members. A sticker step is told apart by the code getType returns.
	 */
	interface IStickerOperation extends IFilterOperation
	{

	}

	interface IFrameOperation extends IOperation
	{
		int getFrameID();

		PointF getPictureOffset();

		float getScale();

		RectF getPrevPictureSize();

		RectF getCurPictureSize();

		float getAngle();

		boolean getFrameType();

		void setFrameID( int frame);

		void setPictureOffset( PointF size);

		void setScale( float scale);

		void setPrevPictureSize( RectF size);

		void setCurPictureSize( RectF size);

		void setAngle( float angle);

		void setFrameType( boolean frameType);
	}
	
	/**
	 * These methods share one cursor. In ActionQueue, next and prev return null at the ends, while
	 * getOperation and getLastOperation throw on a bad index or an empty queue.
	 */
	IOperation getNextOperation();
	IOperation getPrevOperation();
	IOperation getOperation( int num);
	IOperation getLastOperation();

	int getCurrentPos();
	void setCurrentPos( int num);

	int getOperationsCount();

	/**
	 * The operation is built empty and is not in the history until it is passed to addOperation.
	 */
	IOperation createOperation( int type);
	void addOperation( IOperation oper);
	void delLastOperation();

	void clear();

	/**
	 * Lets callers that hold only the interface copy a history. ActionQueue's copy shares the
	 * operation objects with the original.
	 */
	IActionQueue clone();

}
