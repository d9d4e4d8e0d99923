/*
 * Draws the scanner overlay above the camera preview, inside the framing rectangle that the camera
 * manager supplies on each draw. In live mode it shades the area outside the frame, draws four
 * corner marks and a scan line that moves a fixed step per draw, and plots candidate points
 * gathered through addPossibleResultPoint. It then schedules a redraw of the frame region, which
 * keeps the animation running. After drawResultBitmap, the shading switches to the result colour,
 * the bitmap covers the frame and no further redraw is scheduled; drawViewfinder returns to live
 * mode. Two prompt lines are drawn below the frame in both modes.
 */
package com.garbenor.extention.scan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.garbenor.bfm.R;
import com.garbenor.extention.scan.camera.CameraManager;
import com.garbenor.utils.SystemUtils;

import java.util.Collection;
import java.util.HashSet;

/**
 * <p>
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation and result points.
 * </p>
 * <p>
 * 自定义画布，基本布局也在这里
 * <ul>
 * <li>扫描框外阴影的绘制</li>
 * <li>扫描线的绘制</li>
 * <li>边角标的样式</li>
 * </ul>
 * </p>
 */
public final class ViewfinderView extends View {
	private static final long ANIMATION_DELAY = 10L;// 动画隔10毫秒执行一次
	
	private static final int OPAQUE = 0xFF;
	private static final int ADD_SPACE = 5;//边框的扩展
	private static final int SPEEN_DISTANCE = 5;// 扫描线每次移动的距离
	private static final int MIDDLE_LINE_PADDING = 8;// 自定义中间的一个条状的矩形区域距离左右边框的间距
	private static final int MIDDLE_LINE_WIDTH = 8;
	private static final int CORNER_WIDTH = 10;// 矩形的四个边化成直角，线条的粗细
	/**
	 * Corner mark arm length in pixels: 20 dp converted with the screen density, e.g. 40 px at
	 * density 2.
	 */
	private int mCornerLength;

	private final int mMaskColor;
	private final int mResultColor;
	private final int mResultPointsColor;
	private Bitmap mResultBitmap;
	/**
	 * Points collected since the last live draw; onDraw swaps in a fresh set each time it draws a
	 * non-empty one.
	 */
	private Collection<ResultPoint> mPossibleResultPoints;

	/** 扫描线当前的位置 */
	private int mSlideTop;
	private Context mContext;
	
	private int mScanCornerColor;
	private int mScanLineDrawableResource;
	private Paint mPaint;
	/**
	 * Points drawn on the previous live frame, redrawn smaller and at half alpha so they linger
	 * for one more frame; null when that frame had none.
	 */
	private Collection<ResultPoint> mLastPossibleResultPoints;
	/**
	 * Lets onDraw place the scan line at the frame top on the first draw, once the framing
	 * rectangle is known.
	 */
	private boolean mOnDrawIsCalled;
	
	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    mContext = context;
	    
	    DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    mCornerLength = (int) (20 * dm.density);
		
		mPaint = new Paint();

