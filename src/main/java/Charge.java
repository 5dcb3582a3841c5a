import java.awt.Point;

/**
 * A point charge, real or image, as Mod3Plot keeps it in its charge vector.
 */
public class Charge {
	public int xpos, ypos; // grid units
	public double charge; // coulombs
	public double elemcharge; // elementary charges
	public Point pixelPt;
	public boolean absorbed;
	public boolean reflectedCharge;
	public double sphereRadius; // pixels
}
