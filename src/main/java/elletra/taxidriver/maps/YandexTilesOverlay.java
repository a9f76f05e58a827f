package elletra.taxidriver.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * Yandex tiles are in elliptical Mercator (WGS84 ellipsoid), the map in spherical Mercator:
 * tiles are fetched for a viewport moved down by the difference at the map centre and drawn
 * moved back up by it.
 */
public class YandexTilesOverlay extends TilesOverlay {
	private static final double E = 0.0818191908426;
	private long dy;

	public YandexTilesOverlay(MapTileProviderBase provider, Context context) {
		super(provider, context);
	}

	@Override
	protected boolean setViewPort(Canvas canvas, Projection pj) {
		super.setViewPort(canvas, pj);
		double s = E * Math.sin(Math.toRadians(pj.getCurrentCenter().getLatitude()));
		dy = Math.round(pj.getWorldMapSize() * E * 0.5 * Math.log((1 + s) / (1 - s)) / (2 * Math.PI));
		mViewPort.offset(0, dy);
		return true;
	}

	@Override
	protected void onTileReadyToDraw(Canvas c, Drawable tile, Rect rect) {
		rect.offset(0, (int) -dy);
		super.onTileReadyToDraw(c, tile, rect);
	}
}
