/*
 * Checks the ParallelPort library against the port file: each test writes register bytes with put,
 * calls the library, and reads bytes back with get. pins turns three register bytes into the
 * 18-pin array the library should return or accept, using PIN and INVERTED; its second argument
 * flips the inverted pins, matching the methods named WithNoInverted. The file is zeroed before
 * each test.
 */
package welvaza;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The library through the native welvaza on the stand-in file that WELVAZA_PORT names. */
public class ParallelPortTest {

    /** For each pin: its register (0 data, 1 status, 2 control) and its bit there. */
    private static final int[][] PIN = { { 2, 5 }, { 2, 0 }, { 0, 0 }, { 0, 1 }, { 0, 2 }, { 0, 3 },
	    { 0, 4 }, { 0, 5 }, { 0, 6 }, { 0, 7 }, { 1, 6 }, { 1, 7 }, { 1, 5 }, { 1, 4 }, { 2, 1 },
	    { 1, 3 }, { 2, 2 }, { 2, 3 } };
    /**
     * Positions in PIN, not bit numbers: control bits 0, 1 and 3 and status bit 7.
     */
    private static final int[] INVERTED = { 1, 11, 14, 17 };

    @BeforeEach
    void blankDevice() throws IOException {
	Files.write(Paths.get(System.getenv("WELVAZA_PORT")), new byte[0x400]);
    }

    /**
     * File offsets equal port addresses, so the bytes go to address, address + 1 and onward; each
     * call opens and closes the file.
     */
    public static void put(int address, int... bytes) throws IOException {
	try (RandomAccessFile port = new RandomAccessFile(System.getenv("WELVAZA_PORT"), "rw")) {
	    for (int i = 0; i < bytes.length; i++) {
		port.seek(address + i);
		port.write(bytes[i]);
	    }
	}
    }

    /**
     * read gives the byte as 0 to 255, or -1 past the end of the file.
     */
    public static int get(int address) throws IOException {
	try (RandomAccessFile port = new RandomAccessFile(System.getenv("WELVAZA_PORT"), "r")) {
	    port.seek(address);
	    return port.read();
	}
    }

    static boolean[] pins(int[] registers, boolean noInverted) {
	boolean[] pins = new boolean[18];
	for (int i = 0; i < 18; i++) {
	    // For lpt1 in the first test, status 0x58 has bit 6 set, so index 10 is true, and bit 7
	    // clear, so index 11 is false until the flip makes it true.
	    pins[i] = (registers[PIN[i][0]] & (1 << PIN[i][1])) != 0;
	}
	if (noInverted) {
	    for (int i : INVERTED) {
		pins[i] = !pins[i];
	    }
	}
	return pins;
    }

    @Test
    void readsThePinsOfEachPort() throws IOException {
	int[] lpt1 = { 0xa5, 0x58, 0x25 };
	int[] lpt2 = { 0x5a, 0xa7, 0xda };
	put(0x378, lpt1);
	put(0x278, lpt2);

	assertArrayEquals(pins(lpt1, false), ParallelPort.getLPT1Port());
	assertArrayEquals(pins(lpt1, true), ParallelPort.getLPT1PortWithNoInverted());
	assertArrayEquals(pins(lpt2, false), ParallelPort.getLPT2Port());
	assertArrayEquals(pins(lpt2, true), ParallelPort.getLPT2PortWithNoInverted());
    }

    @Test
    void writesThePinsOfEachPortAndKeepsTheUnmappedBits() throws IOException {
	int[] lpt1 = { 0x3c, 0xb8, 0x2a };
	int[] lpt2 = { 0xc3, 0x60, 0x05 };
	// Status and control start at 0xff so the unmapped bits, status 0 to 2 (0x07) and control 4, 6
	// and 7 (0xd0), can be seen to survive the write.
	put(0x379, 0xff, 0xff);
	put(0x279, 0xff, 0xff);

	ParallelPort.setLPT1Port(pins(lpt1, false));
	assertEquals(0x3c, get(0x378));
	assertEquals(0xb8 | 0x07, get(0x379));
	assertEquals(0x2a | 0xd0, get(0x37a));

	// Flipped pins passed to the WithNoInverted setter must give back the same raw bytes as lpt2.
	ParallelPort.setLPT2PortWithNoInverted(pins(lpt2, true));
	assertEquals(0xc3, get(0x278));
	assertEquals(0x60 | 0x07, get(0x279));
	assertEquals(0x05 | 0xd0, get(0x27a));

	ParallelPort.setLPT1PortWithNoInverted(pins(lpt2, true));
	ParallelPort.setLPT2Port(pins(lpt1, false));
	assertEquals(0x05 | 0xd0, get(0x37a));
	assertEquals(0x2a | 0xd0, get(0x27a));
    }

    @Test
    void ignoresAnArrayOfAnotherLength() throws IOException {
	// Neither data byte may change when the array is not 18 long.
	put(0x378, 0xff);
	put(0x278, 0xff);
	ParallelPort.setLPT1Port(new boolean[17]);
	ParallelPort.setLPT2PortWithNoInverted(new boolean[19]);
	assertEquals(0xff, get(0x378));
	assertEquals(0xff, get(0x278));
    }
}
