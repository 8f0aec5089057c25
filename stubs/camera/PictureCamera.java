// Stand-in for the camera device, which this host (Robolectric) doesn't have.
// - CameraX finds it through the manifest's MetadataHolderService entry, where a phone finds
//   camera-camera2's config. It reports that no camera can be opened, so CameraX's start fails at
//   once and CameraActivity stops before binding, as on a phone whose camera is unavailable.
// - Frames come from pictures instead: frame() turns a Bitmap into a YUV_420_888 ImageProxy whose
//   getImage() holds the same planes, laid out as phones give them (semi-planar: V and U share one
//   interleaved buffer; or planar), and feed() hands it to an ImageAnalysis.Analyzer on one analyzer
//   thread, one frame at a time, as CameraX does.
package camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.CameraXConfig;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.InitializationException;
import androidx.camera.core.RetryPolicy;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PictureCamera implements CameraXConfig.Provider
{
	private static final ExecutorService ANALYZER_THREAD = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "camera-analyzer");
		thread.setDaemon(true);
		return thread;
	});

	@Override
	public CameraXConfig getCameraXConfig()
	{
		return new CameraXConfig.Builder()
				.setUseCaseConfigFactoryProvider(context -> (captureType, captureMode) -> OptionsBundle.emptyBundle())
				.setCameraFactoryProvider((context, threadConfig, selector, retryTimeout, config, calculator) -> {
					throw new InitializationException("this host has no camera device");
				})
				.setCameraProviderInitRetryPolicy(RetryPolicy.NEVER)
				.build();
	}

	/** Runs analyzer.analyze(frame) on the analyzer thread; the future ends when analyze returns. */
	public static Future<?> feed(ImageAnalysis.Analyzer analyzer, ImageProxy frame)
	{
		return ANALYZER_THREAD.submit(() -> analyzer.analyze(frame));
	}

	/**
	 * The frame that a sensor turned by rotationDegrees gives of the picture (the upright scene, even
	 * width and height): turning the frame clockwise by rotationDegrees gives the picture back.
	 */
	public static Frame frame(Bitmap picture, int rotationDegrees, boolean semiPlanar)
	{
		boolean turned = rotationDegrees == 90 || rotationDegrees == 270;
		int width = turned ? picture.getHeight() : picture.getWidth();
		int height = turned ? picture.getWidth() : picture.getHeight();
		int size = width * height;
		byte[] y = new byte[size];
		byte[] u = new byte[size / 4];
		byte[] v = new byte[size / 4];

		for (int row = 0; row < height; row++)
		{
			for (int col = 0; col < width; col++)
			{
				// where sensor pixel (col, row) lands in the upright picture
				int px = col;
				int py = row;
				if (rotationDegrees == 90)
				{
					px = height - 1 - row;
					py = col;
				}
				else if (rotationDegrees == 180)
				{
					px = width - 1 - col;
					py = height - 1 - row;
				}
				else if (rotationDegrees == 270)
				{
					px = row;
					py = width - 1 - col;
				}

				int pixel = picture.getPixel(px, py);
				int r = Color.red(pixel);
				int g = Color.green(pixel);
				int b = Color.blue(pixel);
				y[row * width + col] = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b);

				if (row % 2 == 0 && col % 2 == 0)
				{
					int chroma = (row / 2) * (width / 2) + col / 2;
					u[chroma] = (byte) clamp(-0.169 * r - 0.331 * g + 0.5 * b + 128);
					v[chroma] = (byte) clamp(0.5 * r - 0.419 * g - 0.081 * b + 128);
				}
			}
		}

		Plane[] planes = new Plane[3];
		planes[0] = new Plane(ByteBuffer.wrap(y), width, 1);
		if (semiPlanar)
		{
			// one NV21 buffer: V U V U ...; the V plane starts on the first V, the U plane one byte later
			byte[] vu = new byte[size / 2];
			for (int i = 0; i < size / 4; i++)
			{
				vu[2 * i] = v[i];
				vu[2 * i + 1] = u[i];
			}
			planes[1] = new Plane(ByteBuffer.wrap(vu, 1, vu.length - 1).slice(), width, 2);
			planes[2] = new Plane(ByteBuffer.wrap(vu, 0, vu.length - 1).slice(), width, 2);
		}
		else
		{
			planes[1] = new Plane(ByteBuffer.wrap(u), width / 2, 1);
			planes[2] = new Plane(ByteBuffer.wrap(v), width / 2, 1);
		}

		return new Frame(width, height, rotationDegrees, planes);
	}

	private static int clamp(double value)
	{
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}

	public static class Plane extends Image.Plane implements ImageProxy.PlaneProxy
	{
		private final ByteBuffer buffer;
		private final int rowStride;
		private final int pixelStride;

		Plane(ByteBuffer buffer, int rowStride, int pixelStride)
		{
			this.buffer = buffer;
			this.rowStride = rowStride;
			this.pixelStride = pixelStride;
		}

		@Override
		public int getRowStride()
		{
			return rowStride;
		}

		@Override
		public int getPixelStride()
		{
			return pixelStride;
		}

		@Override
		public ByteBuffer getBuffer()
		{
			return buffer;
		}
	}

	public static class Frame implements ImageProxy, ImageInfo
	{
		private final int width;
		private final int height;
		private final int rotationDegrees;
		private final Plane[] planes;
		/**
		 * Set when the Frame is built, not at capture time as a camera frame's sensor timestamp
		 * is.
		 */
		private final long timestamp = System.nanoTime();
		private final MediaImage image = new MediaImage();
		private Rect cropRect;
		private boolean closed;

		Frame(int width, int height, int rotationDegrees, Plane[] planes)
		{
			this.width = width;
			this.height = height;
			this.rotationDegrees = rotationDegrees;
			this.planes = planes;
			cropRect = new Rect(0, 0, width, height);
		}

		public synchronized boolean isClosed()
		{
			return closed;
		}

		@Override
		public synchronized void close()
		{
			// Only sets the flag: the planes stay readable after close, whereas a closed camera
			// image's planes may no longer be used.
			closed = true;
		}

		@Override
		public Rect getCropRect()
		{
			return cropRect;
		}

		@Override
		public void setCropRect(Rect rect)
		{
			cropRect = rect;
		}

		@Override
		public int getFormat()
		{
			return ImageFormat.YUV_420_888;
		}

		@Override
		public int getHeight()
		{
			return height;
		}

		@Override
		public int getWidth()
		{
			return width;
		}

		@Override
		public PlaneProxy[] getPlanes()
		{
			return planes;
		}

		@Override
		public ImageInfo getImageInfo()
		{
			return this;
		}

		@Override
		public Image getImage()
		{
			return image;
		}

		@Override
		public TagBundle getTagBundle()
		{
			return TagBundle.emptyBundle();
		}

		@Override
		public long getTimestamp()
		{
			return timestamp;
		}

		@Override
		public int getRotationDegrees()
		{
			return rotationDegrees;
		}

		@Override
		public void populateExifData(ExifData.Builder exifBuilder)
		{
			exifBuilder.setOrientationDegrees(rotationDegrees);
		}

		/** The same frame as the android.media.Image that ImageProxy.getImage() gives. */
		private class MediaImage extends Image
		{
			@Override
			public int getFormat()
			{
				return Frame.this.getFormat();
			}

			@Override
			public int getWidth()
			{
				return width;
			}

			@Override
			public int getHeight()
			{
				return height;
			}

			@Override
			public long getTimestamp()
			{
				return timestamp;
			}

			@Override
			public int getTransform()
			{
				return 0;
			}

			@Override
			public int getScalingMode()
			{
				return 0;
			}

			@Override
			public Plane[] getPlanes()
			{
				return planes;
			}

			@Override
			public void close()
			{
				Frame.this.close();
			}
		}
	}
}
