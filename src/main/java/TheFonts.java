/*
 * Holds the shared fonts, two bold and six plain SansSerif sizes, created once when the class
 * loads, together with a flag telling whether the system reports a Windows operating system.
 */
import java.awt.Font;

/**
 * The fonts shared by the panels, and whether the program runs on Windows.
 */
public class TheFonts {

	public static final Font bold14 = new Font("SansSerif", Font.BOLD, 14);
	public static final Font bold16 = new Font("SansSerif", Font.BOLD, 16);

	public static final Font sanSerif10 = new Font("SansSerif", Font.PLAIN, 10);
	public static final Font sanSerif11 = new Font("SansSerif", Font.PLAIN, 11);
	public static final Font sanSerif12 = new Font("SansSerif", Font.PLAIN, 12);
	public static final Font sanSerif14 = new Font("SansSerif", Font.PLAIN, 14);
	public static final Font sanSerif16 = new Font("SansSerif", Font.PLAIN, 16);
	public static final Font sanSerif18 = new Font("SansSerif", Font.PLAIN, 18);

	/**
	 * Read once at class load from the os.name property.
	 */
	public static final boolean PC_OS = System.getProperty("os.name").startsWith("Windows");
}
