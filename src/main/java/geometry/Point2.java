/*
 * Immutable 2D point. toString gives Point{x=1.0, y=2.0} for new Point2(1, 2).
 */
package geometry;

/**
 * A two dimensional point with limited functionality.
 */
public class Point2 {
    public final double x;
    public final double y;

    public Point2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "Point{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
