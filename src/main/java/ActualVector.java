/**
 * An electric field vector: its components, magnitude and direction.
 */
public class ActualVector {
	public double ex, ey, ee, theta;

	public ActualVector(double ex, double ey, double ee, double theta) {
		this.ex = ex;
		this.ey = ey;
		this.ee = ee;
		this.theta = theta;
	}
}
