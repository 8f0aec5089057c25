// Stand-in for ML Kit's Barcode (ML Kit can't be had here): a value read by the scanner stand-in and
// its bounding box in the upright image. The format constants are ML Kit's values.
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;

public class Barcode
{
	public static final int FORMAT_CODE_128 = 1;
	public static final int FORMAT_CODE_39 = 2;
	public static final int FORMAT_CODE_93 = 4;
	public static final int FORMAT_DATA_MATRIX = 16;
	public static final int FORMAT_EAN_13 = 32;
	public static final int FORMAT_EAN_8 = 64;
	public static final int FORMAT_QR_CODE = 256;
	public static final int FORMAT_UPC_A = 512;
	public static final int FORMAT_UPC_E = 1024;
	public static final int FORMAT_PDF417 = 2048;

	private final String rawValue;
	private final Rect boundingBox;

	Barcode(String rawValue, Rect boundingBox)
	{
		this.rawValue = rawValue;
		this.boundingBox = boundingBox;
	}

	public Rect getBoundingBox()
	{
		return boundingBox;
	}

	public String getRawValue()
	{
		return rawValue;
	}
}
