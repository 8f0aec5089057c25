/*
 * Builds intents that open CameraActivity with a title and a list of layer class names. A barcode
 * scan uses BarcodeLayer. A photo capture uses PhotoReviewPage and also carries the target file
 * path under "imageFilePath". Both start from the empty list that createLayerList returns.
 */
package utils.mobile.integrations.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import app.resource.StringResources;

import lib.vision.core.PreferenceIds;

import java.util.ArrayList;

import utils.mobile.integrations.camera.layers.BarcodeLayer;
import utils.mobile.integrations.camera.layers.PhotoReviewPage;

public class CameraIntents
{
	public static String[] permissions = new String[] {Manifest.permission.CAMERA};
	public static int[] permissionAskedIds = new int[] {PreferenceIds.pref_permission_camera_asked_id};

	public static Intent createScanIntent(Context context)
	{
		ArrayList<String> layers = createLayerList();
		layers.add(BarcodeLayer.class.getName());

		// CameraActivity reads the names with getStringArrayExtra, so the list must go in as a
		// String array rather than an ArrayList.
		String[] layerNames = new String[layers.size()];
		layers.toArray(layerNames);

		Intent intent = new Intent(context, CameraActivity.class);
		// Replaces the default title that CameraActivity would otherwise show.
		intent.putExtra("title", context.getResources().getString(StringResources.scan_barcode));
		intent.putExtra("layers", layerNames);

		return intent;
	}

	public static ArrayList<String> createLayerList()
	{
		return new ArrayList<>();
	}

	public static Intent createCaptureIntent(Context context, String imageFilePath)
	{
		ArrayList<String> layers = createLayerList();
		layers.add(PhotoReviewPage.class.getName());

		String[] layerNames = new String[layers.size()];
		layers.toArray(layerNames);

		Intent intent = new Intent(context, CameraActivity.class);
		intent.putExtra("title", context.getResources().getString(StringResources.capture_photo));
		intent.putExtra("layers", layerNames);
		intent.putExtra("imageFilePath", imageFilePath);

		return intent;
	}
}
