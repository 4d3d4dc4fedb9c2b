/*
 * Draws a series as a line with a ring on each point and a pointed bubble showing one point's
 * temperature. drawSeries right-aligns the points, with the last at graphwidth and earlier ones
 * diffx apart to its left, and computePath shapes the bubble. currentIndex, shared with touch
 * handling, picks the labeled point. A touch sets it, and later draws of a series of ten or more
 * points step it left, wrapping from 0 to the last index.
 */
package com.elravia.coolify.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elravia.coolify.AppConfig;
import com.elravia.coolify.util.CoolifyUtils;

public class LineGraphView extends GraphView {
	protected int mCircleSize = 5;
	protected Paint mBatteryBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int labelTextSize = 16;
	protected Path mBatLevelPath = new Path();
	protected float density;

	  /**
	   * Lower bound of the bubble size in px (18 dp); computePath blends toward the label box with
	   * factor 1, so the box size is what it uses.
	   */
	  private int thumbSize;
	  private int padding;
	  Path mPath = new Path();
	  RectF mRect = new RectF();
	  Matrix mMatrix = new Matrix();

	public LineGraphView(Context context, String title) {
		super(context, title);

		density = context.getResources().getDisplayMetrics().density;
	      thumbSize = (int) (18 * density);
	      padding = (int) (4 * density) * 2;
		labelTextSize = CoolifyUtils.dpToPx(getResources(), labelTextSize);
		mBatteryBackgroundPaint.setARGB(100, 217, 217, 217);
		mBatteryBackgroundPaint.setStyle(Paint.Style.FILL);
	
		paintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBackground.setAntiAlias(true);
		paintBackground.setARGB(255, 20, 40, 60);
		paintBackground.setStrokeWidth(4f);
		
		mRenderPaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
	    mRenderPaint.setStyle(Paint.Style.FILL);
	    mCircleSize = CoolifyUtils.dpToPx(getResources(), mCircleSize);
	    mCirclePaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
	    mCirclePaintInner.setStyle(Paint.Style.FILL);
	    mCirclePaintInner.setColor(Color.WHITE);
	}

	private Paint paintBackground;
	private Paint mRenderPaint;
	protected Paint mCirclePaintInner;
	
	public void setPaintBackground(int a,int r,int g,int b){
		paintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBackground.setAntiAlias(true);
		paintBackground.setARGB(a, r, g, b);
		paintBackground.setStrokeWidth(4f);
	}

	@Override
	public void drawSeries(Canvas canvas, GraphViewData[] values, float graphwidth, float graphheight, float border, double minX, double minY, double rangeX, double rangeY, float horstart, float diffx) {
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.STROKE);

		// draw data
		Path pathData = new Path();
		// mBatLevelPath rises from the baseline under the first point, follows every point and
		// drops to the baseline under the last, giving a closed area shape.
		mBatLevelPath = new Path();
		
		// once the series is full, move the highlighted point back by one on each refresh
		if(isChangeRefresh){
			// Ten or more points: with ten, a selection at 0 wraps to 9 on the next draw, then
			// goes to 8, and so on; a draw with isChangeRefresh false only sets the flag.
			if((values.length - 1) >= 9){				
				if(currentIndex == 0){
					currentIndex = values.length -1;
				}else {
					currentIndex--;
				}
			}			
		}else {
			isChangeRefresh = true;
		}
		
		for (int i = 0; i < values.length; i++) {
			double valY = values[i].valueY - minY;
			double ratY = valY / rangeY;
			double y = ratY * graphheight;

			// circle center X, counted back from the right edge
			float startX = graphwidth - (values.length - 1 - i) * diffx+mCircleSize/2;
			// The integer half added above and the float half removed here cancel for even sizes;
			// a 13 px circle ends up shifted 6 - 6.5 = -0.5 px.
			startX -= mCircleSize / 2.0f;
			
			// minY lands on the baseline border + graphheight and minY + rangeY lands on border;
			// with border 20, graphheight 200 and a value halfway up, startY is 120.
			float startY = (float) (border - y) + graphheight;
			if (i > 0) {
				pathData.lineTo(startX, startY);
				if (i == (values.length - 1)) {
					mBatLevelPath.lineTo(startX, startY);
					mBatLevelPath.lineTo(startX, border + graphheight);
				}
				else{
					mBatLevelPath.lineTo(startX, startY);
				}
			} else {
				pathData.moveTo(startX, startY);
				if(i == 0){
					mBatLevelPath.moveTo(startX, graphheight + border);
					mBatLevelPath.lineTo(startX, startY);
				}
			}
		}
		paint.setAntiAlias(true);
		// Theme indices up to 10 index AppConfig.colorList and larger ones fall back to one fixed
		// color; the circles and the bubble repeat this choice.
		if(AppConfig.themeIndex <= 10){
			paint.setColor(AppConfig.colorList[AppConfig.themeIndex]);
		}else {
			paint.setColor(0xFF75B879);
		}
		if(values != null && values.length > 0){
			canvas.drawPath(pathData, paint);
		}

