/*
 * Builds a fresh Mod3 before each test and disposes of it afterwards, drives it by dispatching AWT
 * events straight to its components, and checks the shared state, the plot's charge vector and
 * pixels of the plot's image. The helpers wrap mouse presses, checkbox changes, button and Enter
 * presses and slider moves. The first group of tests follows what a user does; the second checks
 * clamping, unreadable input and clicks that must change nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the program as Mod3 builds it, with real AWT events. The sphere's centre is at pixel
 * (309, 288) of the plot and its radius starts at 100 pixels.
 */
public class Mod3Test {

	private Mod3 app;

	@Before
	public void start() {
		// A new window per test keeps charges, modes and settings from carrying over between
		// tests; the constructor shows the window, so a display is needed.
		app = new Mod3();
	}

	@After
	public void stop() {
		app.dispose();
	}

	private void mouse(int id, int x, int y) {
		// Component.dispatchEvent runs the listeners on the calling thread before returning, so
		// each assertion sees the event's effect.
		app.plot.dispatchEvent(new MouseEvent(app.plot, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	private void select(Checkbox box, boolean on) {
		// setState fires no ItemEvent by itself, so the event is dispatched by hand after the
		// state is set, letting getState in the handler read the new value.
		box.setState(on);
		box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box,
				on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	private void press(Component c) {
		c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
	}

	private void enter(TextField field, String text) {
		field.setText(text);
		press(field);
	}

	private void slide(Scrollbar bar, int value) {
		bar.setValue(value);
		bar.dispatchEvent(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
				AdjustmentEvent.TRACK, value));
	}

	private void place(int x, int y) {
		// A click at one point: in placing, changing and removing modes the press does the work
		// and the release is ignored.
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, x, y);
	}

	/** The input panel's text fields: charge, v, E and rho. */
	private List<TextField> inputFields() {
		List<TextField> fields = new ArrayList<TextField>();
		for (Component c : app.input.getComponents())
			if (c instanceof TextField)
				fields.add((TextField) c);
		return fields;
	}

	private Scrollbar radiusSlider() {
		for (Component c : app.plot.getComponents())
			if (c instanceof Scrollbar)
				return (Scrollbar) c;
		return null;
	}

	private Color pixel(int x, int y) {
		return new Color(((BufferedImage) app.plot.im).getRGB(x, y));
	}

	private int countPixels(Color color) {
		int n = 0;
		for (int x = app.plot.xMin + 2; x < app.plot.xMax; x++)
			for (int y = app.plot.yMin; y < app.plot.yMax; y++)
				if (pixel(x, y).equals(color))
					n++;
		return n;
	}

	private Charge charge(int i) {
		return app.plot.chargeVector.elementAt(i);
	}

	// The jobs

	@Test
	public void modeBoxesPickWhatAClickDoes() {
		Checkbox[] boxes = { app.input.ch3, app.input.ch4, app.input.ch5, app.input.ch6, app.input.ch2 };
		int[] actions = { Mod3State.changeChargeValue, Mod3State.removeCharge, Mod3State.moveCharge,
				Mod3State.showVoltageAtCursor, Mod3State.placeCharge };
		for (int i = 0; i < boxes.length; i++) {
			select(boxes[i], true);
			assertEquals(actions[i], app.state.currentAction);
		}
		// 150 pixels right of the centre at (309, 288), outside the 100-pixel sphere.
		place(459, 288);
		select(app.input.ch6, true);
		mouse(MouseEvent.MOUSE_MOVED, 459, 250);
		assertTrue(Double.valueOf(inputFields().get(1).getText()) > 0);
		select(app.input.ch4, true);
		assertEquals("0", inputFields().get(1).getText());
	}

	@Test
	public void pressPlacesChargeAndImage() {
		place(459, 288);
		assertEquals(2, app.plot.chargeVector.size());
		assertEquals(5.0, charge(0).elemcharge, 1e-9);
		assertEquals(new Point(459, 288), charge(0).pixelPt);
		assertTrue(charge(1).reflectedCharge);
		// The image charge is -q R / d = -5 * 100 / 150, about -3.33, placed R squared over d =
		// 10000 / 150, about 66.7, from the centre, so at x = 309 + 66 = 375.
		assertEquals(-5.0 * 100 / 150, charge(1).elemcharge, 1e-9);
		assertEquals(new Point(375, 288), charge(1).pixelPt);
		assertEquals(Color.orange, pixel(457, 285));
	}

	@Test
	public void chargeBoxSetsChargeToAddAndSliderFollows() {
		TextField textc = app.input.textc;
		enter(textc, "2.5");
		assertEquals(2.5, app.state.chargeToAdd, 1e-9);
		// The slider maps to value / 10 - 5: 2.5 gives 75 and 20 gives -3.
		assertEquals(75, app.input.sliderc.getValue());
		slide(app.input.sliderc, 20);
		assertEquals(-3.0, app.state.chargeToAdd, 1e-9);
		assertEquals("-3", textc.getText());
	}

	@Test
	public void changeGivesChargeAndImageTheNewValue() {
		place(459, 288);
		enter(app.input.textc, "-2");
		select(app.input.ch3, true);
		// Three pixels off in x and y from the charge still picks it; the image turns positive, 2
		// * 100 / 150, and stays where it was.
		place(462, 291);
		assertEquals(-2.0, charge(0).elemcharge, 1e-9);
		assertEquals(2.0 * 100 / 150, charge(1).elemcharge, 1e-9);
		assertEquals(new Point(375, 288), charge(1).pixelPt);
	}

	@Test
	public void removeTakesChargeAndItsImage() {
		place(459, 288);
		place(309, 100);
		select(app.input.ch4, true);
		// Picks the first charge, leaving the second charge and its image, and ncharges matches
		// the vector's size of 2.
		place(457, 286);
		assertEquals(2, app.plot.chargeVector.size());
		assertEquals(new Point(309, 100), charge(0).pixelPt);
		assertEquals(2, app.plot.ncharges);
	}

	@Test
	public void dragMovesChargeAndItsImage() {
		place(459, 288);
		select(app.input.ch5, true);
		mouse(MouseEvent.MOUSE_PRESSED, 460, 289);
		// The new spot is 150 pixels above the centre, so the image sits 66 pixels above it, at y
		// = 288 - 66 = 222; the pixelPt array follows too.
		mouse(MouseEvent.MOUSE_RELEASED, 309, 138);
		assertEquals(2, app.plot.chargeVector.size());
		assertEquals(new Point(309, 138), charge(0).pixelPt);
		assertEquals(new Point(309, 222), charge(1).pixelPt);
		assertEquals(new Point(309, 138), app.plot.pixelPt[0]);
	}

	@Test
	public void cursorShowsValuesAndFieldDirection() {
		place(459, 288);
		select(app.input.ch6, true);
		// Straight above the positive charge the field points up, and efieldThetaAtCursor counts
		// with y up, so its sine is near 1.
		mouse(MouseEvent.MOUSE_MOVED, 459, 250);
		assertEquals(app.state.voltageAtCursor, Double.valueOf(inputFields().get(1).getText()), 1e-4);
		assertTrue(app.state.voltageAtCursor > 0);
		assertTrue(Math.sin(app.state.efieldThetaAtCursor) > 0.9);
		BufferedImage arrow = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		app.input.sa.setSize(40, 40);
		// In a 40 by 40 panel the arrow runs from the centre (20, 20) toward (20, 3), so (20, 8)
		// lies on the red line.
		app.input.sa.paint(arrow.getGraphics());
		assertTrue(new Color(arrow.getRGB(20, 8)).getRed() > 200);
		// A drag goes through mouseMoved; below the charge the field points down.
		mouse(MouseEvent.MOUSE_DRAGGED, 459, 326);
		assertTrue(Math.sin(app.state.efieldThetaAtCursor) < -0.9);
		assertEquals(app.state.efieldAtCursor, Double.valueOf(inputFields().get(2).getText()), 1e-4);
	}

	@Test
	public void plotCharacteristicsChooseWhatIsDrawn() {
		place(459, 288);
		Color shaded = pixel(459, 270);
		assertTrue(shaded.getBlue() > shaded.getRed());
		select(app.input.ch01, false);
		assertFalse(app.state.displayPotentialField);
		assertEquals(new Color(236, 236, 236), pixel(459, 270));
		Color arrow = Color.orange.darker();
		assertEquals(0, countPixels(arrow));
		select(app.input.ch02, true);
		assertTrue(app.state.displayElectricField);
		assertTrue(countPixels(arrow) > 100);
		select(app.input.ch03, true);
		assertTrue(app.state.displayChargeDensity);
		assertTrue(countPixels(Color.red) > 20);
		select(app.input.ch04, true);
		assertTrue(app.state.displayEquiPotentialLines);
	}

	@Test
	public void lineSliderChangesNumberOfEquipotentialLines() {
		place(459, 288);
		select(app.input.ch01, false);
		select(app.input.ch04, true);
		int before = countPixels(Color.black);
		slide(app.input.sliderdv, 14);
		assertEquals(14, app.state.deltaV);
		assertEquals(30, app.plot.numEquiLines);
		assertTrue(countPixels(Color.black) > before);
	}

	@Test
	public void radiusSliderAndBoxAbsorbAndReleaseCharges() {
		place(419, 288);
		// Radius slider value 30 is the 2 nm end; typing 3 then grows the sphere past the charge,
		// 110 pixels out, which is absorbed and loses its image.
		slide(radiusSlider(), 30);
		assertEquals("2", app.plot.textRadius.getText());
		enter(app.plot.textRadius, "3");
		assertEquals(1, app.plot.chargeVector.size());
		assertTrue(charge(0).absorbed);
		assertTrue(app.plot.absorbed[0]);
		assertEquals(Color.gray.brighter(), pixel(417, 285));
		select(app.input.ch6, true);
		mouse(MouseEvent.MOUSE_MOVED, 440, 288);
		assertEquals(0.0, app.state.efieldAtCursor, 0);
		assertEquals(0.0, app.state.chargeDensityAtCursor, 0);
		select(app.input.ch02, true);
		// The band from y 30 to 59 must repeat every 30 pixels across, showing no pattern left by
		// the absorbed charge.
		for (int x = 40; x < 500; x++)
			for (int y = 30; y < 60; y++)
				assertEquals(pixel(x, y), pixel(x + 30, y));
		// Back at 2 nm the asserted values use an 86-pixel radius, so the charge at 110 is
		// released with image -5 * 86 / 110 at 309 + 7396 / 110, that is 309 + 67 = 376.
		slide(radiusSlider(), 30);
		assertFalse(charge(0).absorbed);
		assertEquals(2, app.plot.chargeVector.size());
		assertEquals(-5.0 * 86 / 110, charge(1).elemcharge, 1e-9);
		assertEquals(new Point(309 + (int) (110.0 * 86 * 86 / 110 / 110), 288), charge(1).pixelPt);
		// The radius is 3 - value / 30 nm, so 21 gives 2.3.
		slide(radiusSlider(), 21);
		assertEquals("2.3", app.plot.textRadius.getText());
	}

	@Test
	public void swapShowsImageChargesAndBack() {
		place(459, 288);
		// The image charges view disables ch01 and turns shading off; near the image at (375, 288)
		// its colour shows, and swapping back restores the sphere's grey and the shading.
		press(app.plot.swap);
		assertEquals(Mod3State.plotWithoutGroundSphere, app.state.currentPlotType);
		assertEquals(Mod3Plot.swapLabel2, app.plot.swap.getLabel());
		assertFalse(app.input.ch01.isEnabled());
		assertFalse(app.state.displayPotentialField);
		assertEquals(new Color(255, 100, 0), pixel(373, 285));
		press(app.plot.swap);
		assertEquals(Mod3State.plotWithGroundSphere, app.state.currentPlotType);
		assertEquals(Mod3Plot.swapLabel1, app.plot.swap.getLabel());
		assertTrue(app.input.ch01.isEnabled());
		assertTrue(app.state.displayPotentialField);
		assertEquals(Color.gray.brighter(), pixel(373, 285));
	}

	@Test
	public void clearRemovesEveryChargeAndReturnsToPlacing() {
		place(459, 288);
		place(309, 100);
		select(app.input.ch4, true);
		press(app.input.reset);
		assertEquals(0, app.plot.chargeVector.size());
		assertEquals(0, app.plot.ncharges);
		assertEquals(Mod3State.placeCharge, app.state.currentAction);
		assertTrue(app.input.ch2.getState());
		place(459, 288);
		assertEquals(2, app.plot.chargeVector.size());
	}

	@Test
	public void instructionsOpenAndClose() {
		press(app.plot.small);
		assertNotNull(app.instructions);
		assertTrue(app.instructions.isVisible());
		TextArea text = (TextArea) app.instructions.getComponent(0);
		assertFalse(text.isEditable());
		assertTrue(text.getText().contains("place charge"));
		app.instructions.dispatchEvent(new WindowEvent(app.instructions, WindowEvent.WINDOW_CLOSING));
		assertFalse(app.instructions.isVisible());
	}

	// The rules the jobs rest on

	@Test
	public void chargeBoxClampsAndReadsUnreadableAsZero() {
		TextField textc = app.input.textc;
		// The charge box clamps to -5 to 5 and moves the slider to its ends; unreadable text reads
		// as zero but stays in the box, and values keep two decimals, 2.345 becoming 2.34.
		enter(textc, "9");
		assertEquals(5.0, app.state.chargeToAdd, 0);
		assertEquals("5", textc.getText());
		assertEquals(100, app.input.sliderc.getValue());
		enter(textc, "-9");
		assertEquals(-5.0, app.state.chargeToAdd, 0);
		assertEquals("-5", textc.getText());
		assertEquals(0, app.input.sliderc.getValue());
		enter(textc, "abc");
		assertEquals(0.0, app.state.chargeToAdd, 0);
		assertEquals("abc", textc.getText());
		enter(textc, "2.3");
		assertEquals(2.3, app.state.chargeToAdd, 0);
		enter(textc, "-4.1");
		assertEquals(-4.1, app.state.chargeToAdd, 0);
		enter(textc, "2.345");
		assertEquals(2.34, app.state.chargeToAdd, 0);
		slide(app.input.sliderc, 37);
		assertEquals(-1.3, app.state.chargeToAdd, 0);
	}

	@Test
	public void radiusBoxClampsAndKeepsTheRadiusWhenUnreadable() {
		// The radius box clamps to 2 to 3 nm, and unreadable text leaves the radius at 2; at that
		// radius a click 20 pixels from the centre still lands inside the sphere.
		enter(app.plot.textRadius, "7");
		assertEquals("3", app.plot.textRadius.getText());
		assertEquals(0, radiusSlider().getValue());
		enter(app.plot.textRadius, "1");
		assertEquals("2", app.plot.textRadius.getText());
		assertEquals(30, radiusSlider().getValue());
		place(329, 288);
		assertEquals(0, app.plot.chargeVector.size());
		enter(app.plot.textRadius, "x");
		assertEquals("2", app.plot.textRadius.getText());
		place(329, 288);
		assertEquals(0, app.plot.chargeVector.size());
	}

	@Test
	public void nothingHappensInsideTheSphereOrFarFromCharges() {
		place(309, 250);
		assertEquals(0, app.plot.chargeVector.size());
		place(459, 288);
		select(app.input.ch4, true);
		place(471, 288);
		assertEquals(2, app.plot.chargeVector.size());
		select(app.input.ch5, true);
		mouse(MouseEvent.MOUSE_PRESSED, 459, 288);
		// A move whose end lies inside the sphere, 21 pixels from the centre, leaves the charge
		// and its image where they were.
		mouse(MouseEvent.MOUSE_RELEASED, 330, 288);
		assertEquals(new Point(459, 288), charge(0).pixelPt);
		assertEquals(new Point(375, 288), charge(1).pixelPt);
	}

	@Test
	public void positiveChargeRaisesPotentialAndInducesNegativeCharge() {
		place(459, 288);
		select(app.input.ch6, true);
		mouse(MouseEvent.MOUSE_MOVED, 440, 288);
		assertTrue(app.state.voltageAtCursor > 0);
		// On the sphere's surface, 100 pixels from the centre, the potential is zero and the
		// induced density is negative, weaker on the far side at x = 209.
		mouse(MouseEvent.MOUSE_MOVED, 409, 288);
		assertEquals(0.0, app.state.voltageAtCursor, 0);
		double near = app.state.chargeDensityAtCursor;
		assertTrue(near < 0);
		mouse(MouseEvent.MOUSE_MOVED, 209, 288);
		assertTrue(app.state.chargeDensityAtCursor < 0);
		assertTrue(Math.abs(app.state.chargeDensityAtCursor) < Math.abs(near));
	}
}
