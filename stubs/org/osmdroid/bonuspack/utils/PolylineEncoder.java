// Stand-in for PolylineEncoder of osmbonuspack, which isn't served here: the encoded-polyline format.
package org.osmdroid.bonuspack.utils;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class PolylineEncoder {
	/** precision 1 keeps 6 decimals, 10 keeps 5 */
	public static String encode(ArrayList<GeoPoint> points, int precision) {
		// This stub's encode takes no altitude flag and writes only latitude and longitude, unlike
		// osmbonuspack, whose encode can also write altitude.
		StringBuilder sb = new StringBuilder();
		long lat = 0, lon = 0;
		for (GeoPoint p : points) {
			long la = Math.round(p.getLatitude() * 1e6 / precision), lo = Math.round(p.getLongitude() * 1e6 / precision);
			put(sb, la - lat);
			put(sb, lo - lon);
			lat = la;
			lon = lo;
		}
		return sb.toString();
	}

	private static void put(StringBuilder sb, long v) {
		v = v < 0 ? ~(v << 1) : v << 1;
		for (; v >= 0x20; v >>= 5) sb.append((char) ((0x20 | (v & 0x1f)) + 63));
		sb.append((char) (v + 63));
	}

	public static ArrayList<GeoPoint> decode(String s, int precision, boolean hasAltitude) {
		ArrayList<GeoPoint> points = new ArrayList<>();
		long[] v = new long[3];
		int[] pos = {0};
		while (pos[0] < s.length()) {
			for (int k = 0; k < (hasAltitude ? 3 : 2); k++) v[k] += get(s, pos);
			double f = 1e6 / precision;
			points.add(hasAltitude ? new GeoPoint(v[0] / f, v[1] / f, v[2] / f) : new GeoPoint(v[0] / f, v[1] / f));
		}
		return points;
	}

	private static long get(String s, int[] pos) {
		long r = 0;
		int shift = 0, b;
		do {
			b = s.charAt(pos[0]++) - 63;
			r |= (long) (b & 0x1f) << shift;
			shift += 5;
		} while (b >= 0x20);
		return (r & 1) != 0 ? ~(r >> 1) : r >> 1;
	}
}
