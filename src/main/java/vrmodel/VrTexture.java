package vrmodel;

import android.graphics.Bitmap;

/**
 * A 360-degree (equirectangular) photo and the camera's attitude when it was taken, in degrees;
 * an unknown angle counts as 0.
 */
public class VrTexture {

    private final Bitmap bitmap;
    private final Double yaw;
    private final Double pitch;
    private final Double roll;

    public VrTexture(Bitmap bitmap) {
        this(bitmap, 0.0, 0.0, 0.0);
    }

    public VrTexture(Bitmap bitmap, Double yaw, Double pitch, Double roll) {
        this.bitmap = bitmap;
        this.yaw = yaw != null ? yaw : 0.0;
        this.pitch = pitch != null ? pitch : 0.0;
        this.roll = roll != null ? roll : 0.0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public double getYaw() {
        return yaw;
    }

    public double getPitch() {
        return pitch;
    }

    public double getRoll() {
        return roll;
    }
}
