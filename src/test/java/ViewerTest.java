/*
 * Drives the running viewer through Swing and checks it against the bytes of the port file that
 * the WELVAZA_PORT variable names, using put and get from ParallelPortTest to write and read that
 * file. The window and the static Led and BitField arrays are shared by all tests, and this class
 * zeroes the file only once, so each test writes the bytes it reads. Clicks and combo choices go
 * through the event thread, and results are polled with await because the viewer's own threads
 * update the pins and display later.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static welvaza.ParallelPortTest.get;
import static welvaza.ParallelPortTest.put;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The viewer as ParallelPortViewer.main opens it, on the stand-in file that WELVAZA_PORT names. */
class ViewerTest {

	/**
	 * Found among the open frames after main returns; every lookup searches inside it.
	 */
	static MainWindow window;

	@BeforeAll
	static void start() throws Exception {
		// 0x400 zero bytes cover both register blocks, 0x278 and 0x378 with their two following
		// bytes, so every register starts at zero.
		Files.write(Paths.get(System.getenv("WELVAZA_PORT")), new byte[0x400]);
		ParallelPortViewer.main(new String[0]);
		// The window is picked from the application's frames by type, not by title.
		for (Frame frame : Frame.getFrames())
			if (frame instanceof MainWindow) window = (MainWindow) frame;
		// LED 0's and field 0's threads lay out the Data Out tables
		await(() -> Led.ledsOnPortViewerArrayIsActive[ 2 ] && BitField.fieldsOnPortViewerArrayIsActive[ 2 ]);
	}

	/**
	 * Walks the tree depth first, so the list follows container order; choose relies on that order
	 * to tell the two combo boxes apart.
	 */
	static <T extends Component> List<T> all(Class<T> type, Container in) {
		List<T> found = new ArrayList<>();
		for (Component c : in.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(all(type, (Container) c));
		}
		return found;
	}

	/**
	 * Tooltips name each LED and field by register and bit, such as "Bit 3 of Data Port"; a
	 * tooltip with no match fails the test with that text.
	 */
	static <T extends JComponent> T find(Class<T> type, String toolTip) {
		for (T c : all(type, window)) if (toolTip.equals(c.getToolTipText())) return c;
		throw new AssertionError(toolTip);
	}

