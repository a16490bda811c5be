/*
 * Draws one entry of a shared 18-entry on/off table as one of four images, picked by that entry's
 * colour flag and state, and toggles the state on a left click when the entry is active. Each
 * instance starts a polling thread that checks every 100 ms whether its state changed and, if so,
 * repaints the LED and its parent. The thread of the instance numbered 0 also rewrites the colour
 * and active flags of all entries on each cycle, according to entry 0's state, and repaints every
 * time. Both rewrite methods store the same value in both flags, so a yellow entry is clickable
 * and a blue one is not.
 */
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class Led extends JPanel {




	//	----------	----------	----------	----------	----------	----------	----------	----------
	//	Combos
	//	leds[0] / leds[1] are drawn when the color flag is true, leds[2] / leds[3] when it is false;
	//	the second image of each pair is used when the state is on

	Image leds[] = new Image[4];

	public static final boolean OFF = false;
	public static final boolean ON = true;

	/**
	 * Plain booleans, also stored as active flags by dataInColors and dataOutColors, so YELLOW
	 * doubles as "clickable" and BLUE as "locked".
	 */
	public static final boolean BLUE = false;
	public static final boolean YELLOW = true;

	private static final int howManyLedsAre = 18;
	/**
	 * Static and overwritten by each instance's InitLed from image 0, so all instances share the
	 * last measured size.
	 */
	public static int ledWidth;
	public static int ledHeight;

	private int thisLedNumber;

	/**
	 * Shared by all instances and indexed by LED number; every entry starts false, so every LED
	 * starts off.
	 */
	public static boolean ledsOnPortViewerArrayState[] = new boolean[howManyLedsAre];
	/**
	 * Every entry starts false, which equals BLUE, so until instance 0's thread runs, each LED is
	 * drawn from images 2 and 3.
	 */
	public static boolean ledsOnPortViewerArrayColor[] = new boolean[howManyLedsAre];	
	/**
	 * Every entry is false until instance 0's thread runs its first pass, so early clicks are
	 * ignored.
	 */
	public static boolean ledsOnPortViewerArrayIsActive[] = new boolean[howManyLedsAre];

	private UpdateLed updateLed = new UpdateLed(this);

	private static final int ledUpdateDelay = 100;			// milliseconds




	//	----------	----------	----------	----------	----------	----------	----------	----------
	public Led(int coordinateXOnParent, int coordinateYOnParent, int thisLedNumber, String toolTip) {

		// Must come first, because the polling thread started in InitLed reads the LED number.
		setThisLedNumber(thisLedNumber);
		InitLed();
		// Must follow InitLed, which sets the static ledWidth and ledHeight that setBounds uses;
		// for the first instance both are still 0 before that.
		setLedLocation(coordinateXOnParent, coordinateYOnParent);
		setToolTipText(toolTip);

	}
	//	----------	----------	----------	----------	----------	----------	----------	----------
	private void InitLed() {

		// Loads Leds/0.gif to Leds/3.gif relative to this class through getResource; a missing
		// file makes getResource return null.
		for(int i = 0; i <= 3; i++)
			leds[ i ] = new ImageIcon(this.getClass().getResource("Leds/" + i + ".gif")).getImage();

		// The panel takes the size of image 0, and drawLed paints every image at the origin
		// without scaling.
		ledWidth = leds[0].getWidth(this);
		ledHeight = leds[0].getHeight(this);

		setPreferredSize(new Dimension(ledWidth, ledHeight));
		setOpaque(false);
		// Every LED gets the hand cursor, including inactive ones.
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		addMouseListener(new MouseFunctions(this));

		updateLed.start();

	}
	//	----------	----------	----------	----------	----------	----------	----------	----------
	private static class MouseFunctions extends MouseAdapter {
		private final Led led;
		private MouseFunctions(Led led) { this.led = led; }
		public void mousePressed(MouseEvent e) {

			// Left button only, and only while the entry is active; the polling thread then
			// repaints within one delay period.
			if (e.getButton() == MouseEvent.BUTTON1 && Led.ledsOnPortViewerArrayIsActive[ led.thisLedNumber ])
				Led.ledsOnPortViewerArrayState[ led.thisLedNumber ] = !Led.ledsOnPortViewerArrayState[ led.thisLedNumber ];

		}
	}
	//	----------	----------	----------	----------	----------	----------	----------	----------
	public void setThisLedNumber(int thisLedNumber) { this.thisLedNumber = thisLedNumber; }
	public void setLedLocation(int coordinateXOnParent, int coordinateYOnParent) {
		setBounds(coordinateXOnParent, coordinateYOnParent, ledWidth, ledHeight);	
	}
	//	----------	----------	----------	----------	----------	----------	----------	----------
	public void paintComponent(Graphics g) {

		// The panel is not opaque, so the super call leaves the parent's background in place
		// behind the image.
		super.paintComponent(g);
		drawLed(g);

	}
	//	----------	----------	----------	----------	----------	----------	----------	----------
	private void drawLed(Graphics g) {

		// Example: a yellow LED that is on uses index 0 + 1 = 1, and a blue LED that is off uses 2
		// + 0 = 2.
		g.drawImage(leds[ (ledsOnPortViewerArrayColor[ thisLedNumber ] ? 0 : 2) + (!ledsOnPortViewerArrayState[ thisLedNumber ] ? 0 : 1) ], 0, 0, this);

	}
	//	----------	----------	----------	----------	----------	----------	----------	----------
	private static class UpdateLed extends Thread {
		private final Led led;
		private UpdateLed(Led led) { this.led = led; }
		boolean ledTemp;
		public void run() {

			// Taking a snapshot first means the first pass repaints only after a real change.
			ledTemp = Led.ledsOnPortViewerArrayState[ led.thisLedNumber ];

			while(true) {

				if(ledTemp != Led.ledsOnPortViewerArrayState[ led.thisLedNumber ]) {
				
					// The parent is repainted as well because this panel is transparent, so the
					// area behind the image must be redrawn too.
					if(led.getParent() != null)
					    led.getParent().repaint();
					led.repaint();
			    	ledTemp = Led.ledsOnPortViewerArrayState[ led.thisLedNumber ];
					}
		
				// This runs on every cycle, so a colour switch caused by entry 0 appears within
				// one delay period even though only entry 0's thread applies it.
				if (led.thisLedNumber == 0) {

					if(!Led.ledsOnPortViewerArrayState[ 0 ])
						led.dataOutColors();

					if( Led.ledsOnPortViewerArrayState[ 0 ])
						led.dataInColors();

					if(led.getParent() != null)
					    led.getParent().repaint();
					led.repaint();

					}


				// An interrupt is swallowed and the loop goes on.
				try { Thread.sleep(ledUpdateDelay); } catch (InterruptedException e) { }

				} //while

		} //run

	}
	//	----------	----------	----------	----------	----------	----------	----------	----------
	private void dataInColors() {

		// Used while entry 0 is on: only entries 0, 1, 14, 16 and 17 become yellow and clickable.
		ledsOnPortViewerArrayIsActive[  0 ] = ledsOnPortViewerArrayColor[  0 ] = YELLOW;	//  1
		ledsOnPortViewerArrayIsActive[  1 ] = ledsOnPortViewerArrayColor[  1 ] = YELLOW;	//  2
		ledsOnPortViewerArrayIsActive[  2 ] = ledsOnPortViewerArrayColor[  2 ] = BLUE;		//  4
		ledsOnPortViewerArrayIsActive[  3 ] = ledsOnPortViewerArrayColor[  3 ] = BLUE;		//  8
		ledsOnPortViewerArrayIsActive[  4 ] = ledsOnPortViewerArrayColor[  4 ] = BLUE;		// 16
		ledsOnPortViewerArrayIsActive[  5 ] = ledsOnPortViewerArrayColor[  5 ] = BLUE;		// 32
		ledsOnPortViewerArrayIsActive[  6 ] = ledsOnPortViewerArrayColor[  6 ] = BLUE;		// 64
		ledsOnPortViewerArrayIsActive[  7 ] = ledsOnPortViewerArrayColor[  7 ] = BLUE;		// 128
		ledsOnPortViewerArrayIsActive[  8 ] = ledsOnPortViewerArrayColor[  8 ] = BLUE;		// NC
		ledsOnPortViewerArrayIsActive[  9 ] = ledsOnPortViewerArrayColor[  9 ] = BLUE;		// NC
		ledsOnPortViewerArrayIsActive[ 10 ] = ledsOnPortViewerArrayColor[ 10 ] = BLUE;		// IRQ (ACK#)
		ledsOnPortViewerArrayIsActive[ 11 ] = ledsOnPortViewerArrayColor[ 11 ] = BLUE;		// BUSY
		ledsOnPortViewerArrayIsActive[ 12 ] = ledsOnPortViewerArrayColor[ 12 ] = BLUE;		//	ERROR
		ledsOnPortViewerArrayIsActive[ 13 ] = ledsOnPortViewerArrayColor[ 13 ] = BLUE;		//	ONLINE
		ledsOnPortViewerArrayIsActive[ 14 ] = ledsOnPortViewerArrayColor[ 14 ] = YELLOW;	// AUTOLINE
		ledsOnPortViewerArrayIsActive[ 15 ] = ledsOnPortViewerArrayColor[ 15 ] = BLUE;		// ERROR IRQ
		ledsOnPortViewerArrayIsActive[ 16 ] = ledsOnPortViewerArrayColor[ 16 ] = YELLOW;	// WRITE
		ledsOnPortViewerArrayIsActive[ 17 ] = ledsOnPortViewerArrayColor[ 17 ] = YELLOW;	// WRITE IRQ

	} // dataInColors
	//	----------	----------	----------	----------	----------	----------	----------	----------
	private void dataOutColors() {

		// Used while entry 0 is off: entries 0 to 9 plus 14, 16 and 17 are yellow and clickable,
		// and 10 to 13 and 15 are blue and locked.
		ledsOnPortViewerArrayIsActive[  0 ] = ledsOnPortViewerArrayColor[  0 ] = YELLOW;	//  1
		ledsOnPortViewerArrayIsActive[  1 ] = ledsOnPortViewerArrayColor[  1 ] = YELLOW;	//  2
		ledsOnPortViewerArrayIsActive[  2 ] = ledsOnPortViewerArrayColor[  2 ] = YELLOW;	//  4
		ledsOnPortViewerArrayIsActive[  3 ] = ledsOnPortViewerArrayColor[  3 ] = YELLOW;	//  8
		ledsOnPortViewerArrayIsActive[  4 ] = ledsOnPortViewerArrayColor[  4 ] = YELLOW;	// 16
		ledsOnPortViewerArrayIsActive[  5 ] = ledsOnPortViewerArrayColor[  5 ] = YELLOW;	// 32
		ledsOnPortViewerArrayIsActive[  6 ] = ledsOnPortViewerArrayColor[  6 ] = YELLOW;	// 64
		ledsOnPortViewerArrayIsActive[  7 ] = ledsOnPortViewerArrayColor[  7 ] = YELLOW;	// 128
		ledsOnPortViewerArrayIsActive[  8 ] = ledsOnPortViewerArrayColor[  8 ] = YELLOW;	// NC
		ledsOnPortViewerArrayIsActive[  9 ] = ledsOnPortViewerArrayColor[  9 ] = YELLOW;	// NC
		ledsOnPortViewerArrayIsActive[ 10 ] = ledsOnPortViewerArrayColor[ 10 ] = BLUE;		// IRQ (ACK#)
		ledsOnPortViewerArrayIsActive[ 11 ] = ledsOnPortViewerArrayColor[ 11 ] = BLUE;		// BUSY
		ledsOnPortViewerArrayIsActive[ 12 ] = ledsOnPortViewerArrayColor[ 12 ] = BLUE;		//	ERROR
		ledsOnPortViewerArrayIsActive[ 13 ] = ledsOnPortViewerArrayColor[ 13 ] = BLUE;		//	ONLINE
		ledsOnPortViewerArrayIsActive[ 14 ] = ledsOnPortViewerArrayColor[ 14 ] = YELLOW;	// AUTOLINE
		ledsOnPortViewerArrayIsActive[ 15 ] = ledsOnPortViewerArrayColor[ 15 ] = BLUE;		// ERROR IRQ
		ledsOnPortViewerArrayIsActive[ 16 ] = ledsOnPortViewerArrayColor[ 16 ] = YELLOW;	// WRITE
		ledsOnPortViewerArrayIsActive[ 17 ] = ledsOnPortViewerArrayColor[ 17 ] = YELLOW;	// WRITE IRQ

	} // dataOutColors
	//	----------	----------	----------	----------	----------	----------	----------	----------

} //Led
