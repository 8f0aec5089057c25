/*
 * Gives camera layers the hosting activity, its view container, the launching intent, camera
 * control, and a way to finish with a result.
 */
package utils.mobile.integrations.camera;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.camera.core.CameraControl;

public interface CameraHost
{
	void finishWithResult(int resultCode, Intent data);

	CameraControl getCameraControl();

	Intent getIntent();

	Activity getActivity();

	FrameLayout getContainer();
}