	/**
	 * Sends one press at (5, 5) with a click count of 1 and no release, and waits on the event
	 * thread until it has been handled.
	 */
	static void press(Component c, int button) throws Exception {
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, 5, 5, 1, false, button)));
	}

	static void choose(int combo, int index) throws Exception {
		SwingUtilities.invokeAndWait(() -> all(JComboBox.class, window).get(combo).setSelectedIndex(index));
	}

	/**
	 * Checks up to 250 times, 20 ms apart, about five seconds, then asserts once more so a timeout
	 * fails with the condition still false.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) Thread.sleep(20);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Wraps the IOException of get, because this is called inside BooleanSupplier lambdas that
	 * cannot throw it.
	 */
	static boolean bit(int address, int bit) {
		try { return (get(address) & (1 << bit)) != 0; } catch (Exception e) { throw new AssertionError(e); }
	}

	@Test
	void startsTheViewer() {
		assertEquals("Parallel Port Viewer", window.getTitle());
		assertTrue(window.isShowing());
		assertEquals(JFrame.EXIT_ON_CLOSE, window.getDefaultCloseOperation());
		assertEquals(1, all(PortViewerPanel.class, window).size());
		// Eighteen of each, one per entry of the PIN table in ParallelPortTest.
		assertEquals(18, all(Led.class, window).size());
		assertEquals(18, all(BitField.class, window).size());
		assertEquals(2, all(JComboBox.class, window).size());
	}

	@Test
	void showsTheDeviceBytesWithTheInvertedFields() throws Exception {
		// 0xc0 sets status bits 6 and 7 at 0x379; 0x0b sets control bits 0, 1 and 3 at 0x37a.
		put(0x379, 0xc0, 0x0b);
		// pins 11, 1, 14 and 17: the field shows the register bit, the LED the pin
		for (String toolTip : new String[] { "Bit 6 of Status Port", "Bit 7 of Status Port", "Bit 0 of Controll Port", "Bit 1 of Controll Port", "Bit 3 of Controll Port" }) {
			BitField field = find(BitField.class, toolTip);
			await(() -> "1".equals(field.getText()));
		}
		// Index 10 is status bit 6, not inverted, so its LED is on; indices 11, 1, 14 and 17 are
		// the inverted bits, so their set bits turn the LEDs off.
		assertTrue(Led.ledsOnPortViewerArrayState[ 10 ]);
		assertFalse(Led.ledsOnPortViewerArrayState[ 11 ] || Led.ledsOnPortViewerArrayState[ 1 ] || Led.ledsOnPortViewerArrayState[ 14 ] || Led.ledsOnPortViewerArrayState[ 17 ]);
		put(0x379, 0x00, 0x00);
		// With both bytes zero, LED 10 goes off and the inverted control bit 0 at index 1 comes
		// on.
		await(() -> !Led.ledsOnPortViewerArrayState[ 10 ] && Led.ledsOnPortViewerArrayState[ 1 ]);
	}

	@Test
	void drivesAPinFromItsLed() throws Exception {
		Led led = find(Led.class, "Bit 0 of Data Port");
		// A right-button press is expected not to drive the pin, so a fixed wait replaces await
		// before checking the bit stayed clear.
		press(led, MouseEvent.BUTTON3);
		Thread.sleep(400);
		assertFalse(bit(0x378, 0));
		press(led, MouseEvent.BUTTON1);
		await(() -> bit(0x378, 0));
	}

	@Test
	void drivesAPinFromItsBitField() throws Exception {
		BitField field = find(BitField.class, "Bit 3 of Data Port");
		press(field, MouseEvent.BUTTON1);
		await(() -> bit(0x378, 3) && "1".equals(field.getText()));
	}

	@Test
	void switchesTheDataPortBetweenOutAndIn() throws Exception {
		// the polling threads must change the combo and field 0 on the event thread
		AtomicBoolean offTheEventThread = new AtomicBoolean();
		// compareAndSet from false keeps the first true, so a single change made off the event
		// thread leaves the flag set for the rest of the test.
		all(JComboBox.class, window).get(1).addActionListener(e -> offTheEventThread.compareAndSet(false, !SwingUtilities.isEventDispatchThread()));
		find(BitField.class, "Bi-directional Enable").getDocument().addUndoableEditListener(e -> offTheEventThread.compareAndSet(false, !SwingUtilities.isEventDispatchThread()));
		// The second entry of the second combo is expected to set control bit 5 at 0x37a.
		choose(1, 1);
		await(() -> bit(0x37a, 5) && !Led.ledsOnPortViewerArrayIsActive[ 9 ] && !BitField.fieldsOnPortViewerArrayIsActive[ 9 ]);
		// Indices 2 to 9 are data bits 0 to 7; they should turn blue and stop reacting.
		for (int i = 2; i <= 9; i++) {
			assertEquals(Led.BLUE, Led.ledsOnPortViewerArrayColor[ i ]);
			assertFalse(Led.ledsOnPortViewerArrayIsActive[ i ] || BitField.fieldsOnPortViewerArrayIsActive[ i ]);
		}
		press(find(Led.class, "Bit 7 of Data Port"), MouseEvent.BUTTON1);
		press(find(BitField.class, "Bit 6 of Data Port"), MouseEvent.BUTTON1);
		// No write should arrive, so a fixed wait stands in for await.
		Thread.sleep(400);
		assertFalse(bit(0x378, 7) || bit(0x378, 6));
		// LED 0 takes the port back to Data Out, and the combo follows it
		press(find(Led.class, "Bi-directional Enable"), MouseEvent.BUTTON1);
		await(() -> !bit(0x37a, 5) && all(JComboBox.class, window).get(1).getSelectedIndex() == 0);
		await(() -> Led.ledsOnPortViewerArrayColor[ 9 ] == Led.YELLOW);
		assertFalse(offTheEventThread.get());
	}

	@Test
	void movesToLpt2AndBack() throws Exception {
		// The second entry of the first combo moves the viewer to the registers at 0x278.
		choose(0, 1);
		// 0x08 is status bit 3, which index 15 of the PIN table reads.
		put(0x279, 0x08);
		await(() -> Led.ledsOnPortViewerArrayState[ 15 ]);
		press(find(Led.class, "Bit 5 of Data Port"), MouseEvent.BUTTON1);
		await(() -> bit(0x278, 5));
		assertFalse(bit(0x378, 5));
		// Back on the first port, LED 15 follows 0x379, whose bit 3 no test here sets.
		choose(0, 0);
		await(() -> !Led.ledsOnPortViewerArrayState[ 15 ]);
	}
}
