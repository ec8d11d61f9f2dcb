/*
 * Declares accessors for a component's geometry: a type code, position, size, a rotation angle
 * with a separate temporary angle, a length and four corner points, mirroring the fields of
 * ComponentStorage. BackgroundImageView has same-named position and size methods but does not
 * implement this interface.
 */
package com.jalrorel.canvasmemo.component;

import android.graphics.Point;

public interface ComponentProperty 
{
	public void setType(int _type);
	public void setPositionX(int _posX);
	public void setPositionY(int _posY);
	public void setViewWidth(int _width);
	public void setViewHeight(int _height);
	public void setViewAngle(double _angle);
	public void setViewTempAngle(double _angle);
	public void setViewLength(int _viewLength);
	
	public void setViewLeftTopPoint(Point pointObject);
	public void setViewRightTopPoint(Point pointObject);
	public void setViewLeftBottomPoint(Point pointObject);
	public void setViewRightBottomPoint(Point pointObject);
	
	public int getType();
	
	public int getPositionX();
	public int getPositionY();
	public int getViewWidth();
	public int getViewHeight();
	
	public double getViewAngle();
	public double getViewTempAngle();
	public int getViewLength();
	
	public Point getViewLeftTopPoint();
	public Point getViewRightTopPoint();
	public Point getViewLeftBottomPoint();
	public Point getViewRightBottomPoint();
	
}
