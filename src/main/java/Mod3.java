/*
 * Builds the window around one Mod3State, which both the Mod3Input panel on the left and the
 * Mod3Plot panel in the centre receive, and listens to their controls. Checkbox events either set
 * a display flag in the state or choose state.currentAction, and mouse events on the plot are then
 * routed by that action to a plot method. Most changes end with plot.drawPlot(); mode changes,
 * charge-box entries and cursor readouts do not redraw. Both panels are initialized before any
 * listener is attached, and the first draw comes only after the window is packed and shown.
 */
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/******************************************************************************
 The start: opens the window with the input panel left of the plot and joins
 every control to the plot.
 ****************************************************************************/

public class Mod3 extends Frame implements ActionListener, AdjustmentListener, ItemListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared with both panels; this class writes currentAction, the four display flags,
	 * currentPlotType and the move points, and reads deltaV.
	 */
	Mod3State state;
	Mod3Input input;
	Mod3Plot plot;
	/**
	 * Null until the Instructions button is first pressed; showInstructions then builds it once
	 * and reuses it.
	 */
	Dialog instructions;

	private static final String instructionText =
		"Charges beside a grounded conducting sphere\n\n"
		+ "Pick what a click on the plot does with the boxes on the left:\n"
		+ "  place charge - click outside the sphere to place the charge set in the\n"
		+ "    charge box (type a value from -5 to 5 and press Enter, or use the slider);\n"
		+ "  change charge value - click a charge to give it that value;\n"
		+ "  remove charge - click a charge to remove it and its image;\n"
		+ "  move charge - drag a charge to a new place outside the sphere;\n"
		+ "  show voltage... - move the cursor to read v, E, its direction and the\n"
		+ "    charge density on the sphere.\n\n"
		+ "Plot Characteristics choose what is drawn; the slider below sets the\n"
		+ "number of equipotential lines.\n"
		+ "The r box (Enter) and the slider at the right set the sphere radius,\n"
		+ "2 to 3 nm; charges inside the sphere are absorbed.\n"
		+ "View Image Charges shows the image charges inside the sphere.\n"
		+ "Clear removes every charge.";

	/**************************************************************************
	 * Builds the program and shows its window.
	 *************************************************************************/
	public Mod3() {
		super("Charges beside a grounded conducting sphere");
		state = new Mod3State();
		state.ttfFont = new Font("SansSerif", Font.PLAIN, 14);
		input = new Mod3Input(state);
		plot = new Mod3Plot(state);
		input.initialize();
		plot.initialPlot();
		// Together 930 by 576 pixels; pack() uses these sizes and setResizable(false) keeps them.
		input.setPreferredSize(new Dimension(300, 576));
		plot.setPreferredSize(new Dimension(630, 576));
		add(input, BorderLayout.WEST);
		add(plot, BorderLayout.CENTER);

		// All nine boxes report to itemStateChanged, which tells them apart by source: ch2 to ch6
		// choose the click mode and ch01 to ch04 the drawn layers.
		Checkbox[] boxes = { input.ch2, input.ch3, input.ch4, input.ch5, input.ch6,
				input.ch01, input.ch02, input.ch03, input.ch04 };
		for (Checkbox box : boxes)
			box.addItemListener(this);
		input.textc.addActionListener(this);
		input.reset.addActionListener(this);
		input.sliderdv.addAdjustmentListener(this);
		plot.swap.addActionListener(this);
		plot.small.addActionListener(this);

		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				Point p = e.getPoint();
				// Placing, changing and removing act on the press and then redraw; a move only
				// records its start point here and waits for the release, and any other mode
				// leaves the plot alone.
				switch (state.currentAction) {
				case Mod3State.placeCharge:
					plot.placeCharge(p);
					break;
				case Mod3State.changeChargeValue:
					plot.changeCharge(p);
					break;
				case Mod3State.removeCharge:
					plot.removeCharge(p);
					break;
				case Mod3State.moveCharge:
					state.moveFromPoint = p;
					return;
				default:
					return;
				}
				plot.drawPlot();
			}

			public void mouseReleased(MouseEvent e) {
				if (state.currentAction == Mod3State.moveCharge) {
					// The end point is stored before plot.moveCharge() runs, pairing it with the
					// moveFromPoint kept at the press.
					state.moveToPoint = e.getPoint();
					plot.moveCharge();
					plot.drawPlot();
				}
			}

			// Reached only because the same adapter is also added as a motion listener below; the
			// readout updates only in show-voltage mode, without redrawing the plot.
			public void mouseMoved(MouseEvent e) {
				if (state.currentAction == Mod3State.showVoltageAtCursor) {
					plot.getVoltageAtCursor(e.getPoint());
					input.showVoltageAtCursor();
				}
			}

			public void mouseDragged(MouseEvent e) {
				// A drag in show-voltage mode updates the readout like a plain move; in other
				// modes it does nothing.
				mouseMoved(e);
			}
		};
		plot.addMouseListener(mouse);
		plot.addMouseMotionListener(mouse);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		setResizable(false);
		pack();
		setVisible(true);
		plot.drawPlot();
	}

	public static void main(String[] args) {
		new Mod3();
	}

	/**************************************************************************
	 * The click mode boxes and the plot characteristics boxes.
	 *************************************************************************/
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		// A display box copies its checked state into the matching flag and falls through to the
		// redraw at the end.
		if (source == input.ch01)
			state.displayPotentialField = input.ch01.getState();
		else if (source == input.ch02)
			state.displayElectricField = input.ch02.getState();
		else if (source == input.ch03)
			state.displayChargeDensity = input.ch03.getState();
		else if (source == input.ch04)
			state.displayEquiPotentialLines = input.ch04.getState();
		else {
			// Only ch2 to ch6 reach this branch, so this default covers ch6.
			int action = Mod3State.showVoltageAtCursor;
			if (source == input.ch2)
				action = Mod3State.placeCharge;
			else if (source == input.ch3)
				action = Mod3State.changeChargeValue;
			else if (source == input.ch4)
				action = Mod3State.removeCharge;
			else if (source == input.ch5)
				action = Mod3State.moveCharge;
			// Leaving show-voltage mode clears its readouts; staying in it or entering it does
			// not.
			if (state.currentAction == Mod3State.showVoltageAtCursor && action != Mod3State.showVoltageAtCursor)
				input.clearShowVoltageStuff();
			state.currentAction = action;
			return;
		}
		plot.drawPlot();
	}

	/**************************************************************************
	 * The charge box, the Clear, View Image Charges and Instructions buttons.
	 *************************************************************************/
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == input.textc) {
			// Entering a charge value only updates the value and its slider; nothing is redrawn
			// until the next click.
			input.readTextUpdateSlider();
			return;
		}
		if (source == plot.small) {
			showInstructions();
			return;
		}
		if (source == plot.swap) {
			// Toggles between the two plot types, relabelling the button and disabling or enabling
			// the input panel's plot controls to match.
			if (state.currentPlotType == Mod3State.plotWithGroundSphere) {
				state.currentPlotType = Mod3State.plotWithoutGroundSphere;
				plot.swap.setLabel(Mod3Plot.swapLabel2);
				input.disablePlotStuff();
			} else {
				state.currentPlotType = Mod3State.plotWithGroundSphere;
				plot.swap.setLabel(Mod3Plot.swapLabel1);
				input.enablePlotStuff();
			}
		} else if (source == input.reset) {
			// Both panels reset before the mode returns to placing charges, and the redraw below
			// then shows the result.
			input.reset();
			plot.reset();
			state.currentAction = Mod3State.placeCharge;
		}
		plot.drawPlot();
	}

	/**************************************************************************
	 * The number of equipotential lines; Mod3Input has already set deltaV.
	 *************************************************************************/
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// Redraws only when changeDeltaV returns true.
		if (plot.changeDeltaV(state.deltaV))
			plot.drawPlot();
	}

	private void showInstructions() {
		if (instructions == null) {
			instructions = new Dialog(this, "Instructions");
			TextArea text = new TextArea(instructionText, 20, 72, TextArea.SCROLLBARS_VERTICAL_ONLY);
			text.setEditable(false);
			instructions.add(text);
			instructions.pack();
			instructions.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// Hidden rather than disposed, so the same dialog shows again on the next
					// press.
					instructions.setVisible(false);
				}
			});
		}
		instructions.setVisible(true);
	}
}
