package com.garbenor.extention.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the camera for the scan screen: opens it on a preview surface, hands single preview
 * frames and auto-focus results to handlers, and cuts the scan rectangle out of a frame for
 * decoding. On a portrait screen the landscape frames are turned upright first.
 */
public final class CameraManager {

	private static CameraManager sCameraManager;

	private final Context mContext;

	private Camera mCamera;

	/** Preview frame size as the camera delivers it. */
	private Point mPreviewSize;

	private Rect mFramingRect;

	private Rect mFramingRectInPreview;

	private boolean mPreviewing;

	private boolean mRotate;

	private Handler mPreviewHandler;

	private int mPreviewMessage;

	private Handler mAutoFocusHandler;

	private int mAutoFocusMessage;

	private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = mPreviewHandler;
			mPreviewHandler = null;
			if (handler != null && mPreviewSize != null) {
				handler.obtainMessage(mPreviewMessage, mPreviewSize.x, mPreviewSize.y, data).sendToTarget();
			}
		}
	};

	private final Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Handler handler = mAutoFocusHandler;
			mAutoFocusHandler = null;
			if (handler != null) {
				// focuses again after a short while
				handler.sendMessageDelayed(handler.obtainMessage(mAutoFocusMessage, success), 1500L);
			}
		}
	};

	public static void init(Context context) {
		if (sCameraManager == null) {
			sCameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return sCameraManager;
	}

	private CameraManager(Context context) {
		mContext = context;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (mCamera == null) {
			mCamera = Camera.open();
			if (mCamera == null) {
				throw new IOException("no camera");
			}
		}
		mCamera.setPreviewDisplay(holder);
		configure();
	}

	public void closeDriver() {
		if (mCamera != null) {
			if (mPreviewing) {
				mCamera.stopPreview();
				mPreviewing = false;
			}
			mCamera.release();
			mCamera = null;
		}
		mPreviewHandler = null;
		mAutoFocusHandler = null;
		mFramingRectInPreview = null;
	}

	public void startPreview() {
		if (mCamera != null && !mPreviewing) {
			mCamera.startPreview();
			mPreviewing = true;
		}
	}

	public void stopPreview() {
		if (mCamera != null && mPreviewing) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mPreviewing = false;
		}
		mPreviewHandler = null;
		mAutoFocusHandler = null;
	}

	/**
	 * The next preview frame goes to handler as message what (arg1 width, arg2 height, obj the
	 * YUV bytes).
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (mCamera != null && mPreviewing) {
			mPreviewHandler = handler;
			mPreviewMessage = what;
			mCamera.setOneShotPreviewCallback(mPreviewCallback);
		}
	}

	public void requestAutoFocus(Handler handler, int what) {
		if (mCamera != null && mPreviewing) {
			mAutoFocusHandler = handler;
			mAutoFocusMessage = what;
			try {
				mCamera.autoFocus(mAutoFocusCallback);
			} catch (RuntimeException e) {
				// fixed-focus cameras refuse auto focus
				mAutoFocusHandler = null;
			}
		}
	}

	/**
	 * The scan rectangle in screen coordinates, centred, 3/5 of the shorter screen side.
	 */
	public Rect getFramingRect() {
		if (mFramingRect == null) {
			Point screen = getScreenResolution();
			int side = Math.min(screen.x, screen.y) * 3 / 5;
			int left = (screen.x - side) / 2;
			int top = (screen.y - side) / 2;
			mFramingRect = new Rect(left, top, left + side, top + side);
		}
		return mFramingRect;
	}

	/**
	 * The scan rectangle in the coordinates of an upright preview frame.
	 */
	public Rect getFramingRectInPreview() {
		if (mFramingRectInPreview == null && mPreviewSize != null) {
			Rect rect = new Rect(getFramingRect());
			Point screen = getScreenResolution();
			int frameWidth = mRotate ? mPreviewSize.y : mPreviewSize.x;
			int frameHeight = mRotate ? mPreviewSize.x : mPreviewSize.y;
			rect.left = rect.left * frameWidth / screen.x;
			rect.right = rect.right * frameWidth / screen.x;
			rect.top = rect.top * frameHeight / screen.y;
			rect.bottom = rect.bottom * frameHeight / screen.y;
			mFramingRectInPreview = rect;
		}
		return mFramingRectInPreview;
	}

	/**
	 * The scan rectangle of a preview frame (width x height, as the camera delivers it) as a
	 * luminance source, turned upright first on a portrait screen.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		if (mRotate) {
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; ++y) {
				for (int x = 0; x < width; ++x) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			data = rotated;
			int tmp = width;
			width = height;
			height = tmp;
		}
		Rect rect = getFramingRectInPreview();
		if (rect == null) {
			return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		}
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}

	private Point getScreenResolution() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	private void configure() {
		Point screen = getScreenResolution();
		boolean portrait = screen.y > screen.x;
		// the camera works in landscape
		Point wanted = portrait ? new Point(screen.y, screen.x) : screen;
		Camera.Parameters params = mCamera.getParameters();
		Camera.Size best = findPreviewSize(params.getSupportedPreviewSizes(), wanted);
		if (best != null) {
			params.setPreviewSize(best.width, best.height);
			try {
				mCamera.setParameters(params);
			} catch (RuntimeException e) {
				// keeps the camera's own size
			}
		}
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		mPreviewSize = size == null || size.width <= 0 ? wanted : new Point(size.width, size.height);
		mRotate = portrait && mPreviewSize.x > mPreviewSize.y;
		mCamera.setDisplayOrientation(mRotate ? 90 : 0);
		mFramingRectInPreview = null;
	}

	private static Camera.Size findPreviewSize(List<Camera.Size> sizes, Point wanted) {
		if (sizes == null) {
			return null;
		}
		Camera.Size best = null;
		long bestDiff = Long.MAX_VALUE;
		for (Camera.Size size : sizes) {
			long diff = Math.abs(size.width - wanted.x) + Math.abs(size.height - wanted.y);
			if (diff < bestDiff) {
				bestDiff = diff;
				best = size;
			}
		}
		return best;
	}
}
