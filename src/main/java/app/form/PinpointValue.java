/*
 * A mutable pair of doubles with no range checks; each is 0.0 until its setter is called.
 */
package app.form;

/**
 * The value of a "pinpoint" form field: the point's plan coordinates.
 */
public class PinpointValue {
    private double x;
    private double y;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setX(final double x) {
        this.x = x;
    }

    public void setY(final double y) {
        this.y = y;
    }
}
