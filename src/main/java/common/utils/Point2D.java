/*
 * Mutable pair of doubles; the empty constructor leaves both at zero.
 */
package common.utils;

public class Point2D {
	public double x, y;

	public Point2D() {
	}

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
