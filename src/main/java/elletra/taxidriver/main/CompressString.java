/*
 * Turns base64 text of gzip data back into a string. It decodes the base64, inflates the data in
 * 4096-byte chunks, and decodes the bytes as UTF-8.
 */
package elletra.taxidriver.main;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class CompressString {
	/** base64 of gzip-compressed UTF-8 text back to the text */
	public static String decompressBase64(String s) throws IOException {
		// Malformed base64 throws IllegalArgumentException, and input that is not gzip throws
		// IOException.
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.DEFAULT)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
