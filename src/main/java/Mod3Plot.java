import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.text.DecimalFormat;
import java.util.Vector;

/******************************************************************************
 The Mod3Plot panel is used to display plots of
 functions of interest in the Physics Java Modules.
 ****************************************************************************/

public class Mod3Plot extends Panel implements AdjustmentListener, ActionListener {

	private static final long serialVersionUID = 352387L;

	private static int NMAX = 5000; // Max number of points permitted in the data
									// arrays.
	private static int xscale = 3;
	private static int yscale = 3;
    private static int numberPixelsPerGrid = 3; // Nb. pixels for grid spacing

    private double nmPerPixel;
    private double pixelsPerNm;
    private double pixelsPerNmOver4piepsilon;
    private double gridsPerNmOver4piepsilon;

	int ncharges; // number of discrete charges
	int[] xpos;
	int[] ypos;
	double[] charge; // value of charge -- all charges are in units of Coulombs

	// elemcharge is the charge expressed in units of the elementary charge
	double[] elemcharge;
	Point[] pixelPt; // coordinates in pixel units
	boolean[] absorbed;

	/**
	 * This holds each real charge and, unless it is absorbed, one image charge with
	 * reflectedCharge set. placeCharge, moveCharge and checkChargeAbsorption keep the two paired.
	 */
	Vector<Charge> chargeVector = new Vector<Charge>();

	int numEquiLines; // number of equipotential lines
	private static final int EQUI_LINES_INIT = 16; 
	/**
	 * Each range holds the minimum pixel, the maximum pixel and the tick spacing.
	 */
	double xrange[] = new double[3];
	double yrange[] = new double[3];

	int nxgrid; // number of potential grid points in x direction
	int nygrid; // number of potential grid points in y direction

	double[][] potential;

	Vector<ChargeDensityInfo> chDensity; // plotting charge density info
	double chDensityMax;
	
	// epsilonOverDeltaY = 8.85e-12 / (delta_y [in nm]) * 1e9
	//    -- charge density is [charge / delta_y]
	//    -- the charge units are in units of [Q]=Coulombs / 4 pi epsilon_0
	//    -- then to convert the charge density units into Coulombs per m, multiply
	//       by [8.85e-12] = epsilon_0 [C / Nm^2]
	//    -- and the factor 10^9 converts from nm^(-1) to m^(-1)
	static double epsilonOverDeltaY;

	double potentialMax; // max in potential grid array
	double potentialMin; // min in potential grid array

	int max_number_charges = NMAX;

	Mod3State state;
	Image im;
	Graphics imG;
	Graphics2D g2d;
	int mainWidth = 630;
	int mainHeight = 576;

	int yMin, yMax, yMid;
	int xMin, xMax, xMid;
	int yBorder, yOffset, xBorder, xOffset;

	DecimalFormat dec = new DecimalFormat("###.#");
	DecimalFormat dec2 = new DecimalFormat(".##");
	DecimalFormat dec3 = new DecimalFormat("#.##");
	DecimalFormat dec4 = new DecimalFormat("0.#E0");

	private final Color bgColor = new Color(236, 236, 236);
	private final Color darkerOrange = new Color(255, 100, 0);
	private final Color lightBlue = new Color(200, 200, 255);

	double deltaY, deltaX; // tick spacing
	FontMetrics fm;
	int fontHeight;
	int ticLength;

    public Button small;
    public Button swap;
	public TextField textRadius;
	private Scrollbar sliderRadius;
	private boolean radiusChanged = false;

	// Radius is allowed to range from 2.0 to 3.0 nm; sphereRadius is in pixels
	private int ScrollMax = 30;
	private double sphereRadius; // in pixel units
	private double radius; // in nm units

	static double piOver180 = Math.PI / 180.0;
	static double deltaThetaScale = 500.0;
	static double deltaThetaScale2 = 1500.0;
	double deltaTheta; // For charge density calculation, in radians
	double deltaTheta2; // For drawing efield vectors on sphere, in radians
	
	// For plotting charge density info
	private Font[] chDFonts = new Font[5];
	private FontMetrics[] chDfms = new FontMetrics[5];
	
	// The widths of the "+" sign -- all the "-" will just 
	// use this value as well for simplicity
	private int[] chDWidths = new int[5];
	
    
    public static String swapLabel1 = "  View  Image Charges ";
    public static String swapLabel2 = "Return to original view ";
	
	/**************************************************************************
	 * Constructor
	 *************************************************************************/
	public Mod3Plot(Mod3State state) {
		this.state = state;
	}

	/**************************************************************************
	 * Initial plot
	 *************************************************************************/
	public void initialPlot() {

		// Initialize some things and setup initial plot
		setLayout(null);
		setBackground(bgColor);
		// Drawing goes to this off-screen image, and paint copies it to the panel.
		im = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration().createCompatibleImage(
						mainWidth,
						mainHeight,
						Transparency.TRANSLUCENT);
		imG = im.getGraphics();

		// Set up small button
		small = new Button("Instructions");
		add(small);
		small.setBackground(Color.white);
		small.setBounds(540, 7, 80, 20);
		small.setFont(TheFonts.sanSerif11);

//		Stuff for the swap button
	     swap = new Button(swapLabel1);
	     add(swap);
	     swap.setBackground(Color.white);
	     swap.setBounds(35, 7, 140, 20);
	     swap.setFont(TheFonts.sanSerif11);

		// set size and positions here
		numEquiLines = EQUI_LINES_INIT;
		yOffset = 10;
		yBorder = 20;
		xOffset = 10;
		xBorder = 20;
		xMin = xBorder + xOffset;
		xMax = 589;
		xMid = (int) (.5 * (xMax + xMin));
		
		yMin = yBorder + yOffset;
		yMax = mainHeight - 30;
		yMid = (int) (.5 * (yMax + yMin));
		// With mainHeight 576 the plot spans y from 30 to 546, which is 516 pixels, so one nm is
		// 43 pixels. x uses the same 43, and xMax 589 gives 559 = 13*43 pixels.
		deltaY = (yMax - yMin) / 12.0;
		deltaX = deltaY;

		g2d = (Graphics2D) imG;

        nmPerPixel = 1.0 / deltaX;
        pixelsPerNm = deltaX / 1.0;

        // Conversion factor for potential and field calculations - Coulombs
        // is converted to grid units:
        pixelsPerNmOver4piepsilon = pixelsPerNm / 1.112123799370787e-19;
        // Field and potential are evaluated in grid units of numberPixelsPerGrid pixels, hence the
        // extra division.
        gridsPerNmOver4piepsilon = pixelsPerNmOver4piepsilon / numberPixelsPerGrid;
        
        // Can use the following for charge density calculation -- the factor 1e9
        // converts from m^(-1) -> nm^(-1)
        epsilonOverDeltaY = Mod3State.epsilon / (numberPixelsPerGrid * nmPerPixel) * 1e9;
        
        // The grid for potential and field covers 12 nm in y and 13 nm in x.
        nygrid = (int) (12 * pixelsPerNm / numberPixelsPerGrid);
        nxgrid = (int) (13 * pixelsPerNm / numberPixelsPerGrid);

        potential = new double[nxgrid][nygrid];

		xrange[0] = xMin;
		xrange[1] = xMax;
		xrange[2] = deltaX;

		yrange[0] = yMin;
		yrange[1] = yMax;
		yrange[2] = deltaY;

		// Set up slider and text box for radius variation ------------
		sphereRadius = 100.0; // in pixels
		// The angular steps scale with 1/sphereRadius, so the arc between samples stays fixed at
		// about 8.7 pixels for charge density and 26.2 pixels for field arrows. At the initial 100
		// pixels these are 5 and 15 degrees.
		deltaTheta = deltaThetaScale * piOver180 / sphereRadius;
		deltaTheta2 = deltaThetaScale2 * piOver180 / sphereRadius;
		
		// 100 pixels at 43 pixels per nm is 2.3255..., shown as 2.3. sphereRadius itself stays at
		// 100.
		radius = rounder(sphereRadius * nmPerPixel, 1);

		textRadius = new TextField(3);
		textRadius.setFont(state.ttfFont.deriveFont(14.f));
		textRadius.setText("" + dec3.format(radius));

		// The vertical slider corresponds to r (sphere radius)
		sliderRadius = new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, ScrollMax + 1);
		// This is the inverse of the slider mapping in adjustmentValueChanged: radiusMax maps to 0
		// at the top and radiusMin to ScrollMax. 2.5 nm between 2.0 and 3.0 gives 30 - 15 = 15.
		sliderRadius.setValue((int) (ScrollMax - ScrollMax * (radius - state.radiusMin)
				/ (state.radiusMax - state.radiusMin)));

		// Add radius slider and text to the plot -----------------
		add(textRadius);
		add(sliderRadius);
		textRadius.setBounds(300, 2, 60, 20);
		sliderRadius.setBounds(xMax + 20, 75, 15, 75);

		// Register to get text box and slider actions
		textRadius.addActionListener(this);
		sliderRadius.addAdjustmentListener(this);

		// Set up for display of curves
		setFont(TheFonts.sanSerif12);
		fm = getFontMetrics(getFont());
		fontHeight = fm.getHeight();
		// ticLength depends on the font set above: it is the width of "w" minus 4 pixels.
		ticLength = fm.stringWidth("w")-4;

		// Set up for display of charge density info;
		this.chDFonts[0] = TheFonts.sanSerif10;
		this.chDFonts[1] = TheFonts.sanSerif12;
		this.chDFonts[2] = TheFonts.sanSerif14;
		this.chDFonts[3] = TheFonts.sanSerif16;
		this.chDFonts[4] = TheFonts.sanSerif18;
		// The five fonts match the five density bins of getIndexForChDensity, with index 0 (size
		// 10) for the smallest magnitudes.
		for (int i = 0; i < 5; i++) {
			this.chDfms[i] = this.getFontMetrics(chDFonts[i]);
			this.chDWidths[i] = chDfms[i].stringWidth("+");
		}

