/*
 * Drives CameraActivity under Robolectric with native graphics and YuvImageJpegShadow, feeding it
 * frames that PictureCamera builds from bitmaps in place of a camera. Each test starts the
 * activity from a CameraIntents intent with the camera permission granted or denied. It then
 * pushes frames through analyze, which runs the main loop until both the analyzer and the ML Kit
 * read are done, and clicks buttons found by their drawable id. Finally it checks the result the
 * activity finishes with. The cases are photo capture with a retake, scanning that needs two
 * agreeing reads inside the frame's band, and cancelling on a denied permission.
 */
package utils.mobile.integrations.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.base.Shown;
import camera.PictureCamera;
import camera.YuvImageJpegShadow;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.welretix.droid.views.ImageViewButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Future;

import utils.mobile.integrations.camera.layers.scan.overlay.ScanFrameView;
import vision.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = YuvImageJpegShadow.class)
public class CameraActivityTest
{
	/**
	 * Each test gets a fresh directory, removed afterwards, which receives the captured JPEG.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void photoIsCapturedReviewedRetakenAndSavedAtTheGivenPath() throws Exception
	{
		// The activity writes the photo to this path and hands the same path back in its result.
		String path = new File(folder.getRoot(), "capture.jpg").getPath();
		CameraActivity activity = start(CameraIntents.createCaptureIntent(app, path), true);

		// After this press the next frame fed becomes the photo: the activity closes the frame
		// once it is used and shows the choose_photo button for review.
		click(activity, R.drawable.rounded_white_bg);
		// With rotation 90 the sensor frame is 64x48, so the activity must turn it back to the
		// 48x64 portrait.
		PictureCamera.Frame first = PictureCamera.frame(picture(Color.RED), 90, true);
		analyze(activity, first);
		assertTrue(first.isClosed());
		assertEquals(View.VISIBLE, find(activity, R.drawable.choose_photo).getVisibility());

		// Retake discards the red photo; the green check at the end proves that the second capture
		// replaced it.
		click(activity, R.drawable.retake_photo);
		click(activity, R.drawable.rounded_white_bg);
		analyze(activity, PictureCamera.frame(picture(Color.GREEN), 90, true));
		click(activity, R.drawable.choose_photo);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra("imageFilePath"));
		byte[] jpeg = Files.readAllBytes(Paths.get(path));
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The saved size equals the source picture's 48x64, so the rotation was undone.
		assertEquals(48, saved.getWidth());
		assertEquals(64, saved.getHeight());
		// The centre pixel is checked against thresholds rather than exactly, since JPEG coding
		// shifts colours a little.
		int pixel = saved.getPixel(24, 32);
		assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 200 && Color.red(pixel) < 60);
	}

	@Test
	public void scanReturnsQrAndEan13ValuesAfterTwoReads() throws Exception
	{
		// Each code gets a fresh activity, so the first code's reads can't count toward the
		// second.
		for (Object[] code : new Object[][] {{"FIELD-42", BarcodeFormat.QR_CODE}, {"4006381333931", BarcodeFormat.EAN_13}})
		{
			CameraActivity activity = start(CameraIntents.createScanIntent(app), true);
			PictureCamera.Frame frame = PictureCamera.frame(barcode((String) code[0], (BarcodeFormat) code[1], 320), 90, true);

			// One read isn't enough; the same value read a second time finishes the activity with
			// it.
			analyze(activity, frame);
			assertFalse(activity.isFinishing());
			analyze(activity, frame);

			assertTrue(activity.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
			assertEquals(code[0], shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
		}
	}

	/** A read outside the frame's band doesn't count and clears the read before it. */
	@Test
	public void readsOutsideTheFrameBandAreIgnored() throws Exception
	{
		CameraActivity activity = start(CameraIntents.createScanIntent(app), true);
		PictureCamera.Frame inBand = PictureCamera.frame(barcode("FIELD-42", BarcodeFormat.QR_CODE, 320), 90, true);
		// y=110 puts the 200-pixel QR code on rows 10 to 209 of the 640-high upright picture,
		// above the frame's band, while y=320 centres it.
		PictureCamera.Frame aboveBand = PictureCamera.frame(barcode("FIELD-42", BarcodeFormat.QR_CODE, 110), 90, true);

		analyze(activity, aboveBand);
		analyze(activity, aboveBand);
		assertFalse(activity.isFinishing());

		// Trace: the in-band read counts one, the read above the band clears it, and the next
		// in-band read counts one again. Nothing finishes until the fourth frame makes two in a
		// row.
		analyze(activity, inBand);
		analyze(activity, aboveBand);
		analyze(activity, inBand);
		assertFalse(activity.isFinishing());

		analyze(activity, inBand);
		assertTrue(activity.isFinishing());
	}

