package com.garbenor.bfm.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;

import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sixteen rotating coin bitmaps fall and wrap from bottom to top. The ValueAnimator only serves as
 * a frame clock, and its 0..1 value is never read.
 */
public class FlakeView extends View{

	/**
	 * 通过ValueAnimator更新雪花坐标
	 * 雪花落出底部后回到顶部
	 */
	
	// Timer-related fields
    private long mStartTime;
    private long mPrevTime;

    // Number of flakes currently drawn
    private int mFlakesNum;

    // For scheduling and running the animation
    private ValueAnimator mValueAnimator = ValueAnimator.ofFloat(0, 1);

    // List of flakes created at any given time
    private List<Flake> mFlakes = new ArrayList<Flake>();

    // Allows transformations to be stored
    private Matrix mMatrix = new Matrix();

    // Bitmap used to represent a flake
    private Bitmap mDroidBitmap ;
    
    private Paint mTextPaint;

    @SuppressLint("NewApi")
    public FlakeView(Context context){
        super(context);
        mDroidBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.coin1);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(24);
        
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Update the flakes
                long nowTime = System.currentTimeMillis();
                // The unit is 100 ms, matching speed in pixels per 100 ms. For example, a 16 ms
                // frame gives 0.16, so a flake at speed 100 moves 16 px.
                float secsElapsed = (nowTime - mPrevTime) / 100f;
                mPrevTime = nowTime;
                // mFlakesNum is kept equal to mFlakes.size() by addFlakes, subtractFlakes and
                // onSizeChanged.
                for (int i = 0; i < mFlakesNum; ++i) {
                    Flake flake = mFlakes.get(i);
                    flake.y += (flake.speed * secsElapsed);
                    if (flake.y > getHeight()) {
                        // The flake restarts one height above the top, so it slides back in rather
                        // than appearing at once.
                        flake.y = 0 - flake.height;
                    }
                    flake.rotation = flake.rotation + (flake.rotationSpeed * secsElapsed);
                }
                // force a redraw
                invalidate();
            }
        });
        // The repeat never ends, so updates continue until pause(). Movement comes from the wall
        // clock, so the 3000 ms duration does not affect speed.
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setDuration(3000);
    }

    /**
     * Add more flakes to the view
     */
    public void addFlakes(int quantity) {
        for (int i = 0; i < quantity; ++i) {
            // Positions spread over getWidth(), so call this after the view has a size.
            mFlakes.add(Flake.createFlake(getWidth(),mDroidBitmap,getContext()));
        }
        mFlakesNum += quantity;
    }

    /**
     * Remove flakes from the view
     */
    void subtractFlakes(int quantity) {
        for (int i = 0; i < quantity; ++i) {
            // Flakes are removed from the end of the list. A quantity above mFlakesNum throws
            // IndexOutOfBoundsException.
            mFlakes.remove(mFlakesNum - i - 1);
        }
        mFlakesNum -= quantity;
    }

    /**
     * Start the animation running
     */
    @SuppressLint("NewApi")
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Flakes are rebuilt for the new width rather than kept at old positions.
        mFlakes.clear();
        mFlakesNum = 0;
        addFlakes(16);
        mValueAnimator.cancel();
        mStartTime = System.currentTimeMillis();
        // Both times are reset so the first update after restart measures from now, not from an
        // earlier frame.
        mPrevTime = mStartTime;
        mValueAnimator.start();
    }

    /**
     * Draw the flakes on every frame update
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mFlakesNum; ++i) {
            Flake flake = mFlakes.get(i);
            // The order matters: move the centre to the origin, rotate about it, then move to (x,
            // y). Rotating first would swing the bitmap around its top-left corner.
            mMatrix.setTranslate(-flake.width / 2, -flake.height / 2);   // return to the origin for rotating
            mMatrix.postRotate(flake.rotation);
            mMatrix.postTranslate(flake.width / 2 + flake.x, flake.height / 2 + flake.y);
            canvas.drawBitmap(flake.bitmap, mMatrix, null);
        }
        long nowTime = System.currentTimeMillis();
        if (nowTime - mStartTime > 1000) {
            mStartTime = nowTime;
        }
    }

    /**
     * Pause the animation
     */
    @SuppressLint("NewApi")
    public void pause() {
        mValueAnimator.cancel();
    }

    /**
     * Resume the animation
     */
    @SuppressLint("NewApi")
    public void resume() {
        mPrevTime = System.currentTimeMillis();
        mValueAnimator.start();
    }

    /**
     * This class encapsulates the behavior of a single "flake" that falls down the screen
     */
    private static class Flake {

        // Width and height of flake
        int width;
        int height;

        // X,Y coordinates of flake on screen
        float x;
        float y;

        // Speed of flake falling (pixels per 100ms)
        float speed;

        // Rotation of flake
        float rotation;    // current rotation of flake

        // Static data used for generating random flakes
        static float sMinSpeed = 50f;
        static float sMaxSpeed = 200f;

        static float sMinWidth = 5f;
        static float sMaxWidth = 55f;

        static float sMinRotation = -90f;
        static float sMaxRotation = 90f;

        static float sMinRotationSpeed = -45f;
        static float sMaxRotationSpeed = 45f;

        // How fast flake is rotating
        float rotationSpeed;

        // Bitmap representing current flake
        Bitmap bitmap;
        
        static SparseArray<Bitmap> sBitmapMap = new SparseArray<Bitmap>();

        /**
         * Creates/returns a flake with random characteristics
         */
        static Flake createFlake(float xRange,Bitmap originalBitmap,Context context) {
            Flake flake = new Flake();
            DisplayMetrics dm = BUtils.getDisplayMetrics(context);
			// Screens 1080 px or wider get widths of 5 to 85 plus 60 px of height. Others get
			// widths of 5 to 55 plus 40 px.
			if(dm.widthPixels >= 1080){
				flake.width = (int) ((float)Math.random() * 80 + sMinWidth);
	            // Both operands are int, so the division truncates before widening to float. For
	            // example, 150 / 100 gives 1.0.
	            float scale = originalBitmap.getHeight() / originalBitmap.getWidth();
	            flake.height = (int) (flake.width * scale) + 60;
			}else{
				flake.width = (int) (sMinWidth + (float)Math.random() * (sMaxWidth - sMinWidth));
				float scale = originalBitmap.getHeight() / originalBitmap.getWidth();
				flake.height = (int) (flake.width * scale) + 40;
			}
            // x is chosen so the whole flake lies within 0..xRange.
            flake.x = (float)Math.random() * (xRange - flake.width);
            // The start is between one and two heights above the top, so flakes enter at staggered
            // times.
            flake.y = 0 - (flake.height + (float)Math.random() * flake.height);
            flake.speed = sMinSpeed + (float)Math.random() * (sMaxSpeed-sMinSpeed);
            flake.rotation = sMinRotation + (float)Math.random() * (sMaxRotation - sMinRotation);
            flake.rotationSpeed = sMinRotationSpeed + (float)Math.random() * (sMaxRotationSpeed - sMinRotationSpeed);
            // Scaled bitmaps are cached by width only and shared by every FlakeView. A cached
            // entry keeps the height and source of the first flake of that width.
            flake.bitmap = sBitmapMap.get(flake.width);
            if(flake.bitmap == null){
            	flake.bitmap = Bitmap.createScaledBitmap(originalBitmap, flake.width, flake.height, true);
            	sBitmapMap.put(flake.width, flake.bitmap);
            }
            return flake;
        }
    }
}