		paintImage();
		repaint();

	} // end of initialPlot()

	/**************************************************************************
	// Handles adjustment events on the vertical slider
	 *************************************************************************/
	public void adjustmentValueChanged(AdjustmentEvent evt) {
		if (evt.getSource() == sliderRadius) {
			// Slider value 0 is the top and gives radiusMax. Value v gives radiusMin + (radiusMax -
			// radiusMin)*(30 - v)/30, so with radiusMin 2.0 and radiusMax 3.0, value 10 gives
			// 2.666..., cut to 2.66 by rounder.
			if (ScrollMax - sliderRadius.getValue() >= ScrollMax) {
				radius = state.radiusMax;
				sliderRadius.setValue(0);
			} else {
				radius = state.radiusMin + (state.radiusMax - state.radiusMin)
						* (ScrollMax - sliderRadius.getValue()) / (ScrollMax);
				radius = rounder(radius, 2);
			}
			textRadius.setText("" + dec3.format(radius));
			// This must be set before checkChargeAbsorption, which stamps the radius on every
			// charge and rebuilds the images. 2.5 nm gives 2.5*43 = 107.5 pixels with the initial
			// layout.
			sphereRadius = radius / nmPerPixel;
			// This makes drawPlot rebuild its charge arrays and the potential grid even when
			// currentAction asks for neither.
			radiusChanged = true;
			checkChargeAbsorption();
			drawPlot();
		}
	}
	
	/**
	 * This truncates toward zero to n decimals rather than rounding: rounder(2.349, 2) is 2.34 and
	 * rounder(-1.25, 1) is -1.2. The 1e-9 nudge away from zero keeps a digit that floating point
	 * leaves a hair short, so 2.3 (2.3 * 100 is 229.99999999999997) stays 2.3.
	 */
	private double rounder(double x, int n) {
		int a = 1;
		for (int i = 0; i < n; i++)
			a = 10 * a;
		return 1.0 * (int) (x * a + Math.signum(x) * 1e-9) / a;
	}

	/**************************************************************************
	 * // Reads the text box when return is hit and changes slider accordingly
	 *************************************************************************/
	public void readTextUpdateSlider() {
		radiusChanged = true;
		try {
			// An in-range entry is used as typed. An out-of-range entry is clamped to radiusMax or
			// radiusMin and the box is rewritten.
			if (Double.valueOf(textRadius.getText()) <= state.radiusMax && Double.valueOf(textRadius.getText()) >= state.radiusMin) {
				radius = Double.valueOf(textRadius.getText()).doubleValue();
				sliderRadius.setValue((int) (ScrollMax - ScrollMax * (radius - state.radiusMin)
						/ (state.radiusMax - state.radiusMin)));
			} else {
				if (Double.valueOf(textRadius.getText()) > state.radiusMax) {
					radius = state.radiusMax;
					textRadius.setText("" + dec3.format(state.radiusMax));
					sliderRadius.setValue(0);
				} else {
					if (Double.valueOf(textRadius.getText()) < state.radiusMin) {
						radius = state.radiusMin;
						textRadius.setText("" + dec3.format(state.radiusMin));
						sliderRadius.setValue(ScrollMax);
					}
				}
			}
		} catch (NumberFormatException e) {
			// An unreadable entry keeps the current radius, and the box is rewritten to it.
			textRadius.setText("" + dec3.format(radius));
		}
		sphereRadius = radius / nmPerPixel;
		checkChargeAbsorption();
		drawPlot();

	}

	/**************************************************************************
	 * // Determine what happens when enter key is hit
	 *************************************************************************/
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == textRadius) {
			readTextUpdateSlider();
		}
	}

	/**************************************************************************
	 * When the sphere radius is changed, do the following: 
	 * 
	 * 1. If a charge is within the sphere, mark it "absorbed", record the
	 *    sphere radius and remove its image charge.
	 * 
	 * 2. When a charge is outside the sphere, reset the absorbed value to
	 *    "false" in case it was absorbed at a previous radius, and replace
	 *    its image charge with one for the new radius.
	 * 
	 *************************************************************************/
	private void checkChargeAbsorption() {
		
		// chargeVector changes inside this loop. Images appended here are reached by later
		// iterations but pass through, since both branches require reflectedCharge to be false.
		for (int i=0; i<chargeVector.size(); i++) {
			Charge workingC = chargeVector.elementAt(i);
			if (ptInsideSphere(workingC.pixelPt) && workingC.reflectedCharge == false)
				{
				// The old image has to be found before sphereRadius is overwritten below, because
				// findReflectedChargeOf locates it from the charge's stored radius.
				Charge tempCR = findReflectedChargeOf(workingC);
				workingC.absorbed = true;
				workingC.sphereRadius = sphereRadius;
				if (tempCR != null)
					chargeVector.removeElement(tempCR);
				}
			else
			if (!ptInsideSphere(workingC.pixelPt) && workingC.reflectedCharge == false)
				{
				Charge tempCR = findReflectedChargeOf(workingC);
				workingC.absorbed = false;
				workingC.sphereRadius = sphereRadius;
				if (tempCR != null)
					chargeVector.removeElement(tempCR);
				Charge tempR = createReflectedCharge(workingC);
				tempR.absorbed = false;
				chargeVector.addElement(tempR);
				}
			}
		
        // Update this for charge density calculation
        deltaTheta = deltaThetaScale * piOver180 / sphereRadius;
        deltaTheta2 = deltaThetaScale2 * piOver180 / sphereRadius; // efields under sphere
	}
	
	/**************************************************************************
	 * Sets the number of equipotential lines; returns true if it changed.
	 *************************************************************************/
	public boolean changeDeltaV(int n) {
		// n maps to 2(n+1) lines, so n = 7 gives the initial 16. It returns false when the count
		// is unchanged.
		int numEquiLinesNew = (n + 1) * 2;
		if (numEquiLinesNew != numEquiLines) {
			numEquiLines = numEquiLinesNew;
			return true;
		} else
			return false;
	}

	/**************************************************************************
	 * Stores the potential, field and charge density at the cursor in state.
	 *************************************************************************/
	public void getVoltageAtCursor(Point p) {

		// Inside the solid sphere, potential and field are reported as 0 rather than read from the
		// grid. The density is still reported within 5 pixels of the surface.
		if (state.currentPlotType == state.plotWithGroundSphere && ptInsideSphere(p)) {
			state.voltageAtCursor = 0.0;
			state.efieldAtCursor = 0.0;
			state.efieldThetaAtCursor = 0.0;
			if (ptNearSphere(p))
				state.chargeDensityAtCursor = getChargeDensityAtPoint(p);
			else
				state.chargeDensityAtCursor = 0.0;

		} else {
			Point pgrid = getGridPointFromPixelPoint(p);
			state.voltageAtCursor = getPotentialValueAtPoint(pgrid);
			ActualVector temp = getEfieldValueAtPoint(pgrid);
			state.efieldAtCursor = temp.ee;
			state.efieldThetaAtCursor = temp.theta;

			if (ptNearSphere(p))
				state.chargeDensityAtCursor = getChargeDensityAtPoint(p);
			else
				state.chargeDensityAtCursor = 0.0;
		}
	}

	/**************************************************************************
	 *  Move a charge that has been "picked up" and moves it to a new location.
	 *
	 *  1. If the moveToPoint is inside the sphere set it to the crossing 
	 *  	point and do not move.
	 *  2. Find the closest charge in the vector
	 *  3. If this charge's twin does not exist, do not allow a move to take place.
	 *  4. Remove the charge and its twin from the Vector. Move the charge 
	 *  	(not the twin) to the new location.
	 *  5. Add the charge to the vector and create a new duplicate twin and
	 *  	add that to the vector.
	 * 
	 *************************************************************************/
	public boolean moveCharge() {
		
		Charge workingCharge;
		
		if (ptInsideSphere(state.moveToPoint)){
			// A drop inside the sphere moves nothing. moveToPoint is rewritten to the point
			// sphereRadius closer to the centre along the ray through moveFromPoint: 150 pixels
			// right of centre with R = 100 gives 50 pixels right.
			state.moveToPoint = getSphereCrossingPoint(state.moveFromPoint);
			return false;
			}
		
		if (state.moveFromPoint == state.moveToPoint){
			return false;
			}

		Point frompt = new Point(state.moveFromPoint.x, state.moveFromPoint.y);
		Point endpt = new Point(state.moveToPoint.x, state.moveToPoint.y);

		// Convert both points to grid units
		Point gridFrompt = getGridPointFromPixelPoint(frompt);
		Point gridEndpt = getGridPointFromPixelPoint(endpt);

		workingCharge = findClosestCharge(gridFrompt);
		if (workingCharge == null)
			return false;
		
		// The image is looked up while pixelPt still holds the old position. Once pixelPt changes
		// below, it could no longer be found.
		Charge imageCharge = findReflectedChargeOf(workingCharge);
		if (imageCharge == null)
			return false;

		chargeVector.removeElement(workingCharge);
		chargeVector.removeElement(imageCharge);
		workingCharge.pixelPt = new Point(state.moveToPoint.x, state.moveToPoint.y);
		workingCharge.xpos = gridEndpt.x;
		workingCharge.ypos = gridEndpt.y;
		// The image is built after pixelPt and the grid position are updated, so it follows the
		// moved charge. The charge keeps its stored sphereRadius.
		Charge tempR = createReflectedCharge(workingCharge);
		chargeVector.addElement(workingCharge);
		chargeVector.addElement(tempR);
		return true;
	}
	
	/**************************************************************************
	 * Returns the point <code>pt</code> offset by the sphere radius towards
	 * the sphere centre, along the line from the centre through pt.
	 *************************************************************************/
	private Point getSphereCrossingPoint( Point pt ) {
		
		double calcdx, calcdy, offsetX, offsetY;
		
		calcdx = pt.x - xMid;
		calcdy = yMid - pt.y;
		
		double t = Math.atan2(calcdy, calcdx);

		double tempX = sphereRadius * Math.cos(t);
		double tempY = sphereRadius * Math.sin(t);

		offsetX = calcdx - tempX;
		offsetY = tempY - calcdy;
		
		int newX = (int) offsetX + xMid;
		int newY = yMid - (int) offsetY;
		
		return new Point(newX, newY);
	}
	
	/**************************************************************************
	 * For debugging the vector internals
	 * 
	 *************************************************************************/
	private void doDebug2() {
		Charge workingC;
		for (int i=0; i<chargeVector.size(); i++) {
			workingC = chargeVector.elementAt(i);
			System.out.println(" 1 charge = " + workingC.elemcharge + 
					" reflected = " + workingC.reflectedCharge + 
					" absorbed = " + workingC.absorbed +
					" sphereRadius = " + workingC.sphereRadius );
		}
	}

	/**************************************************************************
	 * Return the closest non-absorbed, non-image charge whose grid position
	 * is within 3 grid units of pt, or null if there is none.
	 *************************************************************************/
	private Charge findClosestCharge(Point pt) {
		int distance;
		// Any start above 6 works, because the window of plus or minus 3 limits the Manhattan
		// distance to 6. Ties go to the charge earliest in chargeVector.
		int smallDistance = 1000;
		Charge workingC;
		Charge tempC = null;

		for (int i=0; i<chargeVector.size(); i++) {
			workingC = chargeVector.elementAt(i);
			// Absorbed charges and images can't be picked, so only visible real charges are moved,
			// removed or changed.
			if (!workingC.absorbed && !workingC.reflectedCharge){
				int xd = workingC.xpos;
				int yd = workingC.ypos;
				if (withinReasonableRange(xd, yd, pt.x, pt.y)){
					distance = Math.abs(xd - pt.x) + Math.abs(yd - pt.y);
					if (distance < smallDistance) {
						tempC = workingC;
						smallDistance = distance;
					}
				}
				}
			}
		return tempC;

	}

	private boolean withinReasonableRange(int xd, int yd, int x, int y) {
		// The window is plus or minus 3 grid cells, which is plus or minus 9 pixels around the
		// charge.
		if (x >= xd - 3 && x <= xd + 3 && y >= yd - 3 && y <= yd + 3)
			return true;
		return false;
	}
	
	/**************************************************************************
	 * Reset the field to nothing.
	 * 
	 *************************************************************************/
	public void reset() {
		numEquiLines = EQUI_LINES_INIT;
		// The charge arrays keep their old contents until drawPlot next rebuilds them.
		chargeVector = new Vector<Charge>();
		state.moveFromPoint = new Point(-1, -1);
		state.moveToPoint = new Point(-1, -1);
		imG.setColor(bgColor);
		imG.fillRect(0, 0, mainWidth, mainHeight);

	}
	
	/**************************************************************************
	 * Places a Charge <em>at pixel</em> point <code>pt</code>.
	 * 
	 * The image charge is also calculated and stored.
	 * 
	 * Each charge position is also converted to grid point units, which are
	 * used for the various calculations.
	 * 
	 * @param pt
	 *            The pixel position to place the charge.
	 *************************************************************************/
	public void placeCharge(Point pt) {
		Point gridPt;
		double actualCharge;
		Charge workingCharge;
		Charge temp;

		// Charges can't be placed inside the sphere, which also keeps r above zero in
		// createReflectedCharge.
		if (ptInsideSphere(pt))
			return;
		
		// Set up Charge object for +/- and image charge 
		gridPt = getGridPointFromPixelPoint(pt);
		workingCharge = new Charge();
		workingCharge.xpos = gridPt.x;
		workingCharge.ypos = gridPt.y;
		// Note that charge to add is in terms of the elementary charge
		actualCharge = state.chargeToAdd * Mod3State.elementaryCharge;
		workingCharge.charge = actualCharge;
		workingCharge.elemcharge = state.chargeToAdd;
		workingCharge.pixelPt = pt;
		workingCharge.absorbed = false; // yet to be determined later
		workingCharge.reflectedCharge = false;
		workingCharge.sphereRadius = sphereRadius;
		
		chargeVector.addElement(workingCharge);
		
		temp = createReflectedCharge(workingCharge);
		chargeVector.addElement(temp);
		
		return;
	}
	
	/**************************************************************************
	 * Removes the charge closest to <code>pt</code> and its corresponding
	 * image charge.
	 * 
	 * @param pt
	 *            a mouse point in pixel units.
	 *************************************************************************/
	public void removeCharge( Point pt ) {
		Charge tempC = null;
		Charge tempR = null;

		if (ptInsideSphere(pt))
			return;

		tempC = findClosestCharge(getGridPointFromPixelPoint(pt));
		if (tempC == null)
			return;
		chargeVector.removeElement(tempC);
		// Looking up the image after removing the charge is fine, because only image entries are
		// searched.
		tempR = findReflectedChargeOf(tempC);
		if (tempR != null)
			chargeVector.removeElement(tempR);
		
		return;
	}

	/**************************************************************************
	 * Sets the charge of the closest charge to <code>pt</code> to the
	 * current charge to add.
	 * 
	 * Also finds the corresponding image charge and updates it 
	 * with a new value
	 * 
	 * @param pt
	 *************************************************************************/
	public void changeCharge(Point pt) {
		Charge tempC = null;
		Charge tempR = null;

		if (ptInsideSphere(pt))
			return;
				
		tempC = findClosestCharge(getGridPointFromPixelPoint(pt));
		if (tempC == null)
			return;
		
		tempR = findReflectedChargeOf(tempC);
		if (tempR == null)
			return;
		
		double newCharge = state.chargeToAdd * Mod3State.elementaryCharge;
		tempC.charge = newCharge;
		tempC.elemcharge = state.chargeToAdd;

		// This finds the same image as tempR. The temporary image from createReflectedCharge
		// supplies only the new values and is never added, so the image keeps its position.
		Charge workingCharge = findReflectedChargeOf(tempC);
		Charge tempCR = createReflectedCharge(tempC);

		workingCharge.charge = tempCR.charge;
 		workingCharge.elemcharge = tempCR.elemcharge;

		return;
	}
	
	/**************************************************************************
	 * Returns true if the point <code>pt</code> is inside the radius of
	 * the sphere. 
	 * 
	 * Note that screen values increase in +x to the right and +y down 
	 * and that "zero" is the centre of the sphere.
	 * So x values stay the same but y values get inverted.
	 * 
	 * @param pt
	 * @return true if inside sphere; false otherwise
	 *************************************************************************/
	private boolean ptInsideSphere(Point pt) {
		int xd, yd;

		xd = (pt.x - xMid);
		yd = (yMid - pt.y);

		double distance = Math.sqrt(xd * xd + yd * yd);
		// The boundary counts as inside: a point exactly sphereRadius away is inside.
		if (distance <= sphereRadius)
			return true;

		return false;
	}
	
	/**************************************************************************
	 * Returns true if the point <code>pt</code> is just inside, outside or
	 * on the boundary of the sphere (+-) 5 pixels.
	 * 
	 * Note that screen values increase in +x to the right and +y down.
	 * So this inverts y and shifts the origin to the (xMid, yMid) position.
	 * 
	 * @param pt
	 * @return true if near sphere; false otherwise
	 *************************************************************************/
	private boolean ptNearSphere(Point pt) {
		int xd, yd;
		int arrowLength = 5;

		xd = (pt.x - xMid);
		yd = (yMid - pt.y);

		double distance = Math.sqrt(xd * xd + yd * yd);
		// This is true in a band from 5 pixels inside to 5 pixels outside the surface; with R =
		// 100 that is 95 to 105 pixels.
		if (distance <= (sphereRadius+arrowLength) && distance >= (sphereRadius-arrowLength))
			return true;

		return false;
	}
	
	/**************************************************************************
	 * Returns true if the point <code>pt</code> is inside the sphere on 
	 * or outside the boundary of the sphere (+) 20 pixels.
	 * 
	 * Note that screen values increase in +x to the right and +y down.
	 * This shifts the origin to the (xMid, yMid) position.
	 * 
	 * @param pt
	 * @return true if near sphere; false otherwise
	 *************************************************************************/
	private boolean ptNearSphereAtAll( Point pt ) {
		int xd, yd;
		int arrowLength = 20;

		xd = (pt.x - xMid);
		yd = (yMid - pt.y);

		double distance = Math.sqrt(xd * xd + yd * yd);
		// This covers the whole disc plus 20 pixels.
		if (distance <= (sphereRadius + arrowLength))
			return true;

		return false;
	}
	
	/**************************************************************************
	 * Returns the image charge located at the image position of the charge
	 * passed in, or null if there is none.
	 * @param workingC
	 * @return the image charge or null
	 *************************************************************************/
	private Charge findReflectedChargeOf( Charge workingC ) {
		
		int calcdx, calcdy;
		
		calcdx = workingC.pixelPt.x - xMid;
		calcdy = yMid - workingC.pixelPt.y;
		
		double r = Math.sqrt(calcdx * calcdx + calcdy * calcdy);

		// The image sits on the same ray at distance R*R/r, found by scaling the offset by (R/r)
		// squared, where R is the radius stored on the charge. With R = 100 and a charge 200
		// pixels right of centre, t squared is 0.25 and the image lies 50 pixels right.
		double t = workingC.sphereRadius / r;
		double tSquared = t * t;
		
		int mapX = (int) (calcdx * tSquared) + xMid;
		int mapY = yMid - (int) (calcdy * tSquared);
		
		Charge tempC = null;
		Charge workingCharge;
		
		for (int i=0; i<chargeVector.size(); i++) {
			workingCharge = chargeVector.elementAt(i);
			if (workingCharge.reflectedCharge == true){
				// This is an exact pixel match, truncated the same way as in
				// createReflectedCharge. It succeeds only while the charge's pixelPt and
				// sphereRadius are still the ones the image was built from.
				if (workingCharge.pixelPt.x == mapX && workingCharge.pixelPt.y  == mapY) {
					tempC = workingCharge;
					return tempC;
				}
			}
		}
		return tempC;
	}
	
	/**************************************************************************
	 * Create the image charge for the charge that is passed
	 * in. This charge is calculated to be -(sphere radius/r) times the existing
	 * charge.
	 * @param workingC
	 * @return the image charge
	 *************************************************************************/
	private Charge createReflectedCharge( Charge workingC ) {
		
		int calcdx, calcdy;
	
		calcdx = workingC.pixelPt.x - xMid;
		calcdy = yMid - workingC.pixelPt.y;
		
		Charge tempC = new Charge();

		double r = Math.sqrt(calcdx * calcdx + calcdy * calcdy);
		double t = workingC.sphereRadius / r;
		double tSquared = t * t;

		// The image strength is -q*R/r, so a charge of +2 at twice the radius gets an image of -1.
		// Its elemcharge is therefore usually fractional.
		tempC.charge = -workingC.charge * t;
		tempC.elemcharge = -workingC.elemcharge * t;
		
		tempC.pixelPt = new Point( (int) (calcdx * tSquared) + xMid, yMid - (int) (calcdy * tSquared));
		Point gridPt = getGridPointFromPixelPoint(tempC.pixelPt);
		tempC.xpos = gridPt.x;
		tempC.ypos = gridPt.y;

		tempC.absorbed = false;
		tempC.reflectedCharge = true;
		tempC.sphereRadius = workingC.sphereRadius;

		return tempC;
	}
	
	/**************************************************************************
	 * Returns the grid point x and y values, given a pixel point.
	 * 
	 * @param pt
	 *            The pixel point.
	 *************************************************************************/
	private Point getGridPointFromPixelPoint(Point pt) {
		Point pgrid = new Point(0, 0);

		// The plot centre (309, 288) maps to grid ((309-30)/3, (288-30)/3) = (93, 86). Points off
		// the grid are clamped to the edge cells, so the result always indexes potential.
		pgrid.x = (int) ((pt.x - xrange[0]) / numberPixelsPerGrid);
		pgrid.y = (int) ((pt.y - yrange[0]) / numberPixelsPerGrid);

		if (pgrid.x >= nxgrid) {
			pgrid.x = nxgrid - 1;
		} else {
			if (pgrid.x < 0) {
				pgrid.x = 0;
			}
		}
		if (pgrid.y >= nygrid) {
			pgrid.y = nygrid - 1;
		} else {
			if (pgrid.y < 0) {
				pgrid.y = 0;
			}
		}
		return pgrid;
	}
	
	/**************************************************************************
	 * Returns the pixel values, given a grid point.
	 * 
	 * @param pgrid
	 *            the (x, y) grid position.
	 * @return Point a pixel point.
	 *************************************************************************/
	private Point getPixelPointFromGridPoint(Point pgrid) {

		Point pt = new Point(0, 0);

		// This is the inverse of getGridPointFromPixelPoint, up to the remainder lost in that
		// division: grid (93, 86) gives pixel (309, 288).
		pt.x = (int) (pgrid.x * numberPixelsPerGrid + xrange[0]);
		pt.y = (int) (pgrid.y * numberPixelsPerGrid + yrange[0]);

		return pt;
	}
	
	/**************************************************************************
	 * Returns the potential at a grid point.
	 *************************************************************************/
	private double getPotentialValueAtPoint(Point pgrid) {
		return potential[pgrid.x][pgrid.y];
	}

	
	/**************************************************************************
	 * Returns the electric field vector at a grid point.
	 *************************************************************************/
	private ActualVector getEfieldValueAtPoint(Point pgrid) {
		int x = pgrid.x, y = pgrid.y;
		double fx = 0.0, fy = 0.0, f2x = 0.0, f2y = 0.0;
		double r;
		final double maxEField = 50.0;

		// This sums over the snapshot arrays filled by drawPlot, so it reflects chargeVector only
		// as of the last rebuild. Absorbed charges are skipped, as in the potential.
		for (int i = 0; i < ncharges; i++) {
			if (absorbed[i])
				continue;
			if (x == xpos[i] && y == ypos[i]) {
				if (charge[i] >= 0.0) {
					f2x = state.vmax;
					f2y = state.vmax;
				} else {
					f2x = -1.0 * state.vmax;
					f2y = -1.0 * state.vmax;
				}
			} else {
				// Each term is q/r^2 times the unit vector, in grid units. A charge on this very
				// cell contributes plus or minus vmax in both components.
				r = square(x - xpos[i]) + square(y - ypos[i]);
				f2x = charge[i] / r;
				f2y = charge[i] / r;
				r = Math.sqrt(r);
				f2x = f2x * ((x - xpos[i]) / r);
				f2y = f2y * ((y - ypos[i]) / r);
			}
			// A term at or above vmax in size replaces the running sum with plus or minus vmax
			// instead of adding to it. Later charges still add on top.
			if (Math.abs(f2x) < state.vmax)
				fx += f2x;
			else if (f2x > 0.0)
				fx = state.vmax;
			else
				fx = -1.0 * state.vmax;
			if (Math.abs(f2y) < state.vmax)
				fy += f2y;
			else if (f2y > 0.0)
				fy = state.vmax;
			else
				fy = -1.0 * state.vmax;
		}
		// The result is scaled to physical units and each component is capped at plus or minus 50,
		// so the magnitude r is at most about 70.7.
		fx = gridsPerNmOver4piepsilon * fx;
		fy = gridsPerNmOver4piepsilon * fy;
		
		if (Math.abs(fx) > maxEField) {
			if (fx > 0.0)
				fx = maxEField;
			else
				fx = -1.0 * maxEField;
		}
		if (Math.abs(fy) > maxEField) {
			if (fy > 0.0)
				fy = maxEField;
			else
				fy = -1.0 * maxEField;
		}
		r = Math.sqrt(square(fx) + square(fy));
		
		// Convention theta as positive y direction is clockwise from the x axis.
		double theta = Math.atan2(-fy, fx);
		return new ActualVector(fx, fy, r, theta);
	}

	/**************************************************************************
	 * Calculates the charge density at a point on a sphere given 
	 * that the efield under the sphere is in the direction of the 
	 * induced charge density.
	 * 
	 * @param ptSphere -- the point on the sphere in pixel units
	 * @return the charge density
	 *************************************************************************/
	private double getChargeDensityAtPoint( Point ptSphere ) {
		
		// Get the value of the charge density at this point on the sphere
		double chDensity = 0.0;
		 
		// The cursor is projected onto the surface along its ray, so any point in the 5-pixel band
		// reads the density at the same surface point.
		double theta = Math.atan2(yMid - ptSphere.y, ptSphere.x - xMid);
		double xPt = sphereRadius * Math.cos(theta) + xMid;
		double yPt = yMid - sphereRadius * Math.sin(theta);
		
		// Get the efield vector under this point on the sphere.
		Point ptEFieldGrid = getGridPointFromPixelPoint(new Point( (int) xPt, (int) yPt));
		ActualVector aVector = getEfieldValueAtPoint(ptEFieldGrid);
		double eX = aVector.ex;
		// Screen y grows downward. Negating ey gives the y-up component needed for the radial
		// projection with sin(theta).
		double eY = -1.0 * aVector.ey;
		
		// Calculate the charge density as the projection of aVector onto
		// the radial direction (in the +r, -y coords).
		chDensity = epsilonOverDeltaY * (eX * Math.cos(theta) + eY * Math.sin(theta));
		
		return chDensity;

	}
	
	
	/**************************************************************************
	 * Draw the plot of charges, equipotential lines, electric field vectors and
	 * maybe even the sphere
	 * 
	 *************************************************************************/
	public synchronized void drawPlot() {

		Charge workingCharge;
		
		// The arrays below are a snapshot of chargeVector. For any other action they keep their
		// previous contents, so changes to chargeVector show only after one of these actions or a
		// radius change.
		if (state.currentAction == Mod3State.placeCharge || state.currentAction == Mod3State.removeCharge
				|| state.currentAction == Mod3State.moveCharge
				|| state.currentAction == Mod3State.changeChargeValue || radiusChanged) {
			ncharges = chargeVector.size();
			
			xpos = new int[ncharges];
			ypos = new int[ncharges];
			charge = new double[ncharges];
			elemcharge = new double[ncharges];
			pixelPt = new Point[ncharges];
			absorbed = new boolean[ncharges];

			for (int i = 0; i < ncharges; i++) {
				workingCharge = chargeVector.elementAt(i);
				xpos[i] = workingCharge.xpos;
				ypos[i] = workingCharge.ypos;
				pixelPt[i] = workingCharge.pixelPt;
				charge[i] = workingCharge.charge;
				elemcharge[i] = workingCharge.elemcharge;
				absorbed[i] = workingCharge.absorbed;
			}

		}

		// Clear out image
		imG.setColor(bgColor);
		imG.fillRect(xMin, yMin, (xMax - xMin), (yMax - yMin));
		
		// Plot the sphere in light blue if it is wanted -- drawn under the
		// equipotential lines and electric field vectors
		if (state.currentPlotType == Mod3State.plotWithoutGroundSphere) {
			imG.setColor(lightBlue);
			imG.fillOval((int) (xMid - sphereRadius), (int) (yMid - sphereRadius),
					(int) (2 * sphereRadius), (int) (2 * sphereRadius));
		}
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);

		// Calculate potential and field distributions
		// First the potential
		if (state.currentAction == Mod3State.placeCharge || state.currentAction == Mod3State.removeCharge
				|| state.currentAction == Mod3State.moveCharge
				|| state.currentAction == Mod3State.changeChargeValue || radiusChanged) {
			calculate_potential_field();
			// This is cleared only after both checks have seen it, so a radius change rebuilds
			// both the snapshot and the grid in the same call.
			radiusChanged = false;
		}
		
		// Draw the potential field if checked
		if (state.displayPotentialField) {
			draw_potential_field();
		}

		// Draw the equipotential lines
		if (state.displayEquiPotentialLines)
			draw_isopotential_lines();

		// plot the sphere if it is wanted
		if (state.currentPlotType == state.plotWithGroundSphere) {
			// The solid sphere goes over the shading and contours but under the arrows and
			// charges.
			imG.setColor(Color.gray.brighter());
			imG.fillOval((int) (xMid - sphereRadius),
					(int) (yMid - sphereRadius), (int) (2 * sphereRadius),
					(int) (2 * sphereRadius));
			imG.setColor(Color.black);
		}
		
		// Draw the electric field vectors if checked
		if (state.displayElectricField) {
			draw_electricfield_vectors();
			// Plot the field vectors around the sphere
			draw_ef_vectors_onSphere();
		}

		// Draw the charges 
		draw_charges();
		
		// Draw the charge density if one wants
		if (state.displayChargeDensity) {
			// Get the charge density spread out around the sphere
			calculateChargeDensity();
			plotChargeDensity();
		}
			
		paintImage();
		repaint();

	} // drawPlot

	// The lookup table is indexed by 10 times the magnitude of the potential,
	// for magnitudes up to 100.

	/**************************************************************************
	 * Calculates the potential at every grid point from the non-absorbed
	 * charges.
	 *************************************************************************/
	private void calculate_potential_field() {

		double r;
		double term, sum = 0.0;
		potentialMax = -10000.0;
		potentialMin = 10000.0;

		for (int i = 0; i < nxgrid; i++) {
			for (int j = 0; j < nygrid; j++) {
				sum = 0.0;
				for (int k = 0; k < ncharges; k++) {
					if (!absorbed[k]) {
						// At the charge's own cell r would be 0. Using q alone treats the distance
						// as 1.
						if (i == xpos[k] && j == ypos[k])
							// Deal with the singularity at the location of the
							// charge
							term = charge[k];
						else {
							r = square(i - xpos[k]) + square(j - ypos[k]);
							term = charge[k] / Math.sqrt(r);
						}
						// This follows the same capping rule as the field: an oversized term sets
						// the sum to plus or minus vmax rather than adding to it.
						if (Math.abs(term) < state.vmax)
							sum = sum + term;
						else if (term > 0.0) {
							sum = state.vmax;
						} else {
							sum = -1.0 * state.vmax;
						}
					}
				}
				sum = sum * gridsPerNmOver4piepsilon;
				// Clipping to plus or minus state.potentialMax bounds the lookup index in
				// draw_potential_field at 10*state.potentialMax.
				if (Math.abs(sum) > state.potentialMax) {
					if (sum > 0.0)
						sum = state.potentialMax;
					else
						sum = -1.0 * state.potentialMax;
				}
				potential[i][j] = sum;
				if (potential[i][j] > potentialMax)
					potentialMax = potential[i][j];
				if (potential[i][j] < potentialMin)
					potentialMin = potential[i][j];
			}
		}

	}

	/**************************************************************************
	 * Shades each grid cell by its potential: blue for positive, red for
	 * negative.
	 *************************************************************************/
	private void draw_potential_field() {

		Color c;
		Graphics2D g2d2 = (Graphics2D) imG;
		g2d2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_OFF);

        for (int i = 0; i < nxgrid; i++) {
            for (int j = 0; j < nygrid; j++) {
                if (potential[i][j] >= 0) {
                    // The index is 10 times the potential, so 2.57 gives 25. Lookup values must
                    // lie in 0..1 or the Color constructor throws; larger values give a deeper
                    // blue.
                    int index = (int) (10 * potential[i][j]);
                    double lookupValue = state.lookup[index];
                    c = new Color(1.0f - (float) lookupValue, 1.0f - (float) lookupValue, 1.0f);
                    imG.setColor(c);
                    g2d2.fillRect((int) xrange[0] + i * numberPixelsPerGrid, 
                    		(int) yrange[0] + j * numberPixelsPerGrid,
                            numberPixelsPerGrid, numberPixelsPerGrid);
                } else {
                    // Negative potentials use the magnitude for the index and shade toward red.
                    int index = (int) (-10 * potential[i][j]);
                    double lookupValue = state.lookup[index];
                    c = new Color(1.0f, 1.0f - (float) lookupValue, 1.0f - (float) lookupValue);
                    imG.setColor(c);
                    imG.fillRect((int) xrange[0] + i * numberPixelsPerGrid, 
                    		(int) yrange[0] + j * numberPixelsPerGrid,
                            numberPixelsPerGrid, numberPixelsPerGrid);
                }
            }
        }
   }

	
	/**************************************************************************
	 * Computes the equipotential levels and plots their contours.
	 *************************************************************************/
	private void draw_isopotential_lines() {
		int nlevels = 1000; // maximum number of equipotential line levels
		Color c;
		double[] levels = new double[nlevels]; // array of equipotential levels
		double[] xp = new double[nlevels]; // plot x in gridpoint units
		double[] yp = new double[nlevels]; // plot y in gridpoint units

		c = Color.orange;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);
		
		for (int i = 0; i < nxgrid; i++) {
			xp[i] = i;
		}
		for (int i = 0; i < nygrid; i++) {
			yp[i] = i;
		}

		double dV;
		double vminPotential = potentialMin;
		double vmaxPotential = potentialMax;
		// Example: potentialMin -3, potentialMax 5 and 16 lines give dV = 8/15, about 0.533.
		dV = (vmaxPotential - vminPotential) / (numEquiLines - 1);

		// Levels rise from 0 in steps of dV until one reaches potentialMax. In the example this
		// stops at index 10, about 5.33.
		levels[0] = 0.0;
		int i = 0;
		while (levels[i] < vmaxPotential && i < nlevels) {
			i++;
			if (i < nlevels)
				levels[i] = levels[i - 1] + dV;
		}
		// A last level above potentialMax is not kept. Its slot, index 10 in the example, is
		// overwritten by the first negative level, -dV.
		if (levels[i] <= vmaxPotential)
			i++;
		if (i < nlevels)
			levels[i] = levels[0] - dV;
		while (levels[i] > vminPotential && i < nlevels) {
			i++;
			if (i < nlevels)
				levels[i] = levels[i - 1] - dV;
		}
		// The descent stops at the first level at or below potentialMin, and one strictly below is
		// dropped. The example ends with i = 14 (about -2.67), giving 15 levels with 0 included.
		if (levels[i] < vminPotential) {
			i--;
		}

		// Each level is remapped through state.lookup. A positive level L reads index (int)(1000 -
		// L*1000/potentialMax), so L equal to potentialMax reads index 0. Level 0 takes the
		// negative branch and reads index 1000, so the table needs at least 1001 entries.
		double scalePos = nlevels / vmaxPotential;
		double scaleNeg = nlevels / vminPotential;
		for (int j = 0; j <= i; j++) {
			if (levels[j] > 0) {
				int index = (int) (nlevels - (levels[j] * scalePos));
				double lookupValue = state.lookup[index];
				levels[j] = vmaxPotential * (1 - lookupValue);
			} else {
				int index = (int) (nlevels - (levels[j] * scaleNeg));
				double lookupValue = state.lookup[index];
				levels[j] = vminPotential * (1 - lookupValue);
			}
		}
		// nl is the index of the last level, inclusive.
		plot_contours(xp, yp, levels, i);
	} // end method
	
	
	/**************************************************************************
	 * Electric field vector calculations
	 * 
	 *************************************************************************/
	private void draw_electricfield_vectors() {

		int skip = 10; // grid step between vectors in x and y directions
		double maxval;
		double v;
		
		// Each component is capped at 21 here, tighter than the 50 used in getEfieldValueAtPoint.
		double maxEField = Mod3State.efieldMax;
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);

		// With 186 by 172 cells this gives 19 by 18 slots. Sampling starts at cell 3 and steps by
		// 10, so x uses 19 columns (3 to 183) and y uses 17 rows (3 to 163).
		int nefx = nxgrid / skip + 1; // number of points on field grid in x
			// direction
		int nefy = nygrid / skip + 1; // number of points on field grid in y
			// direction
		double[][] ex = new double[nefx][nefy];
		double[][] ey = new double[nefx][nefy];
		maxval = 0.0;

		// Compute field on a uniform grid
		int iCnt = 0;
		for (int i = 3; i < nxgrid && iCnt < nefx; i = i + skip, iCnt++) {
			int jCnt = 0;
			for (int j = 3; j < nygrid && jCnt < nefy; j = j + skip, jCnt++) {
				ex[iCnt][jCnt] = 0.0;
				ey[iCnt][jCnt] = 0.0;
				for (int k = 0; k < ncharges; k++) {
					if (absorbed[k])
						continue;
					double fx;
					double fy;

					if (i == xpos[k] && j == ypos[k]) {
						if (charge[k] >= 0.0) {
							fx = state.vmax;
							fy = state.vmax;
						} else {
							fx = -1.0 * state.vmax;
							fy = -1.0 * state.vmax;
						}
					} else {
						v = square(i - xpos[k]) + square(j - ypos[k]);
						fx = charge[k] / v;
						fy = charge[k] / v;
						v = Math.sqrt(v);
						fx = fx * ((i - xpos[k]) / v);
						fy = fy * ((j - ypos[k]) / v);
					}
					if (Math.abs(fx) < state.vmax)
						ex[iCnt][jCnt] = ex[iCnt][jCnt] + fx;
					else if (fx > 0.0)
						ex[iCnt][jCnt] = state.vmax;
					else
						ex[iCnt][jCnt] = -1.0 * state.vmax;

					if (Math.abs(fy) < state.vmax)
						ey[iCnt][jCnt] = ey[iCnt][jCnt] + fy;
					else if (fy > 0.0)
						ey[iCnt][jCnt] = state.vmax;
					else
						ey[iCnt][jCnt] = -1.0 * state.vmax;
				}

				ex[iCnt][jCnt] = gridsPerNmOver4piepsilon * ex[iCnt][jCnt];
				ey[iCnt][jCnt] = gridsPerNmOver4piepsilon * ey[iCnt][jCnt];

				if (Math.abs(ex[iCnt][jCnt]) > maxEField) {
					if (ex[iCnt][jCnt] > 0.0)
						ex[iCnt][jCnt] = maxEField;
					else
						ex[iCnt][jCnt] = -1.0 * maxEField;
				}
				if (Math.abs(ey[iCnt][jCnt]) > maxEField) {
					if (ey[iCnt][jCnt] > 0.0)
						ey[iCnt][jCnt] = maxEField;
					else
						ey[iCnt][jCnt] = -1.0 * maxEField;
				}
				if (Math.abs(ex[iCnt][jCnt]) > maxval)
					maxval = Math.abs(ex[iCnt][jCnt]);
				if (Math.abs(ey[iCnt][jCnt]) > maxval)
					maxval = Math.abs(ey[iCnt][jCnt]);
			} // end y for-loop
		} // end x for-loop

		// Plot the field vectors on the uniform grid
		double[] arrowXP = new double[2];
		double[] arrowYP = new double[2];

		double arrowlength = 10.0;

		double norm;
		double theta;
		norm = 1.0 / maxval;

		arrowXP[0] = -8.0;
		arrowYP[0] = 8.0;
		arrowXP[1] = 0.0;
		arrowYP[1] = 0.0;

		iCnt = 0;
		for (int i = 3; i < nxgrid && iCnt < nefx; i = i + skip, iCnt++) {
			int jPt = 0;
			// jPt advances for skipped and drawn samples alike, which keeps it in step with jCnt
			// from the first pass.
			for (int j = 3; j < nygrid && jPt < nefy; j = j + skip) {
				Point p = new Point(i, j);
				p = getPixelPointFromGridPoint(p);

				// Arrows inside the sphere or within 20 pixels of it are left out whether or not
				// the sphere is drawn. The ring arrows from draw_ef_vectors_onSphere take their
				// place.
				if (ptNearSphereAtAll(p)) {
					jPt++;
				} else {
					theta = Math.atan2(-ey[iCnt][jPt], ex[iCnt][jPt]);
					// Every arrow has the same length; only its direction comes from the field.
					plot_arrowline_local(arrowlength, arrowXP, arrowYP, theta, p);
					jPt++;
				}
			}
		}
	}
	
	/**************************************************************************
	 * @param rho
	 * @return rho squared
	 *************************************************************************/
	private double square(double rho) {
		return rho * rho;
	}

	/**************************************************************************
	 * Draws radial field arrows around the sphere, pointing outward or
	 * inward according to the field just under each point.
	 *************************************************************************/
	private void draw_ef_vectors_onSphere() {

		// One arrow is drawn per deltaTheta2 step around the full circle; at R = 100 pixels the
		// step is 15 degrees, about 25 arrows.
		int numberEFVectors = (int) (360.0 * piOver180 / deltaTheta2) + 1;
		
		double t = 0.0;

		// Arrows on the sphere all have the same length
		double arrowXP[] = new double[2];
		double arrowYP[] = new double[2];

		double arrowlength = 10.0;

		arrowXP[0] = -8.0;
		arrowYP[0] = 8.0;
		arrowXP[1] = 0.0;
		arrowYP[1] = 0.0;

		for (int i = 0; i < numberEFVectors; i++) {

			double xPt = sphereRadius * Math.cos(t) + xMid;
			double yPt = yMid - sphereRadius * Math.sin(t);

			// Get the efield vector under this point on the sphere.
			Point ptEFieldPixel = new Point((int) xPt, (int) yPt);
			Point ptEFieldGrid = getGridPointFromPixelPoint(ptEFieldPixel);
			ActualVector aVector = getEfieldValueAtPoint(ptEFieldGrid);
			double eX = aVector.ex;
			double eY = -1.0 * aVector.ey;
			
			double myAngle;
			
			// Projection onto outward r vector 
			if ( (eX * (ptEFieldPixel.x - xMid) + eY * (yMid - ptEFieldPixel.y))  > 0 ){
				myAngle = t;
			} else {
				myAngle = t - Math.PI;
			}

			plot_arrowline_local(arrowlength, arrowXP, arrowYP, myAngle,
					ptEFieldPixel);
		
			t = t + deltaTheta2;
		}
	}
	
    /**************************************************************************
     * Draws the charges as circles of 13 pixels centred on the pixel point.
     * 
     *************************************************************************/
    private void draw_charges() {

        // This method sets no font, so its signs and labels use whatever imG holds, normally
        // bold16 left by drawAxisTicks.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
        		RenderingHints.VALUE_ANTIALIAS_ON);

        Point p;
        
        double xd = xrange[1] - xrange[0];
        double yd = yrange[1] - yrange[0];
        if (yd > xd)
        	yd = xd;
        
        // Put all the charges on their coordinates with label
        int length = numberPixelsPerGrid;
        for (int i = 0; i < ncharges; i++) { 
        	if (absorbed[i] == false) {
            	p = pixelPt[i];
                
    			// When the solid sphere is drawn, don't display charges
            	// inside it
        		if ( !(state.currentPlotType == state.plotWithGroundSphere && ptInsideSphere(p)) ){
    
    	            if (!ptInsideSphere(p))
    	            	imG.setColor(Color.orange);	
    	            else
    	            	imG.setColor(darkerOrange);	

    	        		// A 13-pixel circle starting at p - 6 is centred on p.
    	        		imG.fillOval(p.x - 6, p.y - 6, 13, 13);
    	        		imG.setColor(Color.black);
    	        		imG.drawOval(p.x - 6, p.y - 6, 13, 13);
    	        		// Sign offsets depend on the platform fonts
    	        		if (TheFonts.PC_OS){
    	        			if (elemcharge[i] >= 0.0)
    	        				imG.drawString("+", p.x - 3, p.y + 7);
    	        			else
    	        				imG.drawString("-", p.x - 3, p.y + 5);
    	        		} else {
    	        			if (elemcharge[i] >= 0.0)
    	        				imG.drawString("+", p.x - 5, p.y + 5);
    	        			else
    	        				imG.drawString("-", p.x - 4, p.y + 5);    				
    	        		}

    	        			// Now attach the numeric value of the charges in elementary units
                    		if (Math.abs(elemcharge[i]) >= 0.1)
                    			imG.drawString(dec3.format( Math.abs(elemcharge[i])), p.x + 9, p.y + 5);
                    		else
                    			imG.drawString(dec4.format( Math.abs(elemcharge[i])), p.x + 9, p.y + 5);
        	   }
            }
        }
    }
	
	/**************************************************************************
	 * Draws a filled arrow centred on p and rotated by theta. The arrow
	 * length is the distance between the points {xp[0], xp[1]} and
	 * {yp[0], yp[1]}.
	 *************************************************************************/
	private void plot_arrowline_local(double p1, double xp[], double yp[],
			double theta, Point p) {

		double xpp[] = new double[7];
		double ypp[] = new double[7];

		// constants for arrow head length and stem length and stem thickness
		double hL = 2.0; // stem height of the arrowhead
		double hW = 4.0; // width of the arrowhead
		double sT = 2.0; // stem thickness

		double hWW = (hW - 1.0) * .5; // wings height
		double stemt = sT;

		double vector[] = new double[2];
		// The length is the distance from (xp[0], xp[1]) to (yp[0], yp[1]). Callers pass (-8, 0)
		// and (8, 0), so r = 16.
		vector[0] = yp[0] - xp[0];
		vector[1] = yp[1] - xp[1];

		double r = Math.sqrt(square(vector[0]) + square(vector[1]));

		xpp[0] = 0;
		ypp[0] = .5 * stemt;

		// With r = 16 and stem 2 the outline has x = 0,10,10,16,10,10,0 and y =
		// 1,1,2.8,0,-2.8,-1,-1.8. The stem runs to 10 and the head ends in the tip at 16.
		xpp[1] = r - (hW - 1) * stemt;
		ypp[1] = ypp[0];

		xpp[2] = xpp[1];
		ypp[2] = ypp[1] + hWW * stemt * .6;

		xpp[3] = r;
		ypp[3] = 0.0;

		xpp[4] = xpp[2];
		ypp[4] = -1.0 * ypp[2];

		xpp[5] = xpp[1];
		ypp[5] = -1.0 * ypp[1];

		xpp[6] = xpp[0];
		ypp[6] = -1.8 * ypp[0];

		// Rotating about the midpoint and then moving the midpoint to p centres the arrow on p.
		double centroid_x = 0.5 * r, centroid_y = 0.0;
		rotate_polyline(xpp, ypp, theta, centroid_x, centroid_y);
		double deltax = p.x - centroid_x, deltay = p.y - centroid_y;
		translate_polyline(xpp, ypp, deltax, deltay);

		imG.setColor(Color.orange.darker());
		int newxpp[] = new int[xpp.length];
		int newypp[] = new int[ypp.length];
		for (int i = 0; i < xpp.length; i++) {
			newxpp[i] = (int) xpp[i];
			newypp[i] = (int) ypp[i];
		}
		imG.fillPolygon(newxpp, newypp, xpp.length);
	}

	/**************************************************************************
	 * Rotates a polyline by theta about (xref, yref), with y pointing down.
	 *************************************************************************/
	private void rotate_polyline(double xpoly[], double ypoly[], double theta,
			double xref, double yref) {
		double xnew, ynew;
		for (int i = 0; i < xpoly.length; i++) {
			// y is flipped into a y-up frame, rotated and flipped back, so a positive theta turns
			// counter-clockwise on screen, matching angles from atan2(-ey, ex).
			xnew = (xpoly[i] - xref) * Math.cos(theta) - (yref - ypoly[i])
					* Math.sin(theta);
			ynew = (xpoly[i] - xref) * Math.sin(theta) + (yref - ypoly[i])
					* Math.cos(theta);
			xpoly[i] = xnew + xref;
			ypoly[i] = yref - ynew;
		}
	}

	/**************************************************************************
	 * Shifts a polyline by (deltax, deltay).
	 *************************************************************************/
	private void translate_polyline(double xp[], double yp[], double deltax,
			double deltay) {
		for (int i = 0; i < xp.length; i++) {
			xp[i] = xp[i] + deltax;
			yp[i] = yp[i] + deltay;
		}
	}

	/**************************************************************************
	 * Paints the margins, labels and axes into the image.
	 *************************************************************************/
	public void paintImage() {
		

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);

		// Paint over right margin, bottom margin, and top so left right panel
		// big enough to encompass data
		imG.setColor(bgColor);
		// Only the margins are repainted; the plot area inside is left as drawPlot drew it.
		imG.fillRect(0, 0, xMin, mainHeight);
		imG.fillRect(0, 0, mainWidth, yMin);
		imG.fillRect(0, yMax, mainWidth, mainHeight - yMax);
		imG.fillRect(xMax, 0, mainWidth - xMax, mainHeight);

	      // Draw the sphere for initial plot
	      if (state.currentPlotType == state.plotWithGroundSphere && ncharges == 0){
	      	    imG.setColor(Color.gray.brighter());
	      		imG.fillOval((int) (xMid - sphereRadius),
	      				(int) (yMid - sphereRadius), (int) (2 * sphereRadius),
	      				(int) (2 * sphereRadius));
				imG.setColor(Color.black);
	      }

		imG.setColor(Color.black);
		imG.setFont(TheFonts.sanSerif14);
		String txt = "r";
		STR.displayString(txt + " = ", imG, 258, 18);
		STR.displayString(txt, imG, 613, 60);

		drawAxis(imG);
		drawAxisTicks(imG);

	}

	/**************************************************************************
	 * Determine the charge densities at points around the sphere surface.
	 * 
	 *************************************************************************/
	private void calculateChargeDensity() {
		
		double theta = 0.0;

		// This is the number of points to get the charge density around 
		// the sphere
		int numberChDensityPts = (int) (360.0 * piOver180 / deltaTheta) + 1;
		double[] xPt = new double[numberChDensityPts];
		double[] yPt = new double[numberChDensityPts];
		
		chDensity = new Vector<ChargeDensityInfo>();
		chDensityMax = 0.0;
		
		// Compute charge density around the sphere 
		for (int i = 0; i < xPt.length; i++) {

			xPt[i] = sphereRadius * Math.cos(theta) + xMid;
			yPt[i] = yMid - sphereRadius * Math.sin(theta);

			Point ptEFieldPixel = new Point((int) xPt[i], (int) yPt[i]);
			Point ptEFieldGrid = getGridPointFromPixelPoint(ptEFieldPixel); 
			ActualVector aVector = getEfieldValueAtPoint(ptEFieldGrid);
			double eX = aVector.ex;
			double eY = -1.0 * aVector.ey;
			
			// Calculate the charge density as the projection of aVector onto
			// the radial direction (in the +r, -y coords).
			double chargeDensity = epsilonOverDeltaY * (eX * Math.cos(theta) + eY * Math.sin(theta));
			ChargeDensityInfo info = new ChargeDensityInfo( (int) xPt[i], (int) yPt[i], 
					chargeDensity, ptEFieldGrid, theta);
			chDensity.addElement(info);
			
			// Store the maximum value of the charge densities
			if ( Math.abs(chargeDensity) > this.chDensityMax)
					this.chDensityMax = Math.abs(chargeDensity);
			theta = theta + deltaTheta;
		}
		
	}
	
	/**************************************************************************
	 * Plots the charge density around the sphere with the size of the charge 
	 * relative to the value of the charge density.
	 * 
	 * Plot the charge density on the same position of the calculation of the
	 * charge density that is: the outside of the sphere.
	 * 
	 *************************************************************************/
	private void plotChargeDensity( ) {
		
		if (chDensity == null)	return; 
		if (chDensity.size() == 0)	return; 
		
		// The values have been placed into 5 ranges
		double[] colorValue = new double[5];
		
		// The bins start at 0, 0.2, 0.4, 0.6 and 0.8 of chDensityMax. With a maximum of 10, a
		// magnitude of 3 falls in bin 1.
		double colorDelta = this.chDensityMax / 5.0;
		double chDColor = 0.0;
		
		((Graphics2D) imG).setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);
		
		for (int k=0; k<5; k++) {
			colorValue[k] = chDColor;
			chDColor = chDColor + colorDelta;
		}
		
		imG.setColor(Color.red);
		
		// Draw each point as a "+" or a "-" whose font size depends on
		// which of the 5 ranges its charge density falls in
		int x, y;
		double theta;
		ChargeDensityInfo info;
		for (int k=0; k<chDensity.size(); k++) {
			info = chDensity.elementAt(k);
			x = info.x;
			y = info.y;
			theta = info.theta;
			// Convert to a range
			int index = getIndexForChDensity(info.chargeDensity, colorValue);
			// For rough centering
			imG.setFont( this.chDFonts[index]);
			// drawString anchors at the left baseline, so on the left half the sign is shifted
			// left and on the lower half (sin < 0) down, by up to its width. This keeps signs
			// outside the circle.
			if ( Math.cos(theta) < 0.0)
				x = (int) (x + this.chDWidths[index] * Math.cos(theta));
			if ( Math.sin(theta) < 0.0)
				y = (int) (y - this.chDWidths[index] * Math.sin(theta));
			if (info.chargeDensity > 0.0)
				imG.drawString("+", x, y);
			else 
				imG.drawString("-", x, y);
		}
		
		imG.setColor(Color.black);

	}
	
	/**************************************************************************
	 * Returns the index of the range that the magnitude of chD falls in.
	 * 
	 * @param chD
	 * @param colorValue
	 * @return the range index
	 *************************************************************************/
	private int getIndexForChDensity( double chD, double[] colorValue) {
		
		double magnitude = Math.abs(chD);
		int i = 0; 
		while (i < colorValue.length - 1) {
			// Both tests are strict, so a magnitude equal to a bin start, including 0, matches no
			// bin and falls through to index 4. So does anything above 0.8 of the maximum.
			if ( magnitude > colorValue[i])
				if ( magnitude < colorValue[i+1])
					return i;
			i = i + 1;
		}
		return i;
	}
	
	/**************************************************************************
	 * Draws the axes along the left and bottom of the plot area.
	 *************************************************************************/
	private void drawAxis(Graphics g) {

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);

		g.setColor(Color.black);

		// y-axis
		drawLine(g, xMin, yOffset, xMin, yMax);
		// x-axis
		drawLine(g, xMin, yMax, xMax + xBorder, yMax);

		// y-axis arrow
		MyArrows.drawDblUpArrow(g, xMin, yOffset);
		// x-axis arrow
		MyArrows.drawDblRightArrow(g, xMax + xBorder, yMax);

	}
	
	/**************************************************************************
	 * Draws the axis tick marks and labels.
	 *************************************************************************/
	private void drawAxisTicks(Graphics g) {
		String s;

		// g2d is replaced by the passed Graphics; paintImage passes imG, the same object.
		g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);

		g2d.setColor(Color.black);
		g2d.setFont(TheFonts.sanSerif12);

		// draw y axis tick marks, labels and caps
		int yTic;
		// There are 13 ticks from yMin down, one per 43 pixels, labelled 12 at the top to 0 at
		// yMax.
		for (int i = 0; i < 13; i++) {
			yTic = (int) (i * deltaY) + yMin;
			g2d.drawLine(xMin - ticLength, yTic, xMin, yTic);
			s = dec.format(12 - i);

			g2d.drawString(s, xMin - ticLength - fm.stringWidth(s) - 2, yTic
					+ (int) (0.5 * fontHeight));
		}

		// draw y axis units
		g.drawString("y(nm)", 0, fontHeight - 5);

		int xTic;
		// Ticks 1 to 13 sit at 43-pixel steps, and tick 13 lands on xMax (30 + 13*43 = 589).
		for (int i = 1; i < 14; i++) {
			xTic = (int) (i * deltaX) + xMin;
			g2d.drawLine(xTic, yMax + ticLength, xTic, yMax);
			s = dec.format(i);
			g2d.drawString(s, xTic - (int) (.5 * fm.stringWidth(s)), yMax + ticLength
					+ fontHeight - 2);
		}
		g.drawString(" x(nm)", xMax, yMax + ticLength + fontHeight + 6);

		// This font stays set on imG afterwards and is the one draw_charges uses.
		g2d.setFont(TheFonts.bold16);
	}

	/**************************************************************************
	 * update
	 *************************************************************************/
	public void update(Graphics g) {
		// Skipping AWT's default clear before paint avoids flicker; the image is drawn straight
		// over the old contents.
		paint(g);
	}

	/**************************************************************************
	 * paint
	 *************************************************************************/
	public void paint(Graphics g) {
		g.drawImage(im, 0, 0, this);
	}

	/**************************************************************************
	 * Draw lines parallel and perpendicular to the axes.
	 *************************************************************************/
	private void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		// Non-horizontal lines get a second copy one pixel right and horizontal ones one pixel
		// down, giving 2-pixel-wide axes.
		if (y1 != y2) {
			g.drawLine(x1, y1, x2, y2);
			g.drawLine(x1 + 1, y1, x2 + 1, y2);
		} else {
			g.drawLine(x1, y1, x2, y2);
			g.drawLine(x1, y1 + 1, x2, y2 + 1);
		}
	}

	/**************************************************************************
	 * Draws a polyline of n points with double-width lines.
	 *************************************************************************/
	private void drawPolyline(Graphics g, int x[], int y[], int n) {
		for (int i = 0; i < n - 1; i++)
			drawLine(g, x[i], y[i], x[i + 1], y[i + 1]);
	}

	/**************************************************************************
	 * Python-like contouring routines follow.
	 * 
	 * Supply:
	 * 
	 * x: array of x values uniformly spaced in some range y: array of y values
	 * uniformly spaced in some range levels: array of values of interest
	 * between min and max of x and y arrays e.g. min=0, max=1
	 *************************************************************************/
	public void plot_contours(double x[], double y[], double levels[], int nl) {
		int i, j, n, minstart;
		double xpl[], ypl[];
		ContourReturn lcr;

		int nx = nxgrid, ny = nygrid; // length of x and y arrays
		double xmin = xrange[0], xmax = xrange[1];
		double ymin = yrange[0], ymax = yrange[1];

		minstart = 0;
		double xgridSize;
		double ygridSize;

		imG.setColor(Color.black);

		xgridSize = nx;
		ygridSize = ny;

		// x and y are scaled in place to 0..1 over the grid and multiplied by the grid size at the
		// end. draw_isopotential_lines builds fresh arrays on each call.
		for (i = 0; i < nx; i++)
			x[i] = x[i] / (xgridSize - 1);
		for (i = 0; i < ny; i++)
			y[i] = y[i] / (ygridSize - 1);

		for (i = 0; i <= nl; i++) {
			lcr = get_contour_line(x, y, nx, ny, levels[i]);
			xpl = lcr.getX();
			ypl = lcr.getY();
			n = lcr.n;
			// The unit square maps onto the plot box: 559 by 516 pixels from (xMin, yMin).
			xscale = (int) (xrange[1] - xrange[0]);
			yscale = (int) (yrange[1] - yrange[0]);

			int tempx1, tempx2, tempy1, tempy2;
			// Points come in pairs, and each pair is a separate segment.
			for (j = 0; j < xpl.length - 1; j = j + 2) {
				tempx1 = (int) (xpl[j] * xscale + xrange[0]);
				tempy1 = (int) (ypl[j] * yscale + yrange[0]);
				tempx2 = (int) (xpl[j + 1] * xscale + xrange[0]);
				tempy2 = (int) (ypl[j + 1] * yscale + yrange[0]);
				imG.drawLine(tempx1, tempy1, tempx2, tempy2);
			}
		}
		for (i = 0; i < nx; i++)
			x[i] = x[i] * xgridSize;
		for (i = 0; i < ny; i++)
			y[i] = y[i] * ygridSize;
	}

	private ContourReturn get_contour_line(double x[], double y[], int nx,
			int ny, double level) {
		double xt[], yt[], xc, yc, zc, xn, yn;
		int xindex, yindex;
		xt = new double[10];
		yt = new double[10];
		ContourReturn lcr = new ContourReturn();

		int n = NMAX;

		SegmentReturn lsr;
		lcr.n = 0;
		nx = nxgrid;
		ny = nygrid;

		for (xindex = 0; xindex < nx - 1; xindex++) {
			xc = x[xindex];
			xn = x[xindex + 1];
			for (yindex = 0; yindex < ny - 1; yindex++) {
				yc = y[yindex];
				yn = y[yindex + 1];
				// Corners are zc at (x, y), zs at (x+1, y), zw at (x, y+1) and zn at (x+1, y+1),
				// with y growing downward on screen.
				zc = potential[xindex][yindex];
				double zn = potential[xindex + 1][yindex + 1];
				double zs = potential[xindex + 1][yindex];
				double zw = potential[xindex][yindex + 1];
				lsr = get_segments(xc, xn, yc, yn, zc, zw, zs, zn, level);
								
				for (int l = 0; l < lsr.len - 1; l = l + 2) {
					lcr.x.addElement(lsr.xs[l]);
					lcr.y.addElement(lsr.ys[l]);
					lcr.x.addElement(lsr.xs[l + 1]);
					lcr.y.addElement(lsr.ys[l + 1]);
					lcr.n++;
					lcr.n++;
				}
			}
		}
		return lcr;
	}

	private SegmentReturn get_segments(double xc, double xn, double yc,
			double yn, double zc, double zw, double zs, double zn, double level) {
		SegmentReturn lsr = new SegmentReturn();
		double[] t = new double[10];
		double[] l = new double[10];

		double lmin, lmax;
		int tswap2, count;
		double stitch = 1.0e-6;

		lmin = Math.min(Math.min(zc, zw), Math.min(zs, zn));
		lmax = Math.max(Math.max(zc, zw), Math.max(zs, zn));
		// Cells whose corners all lie above or all lie below the level contribute nothing.
		if (level < lmin || level > lmax) {
			lsr.nsegs = 0;
			return lsr;
		}

		count = -1;
		// check zc vz s along top edge
		if (zc < zs) {
			lmin = zc;
			lmax = zs;
			tswap2 = 1;
		} else {
			lmin = zs;
			lmax = zc;
			tswap2 = 2;
		}
		// This interpolates along the edge from its lower corner, and tswap2 records which end
		// holds the lower value. zc = 1, zs = 3 and level 2 give the midpoint of the edge.
		if (level >= lmin && level <= lmax) {
			// Edges whose corner values differ by less than 1e-6 are skipped, so the interpolation
			// never divides by about zero.
			if (Math.abs(lmax - lmin) >= stitch) {
				count++;
				double adj_ln = (xn - xc) * (level - lmin) / (lmax - lmin);
				if (tswap2 == 1)
					t[count] = xc + adj_ln;
				else
					t[count] = xn - adj_ln;
				l[count] = yc;
			}
		}
		// check zc vz w along left edge
		if (zc < zw) {
			lmin = zc;
			lmax = zw;
			tswap2 = 1;
		} else {
			lmin = zw;
			lmax = zc;
			tswap2 = 2;
		}
		if (level >= lmin && level <= lmax) {
			if (Math.abs(lmax - lmin) >= stitch) {
				count++;
				double adj_ln = (yn - yc) * (level - lmin) / (lmax - lmin);
				if (tswap2 == 1)
					l[count] = yc + adj_ln;
				else
					l[count] = yn - adj_ln;
				t[count] = xc;
			}
		}
		// check zw vz n along bottom edge
		if (zw < zn) {
			lmin = zw;
			lmax = zn;
			tswap2 = 1;
		} else {
			lmin = zn;
			lmax = zw;
			tswap2 = 2;
		}
		if (level >= lmin && level <= lmax) {
			if (Math.abs(lmax - lmin) >= stitch) {
				count++;
				double adj_ln = (xn - xc) * (level - lmin) / (lmax - lmin);
				if (tswap2 == 1)
					t[count] = xc + adj_ln;
				else
					t[count] = xn - adj_ln;
				l[count] = yn;
			}
		}
		// check zs vz n along right edge
	    if (zs<zn) {
	      lmin = zs;
	      lmax = zn;
	      tswap2 = 1;
	    } else { 
	      lmin = zn;
	      lmax = zs;
	      tswap2 = 2;
	    }
	    if (level >= lmin && level <= lmax) {
	      if (Math.abs(lmax-lmin) >= stitch) {
		count = count + 1;
		double adj_ln = (yn-yc)*(level-lmin)/(lmax-lmin);
		if (tswap2 == 1)
		  l[count] = yc + adj_ln;
		else 
		  l[count]= yn - adj_ln;
		t[count] = xn;
	      }
	    }

		// Handle cases according to the value of count
		if (count + 1 == 0) {
			lsr.nsegs = 0;
			lsr.len = 0;
		} else if (count + 1 == 1) {
			lsr.nsegs = 0;
			lsr.len = 0;
		} else if (count + 1 == 2) {
			lsr.nsegs = 1;
			lsr.xs[0] = t[0];
			lsr.xs[1] = t[1];
			lsr.ys[0] = l[0];
			lsr.ys[1] = l[1];
			lsr.len = 2;
		} else if (count + 1 == 3) {
			lsr.nsegs = 2;
			lsr.xs[0] = t[0];
			lsr.xs[1] = t[1];
			lsr.ys[0] = l[0];
			lsr.ys[1] = l[1];
			lsr.xs[2] = t[1];
			lsr.xs[3] = t[2];
			lsr.ys[2] = l[1];
			lsr.ys[3] = l[2];
			lsr.len = 4;
		} else if (count + 1 == 4) {
			lsr.nsegs = 3;
			lsr.xs[0] = t[0];
			lsr.xs[1] = t[1];
			lsr.ys[0] = l[0];
			lsr.ys[1] = l[1];
			lsr.xs[2] = t[1];
			lsr.xs[3] = t[2];
			lsr.ys[2] = l[1];
			lsr.ys[3] = l[2];
			lsr.xs[4] = t[2];
			lsr.xs[5] = t[3];
			lsr.ys[4] = l[2];
			lsr.ys[5] = l[3];
			lsr.len = 6;
		}
		return lsr;
	}

}
