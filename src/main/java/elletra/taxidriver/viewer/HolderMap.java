/*
 * Wraps an osmdroid MapView inside a host layout and draws the driver's map on it: other cars, the
 * driver's own car, order stops with their routes, parking and zone outlines, labelled points and
 * GPS trails. setup_map must run before the drawing methods, because it creates mapController and
 * the orders overlay; setup_tiles then picks the tile layer. Most drawn objects live in static
 * lists that mirror what sits in the map's overlays, so each draw method removes its old list,
 * rebuilds it and adds it back. Data comes from globals in VarApplication and NotificationService,
 * and drawPosition is called repeatedly to switch a follow mode on or off by speed and move the
 * camera.
 */
package elletra.taxidriver.viewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import elletra.taxidriver.R;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.maps.MyTileSource;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import elletra.taxidriver.maps.YandexTilesOverlay;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.objects.ObjectModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.utils.PolylineEncoder;
import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.simplefastpoint.LabelledGeoPoint;
import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlay;
import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlayOptions;
import org.osmdroid.views.overlay.simplefastpoint.SimplePointTheme;

public class HolderMap {

    private View rootView;
    /**
     * Static, so every instance shares it; addMarkerClient appends order stop items to it and
     * clearMapOrders empties it together with the orders overlay.
     */
    public final static ArrayList<OverlayItem> ordersList = new ArrayList<>();
    /**
     * Markers for other cars, each keyed by a marker id equal to the car's id text; drawFreeCars
     * takes the whole list off the overlays, updates it through addMarkerCar and clearUnusedCars,
     * then adds it back.
     */
    public final static ArrayList<Marker> carList = new ArrayList<>();
    /**
     * Parking outlines from drawMapParkings, kept so clearMapParkings can remove exactly these
     * polylines from the overlays.
     */
    public final static ArrayList<Polyline> parkingList = new ArrayList<>();
    /**
     * Zone outlines from drawMapZones, kept so clearMapZones can remove exactly these polylines
     * from the overlays.
     */
    public final static ArrayList<Polyline> zoneList = new ArrayList<>();
    /**
     * Holds the driver's own car marker, matched by the car_id setting; drawCurrentLocation
     * removes and re-adds it on every call.
     */
    public final static ArrayList<Marker> carMarker = new ArrayList<>();
    public final static ArrayList<OverlayItem> currentTrackList = new ArrayList<>();
    /**
     * Source list of the fast point overlay built in setup_map; addMarkerStar appends
     * LabelledGeoPoint items and ClearMarkers empties it.
     */
    public final static List<IGeoPoint> markerList = new ArrayList<>();
    private LinearLayout geo_view;
    private FrameLayout view;
    public MapView map;
    /**
     * Pending camera target. addMapOrder and boundRoad set it, and the delayed runnables they post
     * zoom to it and then set it back to null, so a later call replaces a zoom that has not run
     * yet.
     */
    public BoundingBox boundingBox;
    public ItemizedIconOverlay mOrdersOverlay;
    /**
     * addMarkerSOS and addMarkerDTP add items to this overlay only while it is non-null.
     */
    public ItemizedIconOverlay mCarsOverlay;
    public IMapController mapController;
    public ImageView btn_navi;
    public ImageView btn_navi_on;
    public ImageView me;
    private TextView text_speed;
    /**
     * Main route of the shown order, drawn 12 px wide; addMapOrder replaces it and clearRoute
     * removes it.
     */
    public Polyline road_overlay;
    /**
     * Approach route to the order, drawn 20 px wide; it is added before the main route, so the
     * main route draws on top of it.
     */
    public Polyline before_road_overlay;
    /**
     * One polyline reused for the recent GPS points; drawLocationPoints re-adds it each time and
     * clearLocationPoints takes it off the map.
     */
    public Polyline location_points_overlay;
    public Polyline location_track_overlay;
    /**
     * Countdown read through ActivityMain.holderMap. drawPosition lowers it by one on each call
     * before testing it, and follow-mode camera moves run only once it reaches 0. Set to 3, the
     * first two calls leave it at 2 and 1 and skip, and the third call reaches 0 and moves the
     * camera.
     */
    public int drawPositionTimeout = 0;
    /**
     * Set to true when the user drags the map (only with switch_map_move on). While true,
     * drawPosition still redraws the car and trail but never moves or turns the camera; tapping
     * btn_navi_on clears it.
     */
    private boolean map_scroll = false;
    /**
     * When false, most drawing and marker methods return at once without touching the map.
     */
    public boolean isMap = true;

    // maps
    public MapTileProviderBasic tileProviderMapnik;
    public TilesOverlay tilesOverlayMapnik;
    public MapTileProviderBasic tileProviderGoogle;
    public TilesOverlay tilesOverlayGoogle;
    public MapTileProviderBasic tileProviderYandex;
    public YandexTilesOverlay tilesOverlayYandex;
    public TilesOverlay tilesOverlayOffline;

    /**
     * Tracks whether the map container is visible; show and hide keep it in step with the view
     * state, and isShow reports it.
     */
    private boolean is_show = false;


    public HolderMap(View v) {
        init(v);
    }


    /**
     * Looks up every view from the given root. The map container, btn_navi_on and the me button
     * all start hidden until show, a map drag or showMe reveal them.
     */
    private void init(View v) {
        rootView = v;
        view = rootView.findViewById(R.id.view_map);
        map = rootView.findViewById(R.id.map);
        geo_view = rootView.findViewById(R.id.geo_view);
        btn_navi = rootView.findViewById(R.id.btn_navi);
        btn_navi_on = rootView.findViewById(R.id.btn_navi_on);
        btn_navi_on.setVisibility(View.GONE);
        // Hiding the button and clearing map_scroll together hands the camera back to
        // drawPosition's follow mode.
        btn_navi_on.setOnClickListener(view -> {
            btn_navi_on.setVisibility(View.GONE);
            map_scroll = false;
        });
        text_speed = rootView.findViewById(R.id.text_speed);
        me = rootView.findViewById(R.id.me);
        me.setVisibility(View.GONE);
        me.setOnClickListener(view -> {
        });
        view.setVisibility(View.GONE);
    }



    public boolean isShow() {
        return is_show;
    }

    /**
     * Expects "lat,lon" text with a dot as the decimal sign; for example "55.75,37.61" centers on
     * latitude 55.75, longitude 37.61 at zoom 17. Text without a comma throws
     * ArrayIndexOutOfBoundsException, a non-number throws NumberFormatException, and mapController
     * must already be set by setup_map.
     */
    public void showPosition(String latLon) {
        Double lat = Double.parseDouble(latLon.split(",")[0]);
        Double lon = Double.parseDouble(latLon.split(",")[1]);
        GeoPoint startPoint = new GeoPoint(lat, lon);
        mapController.animateTo(startPoint, 17.0, 0L);
    }


    /**
     * Only the container's visibility and is_show change here; the map's overlays and tiles stay
     * as they were.
     */
    public void show() {
        is_show = true;
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        hide(true);
    }

    public void hide(boolean animation) {
        is_show = false;
        view.setVisibility(View.GONE);
    }



    public void showMe() {
        me.setVisibility(View.VISIBLE);
    }

