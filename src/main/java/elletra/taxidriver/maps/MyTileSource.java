package elletra.taxidriver.maps;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

/** Online tiles from URL templates that take x, y and zoom through their %s placeholders. */
public class MyTileSource extends OnlineTileSourceBase {
	public MyTileSource(String name, int zMin, int zMax, int tilePx, String ext, String... urls) {
		super(name, zMin, zMax, tilePx, ext, urls);
	}

	@Override
	public String getTileURLString(long index) {
		return String.format(getBaseUrl(), MapTileIndex.getX(index), MapTileIndex.getY(index), MapTileIndex.getZoom(index));
	}
}
