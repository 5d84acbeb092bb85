package com.valtano.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

/** J9: the read-only hex dump of a binary file. */
class HexFormatterTest {
    private static final byte[] BYTES = { 'H', 'e', 'l', 'l', 'o', ',', ' ', 'W', 'o', 'r', 'l', 'd', '!',
        '\n', 0, 0x7f, (byte) 0xff, 'A', 'B' };

    private static String dump(boolean showText, String encoding) throws IOException {
        return HexFormatter.fromInputStream(new ByteArrayInputStream(BYTES), showText, encoding)._formattedString;
    }

    @Test
    void linesShowOffsetHexAndPrintableText() throws IOException {
        assertEquals("00000000  48 65 6c 6c 6f 2c 20 57  6f 72 6c 64 21 0a 00 7f  Hello, World!...\n"
            + "00000010  ff 41 42                                          \u00ffAB\n", dump(true, null));
        // 0xff alone is no UTF-8 character; without the text column the hex stays
        assertEquals("00000010  ff 41 42                                          .AB", dump(true, "UTF-8").split("\n")[1]);
        assertEquals("00000010  ff 41 42                                        ", dump(false, null).split("\n")[1]);
        assertEquals("", HexFormatter.fromInputStream(new ByteArrayInputStream(new byte[0]), true, null)._formattedString);
    }
}
