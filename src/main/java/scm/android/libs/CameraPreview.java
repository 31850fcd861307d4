/*
 * Registers for its own surface's callbacks and ties the given Camera's preview to that surface.
 * The preview starts when the surface is created, restarts on each format or size change, and is
 * left as it is when the surface goes away.
 */
package scm.android.libs;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The live picture of the camera in CameraActivity. The activity releases the camera itself.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private final Camera camera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			// Failures are only printed, which leaves the view without a picture.
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Without a surface there is nothing to attach the preview to.
		if (holder.getSurface() == null) {
			return;
		}
		try {
			// The preview is stopped before the display is reassigned, then started again on the
			// changed surface.
			camera.stopPreview();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			// the camera is already released
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
