/*
 * Shrinks an image file to a byte limit. compressImage reads the image's dimensions and copies
 * files already under the limit; otherwise it decodes a subsampled bitmap and re-encodes it as
 * JPEG at falling quality until it fits. calculateInSampleSize picks the decode subsampling from
 * target dimensions, copyFile does the byte copy for small files, and saveImageToTempFolder writes
 * the final JPEG bytes. Calls share no state.
 */
package com.gallaria.cisframework.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import com.gallaria.cisframework.CISApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CISImageCompress {
	final static String TAG = "CISImageCompress";

	/**
	 * Returns false on a null argument, a missing file, unreadable dimensions, an out-of-memory
	 * or failed decode, a failed write, or when quality 1 is reached. Otherwise the output file
	 * holds a JPEG of at most maxSize bytes.
	 */
	public static boolean compressImage(String imagePath, String imaagOutPath, long maxSize, Context context) {
		if (imagePath == null) {
			CISApplication.LogE(TAG, "Compression failed. inputImagePath is null!");
			return false;
		}
		if (imaagOutPath == null) {
			CISApplication.LogE(TAG, "Compression failed. outputImagePath is null!");
			return false;
		}
		if (context == null) {
			CISApplication.LogE(TAG, "Compression failed. context is null!");
			return false;
		}

		CISApplication.LogD(TAG, "maxSize(B) = " + maxSize);

		File imageFile = new File(imagePath);

		if (!imageFile.exists()) {
			CISApplication.LogE(TAG, "Compression failed. File at " + imagePath + " not exist!");
			return false;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels;
		// BitmapFactory sets them to -1 when it cannot read the image.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(imagePath, options);
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		if (outHeight == -1 || outWidth == -1) {
			try {
				// Fallback reads the dimensions from EXIF tags, using 1 for any missing tag, and
				// writes them back into options so calculateInSampleSize sees them.
				ExifInterface exif = new ExifInterface(imagePath);
				outWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
				outHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
				options.outWidth = outWidth;
				options.outHeight = outHeight;
			} catch (IOException e) {
				CISApplication.LogE(TAG, e);
				return false;
			}
		}
		// The ratio of file size to limit drives the later choices: below 1 the file is copied
		// unchanged, and above 2 the target dimensions shrink.
		float imageSizeRatio = imageFile.length() / ((float) maxSize);
		CISApplication.LogD(TAG,"Image size = " + imageFile.length() + "(B)");
		CISApplication.LogD(TAG,"max size = " + maxSize + "(B)");
		CISApplication.LogD(TAG,"FileRatio = " + imageSizeRatio);

		if (imageSizeRatio > 2) {
			// Pixel count scales with the square of each side, so dividing both sides by
			// sqrt(ratio/2) cuts pixels by ratio/2; a ratio of 8 halves each side, turning
			// 4000x3000 into 2000x1500.
			outHeight = (int) ((float) outHeight / (float) Math.sqrt(imageSizeRatio / 2.0f));
			outWidth = (int) ((float) outWidth / (float) Math.sqrt(imageSizeRatio / 2.0f));
		}

		if (imageSizeRatio < 1) {
			CISApplication.LogE(TAG, "No compression required.");
			try {
				copyFile(imagePath, imaagOutPath);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		// With a ratio between 1 and 2 the targets equal the real size, giving a sample size of 1,
		// so the full image is decoded; the decoder itself rounds the value down to a power of
		// two.
		options.inSampleSize = calculateInSampleSize(options, outWidth, outHeight);
		CISApplication.LogD(TAG, "inSampleSize = " + options.inSampleSize);
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inTempStorage = new byte[16 * 1024];

		Bitmap bmp = null;

		try {
			bmp = BitmapFactory.decodeFile(imagePath, options);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();
			Log.e(TAG, "OutOfMemoryError occurred while extracting the Image.", exception);
			return false;
		}
		// decodeFile returns null, without throwing, for a file it cannot decode.
		if (bmp == null) {
			CISApplication.LogE(TAG, "Compression failed. " + imagePath + " could not be decoded.");
			return false;
		}

		ByteArrayOutputStream bmpCompressed = new ByteArrayOutputStream();
		int compressRatio = 100;
		// Starts at quality 100, so an image that already fits at full quality needs no further
		// passes.
		bmp.compress(Bitmap.CompressFormat.JPEG, compressRatio, bmpCompressed);
		int compressTimes = 0;
		while (maxSize < bmpCompressed.toByteArray().length) {
			int numberOfStep = 10;
			// Lower the quality more when the output is still far above the limit
			compressRatio = compressRatio - (int)(numberOfStep - 1.0f / (bmpCompressed.toByteArray().length / (float) maxSize + (1 / 10.0f - 1))) - 1;
			// Quality is clamped to 1, and reaching it ends the method with false even if that
			// encode fits, so nothing is written.
			compressRatio = compressRatio < 1 ? 1 : compressRatio;
			bmpCompressed.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, compressRatio, bmpCompressed);
			if(CISApplication.getLogVerb())
			{
				CISApplication.LogD(TAG, "compressRatio: " + compressRatio + " ---- size: " + bmpCompressed.toByteArray().length + "B");
			}
			if (compressRatio == 1) {
				return false;
			}
			compressTimes++;
		}
		long size = bmpCompressed.toByteArray().length;
		CISApplication.LogD(TAG, "compressed times: " + compressTimes);
		if (!saveImageToTempFolder(bmpCompressed, imaagOutPath)) {
			return false;
		}
		CISApplication.LogD(TAG, String.format("Compressed the image at %s, saved at %s", imagePath, imaagOutPath));
		CISApplication.LogD(TAG, String.format("size %s(B) -> %s(B)", imageFile.length(), size));
		try {
			bmpCompressed.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Write failures are printed and return false.
	 */
	private static boolean saveImageToTempFolder(ByteArrayOutputStream bmpCompressed, String outPath) {
		File file = new File(outPath);
		// try-with-resources closes the stream whether the write succeeds or fails; any existing
		// file at outPath is overwritten.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bmpCompressed.writeTo(fos);
			fos.flush();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int realHeight = options.outHeight;
		final int realWidth = options.outWidth;
		int inSampleSize = 1;

		// Rounds each side's ratio and keeps the smaller one, so neither decoded side falls far
		// below its target; 4000x3000 against 2000x1500 gives 2.
		if (realHeight > reqHeight || realWidth > reqWidth) {
			final int heightRatio = Math.round((float) realHeight / (float) reqHeight);
			final int widthRatio = Math.round((float) realWidth / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		final float totalPixels = realWidth * realHeight;

		final float totalReqPixelsCap = reqWidth * reqHeight * 2;

		// Then raises the sample size until the decoded pixel count is at most twice the requested
		// count; in the example, 12,000,000 / 4 = 3,000,000 is under 6,000,000, so 2 is kept.
		while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
			inSampleSize++;
		}

		return inSampleSize;
	}

	public static void copyFile(String src, String des) throws IOException {
		File srcFile = new File(src);
		File desFile = new File(des);
		// Creates missing parent directories and the destination file before opening it for
		// writing.
		if(!desFile.getParentFile().exists())
		{
			desFile.getParentFile().mkdirs();
		}
		if (!desFile.exists()) {
			desFile.createNewFile();
		}
		FileInputStream in = null;
		FileOutputStream out = null;
		FileChannel inC = null;
		FileChannel outC = null;
		try {
			in = new FileInputStream(srcFile);
			inC = in.getChannel();
			out = new FileOutputStream(desFile);
			outC = out.getChannel();
			long size = inC.size();
			// Copies the whole source, its size taken from the channel, in one transfer starting
			// at offset 0.
			outC.transferFrom(inC, 0, size);
		} finally {
			if (inC != null) {
				inC.close();
			}
			if (outC != null) {
				outC.close();
			}
		}
	}
}