    public void hideMe() {
        me.setVisibility(View.GONE);
    }

    public void hideSpeed() {
        text_speed.setVisibility(View.GONE);
    }

    public void showSpeed() {
        text_speed.setVisibility(View.VISIBLE);
    }



    /**
     * Must run once before any method that uses mapController or mOrdersOverlay. It sets
     * osmdroid's global configuration, limits the view, centers it from stored settings and adds
     * the orders, rotation and point overlays in that order.
     */
    public void setup_map() {
        // permitAll stops StrictMode from penalizing disk and network work on the calling thread,
        // such as the tile cache setup and file access that follow.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        IConfigurationProvider osmConf = Configuration.getInstance();
        // Tiles are cached in the app's cache directory, under osmdroid/tile, so the system may
        // clear them.
        File basePath = new File(VarApplication.context.getCacheDir().getAbsolutePath(), "osmdroid");
        osmConf.setOsmdroidBasePath(basePath);
        // osmdroid sends this value as the HTTP User-Agent on its tile requests.
        osmConf.setUserAgentValue("dcc-taxi-driver");
        File tileCache = new File(osmConf.getOsmdroidBasePath().getAbsolutePath(), "tile");
        osmConf.setOsmdroidTileCache(tileCache);


        mapController = map.getController();
        map.setDestroyMode(false);
        map.setTilesScaledToDpi(true);
        map.setMultiTouchControls(true);
        map.setDrawingCacheEnabled(true);
        map.setFlingEnabled(true);
        map.setClickable(true);
        // Zoom is kept between 7 and 18, so the follow-mode levels 12 to 17 in drawPosition all
        // fit.
        map.setMinZoomLevel(7.0);
        map.setMaxZoomLevel(18.0);
        map.setVerticalMapRepetitionEnabled(false);
        // 85.05112877980659 is the latitude where the square Web Mercator world ends, so scrolling
        // stops at the map's top and bottom edges; the last argument is the extra pixel margin,
        // here none.
        map.setScrollableAreaLimitLatitude(85.05112877980659, -85.05112877980659, 0);

        // The defaults fix the stored types: city_zoom an int, city_la and city_lo Doubles, and
        // switch_map_move and switch_map_rotate Booleans. With no city configured, the view
        // centers on 0,0.
        mapController.setZoom(VarApplication.ds_main_settings.getConf("city_zoom", 14));
        mapController.setCenter(new GeoPoint(VarApplication.ds_main_settings.getConf("city_la", 0.0d), VarApplication.ds_main_settings.getConf("city_lo", 0.0d)));
        if (VarApplication.ds_main_settings.getConf("switch_map_move", false)) {
            // Any ACTION_MOVE counts as a user drag and stops camera following. Returning false
            // lets the map still handle the touch, so panning keeps working.
            map.setOnTouchListener((view, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    map_scroll = true;
                    btn_navi_on.setVisibility(View.VISIBLE);
                }
                return false;
            });
        }

        // Built over the shared ordersList and given no gesture listener.
        mOrdersOverlay = new ItemizedIconOverlay<>(VarApplication.context, ordersList, null);
        map.getOverlays().add(mOrdersOverlay);


        if (VarApplication.ds_main_settings.getConf("switch_map_rotate", false)) {
            // Rotation by two-finger gesture is added only when switch_map_rotate is stored as
            // true.
            RotationGestureOverlay mRotationGestureOverlay = new RotationGestureOverlay(VarApplication.context, map);
            mRotationGestureOverlay.setEnabled(true);
            map.setMultiTouchControls(true);
            map.getOverlays().add(mRotationGestureOverlay);
        }

