package elletra.taxidriver.viewer;

import android.hardware.Camera;

/**
 * ActivityCamera with the front camera.
 */
public class ActivityCameraSelfie extends ActivityCamera {
    {
        facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
}
