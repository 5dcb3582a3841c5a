import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.RenderingHints;

/**
 * Shows the direction of the electric field at the cursor as an arrow from the panel's centre.
 */
public class ShowAngle extends Panel {

	private Mod3State state;
	private boolean showArrow = false;

	public ShowAngle(Mod3State state) {
		this.state = state;
	}

	/**************************************************************************
	 * Shows the arrow at state.efieldThetaAtCursor, counter-clockwise from +x
	 * with y up; a zero field shows none.
	 *************************************************************************/
	public void draw() {
		showArrow = state.efieldAtCursor != 0.0;
		repaint();
	}

	/**************************************************************************
	 * Clears the panel to blank.
	 *************************************************************************/
	public void reset() {
		showArrow = false;
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		int w = getSize().width, h = getSize().height;
		int cx = w / 2, cy = h / 2;
		int len = Math.min(w, h) / 2 - 3;
		g.setColor(Color.gray);
		g.drawOval(cx - len, cy - len, 2 * len, 2 * len);
		if (!showArrow)
			return;
		double t = state.efieldThetaAtCursor;
		int tipX = cx + (int) Math.round(len * Math.cos(t));
		int tipY = cy - (int) Math.round(len * Math.sin(t));
		g.setColor(Color.red);
		g.drawLine(cx, cy, tipX, tipY);
		int[] xp = { tipX, tipX - (int) Math.round(8 * Math.cos(t - 0.4)), tipX - (int) Math.round(8 * Math.cos(t + 0.4)) };
		int[] yp = { tipY, tipY + (int) Math.round(8 * Math.sin(t - 0.4)), tipY + (int) Math.round(8 * Math.sin(t + 0.4)) };
		g.fillPolygon(xp, yp, 3);
	}
}
