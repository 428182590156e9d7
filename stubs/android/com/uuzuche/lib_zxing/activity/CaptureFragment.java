// Stand-in for the QR scanner library's fragment (com.uuzuche.lib_zxing.activity.CaptureFragment): shows the camera
// preview (android.hardware.Camera, opened in onResume into the private field "camera", released in onPause) under a
// square viewfinder, decodes each NV21 preview frame for a QR code with com.google.zxing:core and calls the AnalyzeCallback:
// onAnalyzeSuccess(grey picture of the frame, text) once, then stops; onAnalyzeFailed when a code is seen but
// can't be read, or there is no camera. Frames without a code are passed over.
package com.uuzuche.lib_zxing.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

public class CaptureFragment extends Fragment implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private static final String TAG = "CaptureFragment";
	private final QRCodeReader reader = new QRCodeReader();
	private CodeUtils.AnalyzeCallback callback;
	private SurfaceHolder holder;
	private Camera camera;
	private Camera.Size size;

	public void setAnalyzeCallback(CodeUtils.AnalyzeCallback callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		SurfaceView preview = new SurfaceView(getActivity());
		preview.getHolder().addCallback(this);
		root.addView(preview);
		root.addView(new View(getActivity()) {
			private final Paint frame = new Paint();

			@Override
			protected void onDraw(Canvas canvas) {
				frame.setColor(Color.GREEN);
				frame.setStyle(Paint.Style.STROKE);
				frame.setStrokeWidth(2 * ZXingLibrary.density);
				float side = Math.min(getWidth(), getHeight()) * 0.6f, left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
				canvas.drawRect(left, top, left + side, top + side, frame);
			}
		});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.w(TAG, "no camera", e);
			callback.onAnalyzeFailed();
			return;
		}
		size = camera.getParameters().getPreviewSize();
		boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		camera.setDisplayOrientation(portrait ? 90 : 0);
		camera.setPreviewCallback(this);
		if (holder != null) {
			startPreview();
		}
	}

	@Override
	public void onPause() {
		stopCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surface) {
		holder = surface;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surface, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surface) {
		holder = null;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.w(TAG, "no preview", e);
		}
	}

	private void stopCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The whole preview frame is decoded here, not only the part under the viewfinder as the
		// library does, so a code outside the green square is read too.
		PlanarYUVLuminanceSource frame = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(frame)));
		} catch (NotFoundException e) {
			return; // no code in this frame
		} catch (ReaderException e) { // a code, but unreadable
			callback.onAnalyzeFailed();
			return;
		} finally {
			reader.reset();
		}
		stopCamera();
		Bitmap picture = Bitmap.createBitmap(frame.renderThumbnail(), frame.getThumbnailWidth(), frame.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		callback.onAnalyzeSuccess(picture, result.getText());
	}
}
