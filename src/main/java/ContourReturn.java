import java.util.Vector;

/**
 * The points of one contour level, in pairs that each make a segment.
 */
public class ContourReturn {
	public Vector<Double> x = new Vector<Double>();
	public Vector<Double> y = new Vector<Double>();
	public int n;

	public double[] getX() {
		return toArray(x);
	}

	public double[] getY() {
		return toArray(y);
	}

	private static double[] toArray(Vector<Double> v) {
		double[] a = new double[v.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = v.elementAt(i);
		return a;
	}
}
