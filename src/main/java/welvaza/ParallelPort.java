/*
 * Reads and writes the two parallel ports through a native byte-level I/O library and presents
 * each port as an 18-element boolean array indexed by connector pin. A read loads the data, status
 * and control registers into a 24-bit scratch array and remaps those bits onto a static pin array.
 * A write first reads the registers, overlays the pin array onto the bits, and writes all three
 * registers back. Getters return copies of the pin array and setters accept 18-element arrays. The
 * WithNoInverted variants flip pins 1, 11, 14 and 17. Every public method is static synchronized,
 * so calls are serialized on the shared pin arrays and register fields.
 */
package welvaza;

/**
 *
 * @brief Library for interfacing with the parallel port
 *
 */

public class ParallelPort {

    /**
     * Each port's status and control addresses sit at base+1 and base+2; these values are passed
     * directly to the native calls.
     */
    private static final int lpt1DataPortAddr = 0x378;
    private static final int lpt1StatusPortAddr = 0x379;
    private static final int lpt1ControlPortAddr = 0x37a;

    private static final int lpt2DataPortAddr = 0x278;
    private static final int lpt2StatusPortAddr = 0x279;
    private static final int lpt2ControlPortAddr = 0x27a;

    private static final int LPT1 = 1;
    private static final int LPT2 = 2;

    /**
     * Hold the last register values read or written; every read or write of the matching port
     * overwrites them.
     */
    private static int lpt1Data;
    private static int lpt1Status;
    private static int lpt1Control;

    private static int lpt2Data;
    private static int lpt2Status;
    private static int lpt2Control;

    /**
     * Index n holds connector pin n, so indices 1 to 17 are pins. These arrays are shared between
     * the read and write paths of each port.
     */
    private static boolean[] lpt1Port = new boolean[18];
    private static boolean[] lpt2Port = new boolean[18];

    static {
	// Class initialization fails with UnsatisfiedLinkError if the native "welvaza" library cannot
	// be found.
	System.loadLibrary("welvaza");
    }

    private static native int readOneByte(int port);

    private static native void writeOneByte(int port, int data);

    private static int readOneByteFromPort(int port) {
	return readOneByte(port);
    }

    private static void writeOneByteToPort(int port, int data) {
	writeOneByte(port, data);
    }

    private static void readFromLPT1() {
	// Scratch layout: indices 0-7 hold data bits, 8-15 status bits and 16-23 control bits, each at
	// its bit position.
	boolean[] temp1 = new boolean[24];

	lpt1Data = readOneByteFromPort(lpt1DataPortAddr);
	lpt1Status = readOneByteFromPort(lpt1StatusPortAddr);
	lpt1Control = readOneByteFromPort(lpt1ControlPortAddr);
	for (int i = 0; i < 8; i++) {
	    // Example: a data value of 0x05 sets temp1[0] and temp1[2], which become pins 2 and 4
	    // below.
	    temp1[i] = (lpt1Data & (1 << i)) != 0;
	    temp1[i + 8] = (lpt1Status & (1 << i)) != 0;
	    temp1[i + 16] = (lpt1Control & (1 << i)) != 0;
	}

	// index n is connector pin n; index 0 is bit 5 of the control register
	lpt1Port[0] = temp1[21];
	// Pin 1 is control bit 0, pins 2-9 are data bits 0-7, pin 10 is status bit 6, pin 14 is
	// control bit 1 and pin 15 is status bit 3.
	lpt1Port[1] = temp1[16];
	lpt1Port[2] = temp1[0];
	lpt1Port[3] = temp1[1];
	lpt1Port[4] = temp1[2];
	lpt1Port[5] = temp1[3];
	lpt1Port[6] = temp1[4];
	lpt1Port[7] = temp1[5];
	lpt1Port[8] = temp1[6];
	lpt1Port[9] = temp1[7];
	lpt1Port[10] = temp1[14];
	lpt1Port[11] = temp1[15];
	lpt1Port[12] = temp1[13];
	lpt1Port[13] = temp1[12];
	lpt1Port[14] = temp1[17];
	lpt1Port[15] = temp1[11];
	lpt1Port[16] = temp1[18];
	lpt1Port[17] = temp1[19];
    }

