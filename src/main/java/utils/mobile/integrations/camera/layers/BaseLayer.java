/*
 * Default CameraLayer behaviour: it stores the host for subclasses, does nothing on lifecycle
 * callbacks and never claims the back press. Subclasses still supply getZIndex, analyze and
 * getPreviewSize.
 */
package utils.mobile.integrations.camera.layers;

import utils.mobile.integrations.camera.CameraHost;

public abstract class BaseLayer implements CameraLayer
{
	protected CameraHost host;

	@Override
	public void attach(CameraHost host)
	{
		this.host = host;
	}

	@Override
	public void onInit()
	{

	}

	@Override
	public void onCameraBound()
	{

	}

	@Override
	public void release()
	{

	}

	@Override
	public boolean consumesBack()
	{
		return false;
	}

	@Override
	public void onPause()
	{

	}

	@Override
	public void onResume()
	{

	}
}
