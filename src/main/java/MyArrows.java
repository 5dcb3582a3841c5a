import java.awt.Graphics;

/**
 * Filled arrow heads for the ends of the 2-pixel-wide axes.
 */
public class MyArrows {

	private static final int length = 10;
	private static final int wing = 4;

	/**************************************************************************
	 * Arrow head with its tip at (x, y), pointing up over columns x and x+1.
	 *************************************************************************/
	public static void drawDblUpArrow(Graphics g, int x, int y) {
		int[] xp = { x, x + 1, x + 1 + wing, x - wing };
		int[] yp = { y, y, y + length, y + length };
		g.fillPolygon(xp, yp, 4);
	}

	/**************************************************************************
	 * Arrow head with its tip at (x, y), pointing right over rows y and y+1.
	 *************************************************************************/
	public static void drawDblRightArrow(Graphics g, int x, int y) {
		int[] xp = { x, x, x - length, x - length };
		int[] yp = { y, y + 1, y + 1 + wing, y - wing };
		g.fillPolygon(xp, yp, 4);
	}
}
