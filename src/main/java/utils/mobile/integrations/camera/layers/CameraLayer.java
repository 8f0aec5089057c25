package utils.mobile.integrations.camera.layers;

import android.util.Size;

import androidx.camera.core.ImageProxy;

import utils.mobile.integrations.camera.CameraHost;

/**
 * CameraActivity calls attach, onInit, then onCameraBound; analyze runs on the analyzer thread.
 */
public interface CameraLayer
{
	void attach(CameraHost host);

	int getZIndex();

	void onInit();

	void onCameraBound();

	// returns true when the frame is consumed and later layers are skipped
	boolean analyze(ImageProxy frame);

	boolean consumesBack();

	Size getPreviewSize();

	void release();

	void onPause();

	void onResume();
}
