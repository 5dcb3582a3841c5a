/**
 * The contour segments crossing one grid cell: up to three, as point pairs.
 */
public class SegmentReturn {
	public double[] xs = new double[6];
	public double[] ys = new double[6];
	public int len, nsegs;
}
