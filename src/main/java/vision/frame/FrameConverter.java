/*
 * Converts a three-plane YUV analysis frame into an upright Bitmap. toBitmap records the frame's
 * size and rotation. packNv21 lays the planes out as NV21, with a block copy when the U and V
 * planes interleave and a per-pixel copy otherwise. yuvToBitmap encodes that to JPEG, decodes it
 * and rotates it by the frame's rotation.
 */
package vision.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.util.Log;

import androidx.camera.core.ImageProxy;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FrameConverter
{
	/**
	 * Detects interleaved chroma: V moved forward one byte and U shortened by one must cover the
	 * same bytes, with width*height/2 - 2 remaining, which is 153598 for 640x480. Positions and
	 * limits are restored before returning.
	 */
	private static boolean isSemiPlanar(Image.Plane[] planes, final int width, final int height)
	{
		ByteBuffer uBuffer = planes[1].getBuffer();
		ByteBuffer vBuffer = planes[2].getBuffer();
		int vPos = vBuffer.position();
		int uLim = uBuffer.limit();

		((Buffer) vBuffer).position(vPos + 1);
		((Buffer) uBuffer).limit(uLim - 1);

		boolean semiPlannerDetected = vBuffer.remaining() == (width * height * 2 / 4) - 2 &&
				vBuffer.compareTo(uBuffer) == 0;

		((Buffer) vBuffer).position(vPos);
		((Buffer) uBuffer).limit(uLim);

		return semiPlannerDetected;
	}

	public static Bitmap toBitmap(ImageProxy frame)
	{
		FrameConfig.FrameConfigBuilder builder = new FrameConfig.FrameConfigBuilder();
		builder.setWidth(frame.getWidth());
		builder.setHeight(frame.getHeight());
		builder.setRotation(frame.getImageInfo().getRotationDegrees());
		FrameConfig config = builder.build();

		ByteBuffer byteBuffer = packNv21(frame.getImage().getPlanes(), frame.getWidth(), frame.getHeight());
		return yuvToBitmap(byteBuffer, config);
	}

	public static Bitmap yuvToBitmap(ByteBuffer bitBuffer, FrameConfig frameConfig)
	{
		((Buffer) bitBuffer).rewind();

		// Copies the whole buffer from its start, since YuvImage needs a byte array.
		byte[] imageInBuffer = new byte[bitBuffer.limit()];
		bitBuffer.get(imageInBuffer, 0, imageInBuffer.length);

		try
		{
			final YuvImage image =
					new YuvImage(imageInBuffer, ImageFormat.NV21, frameConfig.getWidth(), frameConfig.getHeight(), null);
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();

			// Uses JPEG quality 80; the round trip through JPEG is what turns NV21 into a
			// decodable Bitmap.
			image.compressToJpeg(new Rect(0, 0, frameConfig.getWidth(), frameConfig.getHeight()), 80, stream);
			final Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());

			stream.close();

			return rotateAndFlip(bmp, frameConfig.getRotation(), false, false);
		}
		catch (final Exception e)
		{
			Log.e("VisionProcessorBase", "Error: " + e.getMessage());
		}

		return null;
	}

	private static Bitmap rotateAndFlip(final Bitmap source, final int rotation,
										final boolean flipX, final boolean flipY)
	{
		final Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		matrix.postScale(flipX ? -1.0f : 1.0f, flipY ? -1.0f : 1.0f);
		final Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

		// Recycle the old bitmap if it has changed.
		if (rotatedBitmap != source)
			source.recycle();

		return rotatedBitmap;
	}

	private static void copyPlane(Image.Plane plane, int width, int height, byte[] result, int offset, int pixelStride)
	{
		ByteBuffer buffer = plane.getBuffer();
		((Buffer) buffer).rewind();

		// Compute the size of the current plane.
		// We assume that it has the aspect ratio as the original image.
		final int numRow = (buffer.limit() + plane.getRowStride() - 1) / plane.getRowStride();

		if (numRow == 0)
			return;

		// For that 240-row plane of a 640x480 frame the factor is 2, so 320 columns are read per
		// row.
		final int scaleFactor = height / numRow;
		final int numCol = width / scaleFactor;

		// Extract the data in the output buffer.
		int outputPos = offset;
		int rowStart = 0;

		for (int row = 0; row < numRow; row++)
		{
			int inputPos = rowStart;

			for (int col = 0; col < numCol; col++)
			{
				// Reads step by the plane's pixel stride and writes step by the caller's stride,
				// which interleaves U and V when that stride is 2.
				result[outputPos] = buffer.get(inputPos);
				outputPos += pixelStride;
				inputPos += plane.getPixelStride();
			}

			rowStart += plane.getRowStride();
		}
	}

	private static ByteBuffer packNv21(Image.Plane[] planes, final int width, final int height)
	{
		final int imageSize = width * height;
		// NV21 needs a full-size Y plane plus a quarter-size V and a quarter-size U. For 640x480
		// that is 307200 + 153600 = 460800 bytes.
		byte[] output = new byte[imageSize + (imageSize / 4 * 2)];

		if (isSemiPlanar(planes, width, height))
		{
			//Implementation of packNV21 on semiplanner
			Image.Plane yPlane = planes[0];
			Image.Plane uPlane = planes[1];
			Image.Plane vPlane = planes[2];

			ByteBuffer yBuffer = yPlane.getBuffer();
			ByteBuffer uBuffer = uPlane.getBuffer();
			ByteBuffer vBuffer = vPlane.getBuffer();

			yBuffer.get(output, 0, imageSize);

			// VU VU VU VU ...
			vBuffer.get(output, imageSize, 1);
			// One V byte followed by the U buffer, whose bytes already alternate U and V, gives
			// the VU order and fills the rest of the output exactly.
			uBuffer.get(output, imageSize + 1, (imageSize * 2 / 4) - 1);
		}
		else
		{
			Image.Plane yPlane = planes[0];
			Image.Plane uPlane = planes[1];
			Image.Plane vPlane = planes[2];

			copyPlane(yPlane, width, height, output, 0, 1);
			// U goes to odd offsets and V to even ones from imageSize, giving the same VU order.
			copyPlane(uPlane, width, height, output, imageSize + 1, 2);
			copyPlane(vPlane, width, height, output, imageSize, 2);
		}

		return ByteBuffer.wrap(output);
	}
}
