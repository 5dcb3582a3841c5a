import java.awt.Font;
import java.awt.Graphics;

/**
 * Draws strings in which text between *superscript* and *end-superscript* is raised and smaller.
 */
public class STR {

	private static final String superscript = "*superscript*";
	private static final String endSuperscript = "*end-superscript*";

	/**************************************************************************
	 * Draws s with its left baseline at (x, y) in g's current font.
	 *************************************************************************/
	public static void displayString(String s, Graphics g, int x, int y) {
		Font font = g.getFont();
		Font small = font.deriveFont(font.getSize2D() * 0.7f);
		int rise = (int) (0.4 * g.getFontMetrics(font).getAscent());
		boolean raised = false;
		int i = 0;
		while (i < s.length()) {
			String marker = raised ? endSuperscript : superscript;
			int end = s.indexOf(marker, i);
			if (end < 0)
				end = s.length();
			String part = s.substring(i, end);
			g.setFont(raised ? small : font);
			g.drawString(part, x, raised ? y - rise : y);
			x += g.getFontMetrics().stringWidth(part);
			i = end + marker.length();
			raised = !raised;
		}
		g.setFont(font);
	}
}
