/*
 * Draws a percentage ring: the outer image, a pie wedge whose sweep is val percent of 360 degrees,
 * the inner image covering the wedge's centre, and the whole-number value with a percent sign. The
 * wedge colour depends on the value: green from 90, amber from 60, red below. Image sizes read
 * once in the constructor give both the wedge rectangle and the natural measured size. setVal
 * takes a percentage and does not invalidate, so the new value appears on the next draw.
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
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ixroria.chebangtong.R;

/**
 * 百分比圆环
 * 
 *<p>
 * 自定义view，按百分比绘制圆弧并显示数值
 */
public class CircleView extends View {

	private Context context;
	private int mAscent;
	private float val;
	private int detect=0;
	
	
	private int width=0;
	private int height=0;
	private int swidth=0;
	private int sheight=0;
	
	/**
	 * Both images are decoded only to read their sizes and are recycled straight away.
	 */
	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		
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
        
        Shader mShader;
        // Thresholds are checked highest first, so 95 is green, 75 amber and 59.9 red.
        if(val >= 90) {
        	mShader = new RadialGradient(width/2, width/2, 20,Color.rgb(138, 182, 46) , Color.rgb(112, 166, 35), Shader.TileMode.CLAMP); 
        } else if(val >= 60) {
        	mShader = new RadialGradient(width/2, width/2, 20,Color.rgb(211,154,1) , Color.rgb(207,137, 2), Shader.TileMode.CLAMP);
        } else {
        	mShader = new RadialGradient(width/2, width/2, 20,Color.rgb(196,0,0) , Color.rgb(176,0,0), Shader.TileMode.CLAMP);
        }
        
        cPaint.setShader(mShader);
        
        // This uses the same geometry as the detecting ring: x is half the gap between the inner
        // and outer images, and y is the rectangle's left/top, so the arc sits midway between
        // them.
        int x=(width/2-swidth/2)/2;
        int y=width/2-swidth/2-x;
        
        // Truncates toward zero: val 75 gives 270 degrees, and val 33.3 gives 119.
        int sweepAngle = Float.valueOf(val/100 * 360).intValue();
        RectF oval = new RectF(y, y,width/2+swidth/2+x,width/2+swidth/2+x);//绘制圆弧
         // Start angle 0 is the three o'clock position, and Android sweeps clockwise.
         canvas.drawArc(oval, 0, sweepAngle, true, cPaint);  
        
        
        bit= BitmapFactory.decodeResource(context.getResources(), R.drawable.detect_nei);  
        canvas.drawBitmap(bit, (width-swidth)/2, (width-swidth)/2, mPaint);
		
         // The text also truncates, so 59.9 shows "59%".
         String t=String.valueOf(Float.valueOf(val).intValue());
		 Paint dPaint = new Paint();
		 mPaint.setAntiAlias(true);
		 dPaint.setColor(Color.BLACK);
		 dPaint.setTextSize(40);
		 dPaint.setTypeface(Typeface.DEFAULT);
		 // The text position is fixed from the image width, not measured from the string; for
		 // example, width 200 puts the baseline start at (50, 115).
		 canvas.drawText(t+"%", width/4, width/2+15, dPaint);
		 
		
	}  

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int x=measureWidth(widthMeasureSpec);
		int y=measureHeight(heightMeasureSpec);
		// Measured sizes are printed to standard output on each measure pass.
		System.out.println("WIDTH------:"+x);
		System.out.println("HEIGHT------:"+y);
		setMeasuredDimension(x,
				y);
	}

	/**
	 * 
	 * 确定绘图大小
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// EXACTLY uses the parent's size; otherwise the outer image size plus padding is used,
		// capped by an AT_MOST limit.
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
