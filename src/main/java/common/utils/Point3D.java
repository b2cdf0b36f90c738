/*
 * Mutable triple of doubles, all zero until set.
 */
package common.utils;

public class Point3D {
	public double x, y, z;

	public Point3D() {
	}
}
