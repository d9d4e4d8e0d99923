/*
 * Draws a six-slot prize wheel: a turntable background scaled into the largest centred square,
 * each slot's name along a chord of the wheel, and each slot's picture as a small rotated circular
 * thumbnail. onMeasure computes the radius, centre and twelve anchor points that the draw methods
 * read. updateData rebuilds the six slots from defaults, merges incoming entries by position, then
 * starts a thread that loads thumbnails one at a time, blocking on mLoadLock until each load
 * callback fires, and finally posts an invalidate through mHandler.
 */
package com.garbenor.bfm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garbenor.bfm.BFMApplication;
import com.garbenor.bfm.R;
import com.garbenor.core.bmp.XBitmapProvider;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class LotteryPanel extends ImageView{

    private Rect mViewRect = new Rect();
    private RectF mViewRectF = new RectF();
    private Paint mPaintText;

    /**
     * Half the shorter measured side, so the wheel fits the view.
     */
    private int mRadius;
    private int center_x;
    private int center_y;
    private Bitmap mBitmapOriginal;

    /**
     * Six points at 0.8 radius, 60 degrees apart clockwise from twelve o'clock; slot i's name runs
     * along the chord from point i to point i+1.
     */
    private PointF[] mTextPoint = new PointF[6]; //文字第一个点
    /**
     * Six points at half radius on each slot's mid-angle: 30, 90, 150, 210, 270 and 330 degrees.
     */
    private PointF[] mItemPoint = new PointF[6]; //奖品中心

    private List<Lottery> mLotteryList = new ArrayList<>();

    /**
     * Monitor the loader thread waits on and the image callbacks notify.
     */
    private Object mLoadLock = new Object();
    /**
     * Index of the slot whose image is loading, advanced past it once that load ends.
     */
    private int mLoadCount = 0;
    /**
     * Bound to the looper of the thread that constructs the view, so posted work runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Lets the anonymous Runnable in loadData reach the view.
     */
    private LotteryPanel mThis = this;

    public LotteryPanel(Context context,AttributeSet attrs){
        super(context,attrs);
        init();
    }

    public LotteryPanel(Context context){
        this(context,null);
    }

    private void init(){
    	mPaintText = new Paint();
    	mPaintText.setAntiAlias(true);
    	Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);  
    	mPaintText.setTypeface(font);
        mPaintText.setColor(Color.rgb(226,54,71));
        mPaintText.setTextSize(SystemUtils.dipToPixel(BFMApplication.getApplication(),15));
        mPaintText.setTextAlign(Paint.Align.CENTER);

        initList();
    }

    /**
     * Creates six placeholder slots with positions "0" to "5", the default name, count "0" and one
     * shared default bitmap; updateData calls it again so slots missing from new data keep these
     * values.
     */
    private void initList(){
        Drawable drawable = getResources().getDrawable(R.drawable.lottery_default);
        drawable.getBounds();
        Bitmap bitmap = getBitmapFromDrawable(drawable);
        for(int i = 0;i < 6;i++){
            Lottery l = new Lottery();
            l.position = String.valueOf(i);
            l.name = "奖品";
            l.num = "0";
            l.bitmap = bitmap;
            mLotteryList.add(l);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);

        // E.g. a 600x800 view gives radius 300 and a 600px square around the centre.
        int length = Math.min(getMeasuredWidth(),getMeasuredHeight());
        mRadius = length / 2;
        getDrawingRect(mViewRect);
        center_x = mViewRect.centerX();
        center_y = mViewRect.centerY();
        mViewRect.set(center_x - mRadius,center_y - mRadius,center_x + mRadius,center_y + mRadius);
        mViewRectF.set(mViewRect);


    	// Angles run clockwise from the top, so x = cx + r·sin and y = cy − r·cos because screen y
    	// grows downward; with radius 300, point 0 is (cx, cy−240) and point 1 is (cx+207.8,
    	// cy−120).
    	for(int i = 0;i < 6;++i){
        	mTextPoint[i] = new PointF();
        	mItemPoint[i] = new PointF();
        }
    	// 6个内容文字的位置确定
        mTextPoint[0].set((float)(center_x + (mRadius * 0.8) * Math.sin(Math.PI * (0 / 3.0))),(float)(center_y - (mRadius * 0.8) * Math.cos(Math.PI * (0 / 3.0))));
        mTextPoint[1].set((float)(center_x + (mRadius * 0.8) * Math.sin(Math.PI * (1 / 3.0))),(float)(center_y - (mRadius * 0.8) * Math.cos(Math.PI * (1 / 3.0))));
        mTextPoint[2].set((float)(center_x + (mRadius * 0.8) * Math.sin(Math.PI * (2 / 3.0))),(float)(center_y - (mRadius * 0.8) * Math.cos(Math.PI * (2 / 3.0))));
        mTextPoint[3].set((float)(center_x + (mRadius * 0.8) * Math.sin(Math.PI * (3 / 3.0))),(float)(center_y - (mRadius * 0.8) * Math.cos(Math.PI * (3 / 3.0))));
        // Points 4 and 5 (240 and 300 degrees) mirror points 2 and 1 across the vertical axis and
        // reuse their y.
        mTextPoint[4].set((float)(center_x - (mRadius * 0.8) * Math.sin(Math.PI * (2 / 3.0))),mTextPoint[2].y);
        mTextPoint[5].set((float)(center_x - (mRadius * 0.8) * Math.sin(Math.PI * (1 / 3.0))),mTextPoint[1].y);
        //6个奖品图片的位置
        mItemPoint[0].set((float)(center_x + (mRadius * 0.5) * Math.sin(Math.PI * (0.5 / 3.0))),(float)(center_y - (mRadius * 0.5) * Math.cos(Math.PI * (0.5 / 3.0))));
        // With radius 300, item 0 sits at (cx+75, cy−129.9); items 3 to 5 below mirror items 2, 1
        // and 0.
        mItemPoint[1].set((float)(center_x + (mRadius * 0.5) * Math.sin(Math.PI * (1.5 / 3.0))),(float)(center_y - (mRadius * 0.5) * Math.cos(Math.PI * (1.5 / 3.0))));
        mItemPoint[2].set((float)(center_x + (mRadius * 0.5) * Math.sin(Math.PI * (2.5 / 3.0))),(float)(center_y - (mRadius * 0.5) * Math.cos(Math.PI * (2.5 / 3.0))));
        mItemPoint[3].set((float)(center_x - (mRadius * 0.5) * Math.sin(Math.PI * (2.5 / 3.0))),mItemPoint[2].y);
        mItemPoint[4].set((float)(center_x - (mRadius * 0.5) * Math.sin(Math.PI * (1.5 / 3.0))),mItemPoint[1].y);
        mItemPoint[5].set((float)(center_x - (mRadius * 0.5) * Math.sin(Math.PI * (0.5 / 3.0))),mItemPoint[0].y);
    }

    @Override
    protected void onDraw(Canvas canvas){
        // Background first, then names, then pictures, so later layers paint over earlier ones.
        super.onDraw(canvas);
        drawBackground(canvas);
        drawItemText(canvas);
        drawItem(canvas);
    }

    private void drawBackground(Canvas canvas){
        // The turntable image is stretched into the square mViewRect, not the full view.
        Drawable drawable_bg = getResources().getDrawable(R.drawable.lottery_turntable);
        drawable_bg.getBounds();
        Bitmap bitmap = getBitmapFromDrawable(drawable_bg);
        canvas.drawBitmap(bitmap,null,mViewRect,null);
    }

    private void drawItemText(Canvas canvas){
    	Path path = new Path();
		// Covers slots 0 to size−2; the text paint is centre-aligned, so each name is centred on
		// its chord.
		for(int i = 0;i < mLotteryList.size() - 1;i++){
			path.moveTo(mTextPoint[i].x,mTextPoint[i].y);
        	path.lineTo(mTextPoint[i+1].x, mTextPoint[i+1].y);
			canvas.drawTextOnPath(mLotteryList.get(i).name, path, 0f, 0f, mPaintText);
			path.reset();
        }
        // The last slot closes the ring with a chord from point 5 back to point 0.
        path.moveTo(mTextPoint[5].x,mTextPoint[5].y);
        path.lineTo(mTextPoint[0].x, mTextPoint[0].y);
		canvas.drawTextOnPath(mLotteryList.get(5).name, path, 0f, 0f, mPaintText);
        path.close();
    }

    private void drawItem(Canvas canvas){
        RectF rectf = new RectF();
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);

        // E.g. width 600 gives 50: each thumbnail is a 50px bitmap holding a circle of radius 25,
        // then drawn into a 100px square centred on its item point.
        int item_radius = getWidth() / 12;
        for(int i = 0;i < mLotteryList.size();i++){
        	// Rotates slot i by 30 + 60·i degrees, the same angle as its item point, so each
        	// picture lines up with its slot.
        	Bitmap bitmap_src = rotateBitmap(mLotteryList.get(i).bitmap,180 / 6 + i * (360 / 6));
        	
            BitmapShader bitmapShader = new BitmapShader(bitmap_src,Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
            Matrix matrix= new Matrix();
            int length = Math.min(bitmap_src.getWidth(),bitmap_src.getHeight());
            // Scales the shorter side of the rotated image to item_radius; e.g. a 200x300 image
            // and item_radius 50 give scale 0.25, and the circle samples the top 50x50 of the
            // scaled 50x75 image.
            float scale = item_radius * 1.0f / length;
            matrix.setScale(scale,scale);
            bitmapShader.setLocalMatrix(matrix);
            paint.setShader(bitmapShader);
            // A new circle bitmap is built for every slot on every draw.
            Bitmap bitmap_circle = Bitmap.createBitmap(item_radius,item_radius,Bitmap.Config.ARGB_8888);
            Canvas canvas_circle = new Canvas(bitmap_circle);
            canvas_circle.drawCircle(bitmap_circle.getWidth()/2,bitmap_circle.getWidth()/2,item_radius/2,paint);

            // Square of side 2·item_radius centred on the slot's item point.
            rectf.set(mItemPoint[i].x - item_radius,mItemPoint[i].y - item_radius,mItemPoint[i].x + item_radius,mItemPoint[i].y + item_radius);
            canvas.drawBitmap(bitmap_circle,null,rectf,new Paint(Paint.FILTER_BITMAP_FLAG));
            rectf.setEmpty();
        }
    }

    /**
     * 旋转图片
     */
    private Bitmap rotateBitmap(Bitmap src,float degress){
        Matrix matrix = new Matrix();
        // Rotates about the centre into a canvas of the original size, so corners that turn
        // outside it are cropped.
        matrix.postRotate(degress,src.getWidth() / 2f,src.getHeight() / 2f);
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(),src.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src,matrix,null);
        return bitmap;
    }

    /**
     * 将drawable转换成bitmap
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable){
        // A BitmapDrawable's own bitmap is returned as is; a ColorDrawable is drawn into 2x2
        // pixels; other drawables are rendered at their intrinsic size with their bounds reset to
        // match; null input or an OutOfMemoryError give null.
        Bitmap bitmap;
        if(drawable == null){
            return null;
        }

        if(drawable instanceof BitmapDrawable){
            return((BitmapDrawable)drawable).getBitmap();
        }

        try{
            if(drawable instanceof ColorDrawable){
                bitmap = Bitmap.createBitmap(2,2,Bitmap.Config.ARGB_8888);
            }else{
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
            drawable.draw(canvas);
        }catch(OutOfMemoryError e){
            bitmap = null;
        }
        return bitmap;
    }

    public int getCenter_x(){
        return center_x;
    }

    /**
     * The centre set here lasts only until the next onMeasure recomputes it.
     */
    public void setCenter_x(int center_x){
        this.center_x = center_x;
    }

    public int getCenter_y(){
        return center_y;
    }

    public void setCenter_y(int center_y){
        this.center_y = center_y;
    }

    /**
     * Each entry's position must be numeric text; "1" to "6" map to slots 0 to 5, other numbers
     * are ignored, and non-numeric text makes Integer.valueOf throw NumberFormatException. For a
     * repeated position, the later entry's non-empty fields win.
     */
    public void updateData(List<Lottery> list){
        // A fresh list means a loader thread from an earlier call keeps writing into the list it
        // captured, not into this one.
        mLotteryList = new ArrayList<>();
        mLoadCount = 0;
        initList();
        for(Lottery l : list){
            // position 1~6 对应列表下标 0~5
            switch(Integer.valueOf(l.position)){
                case 1:
                    loadToList(l,0);
                    break;
                case 2:
                    loadToList(l,1);
                    break;
                case 3:
                    loadToList(l,2);
                    break;
                case 4:
                    loadToList(l,3);
                    break;
                case 5:
                    loadToList(l,4);
                    break;
                case 6:
                    loadToList(l,5);
                    break;
            }
        }

        final List<Lottery> lotteryList = mLotteryList;
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run(){
                for(int i = 0;i < lotteryList.size();i++){
                    // Slots without a thumbnail URL keep the default bitmap and are not loaded.
                    if(!TextUtils.isEmpty(lotteryList.get(i).thumb_pic)){
                        // index tells the callback which entry to fill. Loading in sequence
                        // keeps it pointing at the image in flight.
                        mLoadCount = i;
                        final int index = i;
                        final boolean[] done = new boolean[1];
                        XBitmapProvider.getImageLoader().loadImage(lotteryList.get(index).thumb_pic,new ImageLoadingListener(){
                            @Override
                            public void onLoadingStarted(String imageUri,View view){
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,View view,FailReason failReason){
                                // Failure, cancel and completion all set done and notify, so the
                                // wait below always ends for that image.
                                synchronized(mLoadLock){
                                    done[0] = true;
                                    mLoadLock.notifyAll();
                                }
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage){
                                lotteryList.get(index).bitmap = loadedImage;
                                synchronized(mLoadLock){
                                    done[0] = true;
                                    mLoadLock.notifyAll();
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,View view){
                                synchronized(mLoadLock){
                                    done[0] = true;
                                    mLoadLock.notifyAll();
                                }
                            }
                        });

                        // 等待当前图片加载结束后再加载下一张
                        synchronized(mLoadLock){
                            try{
                                while(!done[0]){
                                    mLoadLock.wait();
                                }
                            }catch(InterruptedException e){
                                e.printStackTrace();
                            }
                        }
                        mLoadCount++;
                    }
                }

                // Runs after every slot has finished or been skipped.
                loadData();
            }
        });
        thread.start();
    }

    private void loadToList(Lottery l,int i){
        // Only non-empty incoming fields replace the defaults; pic and bitmap are not copied, so
        // the slot shows the default picture until its thumbnail loads.
        mLotteryList.get(i).position = TextUtils.isEmpty(l.position) ? mLotteryList.get(i).position : l.position;
        mLotteryList.get(i).status = TextUtils.isEmpty(l.status) ? mLotteryList.get(i).status : l.status;
        mLotteryList.get(i).name = TextUtils.isEmpty(l.name) ? mLotteryList.get(i).name : l.name;
        mLotteryList.get(i).num = TextUtils.isEmpty(l.num) ? mLotteryList.get(i).num : l.num;
        mLotteryList.get(i).thumb_pic = TextUtils.isEmpty(l.thumb_pic) ? mLotteryList.get(i).thumb_pic : l.thumb_pic;
    }

    private void loadData(){
        // The invalidate is posted so it runs on mHandler's thread rather than the loader thread.
        mHandler.post(new Runnable(){
            @Override
            public void run(){
                mThis.invalidate();
            }
        });
    }
}
