/*
 * Records one freehand stroke and draws it as smooth quadratic curves through touch points. A
 * stroke starts with liberalStart or liberalStart1, grows through the matching liberalMove or
 * liberalMove1 call, and ends with liberalUp. While it grows, the live Path and the screen-space
 * bounding box are extended, and each move returns the small rectangle that needs repainting. Each
 * accepted point is also kept in mPoints in zoom-independent units. The drawPoints variants
 * rebuild a path from that list at any zoom, and pointOnLiberalLine hit-tests against it.
 */
package com.elnoren.reader.note;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class LiberalLine {
	
	private float sX, sY;//记录开始 x, y 坐标
	private float mX, mY;//记录当前结束 x, y 坐标
	/**
	 * Stroke origin in zoom-independent units, set by liberalUp and added back to every stored
	 * point in drawPoints and drawPoints1.
	 */
	private float mOffsetX, mOffsetY;
	
	/**
	 * The box is kept in raw screen coordinates, not divided by zoom.
	 */
	private float minX, minY;//记录当前路径包围矩形左上角的 x, y 坐标
	private float maxX, maxY;//记录当前路径包围矩形右下角的 x, y 坐标
	
	/**
	 * Accepted points, relative to the stroke start (liberalStart) or to the caller's offset
	 * (liberalStart1), divided by zoom.
	 */
	private List<PointF> mPoints;
	private Path mPath;  
	
	private final float TOUCH_TOLERANCE = 1;  
	/**
	 * Where the live path currently ends: the midpoint of the last two accepted points, not the
	 * last point itself.
	 */
	private float mCurveEndX, mCurveEndY;//中点  
	
	/**
	 * Half-size of the square added around each point to form the repaint rectangle.
	 */
	private int border = 3;//区域边缘扩展量
	
	/**
	 * Padding last passed to drawPoints or drawPoints1, reused by pointOnLiberalLine.
	 */
	private int mPadding;
	
	public LiberalLine() {
		mPath = new Path(); 
		mPoints = new ArrayList<PointF>();
	}
	
	/**
	 * Widens the bounding box to include (x, y); the start methods reset it first, so the first
	 * point sets every bound.
	 */
	private void getMinMaxXY(float x, float y) {
		
		if (x < minX) {
			minX = x;
		}
		if (x > maxX) {
			maxX = x;
		}
		if (y < minY ) {
			minY = y;
		}
		if (y > maxY) {
			maxY = y;
		}
	}
	
    public void liberalStart(float x, float y, float zoom) {
    	minX = Float.MAX_VALUE;
    	minY = Float.MAX_VALUE;
    	maxX = Float.MIN_VALUE;
    	maxY = Float.MIN_VALUE;
    	
		mPath.reset();
        mPath.moveTo(x, y);//移至该点  
        
        mPoints.clear();
        // The first point is stored as (0,0) because every later point is stored as its offset
        // from (sX, sY).
        mPoints.add(new PointF(0, 0));
        
        mX = x;  
        mY = y;
        
        sX = x;
        sY = y;
        
        getMinMaxXY(mX, mY);
        
        mCurveEndX = x;
        mCurveEndY = y;
    }

    /**
     * Returns null when the finger moved less than TOUCH_TOLERANCE on both axes, so the caller
     * repaints nothing and the point is dropped.
     */
    public Rect liberalMove(float x, float y, float zoom) {
    	Rect rect2fresh = null;
    	
        float preX = mX;
        float preY = mY;  
        float dx = Math.abs(x - preX);  
        float dy = Math.abs(y - preY);  
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) { 
        	rect2fresh = new Rect();
        	
        	// The repaint area starts around the old curve end, where the new segment begins.
        	rect2fresh.set((int)mCurveEndX - border, (int)mCurveEndY - border
        			, (int)mCurveEndX + border, (int)mCurveEndY + border);
        	
        	
            // The new segment runs from the old midpoint to the new midpoint, with the previous
            // touch point as the control point. E.g. previous (10,10), new (14,20): curve ends at
            // (12,15).
            float cX = (x + preX) / 2;
            mCurveEndX = cX;
            float cY = (y + preY) / 2;
            mCurveEndY = cY;
            
        	mPath.quadTo(preX, preY, cX, cY);
        	
        	// With border 3 and old end (10,10), the rectangles (7,7,13,13), (7,7,13,13) and
        	// (9,12,15,18) union to (7,7,15,18).
        	rect2fresh.union((int)preX - border, (int)preY - border
        			, (int)preX + border, (int)preY + border);
        	rect2fresh.union((int)cX - border, (int)cY - border
        			, (int)cX + border, (int)cY + border);
        	
            mX = x;  
            mY = y;
            
            // E.g. start (100,200), touch (130,260), zoom 2 gives stored (15,30).
            mPoints.add(new PointF((x - sX) / zoom, (y - sY) / zoom));
            
            getMinMaxXY(x, y);
        }
        
        return rect2fresh;
    }
    
    /**
     * Converts the start point to zoom-independent units relative to the page's top-left (ltx,
     * lty). E.g. sX 100, ltx 40, zoom 2 gives mOffsetX 30.
     */
    public void liberalUp(float zoom, float ltx, float lty) {
    	mPath.lineTo(mX, mY);
    	mPath.reset();
    	
    	mOffsetX = (sX - ltx) / zoom;
    	mOffsetY = (sY - lty) / zoom;
    }
    
    /**
     * Same as liberalStart, except that points are stored relative to the given offset instead of
     * to the start point, so the first one is not (0,0).
     */
    public void liberalStart1(float x, float y, float zoom, float offsetx, float offsety) {
    	minX = Float.MAX_VALUE;
    	minY = Float.MAX_VALUE;
    	maxX = Float.MIN_VALUE;
    	maxY = Float.MIN_VALUE;
    	
		mPath.reset();
        mPath.moveTo(x, y);//移至该点  
        
        mPoints.clear();
        mPoints.add(new PointF((x - offsetx) / zoom, (y - offsety) / zoom));
        
        mX = x;  
        mY = y;
        
        sX = x;
        sY = y;
        
        getMinMaxXY(mX, mY);
        
        mCurveEndX = x;
        mCurveEndY = y;
    }

    /**
     * Same smoothing and repaint logic as liberalMove. The stored point uses the caller's offset,
     * so it pairs with liberalStart1.
     */
    public Rect liberalMove1(float x, float y, float zoom, float offsetx, float offsety) {
    	Rect rect2fresh = null;
    	
        float preX = mX;
        float preY = mY;  
        float dx = Math.abs(x - preX);  
        float dy = Math.abs(y - preY);  
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) { 
        	rect2fresh = new Rect();
        	
        	rect2fresh.set((int)mCurveEndX - border, (int)mCurveEndY - border
        			, (int)mCurveEndX + border, (int)mCurveEndY + border);
        	
        	
            float cX = (x + preX) / 2;
            mCurveEndX = cX;
            float cY = (y + preY) / 2;
            mCurveEndY = cY;
            
        	mPath.quadTo(preX, preY, cX, cY);
        	
        	rect2fresh.union((int)preX - border, (int)preY - border
        			, (int)preX + border, (int)preY + border);
        	rect2fresh.union((int)cX - border, (int)cY - border
        			, (int)cX + border, (int)cY + border);
        	
            mX = x;  
            mY = y;
            
            mPoints.add(new PointF((x - offsetx) / zoom, (y - offsety) / zoom));
            
            getMinMaxXY(x, y);
        }
        
        return rect2fresh;
    }   
    
    public void draw(Canvas canvas, Paint p) {
    	canvas.drawPath(mPath, p);
    }
    
    /**
     * Rebuilds the stroke at the given zoom: screen = (stored + mOffset) * zoom + padding. E.g.
     * stored 15, offset 30, zoom 2, padding 5 gives 95. A null list means this line's own points.
     */
    public void drawPoints(Canvas canvas, Paint p, List<PointF> points, float padding, float zoom) {
    	mPadding = (int) padding;
    	
    	if (points == null) {
    		points = mPoints;
    	}
    	
    	int len = points.size();
    	
    	Path path = new Path();
    	path.reset();
    	
    	int i = 0;
    	
        // Overwritten by the first point; only used if the loop is skipped.
        float preX = mOffsetX * zoom + padding;
        float preY = mOffsetY * zoom + padding;  
        
    	for (PointF pf : points) {
    		float tempX = (pf.x + mOffsetX) * zoom + padding;
    		float tempY = (pf.y + mOffsetY) * zoom + padding;
    		
    		if (i == 0) {
    			path.moveTo(tempX, tempY);
    			
    			preX = tempX;
    			preY = tempY;
    		} else { 
            
	            float dx = Math.abs(tempX - preX);  
	            float dy = Math.abs(tempY - preY);  
	            // Points closer than the tolerance to the last accepted point are skipped,
	            // matching the filtering done while drawing live.
	            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) { 
	                float cX = (tempX + preX) / 2;
	                float cY = (tempY + preY) / 2;
	                
	            	path.quadTo(preX, preY, cX, cY);
	 
	                preX = tempX;  
	                preY = tempY;
	            }
    		}
    		
    		// The curves end at a midpoint, so the last accepted point is joined with a straight
    		// segment.
    		if (i == len - 1) {
    			path.lineTo(preX, preY);
    		}
    		
    		++i;
    	}
    	 
    	canvas.drawPath(path, p);
    }
    
    /**
     * Like drawPoints, but first shifts every point so the list's first point lands on the offset.
     * This makes liberalStart1-style absolute points behave like relative ones. The list must hold
     * at least one point, because index 0 is read before the loop.
     */
    public void drawPoints1(Canvas canvas, Paint p, List<PointF> points, float padding, float zoom) {
    	mPadding = (int) padding;
    	
    	if (points == null) {
    		points = mPoints;
    	}
    	
    	int len = points.size();
    	
    	Path path = new Path();
    	path.reset();
    	
    	int i = 0;
    	
        float preX = mOffsetX * zoom + padding;
        float preY = mOffsetY * zoom + padding;  
        
        float fpX = points.get(0).x;
        float fpY = points.get(0).y;
        
    	for (PointF pf : points) {
    		float tempX = (pf.x - fpX + mOffsetX) * zoom + padding;
    		float tempY = (pf.y - fpY + mOffsetY) * zoom + padding;
    		
    		if (i == 0) {
    			path.moveTo(tempX, tempY);
    			
    			preX = tempX;
    			preY = tempY;
    		} else { 
            
	            float dx = Math.abs(tempX - preX);  
	            float dy = Math.abs(tempY - preY);  
	            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) { 
	                float cX = (tempX + preX) / 2;
	                float cY = (tempY + preY) / 2;
	                
	            	path.quadTo(preX, preY, cX, cY);
	 
	                preX = tempX;  
	                preY = tempY;
	            }
    		}
    		
    		if (i == len - 1) {
    			path.lineTo(preX, preY);
    		}
    		
    		++i;
    	}
    	 
    	canvas.drawPath(path, p);
    }
    
    /**
     * Only scales the stored points by zoom, ignoring mOffset and padding, so the stroke is drawn
     * at its stored position.
     */
    public void drawPoints2(Canvas canvas, Paint p, List<PointF> points, float zoom) {
    	if (points == null) {
    		points = mPoints;
    	}
    	
    	int len = points.size();
    	
    	Path path = new Path();
    	path.reset();
    	
    	int i = 0;
    	
        float preX = 0;
        float preY = 0;

    	for (PointF pf : points) {
    		float tempX = pf.x * zoom;
    		float tempY = pf.y * zoom;
    		
    		if (i == 0) {
    			path.moveTo(tempX, tempY);
    			
    			preX = tempX;
    			preY = tempY;
    		} else { 
            
	            float dx = Math.abs(tempX - preX);  
	            float dy = Math.abs(tempY - preY);  
	            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) { 
	                float cX = (tempX + preX) / 2;
	                float cY = (tempY + preY) / 2;
	                
	            	path.quadTo(preX, preY, cX, cY);
	 
	                preX = tempX;  
	                preY = tempY;
	            }
    		}
    		
    		if (i == len - 1) {
    			path.lineTo(preX, preY);
    		}
    		
    		++i;
    	}
    	 
    	canvas.drawPath(path, p);
    }
    
    public int getPointCount() {
    	return mPoints.size();
    }
    
    /**
     * Reports a hit when (x, y) lies within 10 units of the segment between any two consecutive
     * stored points. With fewer than two points the loop does not run and the result is false. x
     * is shifted by the padding last given to drawPoints or drawPoints1.
     */
    public boolean pointOnLiberalLine(float x, float y) {
    	for (int i = 0; i < mPoints.size() - 1; ++i) {
    		PointF pf1 = mPoints.get(i);
    		PointF pf2 = mPoints.get(i + 1);
    		
    		if (pointToLine(pf1.x, pf1.y, pf2.x, pf2.y, x - mPadding, y) < 10) {
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Shifts the stored PointF objects in place, so anyone holding them through getmPoints sees
     * the move.
     */
    public void updatePoints(float offsetx, float offsety) {
    	for (int i = 0; i < mPoints.size(); ++i) {
    		PointF pf = mPoints.get(i);
    		pf.x += offsetx;
    		pf.y += offsety;
    	}
    }
    
    /**
     * Finds the distance from (x0,y0) to the segment (x1,y1)-(x2,y2) from the triangle's side
     * lengths: a is the segment, b and c are the distances to each end.
     */
    private double pointToLine(double x1, double y1, double x2, double y2, double x0, double y0) {
    	double space = 0;
    	double a, b, c;
    	a = lineSpace(x1, y1, x2, y2);
    	b = lineSpace(x1, y1, x0, y0);
    	c = lineSpace(x2, y2, x0, y0);

    	// The two end distances barely exceed the segment length, so the point is treated as lying
    	// on it.
    	if (c + b - a < 1) {
    		space = 0;
    	} else if (a <= 0.000001) {
    		space = b;
    	} else if (c * c >= a * a + b * b) {
    		space = b;
    	} else if (b * b >= a * a + c * c) {
    		space = c;
    	} else {
    		// E.g. segment (0,0)-(4,0) and point (2,3): a=4, b=c≈3.606, p≈5.606, area 6, height
    		// 2*6/4=3.
    		double p = (a + b + c) / 2.0;// 半周长  
    		double s = Math.sqrt(p * (p - a) * (p - b) * (p - c));// 海伦公式求面积  
    		space = 2 * s / a;// 返回点到线的距离（利用三角形面积公式求高）  
    	}

    	return space;
    }
    
    private double lineSpace(double x1, double y1, double x2, double y2) {
    	double lineLength = 0;  
        lineLength = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));  
        return lineLength;  
    }

	@Override
	public String toString() {
		String result = "LiberalLine [mPoints = ";
		
		for (PointF pf : mPoints) {
			result += ("-->(x="+pf.x+", y="+pf.y+")");
		}
		result += "]";
		
		return result;
	}

	public float getMinX() {
		return minX;
	}

	public float getMinY() {
		return minY;
	}
	
	public float getMaxX() {
		return maxX;
	}

	public float getMaxY() {
		return maxY;
	}
	
	public List<PointF> getmPoints() {
		return mPoints;
	}

	/**
	 * The old list is emptied before being replaced, so any other holder of it, including a caller
	 * passing the same list back in, ends up with an empty list.
	 */
	public void setmPoints(List<PointF> mPoints) {
		if (this.mPoints != null) {
			this.mPoints.clear();
		}
		
		this.mPoints = mPoints;
	}

	public Path getmPath() {
		return mPath;
	}

	public void setmPath(Path mPath) {
		this.mPath = mPath;
	}

	public void setmOffsetX(float mOffsetX) {
		this.mOffsetX = mOffsetX;
	}

	public void setmOffsetY(float mOffsetY) {
		this.mOffsetY = mOffsetY;
	}

	public float getmOffsetX() {
		return mOffsetX;
	}

	public float getmOffsetY() {
		return mOffsetY;
	}

	public int getBorder() {
		return border;
	}

	public void setBorder(int border) {
		this.border = border;
	}
}
