/*
 * Scans analysis frames for barcodes with ML Kit and finishes the host with the value under
 * "SCAN_RESULT" once the same value is read, inside the overlay's scan frame, in two scans in a
 * row. analyze starts a scan and then blocks the analysis thread on the scanner's monitor. It
 * returns when the completion listener or release notifies it, or after two seconds. The busy flag
 * lets frames that arrive during a scan pass untouched. It stays set after a result, so no further
 * scans start.
 */
package utils.mobile.integrations.camera.layers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.Image;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

import utils.mobile.integrations.camera.CameraHost;
import utils.mobile.integrations.camera.layers.scan.overlay.ScanFrameView;

public class BarcodeLayer extends BaseLayer
{
	private ScanFrameView overlay;
	private BarcodeScanner scanner;
	private boolean busy;
	private boolean found;
	private float sourceWidth;
	private float sourceHeight;
	/**
	 * Rotation is read from a frame only when its width differs from the cached one, so the -1 is
	 * replaced on the first frame.
	 */
	private int rotation = -1;
	private String lastValue;

	/**
	 * Scales the box in place from image pixels to overlay pixels. For 90 or 270 degrees the image
	 * axes swap, so a 1920x1080 source on a 1080x1920 overlay scales both sides by 1. Rect fields
	 * are ints, so scaled values are truncated.
	 */
	private void scaleRect(Rect bbox, float width, float height, int rotationDegrees)
	{
		final float widthScaleFactor;
		final float heightScaleFactor;

		switch (rotationDegrees)
		{
			case 0:
			case 180:
				widthScaleFactor = overlay.getWidth() / width;
				heightScaleFactor = overlay.getHeight() / height;
				break;
			default:
				widthScaleFactor = overlay.getWidth() / height;
				heightScaleFactor = overlay.getHeight() / width;
				break;
		}

		bbox.left *= widthScaleFactor;
		bbox.top *= heightScaleFactor;
		bbox.right *= widthScaleFactor;
		bbox.bottom *= heightScaleFactor;
	}

	private void returnResult(String value)
	{
		Intent intent = new Intent();
		intent.putExtra("SCAN_RESULT", value);
		host.finishWithResult(Activity.RESULT_OK, intent);
	}

	@Override
	public Size getPreviewSize()
	{
		return new Size(1080, 1920);
	}

	@Override
	public void release()
	{
		super.release();

		// Wakes any analyze call waiting on the scanner before closing it, so the analysis thread
		// can return. This relies on attach having created the scanner.
		synchronized (scanner)
		{
			scanner.notifyAll(); //release if waiting for updates
			scanner.close();
			scanner = null;
		}
	}

	@Override
	public boolean analyze(ImageProxy frame)
	{
		if (busy)
			return false;

		busy = true;

		Image image = frame.getImage();

		if ((int) sourceWidth != frame.getWidth())
		{
			sourceWidth = frame.getWidth();
			sourceHeight = frame.getHeight();

			rotation = frame.getImageInfo().getRotationDegrees();
		}

		InputImage inputImage = InputImage.fromMediaImage(image, rotation);
		Task<List<Barcode>> work = scanner.process(inputImage);

		work.addOnSuccessListener(result -> {
			if (result.size() > 0)
			{
				for (Barcode entry : result)
				{
					Rect bounds = entry.getBoundingBox();

					//scale the bounds to the overlay size
					scaleRect(bounds, sourceWidth, sourceHeight, rotation);

					//ignore if result is outside frame
					if (!overlay.isWithinBounds(bounds))
						continue;

					String value = entry.getRawValue();

					// Only the first box inside the frame counts. A value that differs from the
					// previous scan is only remembered, and the same value seen in the next scan
					// returns the result.
					if (lastValue == null || !lastValue.equals(value))
					{
						//we want data to be scanned twice
						lastValue = value;
						return;
					}

					returnResult(value);
					found = true;

					return;
				}

				// When barcodes were found but none lies inside the frame, the match resets. A
				// scan with no barcodes at all keeps it.
				lastValue = null; //clear last value
			}

		});

		work.addOnCompleteListener(task -> {
			// Stays true after a result, so later frames are skipped while the activity finishes.
			busy = found;

			// A local copy is taken because release can null the field, and the field is checked
			// again under the lock.
			BarcodeScanner scannerLock = scanner;
			if (scannerLock != null)
			{
				synchronized (scannerLock)
				{
					if (scanner != null)
						scanner.notifyAll(); //unlock barcode
				}
			}
		});

		//wait up to 2 seconds for the scan to complete
		BarcodeScanner current = scanner;
		if (current != null)
		{
			synchronized (current)
			{
				if (scanner != null)
				{
					try
					{
						// CameraActivity closes the frame right after analyze returns, so waiting
						// keeps the image open while the scanner reads it, for at most 2 seconds.
						scanner.wait(2000);
					}
					catch (InterruptedException ignored)
					{

					}
				}
			}
		}

		// Never consumes the frame, so later layers still receive it.
		return false;
	}

	@Override
	public void attach(CameraHost host)
	{
		super.attach(host);

		BarcodeScannerOptions.Builder builder = new BarcodeScannerOptions.Builder();
		builder.setBarcodeFormats(
				Barcode.FORMAT_CODE_128,
				Barcode.FORMAT_PDF417,
				Barcode.FORMAT_QR_CODE,
				Barcode.FORMAT_UPC_A,
				Barcode.FORMAT_UPC_E,
				Barcode.FORMAT_CODE_39,
				Barcode.FORMAT_CODE_93,
				Barcode.FORMAT_EAN_8,
				Barcode.FORMAT_EAN_13,
				Barcode.FORMAT_DATA_MATRIX);

		BarcodeScannerOptions options = builder.build();
		scanner = BarcodeScanning.getClient(options);

		overlay = new ScanFrameView(host.getActivity());
		overlay.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The overlay sits above the preview, in the container that exists before layers are
		// attached.
		host.getContainer().addView(overlay);
	}

	@Override
	public int getZIndex()
	{
		return 1;
	}
}
