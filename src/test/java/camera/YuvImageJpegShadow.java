/*
 * Replaces YuvImage's native JPEG compression under Robolectric. The NV21 bytes are converted
 * pixel by pixel into RGB in a BufferedImage. The JDK's ImageIO then writes that image as JPEG to
 * the caller's stream.
 */
package camera;

import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Robolectric has no native YUV-to-JPEG encoder (YuvImage.compressToJpeg always fails there): this
 * shadow encodes the NV21 data with the JDK's JPEG writer, as the device's encoder would.
 */
@Implements(YuvImage.class)
public class YuvImageJpegShadow
{
	@Implementation
	protected static boolean nativeCompressToJpeg(byte[] data, int format, int width, int height, int[] offsets,
			int[] strides, int quality, OutputStream stream, byte[] tempStorage)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				int luma = data[offsets[0] + y * strides[0] + x] & 255;
				// NV21 keeps one interleaved V,U byte pair for each 2x2 pixel block. For pixel
				// (3,5) the pair is at offsets[1] + 2*strides[1] + 2, and pixels (2,4), (3,4) and
				// (2,5) share it.
				int chroma = offsets[1] + (y / 2) * strides[1] + (x / 2) * 2;
				int v = (data[chroma] & 255) - 128;
				int u = (data[chroma + 1] & 255) - 128;
				// Full-range BT.601 conversion, with chroma centred on 128. Each channel is
				// clamped and packed as R<<16 | G<<8 | B for TYPE_INT_RGB.
				image.setRGB(x, y, clamp(luma + 1.402 * v) << 16 | clamp(luma - 0.344 * u - 0.714 * v) << 8
						| clamp(luma + 1.772 * u));
			}
		}

		try
		{
			return ImageIO.write(image, "jpg", stream);
		}
		catch (IOException e)
		{
			// An IOException from the stream gives false; ImageIO.write itself also returns false
			// when it finds no writer for the format.
			return false;
		}
	}

	/**
	 * Rounds to the nearest integer and bounds the result to 0..255: 300.4 gives 255 and -3.6
	 * gives 0.
	 */
	private static int clamp(double value)
	{
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}
}
