/*
 * Helpers that read an ImageView's horizontal scale from its image matrix, and derive a scale
 * factor and an offset from the center for a given width and height.
 */
package com.talrolio.android.moboapp.utils;

import android.graphics.Matrix;
import android.graphics.Point;
import android.widget.ImageView;

public class ImageViewUtil{
	
	//获取ImageView缩放比例
	public static float getImgScale(ImageView view) {
		// The view must have a drawable, since getDrawable() is dereferenced directly.
		int imgWidth = view.getDrawable().getBounds().width();// 原始宽度
		int imgHeight = view.getDrawable().getBounds().height();// 原始高度
		Matrix m = view.getImageMatrix();
		float[] values = new float[10];
		m.getValues(values);
		float sx = values[Matrix.MSCALE_X];
		float sy = values[Matrix.MSCALE_Y];
		//缩放宽高
		int scaleWidth = (int)(imgWidth * sx);
		int scaleHeight = (int)(imgHeight * sy);
		return sx;
	}
	
	//根据宽高中较小者决定缩放比例
	public static float getImageScale(int width,int height){
		int size = width <= height?width:height;
		// The smaller side divided by 800; for example, 400x600 gives 400/800 = 0.5.
		float result = size/(float)800;
		System.out.println(width+"result"+result);
		return result;
	}
	
	public static Point getPointerOffset(int width,int height){
		Point point=new Point();
		float scale = getImageScale(width, height);
		// Scaled constants are subtracted from the center; for 400x600 (scale 0.5), x = 200-111 =
		// 89 and y = (int)(300-121.5) = 178.
		point.x = (int)(width/2.0f-222.0f*scale);
		point.y = (int)(height/2.0f-243.0f*scale);
		System.out.println("point.x"+point.x);
		System.out.println("point.x"+point.y);
		return point;
	}
	
}
