/*
 * Holds an immutable width, height and rotation of a frame, created only through the nested
 * builder, whose chained setters fill the fields. Any field left unset becomes zero.
 * FrameConverter uses it to carry a frame's size and rotation into yuvToBitmap.
 */
package vision.frame;

public class FrameConfig
{
	private final int width;
	private final int height;
	private final int rotation;

	private FrameConfig(int width, int height, int rotation)
	{
		this.width = width;
		this.height = height;
		this.rotation = rotation;
	}

	public int getHeight()
	{
		return height;
	}

	public int getRotation()
	{
		return rotation;
	}

	public int getWidth()
	{
		return width;
	}

	public static class FrameConfigBuilder
	{
		private int width;
		private int height;
		private int rotation;

		public FrameConfig build()
		{
			return new FrameConfig(width, height, rotation);
		}

		public FrameConfigBuilder setHeight(int height)
		{
			this.height = height;
			return this;
		}

		public FrameConfigBuilder setRotation(int rotation)
		{
			this.rotation = rotation;
			return this;
		}

		public FrameConfigBuilder setWidth(int width)
		{
			this.width = width;
			return this;
		}
	}
}
