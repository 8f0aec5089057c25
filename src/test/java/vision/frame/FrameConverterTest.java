/*
 * Checks that FrameConverter.toBitmap turns a YUV frame from a sensor turned by 90 degrees back
 * into the upright picture. It does so for both the semi-planar and the planar layout that
 * PictureCamera builds.
 */
package vision.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import camera.PictureCamera;
import camera.YuvImageJpegShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = YuvImageJpegShadow.class)
public class FrameConverterTest
{
	/** A portrait picture, red above blue, taken by a sensor turned by 90 degrees. */
	@Test
	public void yuvFrameBecomesTheUprightPictureInBothPlaneLayouts()
	{
		Bitmap picture = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		// Red fills rows 0 to 31 and blue fills rows 32 to 63.
		new Canvas(picture).drawRect(0, 0, 48, 32, red);

		for (boolean semiPlanar : new boolean[] {true, false})
		{
			// The sensor frame is 64x48; the result must come back as 48x64.
			Bitmap upright = FrameConverter.toBitmap(PictureCamera.frame(picture, 90, semiPlanar));

			assertEquals(48, upright.getWidth());
			assertEquals(64, upright.getHeight());
			// Rows 10 and 54 lie well away from the border at row 32, where chroma shared by each
			// 2x2 block of pixels could mix the colours.
			assertReddish(upright.getPixel(24, 10));
			assertBluish(upright.getPixel(24, 54));
		}
	}

	private static void assertReddish(int pixel)
	{
		// The thresholds leave room for rounding in the conversion from RGB to YUV and back.
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 60);
	}

	private static void assertBluish(int pixel)
	{
		assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
	}
}
