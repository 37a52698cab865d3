/*
 * Converts and reshapes Bitmaps for the scanner: raw pixel copies, PNG bytes, rotation, cropping,
 * a face crop decoded from a file or from an NV21 camera frame, a JPEG dump of a frame, and EXIF
 * rotation. The frame path encodes NV21 to JPEG, decodes it, turns it upright with rotateBitmap,
 * mirrors and enlarges the face box, then crops with cutBitmap. rotateBitmap recycles its input
 * whenever it returns a new object, so callers must not reuse the bitmap they passed in.
 */
package com.dorviria.xscan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.dorviria.xscan.bean.MNFace;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class BitmapUtils {
	// max pixel criterion
	private static final int MAX_PIEXL_CRI = 2500;

	public static byte[] getArgbByte(Bitmap bitmap) {
		if (bitmap == null) {
			throw new IllegalArgumentException("the bitmapInfo is null");
		}

		try {
			//need rowByte
			int size = bitmap.getRowBytes() * bitmap.getHeight();
			// Sized as row bytes times height so padded rows fit; any exception during the copy
			// yields null instead of an array.
			ByteBuffer buffer = ByteBuffer.allocate(size);
			bitmap.copyPixelsToBuffer(buffer);
			return buffer.array();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * convert a bitmap to a byte array
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 旋转图片
	 */
	public static Bitmap rotateBitmap(Bitmap origin, float alpha) {
		if (origin == null) {
			return null;
		}
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.setRotate(alpha);
		// 围绕原地进行旋转
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
		// createBitmap can return the source itself when nothing changes (for example a 0 degree
		// turn), so the source is recycled only when a distinct bitmap came back.
		if (newBM.equals(origin)) {
			return newBM;
		}
		origin.recycle();
		return newBM;
	}

	/***
	 *  decode with specific size and rotate bitmap
	 * @param picPath pic file path
	 * @param faceRect face rect
	 * @param inSampleSize original face size / target face size(scale)
	 * @param rotationDegree
	 * @return
	 */
	public static Bitmap decodeBitmap(String picPath, float[] faceRect, int inSampleSize, int rotationDegree) {
		if (TextUtils.isEmpty(picPath) || faceRect == null || faceRect.length != 4) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		//decoding the  bitmapInfo with the specific sample size which will save the memory.
		options.inSampleSize = inSampleSize;
		// faceRect is applied to the sampled image and read as left, top, right, bottom:
		// {10,20,110,170} gives a 100x150 crop at (10,20).
		Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
		if (bitmap != null) {
			int left = (int) faceRect[0];
			int top = (int) faceRect[1];
			int width = (int) (faceRect[2] - faceRect[0]);
			int height = (int) (faceRect[3] - faceRect[1]);
			// Unlike cutBitmap, the rectangle is not clamped here, so a box reaching past the
			// decoded bitmap makes createBitmap throw.
			bitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
			return rotateBitmap(bitmap, rotationDegree);
		} else {
			return null;
		}
	}

	/**
	 * Turns one NV21 frame of drawWidth by drawHeight into an upright face crop; rect is read as
	 * left, top, right, bottom.
	 */
	public static Bitmap decodeBitmap(int drawWidth, int drawHeight, boolean isFrontCamera, int rotateDegree, int restoreDegree,
									  float[] rect, MNFace face, byte[] byteImage) {
		if (byteImage == null || byteImage.length <= 0) {
			return null;
		}
		Bitmap bitmap = null;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;

		YuvImage yuvimage = new YuvImage(byteImage, ImageFormat.NV21, drawWidth, drawHeight, null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Log.e("lclclc face position...", "width: " + drawWidth + ",height:" + drawHeight);
		Rect re = new Rect(0, 0, drawWidth, drawHeight);
		// BitmapFactory cannot read raw NV21, so the frame is first encoded to JPEG at quality 50
		// and then decoded.
		yuvimage.compressToJpeg(re, 50, baos);
		byte[] rawImage = baos.toByteArray();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, options);
		Utils.closeStream(baos);

		//不管前后摄像头都把图片回正
		int rotateDegree_ = rotateDegree;
		// The front camera undoes rotateDegree by turning the opposite way, so 270 rotates by
		// -270. The back camera uses restoreDegree and ignores rotateDegree.
		if (isFrontCamera) {
			rotateDegree_ = -rotateDegree;
		} else {
			rotateDegree_ = restoreDegree;
		}
		bitmap = rotateBitmap(bitmap, rotateDegree_);

		// Mirrors horizontally using drawHeight as the width, which matches the frame after a 90
		// or 270 degree turn. With height 480, left 100 and right 200 become 280 and 380.
		RectF faceRectFlip = new RectF(drawHeight - rect[2], rect[1], drawHeight - rect[0], rect[3]);
		// Grows the mirrored box by half its size on every side, doubling width and height around
		// the same centre, so 280..380 becomes 230..430.
		RectF cutRect = new RectF(faceRectFlip.left - faceRectFlip.width() / 2,
				faceRectFlip.top - faceRectFlip.height() / 2,
				faceRectFlip.right + faceRectFlip.width() / 2,
				faceRectFlip.bottom + faceRectFlip.height() / 2);
		// face.rect holds the same RectF that cutBitmap later clamps in place, so it ends up with
		// the clamped bounds.
		if (face != null) {
			face.rect = cutRect;
		}
		bitmap = BitmapUtils.cutBitmap(bitmap, cutRect);
		return bitmap;
	}


	/**
	 * Writes the frame to fake<num>.jpg in the MDir.mn directory and overwrites any earlier file
	 * with the same number.
	 */
	public static void saveBitmap(byte[] byteImage, int drawWidth, int drawHeight, int num) {
		YuvImage yuvimage = new YuvImage(byteImage, ImageFormat.NV21, drawWidth, drawHeight, null);
		try {
			FileOutputStream baos = new FileOutputStream(FileUtil.getDir(MDir.mn) + "/fake" + num + ".jpg");
			Log.e("lclclc face position...", "width: " + drawWidth + ",height:" + drawHeight);
			Rect re = new Rect(0, 0, drawWidth, drawHeight);
			yuvimage.compressToJpeg(re, 50, baos);
			Utils.closeStream(baos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/***
	 * get the rotation degree of an image from its exif data
	 */
	public static int getExifOrientation(String filepath) {
		// Stays 0 when the file cannot be read, has no orientation tag, or holds a value other
		// than the three rotations, flips included.
		int degree = 0;
		ExifInterface exif = null;

		try {
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
			Log.d("mmcv", "cannot read exif" + ex);
		}

		if (null != exif) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;

					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;

					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
					default:
						break;
				}

			}
		}

		return degree;
	}


	//裁减Mbitmap
	public static Bitmap cutBitmap(Bitmap bitmap, RectF nowRect) {
		// Clamps nowRect in place to the bitmap bounds, so the caller's rectangle changes too. If
		// the clamped box is empty or otherwise rejected, createBitmap throws and the uncropped
		// bitmap is returned.
		if (nowRect.left < 0) {
			nowRect.left = 0;
		}
		if (nowRect.top < 0) {
			nowRect.top = 0;
		}
		if (nowRect.right > bitmap.getWidth()) {
			nowRect.right = bitmap.getWidth();
		}
		if (nowRect.bottom > bitmap.getHeight()) {
			nowRect.bottom = bitmap.getHeight();
		}
		try {
			return Bitmap.createBitmap(bitmap, (int) nowRect.left, (int) nowRect.top, (int) nowRect.width(), (int) nowRect.height());
		} catch (IllegalArgumentException e) {
			return bitmap;
		}
	}
}
