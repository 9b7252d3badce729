/*
 * Draws a detecting ring: the outer image, then a filled 270-degree wedge in a green radial
 * gradient, then the inner image on top so only a ring of the wedge shows. The constructor decodes
 * both images once only to record their sizes, which then fix the arc's rectangle and the view's
 * natural size. setVal sets the wedge's start angle in degrees. The view is not invalidated there,
 * so the change shows on the next draw.
 */
package com.ixroria.chebangtong.ckt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.ixroria.chebangtong.R;

/**
 * 检测中的圆环
 * 
 *<p>
 * 自定义view，按起始角度绘制270度的圆弧
 */
public class CircleDetectingView extends View {

	private Context context;
	private int mAscent;
	private float val;
	private int detect=0;
	
	
	private int width=0;
	private int height=0;
	private int swidth=0;
	private int sheight=0;
	
	public CircleDetectingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		
		// Bitmaps are recycled right after their sizes are read; onDraw decodes its own copies.
		Bitmap bit= BitmapFactory.decodeResource(context.getResources(), R.drawable.detect_wai);  
		width=bit.getWidth();
		height=bit.getHeight();
		bit.recycle();
		
		Bitmap b2= BitmapFactory.decodeResource(context.getResources(), R.drawable.detect_nei);  
		swidth=b2.getWidth();
		sheight=b2.getHeight();
		b2.recycle();
	}

	public void setVal(float val) {
		this.val = val;
	}

	@Override
	protected void onDraw(Canvas canvas) {  
		Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        
		Bitmap bit= BitmapFactory.decodeResource(context.getResources(), R.drawable.detect_wai);   
		canvas.drawBitmap(bit, 0, 0, mPaint);
		
		Paint cPaint = new Paint();
        cPaint.setAntiAlias(true);
        cPaint.setColor(Color.GREEN);
        
        // The gradient centre uses width for both coordinates, assuming a square outer image;
        // beyond radius 20, CLAMP keeps the end colour.
        Shader mShader = new RadialGradient(width/2, width/2, 20,Color.rgb(138, 182, 46) , Color.rgb(112, 166, 35), Shader.TileMode.CLAMP); 
        
        cPaint.setShader(mShader);
        
        // x is half the gap between the inner and outer image edges, and y is the rectangle's
        // left/top. For example, width 200 and swidth 120 give gap 40, x 20 and y 20, so the oval
        // runs from 20 to 180, midway between both edges.
        int x=(width/2-swidth/2)/2;
        int y=width/2-swidth/2-x;
        
        	RectF oval = new RectF(y, y,width/2+swidth/2+x,width/2+swidth/2+x);//绘制圆弧
        	// useCenter true draws a pie wedge; the inner image drawn next covers its centre.
        	canvas.drawArc(oval, val, 270, true, cPaint);  
         

        
        bit= BitmapFactory.decodeResource(context.getResources(), R.drawable.detect_nei);  
        canvas.drawBitmap(bit, (width-swidth)/2, (width-swidth)/2, mPaint);
	}  

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	/**
	 * 
	 * 确定绘图大小
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// EXACTLY takes the parent's size. Otherwise the outer image size plus padding is used,
		// capped under AT_MOST; for example, 200 + 10 + 10 with a 180 limit gives 180.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = width + getPaddingLeft() + getPaddingRight();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// mAscent just holds the outer image height used below.
		mAscent = height;
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = mAscent + getPaddingTop() + getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
}
