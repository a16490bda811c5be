/*
 * Shows one entry of a shared 18-entry bit table as a read-only "0" or "1" text cell, and toggles
 * that bit on a left click when the entry's active flag allows it. Each instance starts its own
 * polling thread when it is built. Every 100 ms the thread compares the bit with its last seen
 * value and, on a change, schedules a text refresh on the Swing event thread. The thread of the
 * instance numbered 0 also rewrites every entry's active flag on each cycle, choosing between two
 * fixed sets according to entry 0.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class BitField extends JTextField {

	/**
	 * Size of both shared tables; field numbers must lie in 0..17, or setFieldValue, which runs
	 * inside the constructor, throws ArrayIndexOutOfBoundsException.
	 */
	private static final int howManyFieldsAre = 18;
	private static int fieldWidth = 12;
	private static int fieldHeight = 15;
	/**
	 * Shared by all instances and indexed by field number; it holds the raw bit, which
	 * setFieldValue may show inverted, and every entry starts false.
	 */
	public static boolean fieldsOnPortViewerArrayValue[] = new boolean[howManyFieldsAre];
	/**
	 * Rewritten on each cycle by the thread of instance 0; every entry is false until that
	 * thread's first pass, so clicks do nothing before then.
	 */
	public static boolean fieldsOnPortViewerArrayIsActive[] = new boolean[howManyFieldsAre];
	private int thisFieldNumber;
	/**
	 * Created during field initialisation, before the constructor body runs, but started only at
	 * the end of InitField.
	 */
	private UpdateField updateField = new UpdateField(this);
	
	private static final int fieldUpdateDelay = 100;			// milliseconds


	//	----------	----------	----------	----------	----------	----------	----------	----------

	public BitField(int coordinateXOnParent, int coordinateYOnParent, int thisFieldNumber, String toolTip) {

		// the field number must be known before the initial value is shown and the update thread starts
		setThisFieldNumber(thisFieldNumber);
		InitField();
		// Fixes the position and the 12 by 15 size taken from fieldWidth and fieldHeight.
		setFieldLocation(coordinateXOnParent, coordinateYOnParent);
		setToolTipText(toolTip);

	}
	//	----------	----------	----------	----------	----------	----------	----------	----------
	private void InitField() {

		setPreferredSize(new Dimension(fieldWidth, fieldHeight));
		// Transparent, so the parent's background shows around the digit.
		setOpaque(false);

		addMouseListener(new MouseFunctions(this));

		setDisabledTextColor(Color.BLACK);
		setFont(new Font("Arial", Font.BOLD, 12));

		// Typing cannot change the text, so it changes only through setFieldValue; mouse presses
		// still reach the listener.
		setEditable(false);
		// Shows the bit at once, because the thread redraws only after a later change.
		setFieldValue();
		// The loop never exits, so each instance keeps one polling thread for the life of the
		// program.
		updateField.start();

	}
	//	----------	----------	----------	----------	----------	----------	----------	----------
	private static class MouseFunctions extends MouseAdapter {
		private final BitField bitField;
		private MouseFunctions(BitField bitField) { this.bitField = bitField; }
		public void mousePressed(MouseEvent e) {

			// Left button only, and only while the entry is active; the new value reaches the
			// screen through the polling thread within one delay period.
			if( e.getButton() == MouseEvent.BUTTON1 && BitField.fieldsOnPortViewerArrayIsActive[ bitField.thisFieldNumber ]) {
					BitField.fieldsOnPortViewerArrayValue[ bitField.thisFieldNumber ] = !BitField.fieldsOnPortViewerArrayValue[ bitField.thisFieldNumber ];
				}
			}

		}
	//	----------	----------	----------	----------	----------	----------	----------	----------
	public void setThisFieldNumber(int thisFieldNumber) { this.thisFieldNumber = thisFieldNumber; }
	public void setFieldLocation(int coordinateXOnParent, int coordinateYOnParent) {
	    
		setBounds(coordinateXOnParent, coordinateYOnParent, fieldWidth, fieldHeight);
	}
	//	----------	----------	----------	----------	----------	----------	----------	----------
	public void setFieldValue() {
		// Example: with entry 1 false the text is "1", while with entry 2 false it is "0".
		switch( thisFieldNumber ) {
		case 1: case 11: case 14: case 17:		
			setText("" + (!fieldsOnPortViewerArrayValue[ thisFieldNumber ] ? 1 : 0));	// inverted
			break;
		default:
			setText("" + (!fieldsOnPortViewerArrayValue[ thisFieldNumber ] ? 0 : 1));
			break;
		}

	} //setFieldValue
    
	//	----------	----------	----------	----------	----------	----------	----------	----------
	private static class UpdateField extends Thread {
		private final BitField bitField;
		private UpdateField(BitField bitField) { this.bitField = bitField; }
		boolean fieldTemp;

		public void run() {

			// Taking a snapshot first means the first pass redraws only after a real change.
			fieldTemp = BitField.fieldsOnPortViewerArrayValue[ bitField.thisFieldNumber ];

			while(true) {
			
				if(fieldTemp != BitField.fieldsOnPortViewerArrayValue[ bitField.thisFieldNumber ]) {
					// setText is handed to the event thread instead of being called from this
					// polling thread.
					SwingUtilities.invokeLater(bitField::setFieldValue);
					fieldTemp = BitField.fieldsOnPortViewerArrayValue[ bitField.thisFieldNumber ];
					}

				// This runs on every cycle, not only on a change, so the active flags are
				// reapplied from entry 0 each 100 ms.
				if (bitField.thisFieldNumber == 0) {
					if(!fieldsOnPortViewerArrayValue[ 0 ])
						bitField.dataOutActives();

					if(fieldsOnPortViewerArrayValue[ 0 ])
						bitField.dataInActives();
					}		

				// An interrupt is swallowed and the loop goes on.
				try { Thread.sleep(fieldUpdateDelay); } catch (InterruptedException e) { }

			} //while

		} //run
	}
	//	----------	----------	----------	----------	----------	----------	----------	----------
	private void dataInActives() {

		// Used while entry 0 is true: only entries 0, 1, 14, 16 and 17 stay clickable.
		fieldsOnPortViewerArrayIsActive[  0 ] = true;			//  1
		fieldsOnPortViewerArrayIsActive[  1 ] = true;			//  2
		fieldsOnPortViewerArrayIsActive[  2 ] = false;			//  4
		fieldsOnPortViewerArrayIsActive[  3 ] = false;			//  8
		fieldsOnPortViewerArrayIsActive[  4 ] = false;			// 16
		fieldsOnPortViewerArrayIsActive[  5 ] = false;			// 32
		fieldsOnPortViewerArrayIsActive[  6 ] = false;			// 64
		fieldsOnPortViewerArrayIsActive[  7 ] = false;			// 128
		fieldsOnPortViewerArrayIsActive[  8 ] = false;			// NC
		fieldsOnPortViewerArrayIsActive[  9 ] = false;			// NC
		fieldsOnPortViewerArrayIsActive[ 10 ] = false;			// IRQ (ACK#)
		fieldsOnPortViewerArrayIsActive[ 11 ] = false;			// BUSY
		fieldsOnPortViewerArrayIsActive[ 12 ] = false;			//	ERROR
		fieldsOnPortViewerArrayIsActive[ 13 ] = false;			//	ONLINE
		fieldsOnPortViewerArrayIsActive[ 14 ] = true;			// AUTOLINE
		fieldsOnPortViewerArrayIsActive[ 15 ] = false;			//	ERROR IRQ
		fieldsOnPortViewerArrayIsActive[ 16 ] = true;			// WRITE
		fieldsOnPortViewerArrayIsActive[ 17 ] = true;			//	WRITE IRQ

	}
	//	----------	----------	----------	----------	----------	----------	----------	----------
	private void dataOutActives() {

		// Used while entry 0 is false: entries 0 to 9 plus 14, 16 and 17 are clickable, and 10 to
		// 13 and 15 are locked; entry 0 is active in both sets, so clicking it switches between
		// them.
		fieldsOnPortViewerArrayIsActive[  0 ] = true;			//  1
		fieldsOnPortViewerArrayIsActive[  1 ] = true;			//  2
		fieldsOnPortViewerArrayIsActive[  2 ] = true;			//  4
		fieldsOnPortViewerArrayIsActive[  3 ] = true;			//  8
		fieldsOnPortViewerArrayIsActive[  4 ] = true;			// 16
		fieldsOnPortViewerArrayIsActive[  5 ] = true;			// 32
		fieldsOnPortViewerArrayIsActive[  6 ] = true;			// 64
		fieldsOnPortViewerArrayIsActive[  7 ] = true;			// 128
		fieldsOnPortViewerArrayIsActive[  8 ] = true;			// NC
		fieldsOnPortViewerArrayIsActive[  9 ] = true;			// NC
		fieldsOnPortViewerArrayIsActive[ 10 ] = false;			// IRQ (ACK#)
		fieldsOnPortViewerArrayIsActive[ 11 ] = false;			// BUSY
		fieldsOnPortViewerArrayIsActive[ 12 ] = false;			//	ERROR
		fieldsOnPortViewerArrayIsActive[ 13 ] = false;			//	ONLINE
		fieldsOnPortViewerArrayIsActive[ 14 ] = true;			// AUTOLINE
		fieldsOnPortViewerArrayIsActive[ 15 ] = false;			//	ERROR IRQ
		fieldsOnPortViewerArrayIsActive[ 16 ] = true;			// WRITE
		fieldsOnPortViewerArrayIsActive[ 17 ] = true;			//	WRITE IRQ

	}
	//	----------	----------	----------	----------	----------	----------	----------	----------

} //BitField