    private static void writeToLPT1() {
	boolean[] temp1 = new boolean[24];
	// The registers are read first so that bits mapped to no pin (status bits 0-2 and control bits
	// 4, 6 and 7) are written back as read.
	lpt1Data = readOneByteFromPort(lpt1DataPortAddr);
	lpt1Status = readOneByteFromPort(lpt1StatusPortAddr);
	lpt1Control = readOneByteFromPort(lpt1ControlPortAddr);
	for (int i = 0; i < 8; i++) {
	    temp1[i] = (lpt1Data & (1 << i)) != 0;
	    temp1[i + 8] = (lpt1Status & (1 << i)) != 0;
	    temp1[i + 16] = (lpt1Control & (1 << i)) != 0;
	}

	// This is the exact inverse of the mapping in readFromLPT1, so a read followed by a write
	// leaves every mapped bit unchanged.
	temp1[21] = lpt1Port[0];
	temp1[16] = lpt1Port[1];
	temp1[0] = lpt1Port[2];
	temp1[1] = lpt1Port[3];
	temp1[2] = lpt1Port[4];
	temp1[3] = lpt1Port[5];
	temp1[4] = lpt1Port[6];
	temp1[5] = lpt1Port[7];
	temp1[6] = lpt1Port[8];
	temp1[7] = lpt1Port[9];
	temp1[14] = lpt1Port[10];
	temp1[15] = lpt1Port[11];
	temp1[13] = lpt1Port[12];
	temp1[12] = lpt1Port[13];
	temp1[17] = lpt1Port[14];
	temp1[11] = lpt1Port[15];
	temp1[18] = lpt1Port[16];
	temp1[19] = lpt1Port[17];
	// The values are reset because the loop below builds them with +=.
	lpt1Data = 0;
	lpt1Status = 0;
	lpt1Control = 0;
	for (int i = 0; i < 8; i++) {
	    // Each bit is added at most once, so + acts as OR. For example, pins 2 and 4 alone give a
	    // data value of 0x05.
	    lpt1Data += temp1[i] ? (1 << i) : 0;
	    lpt1Status += temp1[i + 8] ? (1 << i) : 0;
	    lpt1Control += temp1[i + 16] ? (1 << i) : 0;
	}
	// All three registers are written on every call, in data, status, control order.
	writeOneByteToPort(lpt1DataPortAddr, lpt1Data);
	writeOneByteToPort(lpt1StatusPortAddr, lpt1Status);
	writeOneByteToPort(lpt1ControlPortAddr, lpt1Control);
    }

    private static void readFromLPT2() {
	// Same steps as readFromLPT1, using the 0x278 base and the lpt2 fields.
	boolean[] temp2 = new boolean[24];

	lpt2Data = readOneByteFromPort(lpt2DataPortAddr);
	lpt2Status = readOneByteFromPort(lpt2StatusPortAddr);
	lpt2Control = readOneByteFromPort(lpt2ControlPortAddr);

	for (int i = 0; i < 8; i++) {
	    temp2[i] = (lpt2Data & (1 << i)) != 0;
	    temp2[i + 8] = (lpt2Status & (1 << i)) != 0;
	    temp2[i + 16] = (lpt2Control & (1 << i)) != 0;
	}
	lpt2Port[0] = temp2[21];
	lpt2Port[1] = temp2[16];
	lpt2Port[2] = temp2[0];
	lpt2Port[3] = temp2[1];
	lpt2Port[4] = temp2[2];
	lpt2Port[5] = temp2[3];
	lpt2Port[6] = temp2[4];
	lpt2Port[7] = temp2[5];
	lpt2Port[8] = temp2[6];
	lpt2Port[9] = temp2[7];
	lpt2Port[10] = temp2[14];
	lpt2Port[11] = temp2[15];
	lpt2Port[12] = temp2[13];
	lpt2Port[13] = temp2[12];
	lpt2Port[14] = temp2[17];
	lpt2Port[15] = temp2[11];
	lpt2Port[16] = temp2[18];
	lpt2Port[17] = temp2[19];
    }

    private static void writeToLPT2() {
	// Same steps as writeToLPT1 for the second port.
	boolean[] temp2 = new boolean[24];
	lpt2Data = readOneByteFromPort(lpt2DataPortAddr);
	lpt2Status = readOneByteFromPort(lpt2StatusPortAddr);
	lpt2Control = readOneByteFromPort(lpt2ControlPortAddr);
	for (int i = 0; i < 8; i++) {
	    temp2[i] = (lpt2Data & (1 << i)) != 0;
	    temp2[i + 8] = (lpt2Status & (1 << i)) != 0;
	    temp2[i + 16] = (lpt2Control & (1 << i)) != 0;
	}

	temp2[21] = lpt2Port[0];
	temp2[16] = lpt2Port[1];
	temp2[0] = lpt2Port[2];
	temp2[1] = lpt2Port[3];
	temp2[2] = lpt2Port[4];
	temp2[3] = lpt2Port[5];
	temp2[4] = lpt2Port[6];
	temp2[5] = lpt2Port[7];
	temp2[6] = lpt2Port[8];
	temp2[7] = lpt2Port[9];
	temp2[14] = lpt2Port[10];
	temp2[15] = lpt2Port[11];
	temp2[13] = lpt2Port[12];
	temp2[12] = lpt2Port[13];
	temp2[17] = lpt2Port[14];
	temp2[11] = lpt2Port[15];
	temp2[18] = lpt2Port[16];
	temp2[19] = lpt2Port[17];
	lpt2Data = 0;
	lpt2Status = 0;
	lpt2Control = 0;
	for (int i = 0; i < 8; i++) {
	    lpt2Data += temp2[i] ? (1 << i) : 0;
	    lpt2Status += temp2[i + 8] ? (1 << i) : 0;
	    lpt2Control += temp2[i + 16] ? (1 << i) : 0;
	}
	writeOneByteToPort(lpt2DataPortAddr, lpt2Data);
	writeOneByteToPort(lpt2StatusPortAddr, lpt2Status);
	writeOneByteToPort(lpt2ControlPortAddr, lpt2Control);
    }

