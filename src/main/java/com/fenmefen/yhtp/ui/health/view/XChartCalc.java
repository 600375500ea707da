/*
 * Computes the end point of an arc on a circle from its centre, radius and angle in degrees. The
 * result is stored so getPosX and getPosY return the result of the latest CalcArcEndPointXY call.
 */
package com.fenmefen.yhtp.ui.health.view;

public class XChartCalc {

	private float posX = 0.0f;
	private float posY = 0.0f;
	
	/**
	 * 
	 * @param cirX  参考圆心X
	 * @param cirY  参考圆心Y
	 * @param radius 参考圆半径
	 * @param cirAngle 参考圆的某个角度
	 */
	public void CalcArcEndPointXY(float cirX,float cirY,
									       float radius,float cirAngle){
		
		// With y growing downward, as on an Android canvas, angles turn clockwise. Each branch
		// reduces the angle to the first quadrant and applies the signs.
		float arcAngle=(float) (Math.PI * cirAngle / 180.0);//将角度转换为弧度

		//计算出弧线终点的坐标 
		if (cirAngle < 90){
			posX = cirX + (float)Math.cos(arcAngle) * radius;  
			posY = cirY + (float)Math.sin(arcAngle) * radius;  
		}else if (cirAngle == 90){  
			posX = cirX;  
			posY = cirY + radius;  
		}else if (cirAngle > 90 && cirAngle < 180){  
			// Example: 135 degrees uses 45, giving x = cirX - 0.707r and y = cirY + 0.707r.
			arcAngle = (float) (Math.PI * (180 - cirAngle) / 180.0);  
			posX = cirX- (float)Math.cos(arcAngle) * radius;  
			posY = cirY + (float)Math.sin(arcAngle) * radius;  
		}else if (cirAngle == 180){  
			posX = cirX- radius;  
			posY = cirY;    							
		}else if (cirAngle > 180 && cirAngle < 270){  
			arcAngle = (float) (Math.PI * (cirAngle - 180) / 180.0);  
			posX = cirX- (float)Math.cos(arcAngle) * radius;  
			posY = cirY- (float)Math.sin(arcAngle) * radius;  
		}else if (cirAngle == 270){  
			posX = cirX;  
			posY = cirY- radius;  
		}else {  
			// Angles above 270 land here.
			arcAngle = (float) (Math.PI * (360 - cirAngle) / 180.0);  
			posX = cirX+ (float)Math.cos(arcAngle) * radius;  
			posY = cirY- (float)Math.sin(arcAngle) * radius;  
		}  						    							    							 
	}
	
	
	/**
	 * 获取X轴坐标
	 * @return
	 */
	public float getPosX(){
		return posX;
	}
	
	/**
	 * 获取Y轴坐标
	 * @return
	 */
	public float getPosY(){
		return posY;
	}
}