	/** Reads must agree in a row: a second value in between starts the count again. */
	@Test
	public void aDifferentValueRestartsTheTwoReads() throws Exception
	{
		CameraActivity activity = start(CameraIntents.createScanIntent(app), true);

		// These frames use the planar layout, so the scan path also runs on separate U and V
		// buffers.
		analyze(activity, PictureCamera.frame(barcode("FIELD-42", BarcodeFormat.QR_CODE, 320), 90, false));
		analyze(activity, PictureCamera.frame(barcode("4006381333931", BarcodeFormat.EAN_13, 320), 90, false));
		assertFalse(activity.isFinishing());

		// This is the second EAN-13 read in a row. The QR read before only started a count, which
		// the first EAN-13 read replaced.
		analyze(activity, PictureCamera.frame(barcode("4006381333931", BarcodeFormat.EAN_13, 320), 90, false));
		assertEquals("4006381333931", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
	}

	@Test
	public void deniedCameraPermissionCancels()
	{
		// With the permission denied, the activity asks for CAMERA instead of starting the camera.
		CameraActivity activity = start(CameraIntents.createScanIntent(app), false);
		assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		// The answer is handed to the activity directly, since no permission dialog is shown on
		// this host.
		activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA},
				new int[] {PackageManager.PERMISSION_DENIED});

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	/**
	 * The permission is set before the activity is built because it is checked during start-up.
	 * setup() runs the activity through create, start and resume until it is visible.
	 */
	private CameraActivity start(Intent intent, boolean granted)
	{
		if (granted)
			shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		else
			shadowOf(app).denyPermissions(Manifest.permission.CAMERA);

		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		// Runs what start-up posted to the main loop, before the frame views are drawn.
		shadowOf(Looper.getMainLooper()).idle();

		// the scan frame's limits are set when it is first drawn
		for (int i = 0; i < activity.getContainer().getChildCount(); i++)
		{
			View child = activity.getContainer().getChildAt(i);
			// Drawing into an off-screen bitmap of the view's own size takes the place of the
			// screen draw that sets those limits.
			if (child instanceof ScanFrameView)
				child.draw(new Canvas(Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888)));
		}

		return activity;
	}

	/**
	 * Hands the frame to the activity as CameraX would, running the main thread while the analyzer works,
	 * then until the scanner's read of it has come back: the scan layer waits at most 2 s for a read and
	 * skips frames until it comes, which a loaded machine can outlast. The scanner reads one image after
	 * another on its own thread, so a blank image handed to it after the frame is read after it.
	 */
	private static void analyze(CameraActivity activity, PictureCamera.Frame frame) throws Exception
	{
		// The analyzer runs on PictureCamera's analyzer thread; idling the main loop meanwhile
		// lets it finish work it hands to the main thread.
		Future<?> analysis = PictureCamera.feed(activity, frame);
		while (!analysis.isDone())
			shadowOf(Looper.getMainLooper()).idle();

		// get rethrows an exception from analyze, wrapped in an ExecutionException, so a failing
		// analyzer fails the test.
		analysis.get();
		// A white frame holds no code, so reading it only shows that the scanner has finished the
		// frame handed to it before.
		Task<?> after = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().build())
				.process(InputImage.fromMediaImage(PictureCamera.frame(picture(Color.WHITE), 0, false).getImage(), 0));
		while (!after.isComplete())
			shadowOf(Looper.getMainLooper()).idle();

		// One more pass delivers what the finished read posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(CameraActivity activity, int drawable)
	{
		// past the click guard's interval and the layer's fades
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The click must be accepted; a rejected one fails here rather than at a later check.
		assertTrue(Shown.click(find(activity, drawable)));
	}

	/**
	 * Searches depth-first in child order and returns the first button showing the drawable, or
	 * null when none does.
	 */
	private static ImageViewButton find(View view, int drawable)
	{
		if (view instanceof ImageViewButton && ((ImageViewButton) view).getImageId() == drawable)
			return (ImageViewButton) view;

		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				ImageViewButton found = find(((ViewGroup) view).getChildAt(i), drawable);
				if (found != null)
					return found;
			}
		}

		return null;
	}

	private static ImageViewButton find(CameraActivity activity, int drawable)
	{
		// Asserting here makes a missing button fail with its own message instead of a
		// NullPointerException at the click.
		ImageViewButton button = find(activity.getContainer(), drawable);
		assertNotNull(button);
		return button;
	}

	/** A portrait picture (48x64) of one colour. */
	private static Bitmap picture(int color)
	{
		// Both sides are even, as PictureCamera.frame requires.
		Bitmap picture = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		return picture;
	}

	/** A portrait picture (480x640) with the barcode centred at height y. */
	private static Bitmap barcode(String value, BarcodeFormat format, int y) throws Exception
	{
		boolean qr = format == BarcodeFormat.QR_CODE;
		// These are the sizes asked for, but the writer may return a larger matrix, so the
		// centring below uses bits.getWidth and getHeight.
		BitMatrix bits = new MultiFormatWriter().encode(value, format, qr ? 200 : 300, qr ? 200 : 80);
		Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		for (int row = 0; row < bits.getHeight(); row++)
		{
			for (int col = 0; col < bits.getWidth(); col++)
			{
				if (bits.get(col, row))
					picture.setPixel(240 - bits.getWidth() / 2 + col, y - bits.getHeight() / 2 + row, Color.BLACK);
			}
		}

		return picture;
	}
}
