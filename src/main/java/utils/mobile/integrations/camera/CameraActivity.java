/*
 * Shows a full-screen CameraX preview and passes lifecycle events, analysis frames and back
 * presses to pluggable layers. The layers are created from class names in the "layers" intent
 * extra and kept sorted by z-index. onCreate builds the views, loads the layers, attaches every
 * layer, calls onInit on every layer, and then starts the camera once it holds camera permission.
 * startCamera binds preview, analysis and capture to this activity's lifecycle on the main thread,
 * then calls onCameraBound. onDestroy releases the layers before it unbinds the camera.
 */
package utils.mobile.integrations.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.resource.StringResources;
import app.base.ThemedActivity;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.mobile.integrations.camera.layers.CameraLayer;

public class CameraActivity extends ThemedActivity implements CameraHost, ImageAnalysis.Analyzer
{
	// Copy-on-write, since the analyzer thread iterates it while onDestroy clears it.
	private final CopyOnWriteArrayList<CameraLayer> layers = new CopyOnWriteArrayList<>();
	private FrameLayout container;
	private PreviewView previewView;
	/**
	 * Null until the provider future in startCamera completes and binding succeeds;
	 * getCameraControl reads it.
	 */
	private Camera camera;
	private ImageCapture imageCapture;
	private ImageAnalysis imageAnalysis;
	private ProcessCameraProvider cameraProvider;
	private CameraSelector cameraSelector;
	/**
	 * A single thread, so analyze calls never overlap and layers see frames one at a time.
	 */
	private ExecutorService analysisExecutor;

	/**
	 * Keeps layers sorted by ascending z-index and inserts after every layer with an equal or
	 * lower value. For z-indexes [0, 1, 2], a new layer with z 1 lands at index 2, after the
	 * existing 1.
	 */
	private void addLayer(CameraLayer layer)
	{
		//we need to add layers sorted in Z order
		int index = 0;
		for (CameraLayer l : layers)
		{
			if (l.getZIndex() > layer.getZIndex())
				break;

			index++;
		}

		layers.add(index, layer);
	}

	private void loadLayers()
	{
		// Expects the extra to be present. Null entries are skipped, and every other entry must
		// name a CameraLayer class that has a public no-argument constructor.
		String[] layerNames = getIntent().getStringArrayExtra("layers");

		for (String name : layerNames)
		{
			if (name == null)
				continue;

			CameraLayer layer = null;
			try
			{
				layer = (CameraLayer) Class.forName(name).newInstance();
			}
			catch (Throwable e)
			{
				// Any failure, including a class that is not a CameraLayer, is rethrown and aborts
				// onCreate.
				throw new RuntimeException(e);
			}

			addLayer(layer);
		}
	}

	private void initialize()
	{
		setupViews();
		loadLayers();
	}

