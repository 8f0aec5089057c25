// Stand-in for ML Kit's BarcodeScanner (ML Kit can't be had here). It reads the luminance plane of
// the camera frame, turns it upright by the frame's rotation, and hands the decoding on to ZXing.
// Each barcode comes back with its value and its bounding box (the box around ZXing's result
// points) in the upright image, as ML Kit gives them, in a play-services Task.
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BarcodeScanner implements Closeable
{
	private static final int[] FORMATS = {Barcode.FORMAT_CODE_128, Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93,
			Barcode.FORMAT_DATA_MATRIX, Barcode.FORMAT_EAN_13, Barcode.FORMAT_EAN_8, Barcode.FORMAT_QR_CODE,
			Barcode.FORMAT_UPC_A, Barcode.FORMAT_UPC_E, Barcode.FORMAT_PDF417};
	private static final BarcodeFormat[] ZXING_FORMATS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
			BarcodeFormat.CODE_93, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
			BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417};

	private static final Executor DECODER = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "barcode-decoder");
		thread.setDaemon(true);
		return thread;
	});

	private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

	BarcodeScanner(BarcodeScannerOptions options)
	{
		List<BarcodeFormat> formats = new ArrayList<>();
		for (int i = 0; i < FORMATS.length; i++)
		{
			if ((options.formats & FORMATS[i]) != 0)
				formats.add(ZXING_FORMATS[i]);
		}

		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
	}

	/** Decodes on the scanner's own thread, as ML Kit does; the frame must stay open until the task ends. */
	public Task<List<Barcode>> process(InputImage image)
	{
		return Tasks.call(DECODER, () -> decode(image.getMediaImage(), image.getRotationDegrees()));
	}

	private List<Barcode> decode(Image image, int rotation)
	{
		Image.Plane luma = image.getPlanes()[0];
		ByteBuffer buffer = luma.getBuffer();
		int width = image.getWidth();
		int height = image.getHeight();
		int uprightWidth = (rotation == 90 || rotation == 270) ? height : width;
		int uprightHeight = width * height / uprightWidth;

		byte[] upright = new byte[width * height];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				// where pixel (x, y) lands once the frame is turned clockwise by its rotation
				int ux = x;
				int uy = y;
				if (rotation == 90)
				{
					ux = height - 1 - y;
					uy = x;
				}
				else if (rotation == 180)
				{
					ux = width - 1 - x;
					uy = height - 1 - y;
				}
				else if (rotation == 270)
				{
					ux = y;
					uy = width - 1 - x;
				}

				upright[uy * uprightWidth + ux] = buffer.get(y * luma.getRowStride() + x * luma.getPixelStride());
			}
		}

		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
				upright, uprightWidth, uprightHeight, 0, 0, uprightWidth, uprightHeight, false)));

		List<Barcode> barcodes = new ArrayList<>();
		try
		{
			for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints))
				barcodes.add(new Barcode(result.getText(), boundsOf(result.getResultPoints())));
		}
		catch (NotFoundException e)
		{
			// no barcode in this frame
		}

		return barcodes;
	}

	/**
	 * ZXing's result points are pattern centres or points on a scan line, not the code's corners,
	 * so this box is smaller than the code. For a one-dimensional code it can be flat, where ML
	 * Kit's box covers the whole code.
	 */
	private static Rect boundsOf(ResultPoint[] points)
	{
		Rect bounds = null;
		for (ResultPoint point : points)
		{
			if (point == null)
				continue;

			if (bounds == null)
				bounds = new Rect((int) point.getX(), (int) point.getY(), (int) point.getX(), (int) point.getY());
			else
				bounds.union((int) point.getX(), (int) point.getY());
		}

		return bounds;
	}

	@Override
	public void close()
	{
		// nothing is held between frames
	}
}
