/*
 * Runs the camera lifecycle around a preview surface: onResume picks and opens a camera and sets
 * its picture size and rotation, the SurfaceHolder callbacks attach or detach the preview, and
 * onPause releases the camera. The camera and the surface can become ready in either order, so the
 * camera and surface fields record what each side has seen, and whichever arrives second starts
 * the preview. The shot button disables itself and hands the JPEG to the result intent before
 * finishing.
 */
package elletra.taxidriver.viewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Takes one picture with the device camera (the back one here) and returns it as the extras
 * "data" (a reduced Bitmap) and "camera_data" (the JPEG bytes). The picture size is kept at most
 * 1280 px wide so both fit in the result.
 */
public class ActivityCamera extends Activity implements SurfaceHolder.Callback {

    /**
     * Subclasses change this in an instance initializer, which runs before onResume reads it.
     */
    protected int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Camera camera;
    private SurfaceHolder surface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
        findViewById(R.id.btn_camera_shot).setOnClickListener(v -> {
            // Disabled first so a second tap cannot start another takePicture before the first one
            // has returned.
            v.setEnabled(false);
            // Only the JPEG callback is given; the shutter and raw callbacks are null.
            camera.takePicture(null, null, (data, c) -> {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A sample size of 4 keeps every fourth pixel in each direction, so a 1280×960
                // picture becomes a 320×240 Bitmap for the "data" extra.
                opts.inSampleSize = 4;
                setResult(RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeByteArray(data, 0, data.length, opts)).putExtra("camera_data", data));
                finish();
            });
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counting down leaves camera 0 and its info when no camera faces the wanted way.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, info);
            id = i;
            if (info.facing == facing) break;
        }
        try {
            // If opening fails, the activity finishes with no result set, so the caller receives
            // RESULT_CANCELED.
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            e.printStackTrace();
            finish();
            return;
        }
        Camera.Parameters p = camera.getParameters();
        Camera.Size size = null;
        // Keeps the widest supported size no wider than 1280 px; from sizes 1920, 1280 and 640
        // wide it picks 1280, and if every size is wider, size stays null and the camera default
        // is kept.
        for (Camera.Size s : p.getSupportedPictureSizes())
            if (s.width <= 1280 && (size == null || s.width > size.width)) size = s;
        if (size != null) p.setPictureSize(size.width, size.height);
        // The sensor orientation is written into the picture rotation so the JPEG comes out
        // upright for the device's natural orientation.
        p.setRotation(info.orientation);
        camera.setParameters(p);
        // Front previews are mirrored, so the sensor angle is counted the other way: 270 gives
        // (360-270)%360 = 90, and the modulo keeps 0 at 0 instead of 360.
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - info.orientation) % 360 : info.orientation);
        // If the surface existed before the camera opened, its callback found camera null and
        // returned, so it is replayed here to start the preview.
        if (surface != null) surfaceCreated(surface);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Released on every pause so the camera is free for others; onResume opens it again.
        if (camera != null) camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder h) {
        surface = h;
        // Camera not open yet: the surface is only remembered, and onResume starts the preview
        // later.
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(h);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
        // Destroy then create stops the preview and starts it again on the resized surface;
        // surfaceDestroyed clears surface and surfaceCreated sets it back.
        surfaceDestroyed(h);
        surfaceCreated(h);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder h) {
        surface = null;
        // The preview stops before the surface goes away; the camera stays open until onPause.
        if (camera != null) camera.stopPreview();
    }
}