	private void startCamera()
	{
		// The provider arrives asynchronously, and the listener runs on the main executor, so
		// binding and view access happen on the UI thread.
		ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

		cameraProviderFuture.addListener(() -> {
			try
			{
				cameraProvider = cameraProviderFuture.get();

				Preview preview = new Preview.Builder().build();
				CameraSelector.Builder builder = new CameraSelector.Builder();
				builder.requireLensFacing(CameraSelector.LENS_FACING_BACK); // Select back camera or front camera.
				cameraSelector = builder.build();

				for (CameraLayer layer : layers)
					layer.getPreviewSize();

				ImageAnalysis.Builder analysisBuilder = new ImageAnalysis.Builder();
				analysisBuilder.setTargetRotation(getWindowManager().getDefaultDisplay().getRotation());
				// While an analyzer call is still running, newer frames replace the waiting one
				// instead of queueing, so a slow layer only drops frames.
				analysisBuilder.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST);

				int orientation = getResources().getConfiguration().orientation;
				// The resolution follows the current orientation: 1080x1920 in portrait and
				// 1920x1080 otherwise. CameraX treats it as a target and may pick the closest
				// supported size.
				analysisBuilder.setTargetResolution((orientation == Configuration.ORIENTATION_PORTRAIT)
						? new Size(1080, 1920) : new Size(1920, 1080));

				imageAnalysis = analysisBuilder.build();
				analysisExecutor = Executors.newSingleThreadExecutor();
				imageAnalysis.setAnalyzer(analysisExecutor, this);

				ImageCapture.Builder imageBuilder = new ImageCapture.Builder();
				imageCapture = imageBuilder.build();
				preview.setSurfaceProvider(previewView.getSurfaceProvider());

				// Clears any earlier bindings, so a repeated startCamera does not bind the same
				// use cases twice.
				cameraProvider.unbindAll();
				camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis, imageCapture);

				for (CameraLayer layer : layers)
					layer.onCameraBound();
			}
			catch (ExecutionException | InterruptedException e)
			{
				// On failure the camera stays unbound and no layer receives onCameraBound.
				e.printStackTrace();
			}
		}, ContextCompat.getMainExecutor(this));
	}

	private void setupViews()
	{
		container = new FrameLayout(this);
		container.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(container);

		previewView = new PreviewView(this);
		previewView.setScaleType(PreviewView.ScaleType.FIT_CENTER);
		previewView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(previewView);
	}

	@Override
	public boolean usesThemedActionBar()
	{
		return true;
	}

	@Override
	public boolean usesTabs()
	{
		return false;
	}

	@Override
	public void finishWithResult(int resultCode, Intent data)
	{
		setResult(resultCode, data);
		finish();
	}

	@Override
	public CameraControl getCameraControl()
	{
		return camera.getCameraControl();
	}

	@Override
	public void analyze(ImageProxy frame)
	{
		// Layers run in ascending z order, and the first one that returns true keeps the rest from
		// seeing this frame.
		for (CameraLayer layer : layers)
		{
			boolean consumed = layer.analyze(frame);

			if (consumed)
				break;
		}

		// Closing hands the image back to CameraX, which delivers no further frame until this one
		// is closed.
		frame.close();
	}

	@Override
	public Activity getActivity()
	{
		return this;
	}

	@Override
	public FrameLayout getContainer()
	{
		return container;
	}

	@Override
	public void onBackPressed()
	{
		for (CameraLayer layer : layers)
		{
			// The first layer that claims the back press stops the default handling, and later
			// layers are not asked.
			if (layer.consumesBack())
				return;
		}

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

		String extraTitle = getIntent().getStringExtra("title");

		if (extraTitle == null)
			extraTitle = getResources().getString(StringResources.camera);

		setTitle(extraTitle);
		initBackAction();

		initialize();

		// Every layer gets its host before any onInit runs.
		for (CameraLayer layer : layers)
			layer.attach(this);

		for (CameraLayer layer : layers)
			layer.onInit();

		// Request code 100 is matched in onRequestPermissionsResult, which either starts the
		// camera or finishes as cancelled.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
			startCamera();
		else
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 100);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Layers are released while the list is still populated. BarcodeLayer's release wakes an
		// analyze call blocked in its wait, and shutdown lets the running task finish.
		for (CameraLayer layer : layers)
			layer.release();

		layers.clear();
		container.removeAllViews();

		// These fields stay null when the camera was never started, for instance after permission
		// was denied.
		if (cameraProvider != null)
			cameraProvider.unbindAll();

		if (imageAnalysis != null)
			imageAnalysis.clearAnalyzer();

		if (analysisExecutor != null)
			analysisExecutor.shutdown();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		for (CameraLayer layer : layers)
			layer.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == 100)
		{
			// If request is cancelled, the result arrays are empty.
			if ((grantResults.length >= 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				startCamera();
			else
			{
				// A denied or cancelled request ends the activity with RESULT_CANCELED.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		for (CameraLayer layer : layers)
			layer.onResume();
	}
}