    /**
     * Each call performs a hardware read and returns a fresh copy, so changes the caller makes to
     * the result do not reach lpt1Port.
     */
    public static synchronized boolean[] getLPT1Port() {
	boolean[] temp1 = new boolean[18];
	readFromLPT1();
	for (int i = 0; i < 18; i++) {
	    temp1[i] = lpt1Port[i];
	}
	return temp1;
    }

    public static synchronized boolean[] getLPT2Port() {
	boolean[] temp2 = new boolean[18];
	readFromLPT2();
	for (int i = 0; i < 18; i++) {
	    temp2[i] = lpt2Port[i];
	}
	return temp2;
    }

    /**
     * Pins 1, 11, 14 and 17 are flipped in the returned copy only; lpt1Port keeps the raw levels.
     */
    public static synchronized boolean[] getLPT1PortWithNoInverted() {
	boolean[] temp1 = new boolean[18];
	readFromLPT1();
	for (int i = 0; i < 18; i++) {
	    temp1[i] = lpt1Port[i];
	}

	// pins 1, 11, 14 and 17 are inverted by the hardware
	temp1[1] = !temp1[1];
	temp1[11] = !temp1[11];
	temp1[14] = !temp1[14];
	temp1[17] = !temp1[17];
	return temp1;
    }

    public static synchronized boolean[] getLPT2PortWithNoInverted() {
	boolean[] temp2 = new boolean[18];
	readFromLPT2();
	for (int i = 0; i < 18; i++) {
	    temp2[i] = lpt2Port[i];
	}

	temp2[1] = !temp2[1];
	temp2[11] = !temp2[11];
	temp2[14] = !temp2[14];
	temp2[17] = !temp2[17];
	return temp2;
    }

    /**
     * An array of any length other than 18 is ignored and nothing is written. A null array throws
     * NullPointerException.
     */
    public static synchronized void setLPT1Port(boolean[] lpt1PortParam) {
	if (lpt1PortParam.length == 18) {
	    for (int i = 0; i < 18; i++) {
		lpt1Port[i] = lpt1PortParam[i];
	    }
	    writeToLPT1();
	}
    }

    public static synchronized void setLPT2Port(boolean[] lpt2PortParam) {
	if (lpt2PortParam.length == 18) {
	    for (int i = 0; i < 18; i++) {
		lpt2Port[i] = lpt2PortParam[i];
	    }
	    writeToLPT2();
	}
    }

    /**
     * The four inverted pins are flipped before writing, so the caller passes the levels it wants
     * at the connector. lpt1Port then holds the flipped values.
     */
    public static synchronized void setLPT1PortWithNoInverted(
	    boolean[] lpt1PortParam) {
	if (lpt1PortParam.length == 18) {
	    for (int i = 0; i < 18; i++) {
		lpt1Port[i] = lpt1PortParam[i];
	    }

	    lpt1Port[1] = !lpt1Port[1];
	    lpt1Port[11] = !lpt1Port[11];
	    lpt1Port[14] = !lpt1Port[14];
	    lpt1Port[17] = !lpt1Port[17];
	    writeToLPT1();
	}
    }

    /**
     * Same as setLPT1PortWithNoInverted, applied to the second port.
     */
    public static synchronized void setLPT2PortWithNoInverted(
	    boolean[] lpt2PortParam) {
	if (lpt2PortParam.length == 18) {
	    for (int i = 0; i < 18; i++) {
		lpt2Port[i] = lpt2PortParam[i];
	    }
	    lpt2Port[1] = !lpt2Port[1];
	    lpt2Port[11] = !lpt2Port[11];
	    lpt2Port[14] = !lpt2Port[14];
	    lpt2Port[17] = !lpt2Port[17];
	    writeToLPT2();
	}
    }
}
