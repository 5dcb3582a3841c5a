/*
 * Builds a fixed-pixel control panel that edits a shared Mod3State and displays values from it.
 * The constructor stores the state, and initialize must run next: it creates and places every
 * widget, and the other methods dereference fields that stay null until then. Moving the charge
 * slider or the line-spacing slider writes chargeToAdd or deltaV straight into the state, while
 * typed charge text reaches the state only through readTextUpdateSlider. showVoltageAtCursor
 * copies the cursor readings from the state into read-only fields. disablePlotStuff and
 * enablePlotStuff save and restore the plot checkboxes, and paint draws a bevelled border and
 * headings.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Label;
import java.awt.Panel;
import java.awt.RenderingHints;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.text.DecimalFormat;

public	class	Mod3Input
	extends Panel
	implements AdjustmentListener
{

	/**
	 * Shared model: the sliders and checkbox methods write chargeToAdd, deltaV and the display
	 * flags into it, and the cursor fields are read back from it.
	 */
	private Mod3State 	state;
	/**
	 * The panel and every checkbox use this color so they blend together; paint derives the
	 * bevel's darker and brighter shades from it.
	 */
	private static final 	Color bgcolor  = new Color(236,236,236);

	// Labels
	private Label	titlelabel;

	// Checkboxes
	public Checkbox 	ch2, ch3, ch4, ch5, ch6, ch01, ch02, ch03, ch04;
	/**
	 * Snapshot taken by disablePlotStuff and reapplied by enablePlotStuff; until a disable happens
	 * all four stay false.
	 */
	private boolean		oldCh01State, oldCh02State, oldCh03State, oldCh04State;

	public Button	reset;
	private Label	ulabc, labc,ulabv, labv, ulabe, labe, ulabp, labp;

	// TextFields
	private TextField	textv, texte, textp;
	public TextField	textc;

	// Scrollbars
	public Scrollbar	sliderc, sliderdv;
	public ShowAngle	sa;
	/**
	 * Slider position matching chargeMax, with 0 matching chargeMin. sliderc is built with maximum
	 * ScrollMax+1 and visible amount 1, so its highest reachable value is exactly ScrollMax.
	 */
	public int ScrollMax = 100;
	
	// Label Widths
	int	w2, w3, w4, w5, w6, w01, w02, w03, w04,
		wv1, wv2, we1, we2, wp1, wp2;

	// Line Height
	int yLine;
	
	public boolean voltageAtCursorIsValid = false;

	/**
	 * "#.#" keeps at most one decimal and drops a zero fraction, so chargeMin prints as "-5" and
	 * 2.3 as "2.3".
	 */
	DecimalFormat dec = new DecimalFormat("#.#"); // for charge
	DecimalFormat dec2 = new DecimalFormat("#.###");
	/**
	 * Scientific pattern with up to five fraction digits, e.g. 12345 becomes "1.2345E4".
	 */
	DecimalFormat dec3 = new DecimalFormat("#.#####E0"); // for v, E, rho
		

	private static final String emptyString = "                        ";

	public Mod3Input (Mod3State state) {
		// With no layout manager, every child needs setBounds or it stays zero-sized; all
		// coordinates below are absolute pixels.
		setLayout(null);
		setBackground(bgcolor);
		this.state = state;
	}

	public void initialize () {
	    	titlelabel = new Label("Input",Label.CENTER);
 		titlelabel.setFont(TheFonts.bold16);

		reset = new Button("Clear");
		reset.setFont(TheFonts.sanSerif12);
		add(reset);

		Label morel = new	Label("more");
		Label linesmorel = new	Label("lines");
		Label lessl = new	Label("less");
		Label lineslessl = new Label("lines");
		// Maximum 15 with visible amount 1 gives values 0 to 14, which adjustmentValueChanged
		// copies into deltaV unchanged.
		sliderdv = new 	Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 15);
		add (morel); add(linesmorel);add(lessl); add(lineslessl); add(sliderdv);

		// Initialize the Checkboxes
		CheckboxGroup cg = new CheckboxGroup();
		// The shared CheckboxGroup makes ch2 to ch6 mutually exclusive, with ch2 selected at
		// start.
		ch2 = new Checkbox("  place charge",true,cg);
		ch3 = new Checkbox("  change charge value",false,cg);
		ch4 = new Checkbox("  remove charge",false,cg);
		ch5 = new Checkbox("  move charge",false,cg);
		ch6 = new Checkbox("  show voltage, electric field,",false,cg);
		Label ch6l = new Label("     and charge density at cursor:");

		// Get Label Widths
		getLabelWidths();

		// Now Add the Checkboxes and Labels
		ch2.setForeground(Color.black); ch2.setFont(state.ttfFont.deriveFont((float) 14));
		ch3.setForeground(Color.black); ch3.setFont(state.ttfFont.deriveFont((float) 14));
		ch4.setForeground(Color.black); ch4.setFont(state.ttfFont.deriveFont((float) 14));
		ch5.setForeground(Color.black); ch5.setFont(state.ttfFont.deriveFont((float) 14));
		ch6.setForeground(Color.black); ch6.setFont(state.ttfFont.deriveFont((float) 14));
		ch6l.setFont(state.ttfFont.deriveFont((float) 14));
		ch2.setBackground(bgcolor); ch3.setBackground(bgcolor); ch4.setBackground(bgcolor);
		ch5.setBackground(bgcolor); ch6.setBackground(bgcolor); ch6l.setBackground(bgcolor);


		// Add the Labels: labc, labv, labe, labp
		labc = new Label("charge =  ",Label.RIGHT); labc.setFont(state.ttfFont.deriveFont((float) 14));
		labc.setForeground(Color.black);

		labv = new Label("v =  ",Label.RIGHT); labv.setFont(state.ttfFont.deriveFont((float) 14));
		labv.setForeground(Color.black);

		labe = new Label("E =  ",Label.RIGHT); labe.setFont(state.ttfFont.deriveFont((float) 14));
		labe.setForeground(Color.black);
		
		labp = new Label("\u03C1 = ",Label.RIGHT); labp.setFont(state.ttfFont.deriveFont((float) 14));
		labp.setForeground(Color.black);

		// Add the Text Fields...
		textc = new TextField(6); textc.setFont(state.ttfFont.deriveFont((float) 14));
		textc.setForeground(Color.black);
		// With the default chargeToAdd of 5 the field starts as "5".
		textc.setText(""+dec.format(state.chargeToAdd));

		textv = new	TextField(6); textv.setFont(state.ttfFont.deriveFont((float) 14));
		textv.setForeground(Color.black);
		textv.setText("");
		// Display-only; showVoltageAtCursor, reset and clearShowVoltageStuff are the only writers
		// here.
		textv.setEditable(false);

		texte = new TextField(8); texte.setFont(state.ttfFont.deriveFont((float) 14));
		texte.setForeground(Color.black);
		texte.setText("");
		texte.setEditable(false);
		
		textp = new TextField(8); textp.setFont(state.ttfFont.deriveFont((float) 14));
		textp.setForeground(Color.black);
		textp.setText("");
		textp.setEditable(false);


		// Add the units...
		ulabc = new Label("e ",Label.LEFT); ulabc.setFont(state.ttfFont.deriveFont((float) 14));
		ulabv = new Label("Volts ",Label.LEFT); ulabv.setFont(state.ttfFont.deriveFont((float) 14));
		ulabe = new Label("V/m ",Label.LEFT); ulabe.setFont(state.ttfFont.deriveFont((float) 14));

		// Add the slider for Charge

		sliderc = new Scrollbar(Scrollbar.HORIZONTAL,0,1,0,ScrollMax+1);

		// Add the ShowAngle panel
		sa = new ShowAngle(state);	
	
		// Add all the Labels, Textfields, sliders, etc...into the Panel
		add(labc); add(textc); add(sliderc); add(ulabc);
		add(labv);add(textv); add(ulabv);
		add(labe);add(texte); add(ulabe);
		add(labp);add(textp);
		add(sa);
	
	 	// Layout units in pixels; the charge row starts at y = 40, below the title.
	 	int yInc = 20;
	 	int gap = 4;
	 	int h = 20;
	 	int y = 40;
	 	int x = 20;
	 
	 	// Set up the charge text, its units and the slider below it...
	 	labc.setBounds(x+20, y, 80, h); 
	 	textc.setBounds(x+100, y, 80,h); 
	 	ulabc.setBounds(x+180, y, 80,h); 
	 	y+=20;
	 	y+=gap;
	 	sliderc.setBounds(x+22,y+2, 196, h);

		// Add a highlight to the sliderc
		Panel sliderHighlight = new Panel();
		// Added after sliderc, so it sits under it (earlier-added AWT children paint on top).
		// Being 1 pixel larger on each side, it shows as an orange ring, and the black panel added
		// next, 1 pixel larger again, rings that.
		sliderHighlight.setBackground(Color.orange); add(sliderHighlight); 
		sliderHighlight.setBounds(x+21,y+1, 198,h+2);

		// Add a backing Panel underneath it
		Panel sliderPanel = new Panel();
		sliderPanel.setBackground(Color.black); add (sliderPanel);
		sliderPanel.setBounds(x+20, y, 200, h+4);

		// Add the labels...	
	 	add(titlelabel);
	 	add(ch2);
	 	add(ch3);
	 	add(ch4);
	 	add(ch5);	
	 	add(ch6);
	 	add(ch6l);
	 	
		// Add the plot characteristics checkboxes
		ch01 = new Checkbox("  Potential field",true);
		ch02 = new Checkbox("  Electric field",false);
		ch03 = new Checkbox("  Charge density",false);
		ch04 = new Checkbox("  Equipotential lines:",false);
	
	 	ch01.setForeground(Color.black); ch01.setFont(state.ttfFont.deriveFont((float) 14));
	 	ch02.setForeground(Color.black); ch02.setFont(state.ttfFont.deriveFont((float) 14));
	 	ch03.setForeground(Color.black); ch03.setFont(state.ttfFont.deriveFont((float) 14));
	 	ch04.setForeground(Color.black); ch04.setFont(state.ttfFont.deriveFont((float) 14));

	 	ch01.setBackground(bgcolor); ch02.setBackground(bgcolor); ch03.setBackground(bgcolor);
	 	ch04.setBackground(bgcolor); 
	 
	 	add(ch01); add(ch02); add(ch03); add(ch04);

	 	// Title...
	 	yInc = 20;
	  	titlelabel.setBounds(20, 5, 50, yInc - 2);
	
	 	yInc = 25;
	 	x = 40;
	 	int xw = 200;
	 	// y = 90, so the action checkboxes sit at 90, 115, 140, 165 and 190, with the ch6l
	 	// continuation at 215.
	 	y = 40 + 2*yInc;

	 	ch2.setBounds(x,y,w2,h);
	 	ch3.setBounds(x,y + 1*yInc, w3, h);
	 	ch4.setBounds(x,y + 2*yInc, w4,h);
	 	ch5.setBounds(x,y + 3*yInc, w5,h);
	 	ch6.setBounds(x, y + 4*yInc, w6, h);
	 	ch6l.setBounds(x,y + 5*yInc, w6+40,h);

	 	// Cursor values...
	 	x -= 20;
	 	// Must run before the three rows below, which read wv1, we1, wp1 and the unit widths.
	 	getCursorStuffWidths();

	 	// Cursor readouts fall at y + 6*25 + 10 = 250, then 275 and 300 for E and ρ.
	 	labv.setBounds(x, y + 6*yInc+10, wv1, h);x+= wv1;
	 	textv.setBounds(x, y + 6*yInc + 10,100 , h); x+= 100;
	 	ulabv.setBounds(x, y + 6*yInc + 10, wv2, h);
	 	
	 	x = 40 - 20;
	 	labe.setBounds(x, y + 7*yInc + 10, we1, h); x+=we1;
	 	texte.setBounds(x, y + 7*yInc +10, 100 ,h); x+= 100;
	 	ulabe.setBounds(x, y + 7*yInc + 10, we2-20, h);
	 	
	 	x = 40 - 20;
	 	labp.setBounds(x, y + 8*yInc + 10, wp1, h); x+=we1;
	 	textp.setBounds(x, y + 8*yInc +10, 100 ,h); x+= 100;
	 	
	 	// The 40×40 ShowAngle box at x 220, y 260 sits right of the voltage and field readouts.
	 	sa.setBounds(40 + 180, y + 6*yInc + 20, 40, 40);

		// Display this label
	 	yLine = y + 9*yInc - 2 + 20;
	
	 	// Plot Characteristics...
	 	x = 40;
	 	// The plot checkboxes start at 90 + 275 = 365, below the heading paint draws at yLine + 20
	 	// = 353.
	 	ch01.setBounds(x, y + 11*yInc, w01, h);
	 	ch02.setBounds(x, y + 12 *yInc, w02, h);
	 	ch03.setBounds(x, y + 13 *yInc, w03, h);
	 	ch04.setBounds(x, y + 14 *yInc, w04, h);

		// Define the DV slider	
		y += 15*yInc;
		// Here y is 90 + 375 = 465; "less" labels sit left of the slider and "more" labels 200
		// pixels right.
		sliderdv.setBounds(x +50, y,140, 15);lessl.setBounds(x,y,40,15);
		lineslessl.setBounds(x,y+15,40,15); morel.setBounds(x+200,y,40,15);
		linesmorel.setBounds(x+200,y+15,40,15); 

		// Add a highlight to the button
		int h1 = 515; reset.setBounds(120,h1,60,20);
		Panel c = new Panel();
		c.setBackground(Color.orange); add(c); 
		c.setBounds(119,h1-1, 62,22);
	
		// Add a backing Panel underneath it
		Panel d = new Panel();
		d.setBackground(Color.black); add (d);
		d.setBounds(118,h1-2, 64,24);

	
		// Set the proper values of the scrollbars and other stuff
		sliderdv.setValue(10);
	 	// Default chargeToAdd 5 maps to 100 * (5 - (-5)) / 10 = 100, the right end.
	 	sliderc.setValue((int) (ScrollMax*(state.chargeToAdd - Mod3State.chargeMin)/(Mod3State.chargeMax - Mod3State.chargeMin)));

	 	// Only the two sliders report to this class; the checkboxes, text field and button have no
	 	// listener here.
	 	sliderc.addAdjustmentListener(this);
	 	sliderdv.addAdjustmentListener(this);

	}


	/**
	 * Each checkbox width is its text width plus the width of "gegegege", padding for the box and
	 * the leading spaces in the labels. It also sets the panel's own font to the 14-point face.
	 */
	private void getLabelWidths () {
		this.setFont(state.ttfFont.deriveFont((float)14));
		FontMetrics fm = this.getFontMetrics(this.getFont());

		int ws = fm.stringWidth("gegegege") ;
		w2 = ws + fm.stringWidth("place charge"); 
		w3 = ws + fm.stringWidth("change charge value");
		w4 = ws + fm.stringWidth("remove charge");
		w5 = ws + fm.stringWidth("move charge");
		w6 = ws + fm.stringWidth("show voltage, electric field,");

		// Plot Characteristics...
		w01 = ws + fm.stringWidth("Potential field");
		w02 = ws + fm.stringWidth("Electric field");
		w03 = ws + fm.stringWidth("Charge density");
		w04 = ws + fm.stringWidth("Equipotential lines:");
	}
	
	/**
	 * Same measuring as getLabelWidths with a shorter "gege" pad, for the cursor readout rows.
	 */
	private void getCursorStuffWidths () {
		this.setFont(state.ttfFont.deriveFont((float)14));
		FontMetrics fm = this.getFontMetrics(this.getFont());

		int ws = fm.stringWidth("gege") ;
		wv1 = ws + fm.stringWidth("v = "); 
		wv2 = ws + fm.stringWidth("Volts");
		
		we1 = ws + fm.stringWidth("E = "); 
		we2 = ws + fm.stringWidth("V/m");

		wp1 = ws + fm.stringWidth("E = "); 
		wp2 = 0 + fm.stringWidth("\u03C1 = ");
		
	}
	
	/**
	 * Shows whatever the state holds, so the caller must store the new cursor values in the state
	 * first.
	 */
	public void showVoltageAtCursor() {
		textv.setText(""+dec3.format(state.voltageAtCursor));
		texte.setText(""+dec3.format(state.efieldAtCursor));
		textp.setText(""+dec3.format(state.chargeDensityAtCursor));
		sa.draw();
	}
	
	/**
	 * Clamps typed charge to [chargeMin, chargeMax]. "2.35" moves the slider to (int)(100 * 7.35 /
	 * 10) = 73 and gives q = 2.35. "7" becomes q = 5 with the text "5" and slider 100. "abc" gives
	 * q = 0 and leaves the text and slider unchanged.
	 */
	public void readTextUpdateSlider () {
		double q = 0;
		try {
			// The text is parsed again in each test; any unparsable text throws on the first parse
			// and goes straight to the catch.
			if ((Double.valueOf(textc.getText())).doubleValue() <= state.chargeMax &&
			(Double.valueOf(textc.getText())).doubleValue() >= state.chargeMin) {


				// Set the slider to the appropriate value and calculate q
				q = (Double.valueOf(textc.getText())).doubleValue();
				sliderc.setValue((int) (ScrollMax * (q -state.chargeMin)/(state.chargeMax - state.chargeMin)));
				q = rounder(q,2);
			}
			else if ((Double.valueOf(textc.getText())).doubleValue() > state.chargeMax)  {
				q = state.chargeMax;
				textc.setText(""+dec.format(state.chargeMax));
				sliderc.setValue(ScrollMax);
			}
			else if ((Double.valueOf(textc.getText())).doubleValue() < state.chargeMin)  {
				q = state.chargeMin;
				textc.setText(""+dec.format(state.chargeMin));
				sliderc.setValue(0);
			}

		}
		catch (NumberFormatException e) {
			q = 0;
		}
		// Runs on every path, so bad input sets chargeToAdd to 0.
		state.chargeToAdd = q;
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent event) {
		// At value 100 the charge is pinned to chargeMax, 5. Otherwise value 37 gives -5 + 10 * 37
		// / 100 = -1.2999999999999998, which rounder turns into -1.3 and the field shows as
		// "-1.3".
		if (event.getSource() == sliderc) {
			if (sliderc.getValue() >=  ScrollMax) {
				state.chargeToAdd = state.chargeMax;
				sliderc.setValue((int) ((state.chargeToAdd - state.chargeMin)*ScrollMax/(state.chargeMax - state.chargeMin)));
			}
			else {
				state.chargeToAdd = state.chargeMin + (state.chargeMax - state.chargeMin)*sliderc.getValue()/ScrollMax;

				state.chargeToAdd = rounder(state.chargeToAdd,2);
			}
			textc.setText(""+dec.format(state.chargeToAdd));
		}
		else if (event.getSource() == sliderdv) {
			// Stored raw, 0 to 14, with no scaling.
			state.deltaV = sliderdv.getValue();
		}
	}

	// Truncates toward zero to the given number of decimal places
	private double rounder(double tr, int ans) {
		int mult = 1;
		for (int i=0; i < ans; i++)	mult = mult*10;
		// The int cast truncates toward zero, so rounder(-1.239, 2) gives -1.23. tr * 10^ans must
		// fit in an int. The 1e-9 nudge away from zero keeps a digit that floating point leaves a
		// hair short: 2.3 * 100 is 229.99999999999997, and rounder(2.3, 2) still gives 2.3.
		return ((double) (int) (tr*mult + Math.signum(tr)*1e-9))/mult;
	}
	
	/**
	 * Saves each checkbox state before clearing it, so enablePlotStuff can bring it back. The four
	 * display flags are cleared together with the boxes.
	 */
	public void disablePlotStuff() {
		state.displayPotentialField = false;
		state.displayEquiPotentialLines = false;
		state.displayElectricField = false;
		state.displayChargeDensity = false;

		oldCh01State = ch01.getState();
		oldCh02State = ch02.getState();
		oldCh03State = ch03.getState();
		oldCh04State = ch04.getState();

		ch01.setState(false);
		ch02.setState(false);
		ch03.setState(false);
		ch04.setState(false);

		ch01.setEnabled(false);
		ch02.setEnabled(false);
		ch03.setEnabled(false);
		ch04.setEnabled(false);
	}

	/**
	 * The display flags are rebuilt from the restored boxes, so state and checkboxes agree
	 * afterwards.
	 */
	public void enablePlotStuff() {
		ch01.setEnabled(true);
		ch02.setEnabled(true);
		ch03.setEnabled(true);
		ch04.setEnabled(true);

		ch01.setState(oldCh01State);
		ch02.setState(oldCh02State);
		ch03.setState(oldCh03State);
		ch04.setState(oldCh04State);

		state.displayPotentialField = ch01.getState();
		state.displayElectricField = ch02.getState();
		state.displayChargeDensity  = ch03.getState();
		state.displayEquiPotentialLines = ch04.getState();
	}
	
	/**
	 * Restores the start-up values except the plot checkboxes, which all end unchecked here even
	 * though ch01 starts checked in initialize. Charge returns to chargeMax, shown as "5" with the
	 * slider at 100.
	 */
	public void reset() {
		sliderdv.setValue(10);
		state.deltaV = sliderdv.getValue();

		ch2.setState(true);

		ch01.setState(false);
		ch02.setState(false);
		ch03.setState(false);
		ch04.setState(false);

		state.displayPotentialField = false;
		state.displayEquiPotentialLines = false;
		state.displayElectricField  = false;
		state.displayChargeDensity = false;

		// Reset Values of Things
		state.voltageAtCursor = 0;
		state.efieldAtCursor = 0;
		state.chargeDensityAtCursor = 0;
	   	textv.setText("0");
	   	texte.setText("0");
		textp.setText("0");

		// Now reset the sliders
	 	// sliderc - 100 corresponds to Chargemax, 0 corresponds to Chargemin
	 	// charge to add is correspondingly linearly interpolated
	 
	 	// So: chargeMax corresponds to 100, Chargemin corresponds to 0.
	 	state.chargeToAdd = Mod3State.chargeMax;
	 	textc.setText(""+dec.format(state.chargeToAdd));
	 	sliderc.setValue((int) (ScrollMax*(state.chargeToAdd - Mod3State.chargeMin)/(Mod3State.chargeMax - Mod3State.chargeMin)));
		sa.reset();
	}

	/**
	 * Only the displayed text and the ShowAngle box are reset; the cursor values stored in the
	 * state are left as they were.
	 */
	public void clearShowVoltageStuff() {
	   	textv.setText("0");
	   	texte.setText("0");
		textp.setText("0");
		sa.reset();
	}

	@Override
	public void paint(Graphics graphics) {

		// Two-pixel dark strips on the bottom and right and bright strips on the top and left give
		// the panel a raised edge.
		graphics.setColor(bgcolor.darker());
	 	graphics.fillRect(0, getSize().height -2, getSize().width, 2);
	 	graphics.fillRect(getSize().width - 2, 0, 2, getSize().height);
	 	graphics.setColor(bgcolor.brighter());
	 	graphics.fillRect(0,0, 2, getSize().height -1);
	 	graphics.fillRect(0,0, getSize().width -2, 2);	

		((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		                    RenderingHints.VALUE_ANTIALIAS_ON);


		graphics.setColor(Color.black);

		graphics.setFont(TheFonts.sanSerif14);
		STR.displayString("C/m*superscript*2*end-superscript*",graphics,182,315);
		graphics.setFont(TheFonts.bold14);
		// The heading is drawn here rather than as a Label; it sits at yLine + 20, between the
		// cursor rows and ch01.
		graphics.drawString("Plot Characteristics:",40,yLine+20);
	}

}