		// Initialize these once for performance rather than calling them every
		// time in onDraw().
		mMaskColor = getResources().getColor(R.color.scan_color_mask);
		mResultColor = getResources().getColor(R.color.scan_color_result);
		mResultPointsColor = getResources().getColor(R.color.scan_color_result_points);
		mPossibleResultPoints = new HashSet<ResultPoint>(20);//存放扫描结果的地方
	}
	
	public void setScanLineDrawableResource(int res){
		mScanLineDrawableResource = res;
	}
	/**
	 * 设置边框的颜色
	 * @param color not 0
	 */
	public void setScanCornerColor(int color) {
		mScanCornerColor = color;
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn until the camera manager supplies a framing rectangle.
		Rect frame = CameraManager.get().getFramingRect();//扫描区域
		if (frame == null) {
			return;
		}
		if(!mOnDrawIsCalled){
			mOnDrawIsCalled = true;
			mSlideTop = frame.top;
		}
		
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// 绘制扫描区意外的阴影
		mPaint.setColor(mResultBitmap != null ? mResultColor : mMaskColor);
		canvas.drawRect(0, 0, width, frame.top, mPaint);// 画出扫描框外面的阴影部分，共四个部分
		// The side and bottom bands start one pixel past frame.right and frame.bottom, so the
		// frame edges themselves stay unshaded.
		canvas.drawRect(0, frame.top, frame.left, frame.bottom+1, mPaint);
		canvas.drawRect(frame.right+1, frame.top, width, frame.bottom+1, mPaint);
		canvas.drawRect(0, frame.bottom+1, width, height, mPaint);

		if (mResultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			mPaint.setAlpha(OPAQUE);
			canvas.drawBitmap(mResultBitmap, frame.left, frame.top, mPaint);
		} else {
			
			if(mScanCornerColor != 0){
				mPaint.setColor(mScanCornerColor);//通过不同的色值设置边角标
			}else{
				mPaint.setARGB(OPAQUE, 38, 106, 181);
			}
			
			//边角标的宽度和高度可调  
			int width1 = CORNER_WIDTH;  
			int height1 = mCornerLength;  
			int increase = ADD_SPACE;
			  
			//左上角  
			canvas.drawRect(frame.left-increase, frame.top-increase, frame.left+height1-increase, frame.top+width1-increase, mPaint);  
			canvas.drawRect(frame.left-increase, frame.top-increase, frame.left+width1-increase, frame.top+height1-increase, mPaint);  
			//右上角  
			canvas.drawRect((frame.right-height1+increase), frame.top-increase, frame.right+increase, frame.top+width1-increase, mPaint);  
			canvas.drawRect((frame.right-width1+increase), frame.top-increase, frame.right+increase, frame.top+height1-increase, mPaint);  
			//左下角  
			canvas.drawRect(frame.left-increase, (frame.bottom-width1+increase), frame.left+height1-increase, frame.bottom+increase, mPaint);  
			canvas.drawRect(frame.left-increase, (frame.bottom-height1+increase), frame.left+width1-increase, frame.bottom+increase, mPaint);  
			//右下角  
			canvas.drawRect((frame.right-height1+increase), (frame.bottom-width1+increase), frame.right+increase, frame.bottom+increase, mPaint);  
			canvas.drawRect((frame.right-width1+increase), (frame.bottom-height1+increase), frame.right+increase, frame.bottom+increase, mPaint);  
				
			  
			// The scan line moves SPEEN_DISTANCE pixels per draw and jumps back to the top on
			// reaching the bottom; a frame from 200 to 600 takes 80 draws per sweep.
			mSlideTop += SPEEN_DISTANCE;  
			if(mSlideTop >= frame.bottom){  
			    mSlideTop = frame.top;  
			}  
			// A drawable line is stretched into a band 2*MIDDLE_LINE_WIDTH tall centred on
			// mSlideTop, and the resource must be a BitmapDrawable or the cast fails; without one,
			// a solid band MIDDLE_LINE_WIDTH tall is drawn in the corner colour.
			if(mScanLineDrawableResource != 0){
				Rect lineRect = new Rect(); 
				lineRect.left = frame.left+MIDDLE_LINE_PADDING;  
				lineRect.right = frame.right-MIDDLE_LINE_PADDING;  
				lineRect.top = mSlideTop-MIDDLE_LINE_WIDTH ;  
				lineRect.bottom = mSlideTop + MIDDLE_LINE_WIDTH; 
				
		        Drawable d = mContext.getResources().getDrawable(mScanLineDrawableResource);
		        Bitmap mybBitmap = ((BitmapDrawable) d).getBitmap();
		        canvas.drawBitmap(mybBitmap, null, lineRect, mPaint);
			}else{
				canvas.drawRect(frame.left+MIDDLE_LINE_PADDING, mSlideTop - MIDDLE_LINE_WIDTH/2, frame.right-MIDDLE_LINE_PADDING, mSlideTop + MIDDLE_LINE_WIDTH/2, mPaint); 
			}
			  
			// Point coordinates are treated as offsets from the frame's top-left corner.
			Collection<ResultPoint> currentPossible = mPossibleResultPoints;
			Collection<ResultPoint> currentLast = mLastPossibleResultPoints;
			if (currentPossible.isEmpty()) {
				mLastPossibleResultPoints = null;
			} else {
				// Replacing the set rather than clearing it leaves currentPossible intact, both
				// for drawing now and for reuse as the previous frame's points.
				mPossibleResultPoints = new HashSet<ResultPoint>(20);
				mLastPossibleResultPoints = currentPossible;
				mPaint.setAlpha(OPAQUE);
				mPaint.setColor(mResultPointsColor);
				for (ResultPoint point : currentPossible) {
					canvas.drawCircle(frame.left+point.getX(), frame.top+ point.getY(), 6.0f, mPaint);
				}
			}
			if (currentLast != null) {
				mPaint.setAlpha(OPAQUE / 2);
				mPaint.setColor(mResultPointsColor);
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(frame.left+point.getX(), frame.top+point.getY(), 3.0f, mPaint);
				}
			}
			
			// Request another update at the animation interval, but only
			// repaint the laser line,
			// not the entire viewfinder mask.
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top,
					frame.right, frame.bottom);
		}

		// The prompt text is centred horizontally across the view and placed 30 dp and 50 dp below
		// the frame bottom.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		String text1 = mContext.getString(R.string.scan_msg_1);
		String text2 = mContext.getString(R.string.scan_msg_2);
		
		paint.setTextSize(SystemUtils.dipToPixel(mContext, 15));
		paint.setColor(Color.WHITE);
		canvas.drawText(text1, (getWidth() - paint.measureText(text1)) / 2,  
		        frame.bottom + SystemUtils.dipToPixel(mContext, 30), paint);
		canvas.drawText(text2, (getWidth() - paint.measureText(text2)) / 2,  
				frame.bottom + SystemUtils.dipToPixel(mContext, 50), paint);
	}

	/**
	 * Clears the result bitmap so the next draw is in live mode, which also restarts the scheduled
	 * redraws.
	 */
	public void drawViewfinder() {
		mResultBitmap = null;
		invalidate();
	}

	/**
	 * Draw a bitmap with the result points highlighted instead of the live
	 * scanning display.
	 * 
	 * @param barcode
	 *            An image of the decoded barcode.
	 */
	public void drawResultBitmap(Bitmap barcode) {
		mResultBitmap = barcode;
		invalidate();
	}

	/**
	 * Only stores the point; it appears on the next live draw.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		mPossibleResultPoints.add(point);
	}

}
