/*
 * Renders a string into a transparent ARGB_8888 bitmap cropped to the text's measured ink.
 * drawText draws a single left-aligned line and also reports the bounds of the same text one step
 * smaller and one step larger. drawText2 draws newline-separated lines centred horizontally. Both
 * build a fresh TextPaint on each call, and both return a 1x1 transparent bitmap when there is
 * nothing to draw.
 */
package com.caltefen.photoedit_notes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

class Text2Bitmap
{
	/**
	 * These index the outParam array that drawText fills; SIZE_STEP is the text-size gap used for
	 * the neighbouring measurements.
	 */
	public final static int PREV_SIZE = 0;
	public final static int NEXT_SIZE = 1;
	public final static int SIZE_STEP = 5;
	
 	/**
 	 * outParam needs at least two slots, and both are replaced with new Rects, so for empty text
 	 * the caller gets two empty rectangles.
 	 */
 	public static Bitmap drawText(String text, int color, Typeface tf, float textSize_, Rect[] outParam)
	{
		
		// For example, textSize_ 30 is measured at 25, while any value of 20 or below is measured
		// at 20, so the smaller bound never uses a size under 20.
		float textSize = (textSize_ > 20) ? textSize_ - SIZE_STEP: 20;
		
		outParam[0] = new Rect();
		outParam[1] = new Rect();
		
		  TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	        textPaint.setStyle(Paint.Style.FILL);
	        textPaint.setColor(color);
	        textPaint.setAntiAlias(true);
	        textPaint.setTextAlign(Paint.Align.LEFT);
	        textPaint.setTypeface(tf);
	        textPaint.setStrokeWidth(0);
	        textPaint.setTextScaleX(1);
	        textPaint.setTextSize(textSize);

 	        Bitmap out = null;
		if (text.length() != 0){
			textPaint.getTextBounds(text, 0, text.length(), outParam[PREV_SIZE]);
		 
			textPaint.setTextSize(textSize_ + SIZE_STEP);
			textPaint.getTextBounds(text, 0, text.length(), outParam[NEXT_SIZE]);
			// The size goes back to the requested value, so the bitmap below is sized and drawn at
			// textSize_ itself.
			textPaint.setTextSize(textSize_);
			
			Rect bound = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), bound);
			
			int height = bound.height(); 
	 		out = Bitmap.createBitmap(bound.width(),  height , Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(out);
			out.eraseColor(0);
			
			// Shifting x by -left puts the leftmost ink at column 0, and a baseline of height -
			// bottom puts the lowest ink on the last row; for example, top -20 and bottom 5 give
			// height 25 and baseline 20.
			canvas.drawText(text, -bound.left, bound.height() - bound.bottom , textPaint);
		}	
		else {
			out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			out.eraseColor(0);
		}
		
		return out;
	}
	 
 	public static Bitmap drawText2(String text, int color, Typeface tf, float textSize)
	{
 		Bitmap out = null;
 		if (text.length() != 0) {
 			//get first and last symbols from line
 			char []arr = new char[1];
 			StringBuilder sb = new StringBuilder(text);
 			// Only the first and last characters of the whole text are checked; a space there is
 			// padded with '!' because getTextBounds measures ink, so a bare edge space would add
 			// no width.
 			sb.getChars(0, 1, arr, 0);
 			if (arr[0] == ' ') {
 				sb.insert(0, '!');
 			}
 			sb.getChars(sb.length() - 1, sb.length(), arr, 0);
 			if (arr[0] == ' ') {
 				sb.append('!');
 			}
 			// padded copy is used only for measuring, so edge spaces count in the width
 			String measureText = sb.toString();
		
 			TextPaint textPaint2 = new TextPaint(
 					Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
 			textPaint2.setStyle(Paint.Style.FILL);
 			textPaint2.setColor(color);
 			textPaint2.setAntiAlias(true);
 			textPaint2.setTextAlign(Paint.Align.CENTER);
 			textPaint2.setTypeface(tf);
 			textPaint2.setStrokeWidth(0);
 			textPaint2.setTextScaleX(1);
 			textPaint2.setTextSize(textSize);

 			Rect bound = new Rect();
 			int width = 0;
 			int height = 0;
 			String[] lines = measureText.split("\n");
 			if (lines.length > 1) { // width & height for multi-line
 				height = 0;

 				for (int i = 0; i < lines.length; i++) {
 					textPaint2.getTextBounds(lines[i], 0, lines[i].length(),
 							bound);
 					if (bound.width() > width) {
 						width = bound.width();
 					}
 				}
 				// get one row height
 				textPaint2.getTextBounds("QjqTty", 0, 6, bound);
 				height = bound.height() * lines.length;

 			} else {
 				textPaint2.getTextBounds(measureText, 0, measureText.length(), bound);
 				width = bound.width();
 				height = bound.height();
 			}

 			// create transperent
 			if (width == 0 || height == 0) {
 				out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
 				out.eraseColor(0);
 			} else {
 				out = Bitmap.createBitmap(width, height,
 						Bitmap.Config.ARGB_8888);

 				out.eraseColor(0);
 				Canvas canvas = new Canvas(out);
 				float y = 0.0f;

 				// The unpadded text is drawn, so the '!' markers used for measuring never appear
 				// in the output.
 				String[] linesCanvas = text.split("\n");
 				for (int i = 0; i < linesCanvas.length; i++) {
 					// With CENTER alignment, x is the bitmap's middle; each row's baseline moves
 					// down by y, which grows by height / row count in integer division, so three
 					// rows totalling 90 px step by 30.
 					canvas.drawText(linesCanvas[i], width / 2.0f,
 							bound.height() - bound.bottom + y, textPaint2);
 					y += height / linesCanvas.length;
 				}
 			}
 		} else { // when string empty
 			out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
 			out.eraseColor(0);
 		}
		
		
		return out;
	}
 
}
