/*
 * Wraps an Android Bitmap as a MIDP Image. Unlike MIDP, which reads the named path from the
 * application's JAR, createImage(String) drops the folders from the name and looks it up among the
 * raw resources of MidletBridge.instance, or of the current application when there is no bridge,
 * so files with the same name in two folders give the same image.
 */
package de.belrovo.polish.android.lcdui;

import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.belrovo.polish.android.midlet.MidletBridge;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the missing framework class de.belrovo.polish.android.lcdui.Image (MIDP
 * javax.microedition.lcdui.Image) over an Android Bitmap. createImage("/name.png") reads the app's
 * raw resource of that name: the lowercase base name without its extension (so "/logoTitle.png" is
 * R.raw.logotitle). Images made by createImage(int, int) are mutable (white at first) and can be
 * drawn on through getGraphics(); all others are immutable.
 */
public class Image {

	private final Bitmap bitmap;
	private final boolean mutable;

	private Image(Bitmap bitmap, boolean mutable) {
		this.bitmap = bitmap;
		this.mutable = mutable;
	}

	public static Image createImage(String name) throws IOException {
		Context context = MidletBridge.instance;
		if (context == null) {
			context = ActivityThread.currentApplication();
		}
		if (context == null) {
			throw new IOException("no application to load " + name + " from");
		}
		String resource = name.substring(name.lastIndexOf('/') + 1);
		int dot = resource.lastIndexOf('.');
		if (dot > 0) {
			resource = resource.substring(0, dot);
		}
		resource = resource.toLowerCase(java.util.Locale.ROOT);
		int id = context.getResources().getIdentifier(resource, "raw", context.getPackageName());
		if (id == 0) {
			throw new IOException("no raw resource " + resource + " for " + name);
		}
		InputStream in = context.getResources().openRawResource(id);
		try {
			return createImage(in);
		} finally {
			in.close();
		}
	}

	public static Image createImage(InputStream stream) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		if (bitmap == null) {
			throw new IOException("cannot decode image");
		}
		return new Image(bitmap, false);
	}

	public static Image createImage(byte[] data, int offset, int length) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		if (bitmap == null) {
			throw new IllegalArgumentException("cannot decode image");
		}
		return new Image(bitmap, false);
	}

	public static Image createImage(int width, int height) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("bad image size " + width + "x" + height);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF);
		return new Image(bitmap, true);
	}

	public static Image createImage(Image source) {
		if (!source.mutable) {
			return source;
		}
		return new Image(source.bitmap.copy(Bitmap.Config.ARGB_8888, false), false);
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("bad image size " + width + "x" + height);
		}
		int[] colors = rgb;
		if (!processAlpha) {
			colors = new int[width * height];
			for (int i = 0; i < colors.length; i++) {
				colors[i] = rgb[i] | 0xFF000000;
			}
		}
		return new Image(Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888), false);
	}

	public Graphics getGraphics() {
		if (!mutable) {
			throw new IllegalStateException("immutable image");
		}
		return new Graphics(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	Bitmap getBitmap() {
		return bitmap;
	}
}
