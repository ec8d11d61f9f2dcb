package com.jalrorel.canvasmemo.component;

import android.graphics.Point;

/*
 * 컴포넌트의 데이터(편집후 데이터 및 좌표변환정보)를 저장
 * Touch 좌표에 대하여 각 뷰의 좌표점을 기반으로 처리
 */


class ComponentStorage  
{
		/**
		 * Plain mutable holder; views read and write these fields directly.
		 */
		public int m_type; //  Changable
		public int m_posX; // xCoord : RelativeToParent
		public int m_posY; // yCoord : RelativeToParent
		public int m_width;
		public int m_height;
		
		public double m_angle;  // View Rotation of angle
		
		public double m_tempAngle;
		public int m_viewLength;
		
		/**
		 * The corner points are created with the storage and start at (0,0), so they are not null
		 * unless reassigned.
		 */
		public Point m_left_topPoint = new Point();
		public Point m_right_topPoint = new Point();
		public Point m_left_bottomPoint = new Point();
		public Point m_right_bottomPoint = new Point();
}
