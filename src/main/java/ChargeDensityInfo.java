import java.awt.Point;

/**
 * The induced charge density at one pixel point on the sphere, at angle theta.
 */
public class ChargeDensityInfo {
	public int x, y;
	public double chargeDensity;
	public Point gridPoint;
	public double theta;

	public ChargeDensityInfo(int x, int y, double chargeDensity, Point gridPoint, double theta) {
		this.x = x;
		this.y = y;
		this.chargeDensity = chargeDensity;
		this.gridPoint = gridPoint;
		this.theta = theta;
	}
}