		//Draw Circle
		if(AppConfig.themeIndex <= 10){
			mRenderPaint.setColor(AppConfig.colorList[AppConfig.themeIndex]);
		}else {
			mRenderPaint.setColor(0xFF75B879);
		}
		for (int i = 0; i < values.length; i++) {
			double valY = values[i].valueY - minY;
			double ratY = valY / rangeY;
			double y = ratY * graphheight;
			
			float startX = graphwidth - (values.length - 1 - i) * diffx+mCircleSize/2;
			startX -= mCircleSize / 2.0f;
			float startY = (float) (border - y) + graphheight;
			
			// A theme-colored disc of radius mCircleSize under a white one of half that radius,
			// which reads as a ring.
			canvas.drawCircle(startX, startY, mCircleSize, mRenderPaint);
			canvas.drawCircle(startX, startY, mCircleSize/2, mCirclePaintInner);
			
			if( currentIndex == i ){
				textPaint.setTextSize(labelTextSize);
				textPaint.setColor(Color.WHITE);
				textPaint.setTextAlign(Paint.Align.CENTER);
				
				String temp;
				if(AppConfig.isFahrenheit){
					temp = CoolifyUtils.formatFahrenheitDecimal((int)values[i].valueY);
				}else {
					temp = CoolifyUtils.formatCelsiusDecimal((int)values[i].valueY);
				}
				
				Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				if(AppConfig.themeIndex <= 10){
					bubblePaint.setColor(AppConfig.colorList[AppConfig.themeIndex]);
				}else {
					bubblePaint.setColor(0xFF75B879);
				}
				bubblePaint.setStyle(Paint.Style.FILL);
				
				// Pads the label by 32 px in width and height, and places the box centred on
				// startX with its bottom 25 px above the point.
				float textWidth = textPaint.measureText(temp) + 32f;
				float textHeight = textPaint.getTextSize() + 32f;
				Rect textBounds = new Rect((int)(startX - textWidth / 2),(int)(startY - textHeight - 25f),(int)(textWidth / 2 + startX),(int)(startY - 25f));
				
				computePath(textBounds);
				
				canvas.drawPath(mPath, bubblePaint);
				
				textPaint.setTextSize(20f);
				canvas.drawText(temp,startX,startY - 25f - textHeight/2 + textPaint.getTextSize()/2 - 3f, textPaint);
			}

		}
	}
	
	// Builds the rotated, rounded marker shape drawn behind the value label.
	private void computePath(Rect r) {
		  Path p = mPath;
		  RectF t = mRect;
		  Matrix m = mMatrix;
		  p.reset();

		  float size = Math.min(r.width(), r.height());
	    	float maxSize = thumbSize  + (size - thumbSize)*1.0f;
	    	float radius = maxSize * 0.5f;
	    	float tipRadius = radius * 0f;
	    	// Corner order is top-left, top-right, bottom-right, bottom-left, so only the
	    	// bottom-left corner stays sharp.
	    	float[] radii = new float[]{radius, radius, radius, radius,
	                radius, radius, tipRadius, tipRadius};

		  t.set(r.left, r.top, r.left + maxSize, r.top+maxSize);
	      p.addRoundRect(t, radii, Path.Direction.CCW);

		  m.reset();
		  // Turning the square -45 degrees about its centre puts the sharp corner straight below
		  // the centre, pointing at the data point. The next step centres the square in the box,
		  // so a 60 by 52 box gives a 52 px square shifted right by 4.
		  m.postRotate(-45f, r.left + radius, radius+r.top);
		  m.postTranslate((r.width() - maxSize) * 0.5f, 0);
		  m.postTranslate(0, (r.bottom - maxSize - padding) * 0f);
		  p.transform(m);
	}

	 @Override
	  public boolean onTouchEvent(MotionEvent event) {
		  float y = event.getY();
		  float x = event.getX();
		  switch (event.getAction()) {
		  case MotionEvent.ACTION_DOWN:
		  case MotionEvent.ACTION_UP:
			  // select the point whose column contains the touch
			  if(graphSeries != null){
				  // Columns use the whole view width split into nine gaps; with getWidth() 901,
				  // diffx is 100, and index 0 of a ten-point series covers x from -50 to under 50.
				  int width = getWidth() - 1;
				  
				  float horstart = width;
				  float diffx = horstart / 9;
				  
				  for (int i = 0; i < graphSeries.size(); i++) {
						GraphViewData values[] = graphSeries.get(i).values;

						for (int j = 0; j < values.length; j++) {
							float startX = horstart - (values.length - 1 - j) * diffx+mCircleSize/2;
							startX-=mCircleSize/2.0f;
							if(x >=  (startX - diffx/2) && x < (startX + diffx/2) && y >= 0 && y <= getHeight()){
								currentIndex = j;
								invalidateChange(false);
							}

						}
					}
				  
			  }
			  break;
		  default:
			  break;
		  }
	    
	    return super.onTouchEvent(event);
	  }

	  private boolean drawBackground;

	  public boolean getDrawBackground() {
	    return drawBackground;
	  }

	  public void setDrawBackground(boolean drawBackground) {
	    this.drawBackground = drawBackground;
	  }
	  
	  protected int currentIndex;
}
