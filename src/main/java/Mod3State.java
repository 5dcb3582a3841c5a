import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.GregorianCalendar;

public class Mod3State {
	

	
	public static final double radiusMax = 3;
	public static final double radiusMin = 2;

	/**
	 * Plot types are compared by value; currentPlotType holds one of these two.
	 */
	public static final int plotWithGroundSphere = 1;
	public static final int plotWithoutGroundSphere = 2;
	public int currentPlotType;

	
	// Current Action
	
	public static final int placeCharge = 2;
	public static final int changeChargeValue = 3;
	public static final int removeCharge = 4;
	public static final int moveCharge = 5;
	public static final int showVoltageAtCursor = 6;
	public int currentAction;

	// highlightedPoint corresponds to a charge that the cursor is
	// above, and that will be affected by charge removal, charge-value-change,
	// etc.
	
	public Point highlightedPoint;

	// Charge to Add
	
	public double chargeToAdd = Mod3State.chargeMax;
	/**
	 * Charge limits are in units of e, as labelled in the input panel; the input slider maps these
	 * onto 0..100.
	 */
	public static final double chargeMin = -5;
	public static final double chargeMax = 5;

	// Need epsilon, elementary charge
	public static final double elementaryCharge = 1.6e-19;
	public static final double epsilon = 8.85e-12;

	// DV
        public int deltaV = 10;
	public double vmax ;

	public static final double potentialMax = 100;
	public static final double efieldMax = 21;

	// Cursor values:
	public double voltageAtCursor = 0;
	public double efieldAtCursor = 0;
	public double efieldThetaAtCursor = 0;
	public double	chargeDensityAtCursor = 0;


	// Start and end points of a charge move
	public Point moveFromPoint = new Point(-1,-1);
	public Point moveToPoint = new Point(-1,-1);


	// Control Panel
	public boolean  displayPotentialField = true;
	public boolean  displayEquiPotentialLines = false;
	public boolean  displayElectricField = false;
	public boolean  displayChargeDensity = false;

	
	// Colors and Fonts
	public static Color bgColor = new Color(194,235,255);
	public static Color axisColor = Color.white;
	public static Color lineColor = Color.orange;
	
 	public Font ttfFont; // TrueType Font
 	public Font sanSerifFont;
 	public Font serifFont;
 	public Font symbolFont;
 	public Font italicFont;

	// Lookup Values
 	public double	lookup[];
 
	// License Stuff
	public boolean LicenseExpired;
	public int this_month;
	public int today_week;
	public int this_year;
	public int this_hour;
	public int this_minute;
	public int today_month;
	public int today_year;
	public int this_zone;
	public int saving_time;
	
	GregorianCalendar Greg = new GregorianCalendar();

	public Mod3State () {
		// vmax is set here rather than at its declaration.
		vmax = 8e-19;
		currentPlotType = Mod3State.plotWithGroundSphere;
		// Starts in place-charge mode, which matches ch2 being selected in the input panel.
		currentAction = Mod3State.placeCharge;

		// Logarithmic lookup table normalized to 1 at the last entry

		lookup = new double[1001];

		lookup[0] = 0;
		double prefac = Math.log (10);
		// denom is ln(1010) - ln(10) = ln(101).
		double denom = Math.log(lookup.length + 9) - prefac;

		for (int i = 1; i < lookup.length; i++) {
			// lookup[i] = ln((i+10)/10) / ln(101). Example: lookup[90] = ln 10 / ln 101 ≈
			// 0.499, and lookup[1000] = ln 101 / ln 101 = 1.
			lookup[i] = (Math.log(i+10) - prefac)/denom;
		}

	}


}
