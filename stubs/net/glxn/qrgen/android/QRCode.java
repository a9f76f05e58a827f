// Stand-in for QRCode of QRGen's android module, which isn't served here; encodes with zxing core.
package net.glxn.qrgen.android;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class QRCode {
	private final String text;
	private final Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
	private int width = 125, height = 125, onColor = 0xFF000000, offColor = 0xFFFFFFFF;

	private QRCode(String text) {
		this.text = text;
	}

	public static QRCode from(String text) {
		return new QRCode(text);
	}

	public QRCode withCharset(String charset) {
		hints.put(EncodeHintType.CHARACTER_SET, charset);
		return this;
	}

	public QRCode withSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	public QRCode withColor(int onColor, int offColor) {
		this.onColor = onColor;
		this.offColor = offColor;
		return this;
	}

	public Bitmap bitmap() {
		BitMatrix m;
		try {
			m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			// An encoding failure comes out here as a plain RuntimeException, unlike QRGen, which
			// throws its own QRGenerationException.
			throw new RuntimeException(e);
		}
		int w = m.getWidth(), h = m.getHeight();
		int[] px = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) px[y * w + x] = m.get(x, y) ? onColor : offColor;
		return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
	}
}