        // The labelled theme draws each point in markerList with its label.
        SimplePointTheme pt = new SimplePointTheme(markerList, true);
        Paint textStyle = new Paint();
        textStyle.setStyle(Paint.Style.FILL_AND_STROKE);
        textStyle.setColor(Color.parseColor("#0055ff"));
        textStyle.setTextAlign(Paint.Align.CENTER);
        textStyle.setTextSize(48);
        // Points are grouped on a 50 px grid cell under the MAXIMUM_OPTIMIZATION algorithm, drawn
        // with a 20 px radius, and labelled in blue 48 px text.
        SimpleFastPointOverlayOptions opt = SimpleFastPointOverlayOptions.getDefaultStyle()
                .setAlgorithm(SimpleFastPointOverlayOptions.RenderingAlgorithm.MAXIMUM_OPTIMIZATION)
                .setRadius(20).setIsClickable(true).setCellSize(50).setTextStyle(textStyle);
        SimpleFastPointOverlay sfpo = new SimpleFastPointOverlay(pt, opt);
        // A tap shows the tapped point's label in a toast. The cast holds for points from
        // addMarkerStar, which adds only LabelledGeoPoint items.
        sfpo.setOnClickListener((points, point) -> Toast.makeText(map.getContext(), "-> " + ((LabelledGeoPoint) points.get(point)).getLabel(), Toast.LENGTH_SHORT).show());
        map.getOverlays().add(sfpo);
    }


    /**
     * Redraws the other cars from VarApplication.array_cars. The removal comes first so that the
     * later addAll does not put the same markers into the overlays twice.
     */
    public void drawFreeCars() {
        if (!isMap) return;
        try {
            map.getOverlays().removeAll(carList);
            for (int i = 0; i < VarApplication.array_cars.size(); i++) {
                // The driver's own car, whose id equals the car_id setting, is skipped here
                // because drawCurrentLocation draws it. Each other car goes through addMarkerCar
                // with type "2", the yellow cap icon, and a label of ch and poz joined by "-"; ch
                // "3" and poz "7" give "3-7".
                if (VarApplication.ds_main_settings.getConf("car_id", 0) != VarApplication.array_cars.get(i).get_data("id", 0))
                    addMarkerCar(VarApplication.array_cars.get(i).get_data("id", "0"), VarApplication.array_cars.get(i).get_data("la", "0.0"), VarApplication.array_cars.get(i).get_data("lo", "0.0"), VarApplication.array_cars.get(i).get_data("ch", "") + "-" + VarApplication.array_cars.get(i).get_data("poz", ""), "2", VarApplication.array_cars.get(i).get_data("ang", 0.0f));
            }
            // Drops markers for cars no longer in array_cars before the list is added back, so
            // cars that have gone off line leave the map.
            clearUnusedCars();
            map.getOverlays().addAll(carList);
            map.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
            VarApplication.log("ERROR drawFreeCars()");
        }
    }


    /**
     * tile selects the source: 0 to 3 as labelled below. Any other value only invalidates the map.
     * Each call builds a new provider and replaces the tiles overlay. The night_mode setting must
     * be stored as the String "1" for colors to invert, because it is read as a String.
     */
    public void setup_tiles(int tile) {
        switch (tile) {
            case 0:// Mapnik
                // The online sources allow network tile loading; case 3 turns it off so only the
                // local archive is read.
                map.setUseDataConnection(true);
                tileProviderMapnik = new MapTileProviderBasic(VarApplication.context);
                tileProviderMapnik.setTileSource(TileSourceFactory.MAPNIK);
                // The map's completion handler makes the view redraw as each downloaded tile
                // arrives.
                tileProviderMapnik.setTileRequestCompleteHandler(map.getTileRequestCompleteHandler());
                tilesOverlayMapnik = new TilesOverlay(tileProviderMapnik, VarApplication.context);
                // Any night_mode value except the String "1", including the default "0", clears
                // the filter, so switching sources also resets colors.
                if (VarApplication.ds_main_settings.getConf("night_mode", "0").equals("1")) {
                    tilesOverlayMapnik.setColorFilter(TilesOverlay.INVERT_COLORS);
                } else {
                    tilesOverlayMapnik.setColorFilter(null);
                }
                // The old tiles overlay is detached before the new one replaces it.
                map.getOverlayManager().getTilesOverlay().onDetach(map); // ends the replaced provider's loaders
                map.getOverlayManager().setTilesOverlay(tilesOverlayMapnik);
                break;
            case 1:// Yandex
                map.setUseDataConnection(true);
                // Arguments as given: source name, zoom range 0 to 23, 256 px tiles, ".png"
                // ending, then four URL templates with %s slots in x, y, z order.
                MyTileSource yandex_maps = new MyTileSource("YandexMap", 0, 23, 256,
                        ".png",
                        "https://vec04.maps.yandex.net/tiles?l=map&v=2.28.0&x=%s&y=%s&z=%s&lang=ru-RU",
                        "https://vec03.maps.yandex.net/tiles?l=map&v=2.28.0&x=%s&y=%s&z=%s&lang=ru-RU",
                        "https://vec02.maps.yandex.net/tiles?l=map&v=2.28.0&x=%s&y=%s&z=%s&lang=ru-RU",
                        "https://vec01.maps.yandex.net/tiles?l=map&v=2.28.0&x=%s&y=%s&z=%s&lang=ru-RU"
                );
                tileProviderYandex = new MapTileProviderBasic(VarApplication.context);
                tileProviderYandex.setTileSource(yandex_maps);
                tileProviderYandex.setTileRequestCompleteHandler(map.getTileRequestCompleteHandler());
                tilesOverlayYandex = new YandexTilesOverlay(tileProviderYandex, VarApplication.context);
                if (VarApplication.ds_main_settings.getConf("night_mode", "0").equals("1")) {
                    tilesOverlayYandex.setColorFilter(TilesOverlay.INVERT_COLORS);
                } else {
                    tilesOverlayYandex.setColorFilter(null);
                }
                map.getOverlayManager().getTilesOverlay().onDetach(map); // ends the replaced provider's loaders
                map.getOverlayManager().setTilesOverlay(tilesOverlayYandex);
                break;
            case 2:// Google
                map.setUseDataConnection(true);
                MyTileSource google = new MyTileSource("Google-Map", 0, 23, 256,
                        ".png",
                        "https://mt0.google.com/vt/lyrs=m&hl=ru&x=%s&y=%s&z=%s&s=Galileo",
                        "https://mt1.google.com/vt/lyrs=m&hl=ru&x=%s&y=%s&z=%s&s=Galileo",
                        "https://mt2.google.com/vt/lyrs=m&hl=ru&x=%s&y=%s&z=%s&s=Galileo",
                        "https://mt3.google.com/vt/lyrs=m&hl=ru&x=%s&y=%s&z=%s&s=Galileo"
                );
                tileProviderGoogle = new MapTileProviderBasic(VarApplication.context);
                tileProviderGoogle.setTileRequestCompleteHandler(map.getTileRequestCompleteHandler());
                tileProviderGoogle.setTileSource(google);
                tilesOverlayGoogle = new TilesOverlay(tileProviderGoogle, VarApplication.context);
                if (VarApplication.ds_main_settings.getConf("night_mode", "0").equals("1")) {
                    tilesOverlayGoogle.setColorFilter(TilesOverlay.INVERT_COLORS);
                } else {
                    tilesOverlayGoogle.setColorFilter(null);
                }
                map.getOverlayManager().getTilesOverlay().onDetach(map); // ends the replaced provider's loaders
                map.getOverlayManager().setTilesOverlay(tilesOverlayGoogle);
                break;
            case 3:// local offline maps
                map.setUseDataConnection(false);
                File sqliteFile;
                // Looks only in the my_osm folder at the top of external storage, which needs
                // storage access.
                File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/my_osm/");
                if (directory.exists()) {
                    File[] files = directory.listFiles();
                    if (files != null) {
                        // Files are tried in the order listFiles returns them, and the first
                        // sqlite archive that opens wins.
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isDirectory()) {
                                continue;
                            }
                            // The extension is taken after the last dot of the lowercased name, so
                            // "City.Map.SQLITE" gives "sqlite".
                            String filename = files[i].getName().toLowerCase();
                            if (!filename.contains(".")) {
                                continue; // skip files without an extension
                            }
                            String ext = filename.substring(filename.lastIndexOf(".") + 1);
                            if (ext.length() == 0 || !ArchiveFileFactory.isFileExtensionRegistered(ext)) {
                                continue; // skip unsupported archive types
                            }
                            // Even among the extensions registered with ArchiveFileFactory, only
                            // sqlite files are used here.
                            if (ext.equals("sqlite")) {
                                try {
                                    VarApplication.log("Map Offline - list " + i);
                                    sqliteFile = files[i];
                                    // The provider wraps just this one file; the receiver
                                    // registers it for storage broadcasts.
                                    OfflineTileProvider tileProvider = new OfflineTileProvider(new SimpleRegisterReceiver(VarApplication.context), new File[]{sqliteFile});
                                    map.getOverlayManager().getTilesOverlay().onDetach(map); // ends the replaced provider's loaders
                                    map.setTileProvider(tileProvider);
                                    String source = "";
                                    IArchiveFile[] archives = tileProvider.getArchives();
                                    if (archives.length > 0) {
                                        VarApplication.log("Map Offline - archive " + archives.length);
                                        // Uses the first tile source name stored in the archive;
                                        // with no name, or no opened archive, the default source
                                        // is set so the provider still has one.
                                        Set<String> tileSources = archives[0].getTileSources();
                                        if (!tileSources.isEmpty()) {
                                            source = tileSources.iterator().next();
                                            VarApplication.log("Map Offline - next source " + source);
                                            map.setTileSource(FileBasedTileSource.getSource(source));
                                        } else {
                                            map.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                                            VarApplication.log("Map Offline - next source default !");
                                        }
                                    } else {
                                        map.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                                        VarApplication.log("Map Offline - next source default *");
                                    }
                                    VarApplication.log("Map Offline Using " + sqliteFile.getAbsolutePath() + " " + source);
                                    // The new overlay shares the provider set on the map just
                                    // above, and then replaces the tiles overlay.
                                    tilesOverlayOffline = new TilesOverlay(tileProvider, VarApplication.context);
                                    if (VarApplication.ds_main_settings.getConf("night_mode", "0").equals("1")) {
                                        tilesOverlayOffline.setColorFilter(TilesOverlay.INVERT_COLORS);
                                    } else {
                                        tilesOverlayOffline.setColorFilter(null);
                                    }
                                    map.getOverlayManager().setTilesOverlay(tilesOverlayOffline);
                                    // Returning here skips the final postInvalidate; setting the
                                    // tiles overlay is left to trigger the redraw.
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Reached when the folder exists but no file could be used, including an empty
                    // folder or a null listing; the current tiles overlay stays.
                    VarApplication.log("Map Offline " + directory.getAbsolutePath() + " did not have any files I can open! Try using MOBAC");
                } else {
                    VarApplication.log("Map Offline " + directory.getAbsolutePath() + " dir not found!");
                }
                break;
            default:
                break;
        }
        // Redraws from any thread after an online source is set or when no offline file was found.
        map.postInvalidate();
    }


    /**
     * Shows one order: removes car and old stop markers, adds lettered stop markers, draws the
     * approach and main routes from encoded polylines, and schedules a zoom to fit them. It posts
     * a Handler on the calling thread, so it must be called on a thread with a Looper, such as the
     * main thread.
     */
    public void addMapOrder(final ObjectModel new_data) {
        if (!isMap) return;
        // Collects every stop that produced a marker, for the camera bounds.
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        GeoPoint gPt = null;
        try {
            // The last GPS fix is added to the bounds so the view covers both the driver and the
            // stops; it also decides whether the approach route is drawn.
            if (NotificationService.gpsLastLocation != null) {
                gPt = new GeoPoint(NotificationService.gpsLastLocation.getLatitude(), NotificationService.gpsLastLocation.getLongitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Other car markers are removed while an order is shown, so only the order's points stand
        // out.
        ClearCars();
        clearMapOrders();
        if (null != new_data) {
            // Each latitude is read by stopLa, so a missing, empty or unreadable one counts as no
            // stop. addMarkerClient also needs lo > 0, so a stop passing this test can still
            // produce no marker and no bounds point.
            if (stopLa(new_data, "la") > 0.0) {
                // The first stop is always labelled A with pin type 1.
                GeoPoint geoPoint = addMarkerClient(new_data.get_data("la"), new_data.get_data("lo"), "A", 1);
                if (geoPoint != null) geoPoints.add(geoPoint);
            }
            // A middle stop is labelled with its letter when the next stop exists, otherwise FIN
            // with type 5. With stops in la, la2 and la3 only, the markers are A (type 1), B (type
            // 2) and FIN (type 5). C and D both use type 3.
            if (stopLa(new_data, "la2") > 0.0) {
                GeoPoint geoPoint;
                if (stopLa(new_data, "la3") > 0.0) {
                    geoPoint = addMarkerClient(new_data.get_data("la2"), new_data.get_data("lo2"), "B", 2);
                } else {
                    geoPoint = addMarkerClient(new_data.get_data("la2"), new_data.get_data("lo2"), "FIN", 5);
                }
                if (geoPoint != null) geoPoints.add(geoPoint);
            }
            if (stopLa(new_data, "la3") > 0.0) {
                GeoPoint geoPoint;
                if (stopLa(new_data, "la4") > 0.0) {
                    geoPoint = addMarkerClient(new_data.get_data("la3"), new_data.get_data("lo3"), "C", 3);
                } else {
                    geoPoint = addMarkerClient(new_data.get_data("la3"), new_data.get_data("lo3"), "FIN", 5);
                }
                if (geoPoint != null) geoPoints.add(geoPoint);
            }
            if (stopLa(new_data, "la4") > 0.0) {
                GeoPoint geoPoint;
                if (stopLa(new_data, "la5") > 0.0) {
                    geoPoint = addMarkerClient(new_data.get_data("la4"), new_data.get_data("lo4"), "D", 3);
                } else {
                    geoPoint = addMarkerClient(new_data.get_data("la4"), new_data.get_data("lo4"), "FIN", 5);
                }
                if (geoPoint != null) geoPoints.add(geoPoint);
            }
            if (stopLa(new_data, "la5") > 0.0) {
                GeoPoint geoPoint = addMarkerClient(new_data.get_data("la5"), new_data.get_data("lo5"), "FIN", 5);
                if (geoPoint != null) geoPoints.add(geoPoint);
            }
            // Bounds are built only when at least one marker was placed; one stop plus a GPS fix
            // gives a box spanning those two points.
            if (geoPoints.size() > 0) {
                if (gPt != null) geoPoints.add(gPt);
                boundingBox = BoundingBox.fromGeoPoints(geoPoints);
            }
            // The approach route is drawn only when a GPS fix exists and status_id is below 5.
            if (gPt != null && new_data.get_data("status_id", 0) < 5) {
                String b_road = new_data.get_data("before_geometry");
                // Empty text and the literal text "null" both mean there is no route.
                if (!b_road.isEmpty() && !b_road.equals("null")) {
                    try {
                        // Clears both earlier routes before drawing the new approach route.
                        clearRoute();
                        before_road_overlay = new Polyline();
                        before_road_overlay.getPaint().setStrokeJoin(Paint.Join.ROUND);
                        before_road_overlay.getPaint().setStrokeCap(Paint.Cap.ROUND);
                        before_road_overlay.getPaint().setStrokeWidth(20);
                        before_road_overlay.getPaint().setColor(VarApplication.context.getResources().getColor(R.color.d_blue));
                        ArrayList<GeoPoint> beforePoints = PolylineEncoder.decode(b_road, 10, false);
                        before_road_overlay.setPoints(beforePoints);
                        map.getOverlays().add(before_road_overlay);
                        // Overwrites the stop bounds with this route's box and posts its own zoom
                        // after 100 ms.
                        boundRoad(beforePoints);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The main route is drawn for every status except 4.
            if (new_data.get_data("status_id", 0) != 4) {
                String r_road = new_data.get_data("route_geometry");
                if (!r_road.isEmpty() && !r_road.equals("null")) {
                    try {
                        // Only the old main route is removed; the approach route added just above
                        // stays on the map.
                        map.getOverlays().remove(road_overlay);
                        road_overlay = new Polyline();
                        road_overlay.getPaint().setStrokeJoin(Paint.Join.ROUND);
                        road_overlay.getPaint().setStrokeCap(Paint.Cap.ROUND);
                        road_overlay.getPaint().setStrokeWidth(12);
                        road_overlay.getPaint().setColor(VarApplication.context.getResources().getColor(R.color.button_normal_color_start));
                        ArrayList<GeoPoint> routePoints = PolylineEncoder.decode(r_road, 10, false);
                        road_overlay.setPoints(routePoints);
                        map.getOverlays().add(road_overlay);
                        // When a route is drawn, boundRoad's 100 ms runnable zooms to the last
                        // route's box and nulls boundingBox. The 1 s runnable below then finds
                        // null and does nothing, so the stop bounds are used only when no route
                        // was drawn.
                        boundRoad(routePoints);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The runnable checks boundingBox again because a boundRoad call during the second's
            // wait may already have used and cleared it.
            if (boundingBox != null) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (boundingBox != null) {
                            try {
                                // Zooms with animation and a 100 px border so markers at the edge
                                // stay visible.
                                map.zoomToBoundingBox(boundingBox, true, 100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            boundingBox = null;
                        }
                    }
                }, 1000);
            }
            map.invalidate();
        }
    }


    /**
     * Sets the pending target to the box around the given points and zooms there after 100 ms with
     * a 400 px border, at most zoom 18, over 1000 ms. Any error building the box is caught, so a
     * bad route only skips the zoom. Like addMapOrder, it needs a Looper thread for its Handler.
     */
    public void boundRoad(final ArrayList<GeoPoint> geoPoints) {
        try {
            boundingBox = BoundingBox.fromGeoPoints(geoPoints);
            if (boundingBox != null) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            if (boundingBox != null) {
                                map.zoomToBoundingBox(boundingBox, true, 400, 18.0, 1000L);
                                boundingBox = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves a marker in a straight line from where it is now to toPosition over 2000 ms, reposting
     * itself every 15 ms on a Handler tied to the calling thread. At 500 ms, t is 0.25 and the
     * marker sits a quarter of the way along.
     */
    public void animateMarker(final Marker marker, final GeoPoint toPosition, final float angle) {
        try {
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            Projection proj = map.getProjection();
            Point startPoint;
            // The start is converted to screen pixels and back, so it is the current position as
            // projected on the map.
            startPoint = proj.toPixels(marker.getPosition(), null);
            final IGeoPoint startGeoPoint = proj.fromPixels(startPoint.x, startPoint.y);
            final long duration = 2000;
            final Interpolator interpolator = new LinearInterpolator();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    double lng = t * toPosition.getLongitude() + (1 - t) * startGeoPoint.getLongitude();
                    double lat = t * toPosition.getLatitude() + (1 - t) * startGeoPoint.getLatitude();
                    marker.setPosition(new GeoPoint(lat, lng));
                    // Reposting stops once t reaches 1, that is once 2000 ms have passed.
                    if (t < 1.0) {
                        handler.postDelayed(this, 15);
                    }
                    map.postInvalidate();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            VarApplication.log("ERROR animateMarker");
        }
    }



    /**
     * Removes markers whose id is missing from array_cars. The ids are gathered first and removed
     * in a second pass, so the search loop does not run over a list it is changing.
     */
    @SuppressWarnings("Since15")
    private void clearUnusedCars() {
        ArrayList<String> list = new ArrayList<>();
        if (carList != null && VarApplication.array_cars != null) {
            for (int i = 0; i < carList.size(); i++) {
                boolean im_find = false;
                for (int j = 0; j < VarApplication.array_cars.size(); j++) {
                    // Ids are compared as text, each car's "id" read with the default "0".
                    if (carList.get(i).getId().equals(VarApplication.array_cars.get(j).get_data("id", "0"))) {
                        im_find = true;
                    }
                }
                if (!im_find) {
                    list.add(carList.get(i).getId());
                }
            }
        }
        if (carList != null) {
            for (int j = 0; j < list.size(); j++) {
                for (int i = 0; i < carList.size(); i++) {
                    if (carList.get(i).getId().equals(list.get(j))) {
                        carList.remove(i);
                    }
                }
            }
        }
    }


    /**
     * Takes the car markers off the map and empties the list, so the next drawFreeCars builds
     * every marker anew.
     */
    public void ClearCars() {
        map.getOverlays().removeAll(carList);
        carList.clear();
        map.invalidate();
    }


    /**
     * Removes both route polylines; removing an overlay that is not on the map changes nothing.
     */
    public void clearRoute() {
        try {
            map.getOverlays().remove(road_overlay);
            map.getOverlays().remove(before_road_overlay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ClearMarkers() {
        markerList.clear();
    }


    /**
     * Empties both the shared list and the overlay's own items, so no stop marker from an earlier
     * order stays drawn.
     */
    public void clearMapOrders() {
        try {
            ordersList.clear();
            if (mOrdersOverlay != null) {
                mOrdersOverlay.removeAllItems();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Logs, removes the parking polylines from the overlays and empties the list; drawMapParkings
     * calls it first so outlines are not drawn twice.
     */
    public void clearMapParkings() {
        try {
            if (parkingList != null) {
                VarApplication.log("clearMapParkings");
                map.getOverlays().removeAll(parkingList);
                parkingList.clear();
                map.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Logs, removes the zone polylines from the overlays and empties the list; drawMapZones calls
     * it first so outlines are not drawn twice.
     */
    public void clearMapZones() {
        try {
            if (zoneList != null) {
                VarApplication.log("clearMapZones");
                map.getOverlays().removeAll(zoneList);
                zoneList.clear();
                map.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the points polyline off the map but keeps the object, which drawLocationPoints reuses.
     */
    public void clearLocationPoints() {
        try {
            if (location_points_overlay != null) {
                map.getOverlays().remove(location_points_overlay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the track polyline off the map but keeps the object, which drawLocationTrack reuses.
     */
    public void clearLocationTrack() {
        try {
            if (location_track_overlay != null) {
                map.getOverlays().remove(location_track_overlay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Updates the marker with this id or creates one. A new marker is only added to carList, not
     * to the map, so callers must add carList to the overlays, as drawFreeCars does. type must be
     * an integer text and la and lo number texts with a dot, or a parse exception reaches the
     * caller.
     */
    public void addMarkerCar(String id, String la, String lo, String ch_poz, String type, final float angle) {
        if (!isMap) return;
        boolean finded = false;
        for (int i = 0; i < carList.size(); i++) {
            if (carList.get(i).getId().equals(id)) {
                // With brigadir stored as 1 and switch_poz_on_map on, the car shows as a yellow
                // text label of ch_poz padded with spaces and anchored at its top; otherwise it
                // shows a rotated icon anchored at its center.
                if (VarApplication.ds_main_settings.getConf("brigadir", 0) == 1 && VarApplication.ds_main_settings.getConf("switch_poz_on_map", false)) {
                    carList.get(i).setTextLabelFontSize(30);
                    carList.get(i).setTextLabelBackgroundColor(Color.YELLOW);
                    carList.get(i).setTextLabelForegroundColor(Color.BLACK);
                    carList.get(i).setTextIcon(" " + ch_poz + " ");
                    carList.get(i).setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_TOP);
                } else {
                    carList.get(i).setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
                    carList.get(i).setIcon(getCarIcon(Integer.parseInt(type), angle));
                }
                // An existing marker glides to the new position over two seconds instead of
                // jumping.
                animateMarker(carList.get(i), new GeoPoint(Double.parseDouble(la), Double.parseDouble(lo)), angle);
                finded = true;
            }
        }
        if (!finded) {
            Marker marker = new Marker(map);
            marker.setId(id);
            // No info window, so tapping a car marker opens no bubble.
            marker.setInfoWindow(null);
            if (VarApplication.ds_main_settings.getConf("brigadir", 0) == 1 && VarApplication.ds_main_settings.getConf("switch_poz_on_map", false)) {
                marker.setTextLabelFontSize(30);
                marker.setTextLabelBackgroundColor(Color.YELLOW);
                marker.setTextLabelForegroundColor(Color.BLACK);
                marker.setTextIcon(" " + ch_poz + " ");
                marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_TOP);
            } else {
                marker.setIcon(getCarIcon(Integer.parseInt(type), angle));
                marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
            }
            // A new marker is placed directly at its position, with no animation.
            marker.setPosition(new GeoPoint(Double.parseDouble(la), Double.parseDouble(lo)));
            carList.add(marker);
        }
    }


    /**
     * Maps a type to an icon: 1 green car, 2 yellow cap pin, 3 blue cap pin, 5 and any other value
     * red car pin. Each call decodes a new bitmap from resources and then rotates it.
     */
    private Drawable getCarIcon(int type, float angle) {
        Bitmap car_img;
        switch (type) {
            case 1: //current
                car_img = BitmapFactory.decodeResource(VarApplication.context.getResources(), R.drawable.car_green);
                break;
            case 2: //free
                car_img = BitmapFactory.decodeResource(VarApplication.context.getResources(), R.drawable.yellow_cap_pin);
                break;
            case 3:
                car_img = BitmapFactory.decodeResource(VarApplication.context.getResources(), R.drawable.blue_cap_pin);
                break;
            case 5:
                car_img = BitmapFactory.decodeResource(VarApplication.context.getResources(), R.drawable.red_car_pin);
                break;
            default:
                car_img = BitmapFactory.decodeResource(VarApplication.context.getResources(), R.drawable.red_car_pin);
                break;
        }
        car_img = RotateMyBitmap(car_img, angle);
        return new BitmapDrawable(VarApplication.context.getResources(), car_img);
    }


    private Bitmap RotateMyBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        // The angle is the map rotation plus the GPS bearing plus the car's own heading, minus a
        // fixed 90 degrees. While drawPosition follows the driver it sets the orientation to
        // -gpsBearing, so the first two cancel. With bearing 30, orientation -30 and angle
        // 120, the result is 0 - 90 + 120 = 30 degrees. Java's % keeps the sign, so a sum of -100
        // stays -100, and postRotate takes negative angles as well.
        matrix.postRotate((map.getMapOrientation() + NotificationService.gpsBearing + -90f + angle) % 360);
        // With filtering on, the rotated copy is smoothed; for angles other than multiples of 90
        // the result is larger, to hold the turned image, and the center anchors keep it centered
        // on the point.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /**
     * Commas become dots, so "55,75" parses as 55.75. The point is only appended to markerList,
     * the source of the fast point overlay.
     */
    public void addMarkerStar(String la, String lo, String title) {
        if (!isMap) return;
        LabelledGeoPoint pt = new LabelledGeoPoint(Double.parseDouble(la.replace(",", ".")), Double.parseDouble(lo.replace(",", ".")), title);
        markerList.add(pt);
    }


    /**
     * Accepts commas as decimal signs like addMarkerStar; the item's snippet keeps the raw la and
     * lo text joined by ", ", and it gets the lifebelt icon.
     */
    public void addMarkerSOS(String la, String lo, String title) {
        if (!isMap) return;
        VarApplication.log("HolderMap :: Add SOS Marker " + title + " " + la + ", " + lo);
        OverlayItem olItem = new OverlayItem(title, la + ", " + lo, new GeoPoint(Double.parseDouble(la.replace(",", ".")), Double.parseDouble(lo.replace(",", "."))));
        Bitmap img = BitmapFactory.decodeResource(VarApplication.context.getResources(), R.drawable.lifebelt);
        olItem.setMarker(new BitmapDrawable(VarApplication.context.getResources(), img));
        if (mCarsOverlay != null) {
            mCarsOverlay.addItem(olItem);
        }
    }


    /**
     * Returns the placed point, or null when isMap is false, a coordinate does not parse, or
     * either coordinate is 0 or below. There is no comma handling here, so "55,75" throws inside
     * the try and gives null. The item is added to ordersList and, once setup_map has run, to the
     * orders overlay.
     */
    public GeoPoint addMarkerClient(String la, String lo, String title, int type) {
        GeoPoint geoPoint = null;
        if (!isMap) return geoPoint;
        Bitmap img;
        try {
            double latitude = Double.parseDouble(la);
            double longitude = Double.parseDouble(lo);
            if (latitude > 0 && longitude > 0) {
                geoPoint = new GeoPoint(latitude, longitude);
                VarApplication.log("HolderMap :: addMarker la=" + latitude + " lo=" + longitude + " title=" + title);
                OverlayItem olItem = new OverlayItem(title, la + ", " + lo, geoPoint);
                // Types 1 to 5 pick pinpin, pin2, pin3, pin4 and pin_fin; any other value, such as
                // 0, uses the plain pin.
                if (type == 1) {
                    img = BitmapFactory.decodeResource(VarApplication.context.getResources(), R.drawable.pinpin);
                } else if (type == 2) {
                    img = BitmapFactory.decodeResource(VarApplication.context.getResources(), R.drawable.pin2);
                } else if (type == 3) {
                    img = BitmapFactory.decodeResource(VarApplication.context.getResources(), R.drawable.pin3);
                } else if (type == 4) {
                    img = BitmapFactory.decodeResource(VarApplication.context.getResources(), R.drawable.pin4);
                } else if (type == 5) {
                    img = BitmapFactory.decodeResource(VarApplication.context.getResources(), R.drawable.pin_fin);
                } else {
                    img = BitmapFactory.decodeResource(VarApplication.context.getResources(), R.drawable.pin);
                }
                olItem.setMarker(new BitmapDrawable(VarApplication.context.getResources(), img));
                ordersList.add(olItem);
                if (mOrdersOverlay != null) mOrdersOverlay.addItem(olItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return geoPoint;
    }


    /**
     * Same parsing and snippet as addMarkerSOS but with the dtp icon, and again only when
     * mCarsOverlay is non-null.
     */
    public void addMarkerDTP(String la, String lo, String title) {
        if (!isMap) return;
        VarApplication.log("HolderMap :: Add DTP Marker " + title + " " + la + ", " + lo);
        OverlayItem olItem = new OverlayItem(title, la + ", " + lo, new GeoPoint(Double.parseDouble(la.replace(",", ".")), Double.parseDouble(lo.replace(",", "."))));
        Bitmap img = BitmapFactory.decodeResource(VarApplication.context.getResources(), R.drawable.dtp);
        olItem.setMarker(new BitmapDrawable(VarApplication.context.getResources(), img));
        if (mCarsOverlay != null) {
            mCarsOverlay.addItem(olItem);
        }
    }



    /**
     * Forwards the host's resume to the MapView so tile loading restarts; failures are only
     * printed.
     */
    public void onResume() {
        try {
            if (map != null) {
                map.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes every child view from geo_view.
     */
    public void drawReverse() {
        geo_view.removeAllViews();
    }


    /**
     * Called on each location update. When speed is above the minimum it turns follow mode on
     * (VarApplication.NAVI 1) or, if already on, recenters and zooms by speed; when speed drops to
     * the minimum or below it turns follow mode off and zooms out. map_scroll blocks every camera
     * move, and the NAVI state is saved to settings as the Strings "1" or "0".
     */
    public void drawPosition() {
        if (ActivityMain.holderMap.drawPositionTimeout > 0) {
            ActivityMain.holderMap.drawPositionTimeout--;
        }
        // The minimum speed defaults to 5 and is replaced by the current tariff's minimum when a
        // tariff is set.
        int minGps = 5;
        if (VarApplication.current_tariff_cost != null) {
            minGps = VarApplication.current_tariff_cost.getMin_speed();
        }
        if (NotificationService.gpsSpeed > minGps) {
            if (VarApplication.NAVI == 1) {//NAVI ON
                if (ActivityMain.holderMap.drawPositionTimeout == 0) {
                    if (!map_scroll) {
                        // Zoom by speed in branch order: below 8 gives 14, above 100 gives 14,
                        // above 60 gives 15, above 30 gives 16, above 7 gives 17. A speed of 45
                        // fails the first three tests and gets zoom 16; a speed of 8 gets 17.
                        if (NotificationService.gpsSpeed < 8) {
                            mapController.animateTo(NotificationService.currentLocation, 14d, 1000L);
                        } else if (NotificationService.gpsSpeed > 100) {
                            mapController.animateTo(NotificationService.currentLocation, 14d, 1000L);
                        } else if (NotificationService.gpsSpeed > 60) {
                            mapController.animateTo(NotificationService.currentLocation, 15d, 1000L);
                        } else if (NotificationService.gpsSpeed > 30) {
                            mapController.animateTo(NotificationService.currentLocation, 16d, 1000L);
                        } else if (NotificationService.gpsSpeed > 7) {
                            mapController.animateTo(NotificationService.currentLocation, 17d, 1000L);
                        } else {
                            mapController.animateTo(NotificationService.currentLocation, 14d, 1000L);
                        }
                        // Turning the map by minus the GPS bearing keeps the driving direction at
                        // the top of the screen.
                        map.setMapOrientation(-NotificationService.gpsBearing, false);
                        drawLocationPoints();
                        drawCurrentLocation();
                    } else {
                        drawLocationPoints();
                        drawCurrentLocation();
                    }
                }
            } else {
                // The switch to follow mode does not wait for drawPositionTimeout; the button
                // shows the queue icon when orders are waiting, and the speed text is shown only
                // when the queue is empty.
                VarApplication.NAVI = 1;
                if (VarApplication.orders_queue.isEmpty()) {
                    btn_navi.setImageResource(R.drawable.driver_navi_run);
                    showSpeed();
                } else {
                    btn_navi.setImageResource(R.drawable.driver_navi_queue);
                }
                VarApplication.ds_main_settings.saveStr("navi", "1");
                if (!map_scroll) {
                    // The first follow move uses zoom 13 over 2200 ms, and the next calls use the
                    // speed-based levels.
                    mapController.animateTo(NotificationService.currentLocation, 13d, 2200L);
                    map.setMapOrientation(-NotificationService.gpsBearing);
                    drawLocationPoints();
                    drawCurrentLocation();
                } else {
                    drawLocationPoints();
                    drawCurrentLocation();
                }
            }
            // The speed text is updated on every moving call, even while the user is dragging the
            // map.
            text_speed.setText("" + NotificationService.gpsSpeed);
        } else {//no movements
            // Follow mode is left only once; later calls below the minimum speed do nothing while
            // NAVI stays 0.
            if (VarApplication.NAVI == 1) {//NAVI ON
                VarApplication.NAVI = 0;
                if (VarApplication.orders_queue.isEmpty()) {
                    btn_navi.setImageResource(R.drawable.driver_navi);
                    hideSpeed();
                } else {
                    btn_navi.setImageResource(R.drawable.driver_navi_queue);
                    hideSpeed();
                }
                VarApplication.ds_main_settings.saveStr("navi", "0");
                if (!map_scroll) {
                    // Leaving follow mode swaps the short trail of recent points for the stored
                    // track and zooms out to 12 over 2500 ms.
                    drawCurrentLocation();
                    clearLocationPoints();
                    drawLocationTrack();
                    mapController.animateTo(NotificationService.currentLocation, 12d, 2500L);
                    map.setMapOrientation(-NotificationService.gpsBearing);
                } else {
                    drawLocationPoints();
                    drawCurrentLocation();
                }
            }
        }
    }


    /**
     * Rebuilds parking outlines from VarApplication.all_parks, only when show_map_parkings is
     * stored as true. Each area text is a JSON array whose first element is a ring of two-number
     * pairs; the first number becomes latitude and the second longitude.
     */
    public void drawMapParkings() {
        if (!isMap) return;
        if (!VarApplication.ds_main_settings.getConf("show_map_parkings", false)) return;
        try {
            clearMapParkings();
            VarApplication.log("drawMapParkings");
            if (VarApplication.all_parks != null && VarApplication.all_parks.size() > 0) {
                for (int i = 0; i < VarApplication.all_parks.size(); i++) {
                    try {
                        List<GeoPoint> points = new ArrayList<>();
                        Polyline polyline = new Polyline();
                        JSONArray geoArray = new JSONArray(VarApplication.all_parks.get(i).getArea());
                        JSONArray geoArray2 = new JSONArray(geoArray.get(0).toString());
                        for (int j = 0; j < geoArray2.length(); j++) {
                            JSONArray geoArray3 = new JSONArray(geoArray2.get(j).toString());
                            points.add(new GeoPoint(geoArray3.getDouble(0), geoArray3.getDouble(1)));
                        }
                        // The first pair is appended again to close the outline. A ring
                        // [[55.1,37.2],[55.2,37.3],[55.1,37.4]] gives four points, the last equal
                        // to the first.
                        geoArray2 = new JSONArray(geoArray2.get(0).toString());
                        points.add(new GeoPoint(geoArray2.getDouble(0), geoArray2.getDouble(1)));
                        polyline.getPaint().setStrokeJoin(Paint.Join.ROUND);
                        polyline.getPaint().setStrokeCap(Paint.Cap.ROUND);
                        try {
                            // The stored color is hex text without "#", such as "00AA00"; text
                            // that fails to parse falls back to #FF3344.
                            polyline.getPaint().setColor(Color.parseColor("#" + VarApplication.all_parks.get(i).getColor()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            polyline.getPaint().setColor(Color.parseColor("#FF3344"));
                        }

                        // The park matching gps_park_id is drawn 6 px wide, all others 2 px.
                        if (VarApplication.all_parks.get(i).getPark_id() == VarApplication.gps_park_id) {
                            polyline.getPaint().setStrokeWidth(6);
                        } else {
                            polyline.getPaint().setStrokeWidth(2);
                        }

                        polyline.setPoints(points);
                        parkingList.add(polyline);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                map.getOverlays().addAll(parkingList);
            }
            map.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same parsing and outline closing as drawMapParkings, for VarApplication.all_zones and only
     * when show_map_zones is stored as true.
     */
    public void drawMapZones() {
        if (!isMap) return;
        if (!VarApplication.ds_main_settings.getConf("show_map_zones", false)) return;
        try {
            clearMapZones();
            VarApplication.log("drawMapZones");
            if (VarApplication.all_zones != null && VarApplication.all_zones.size() > 0) {
                for (int i = 0; i < VarApplication.all_zones.size(); i++) {
                    try {
                        List<GeoPoint> points = new ArrayList<>();
                        Polyline polyline = new Polyline();
                        JSONArray geoArray = new JSONArray(VarApplication.all_zones.get(i).getArea());
                        JSONArray geoArray2 = new JSONArray(geoArray.get(0).toString());
                        for (int j = 0; j < geoArray2.length(); j++) {
                            JSONArray geoArray3 = new JSONArray(geoArray2.get(j).toString());
                            points.add(new GeoPoint(geoArray3.getDouble(0), geoArray3.getDouble(1)));
                        }
                        geoArray2 = new JSONArray(geoArray2.get(0).toString());
                        points.add(new GeoPoint(geoArray2.getDouble(0), geoArray2.getDouble(1)));
                        polyline.getPaint().setStrokeJoin(Paint.Join.ROUND);
                        polyline.getPaint().setStrokeCap(Paint.Cap.ROUND);
                        try {
                            polyline.getPaint().setColor(Color.parseColor("#" + VarApplication.all_zones.get(i).getColor()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            polyline.getPaint().setColor(Color.parseColor("#FF3344"));
                        }

                        // With no current zone, every outline is 5 px; the zone whose id matches
                        // the current zone is drawn 10 px.
                        if (VarApplication.current_zone == null || (VarApplication.all_zones.get(i).getId() != VarApplication.current_zone.getId())) {
                            polyline.getPaint().setStrokeWidth(5);
                        } else {
                            polyline.getPaint().setStrokeWidth(10);
                        }

                        polyline.setPoints(points);
                        zoneList.add(polyline);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                map.getOverlays().addAll(zoneList);
            }
            map.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws the recent GPS points in orange when switch_gps_last_points is on. One polyline is
     * reused, and removing it before adding it back keeps it in the overlays only once.
     */
    private void drawLocationPoints() {
        if (!isMap) return;
        if (!VarApplication.ds_main_settings.getConf("switch_gps_last_points", false)) return;
        try {
            if (location_points_overlay != null) {
                clearLocationPoints();
            } else {
                location_points_overlay = new Polyline();
            }
            location_points_overlay.getPaint().setStrokeJoin(Paint.Join.ROUND);
            location_points_overlay.getPaint().setStrokeCap(Paint.Cap.ROUND);
            location_points_overlay.getPaint().setStrokeWidth(10);
            location_points_overlay.getPaint().setColor(VarApplication.context.getResources().getColor(R.color.orange));
            location_points_overlay.setPoints(VarApplication.location_points);
            map.getOverlays().add(location_points_overlay);
            map.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws the stored track in pink when switch_gps_last_track is on. It reloads the points of
     * the current track from ds_tracker on each call and stores them in
     * VarApplication.location_track; VarApplication.current_track must be set, or the error is
     * caught and nothing is drawn.
     */
    private void drawLocationTrack() {
        if (!isMap) return;
        if (!VarApplication.ds_main_settings.getConf("switch_gps_last_track", false)) return;
        try {
            if (location_track_overlay != null) {
                clearLocationTrack();
            } else {
                location_track_overlay = new Polyline();
            }
            location_track_overlay.getPaint().setStrokeJoin(Paint.Join.ROUND);
            location_track_overlay.getPaint().setStrokeCap(Paint.Cap.ROUND);
            location_track_overlay.getPaint().setStrokeWidth(10);
            location_track_overlay.getPaint().setColor(VarApplication.context.getResources().getColor(R.color.pink2));
            VarApplication.location_track = VarApplication.ds_tracker.getPoints(VarApplication.current_track.getId());
            location_track_overlay.setPoints(VarApplication.location_track);
            map.getOverlays().add(location_track_overlay);
            map.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Forwards the host's pause to the MapView so tile loading stops while hidden.
     */
    public void onPause() {
        try {
            if (map != null) {
                map.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Detaching the MapView releases its overlays and tile provider, so the map must not be drawn
     * after this.
     */
    public void onDestroyView() {
        try {
            if (map != null) {
                map.onDetach();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the old order's markers and routes, then hands the full drawing of stops, routes and
     * zoom to addMapOrder.
     */
    public void update_order(final ObjectModel new_data) {
        hide_order();
        if (null != new_data) {
            try {
                if (new_data.get_data("la", 0.0) > 0) {
                    addMarkerClient(new_data.get_data("la"), new_data.get_data("lo"), new_data.get_data("adres"), 0);
                }
                if (new_data.get_data("la2", 0.0) > 0) {
                    addMarkerClient(new_data.get_data("la2"), new_data.get_data("lo2"), new_data.get_data("adres2"), 1);
                }
                if (new_data.get_data("la3", 0.0) > 0) {
                    addMarkerClient(new_data.get_data("la3"), new_data.get_data("lo3"), new_data.get_data("adres3"), 2);
                }
                if (new_data.get_data("la4", 0.0) > 0) {
                    addMarkerClient(new_data.get_data("la4"), new_data.get_data("lo4"), new_data.get_data("adres4"), 3);
                }
                if (new_data.get_data("la5", 0.0) > 0) {
                    addMarkerClient(new_data.get_data("la5"), new_data.get_data("lo5"), new_data.get_data("adres5"), 4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even with null data, where addMapOrder still removes car markers and order markers
        // but draws nothing new.
        addMapOrder(new_data);
    }


    /**
     * A stop's latitude, read as the order's double values are; missing, empty or unreadable text
     * gives 0, which means no stop.
     */
    private static double stopLa(ObjectModel order, String key) {
        try {
            return order.get_data(key, 0.0);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Clears order markers and both routes; car markers removed by addMapOrder come back only on
     * the next drawFreeCars.
     */
    public void hide_order() {
        clearMapOrders();
        clearRoute();
    }


    /**
     * Draws the driver's car at NotificationService.gpsLastLocation, which must be set. Taking
     * carMarker off and adding it back puts it last in the overlays, so it draws above routes and
     * other cars.
     */
    public void drawCurrentLocation() {
        map.getOverlays().removeAll(carMarker);
        boolean finded = false;
        for (int i = 0; i < carMarker.size(); i++) {
            if (carMarker.get(i).getId().equals(VarApplication.ds_main_settings.getConf("car_id", "0"))) {
                carMarker.get(i).setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
                // The existing marker always gets the green car icon with angle 0, so its turn
                // comes only from the map orientation and bearing; in follow mode these cancel,
                // giving (0 - 90) % 360 = -90 degrees.
                carMarker.get(i).setIcon(getCarIcon(1, 0.0f));
                animateMarker(carMarker.get(i), new GeoPoint(NotificationService.gpsLastLocation.getLatitude(), NotificationService.gpsLastLocation.getLongitude()), 0.0f);
                finded = true;
            }
        }
        if (!finded) {
            Marker marker = new Marker(map);
            // The marker id is the car_id setting read as text, the same value the match above
            // compares against.
            marker.setId(VarApplication.ds_main_settings.getConf("car_id", "0"));
            marker.setInfoWindow(null);
            if (VarApplication.ds_main_settings.getConf("brigadir", 0) == 1 && VarApplication.ds_main_settings.getConf("switch_poz_on_map", false)) {
                marker.setTextLabelFontSize(30);
                marker.setTextLabelBackgroundColor(Color.YELLOW);
                marker.setTextLabelForegroundColor(Color.BLACK);
                marker.setTextIcon(" " + VarApplication.ds_main_settings.getConf("ch", "") + "-" + VarApplication.ds_main_settings.getConf("poz", ""));
                marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_TOP);
            } else {
                marker.setIcon(getCarIcon(1, 0.0f));
                marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
            }
            marker.setPosition(new GeoPoint(NotificationService.gpsLastLocation.getLatitude(), NotificationService.gpsLastLocation.getLongitude()));
            carMarker.add(marker);
        }
        map.getOverlays().addAll(carMarker);
        map.invalidate();
    }
}
