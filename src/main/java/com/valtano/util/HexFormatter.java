package com.valtano.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A readable hex dump of binary content, 16 bytes a line:
 * <pre>
 * 00000000  48 65 6c 6c 6f 0a 00 ff  01 02 03 04 05 06 07 08  Hello...........
 * </pre>
 * the offset of the line's first byte (8 hex digits), the bytes in hex with an extra space after
 * the eighth, and optionally the bytes as text.
 */
public class HexFormatter {
    public static final int BYTES_PER_LINE = 16;

    /** The dump, one line per 16 bytes, each ending with a newline; empty for no content. */
    public String _formattedString;

    private HexFormatter(String formattedString) {
        _formattedString = formattedString;
    }

    /**
     * Formats the stream's content (read to its end; the stream is closed). With showText each
     * line ends with its bytes as characters of the encoding (ISO-8859-1 when null); a byte that
     * is not a printable character on its own in that encoding shows as '.'.
     */
    public static HexFormatter fromInputStream(InputStream is, boolean showText, String encoding)
            throws IOException {
        byte[] bytes = Util.readAll(is);
        char[] chars = showText ? charTable(encoding == null ? StandardCharsets.ISO_8859_1
                : Charset.forName(encoding)) : null;
        StringBuilder sb = new StringBuilder(bytes.length * 4 + 80);
        for (int start = 0; start < bytes.length; start += BYTES_PER_LINE) {
            sb.append(String.format("%08x ", start));
            for (int i = start; i < start + BYTES_PER_LINE; i++) {
                if (i - start == BYTES_PER_LINE / 2) {
                    sb.append(' ');
                }
                sb.append(i < bytes.length ? String.format(" %02x", bytes[i] & 0xff) : "   ");
            }
            if (showText) {
                sb.append("  ");
                for (int i = start; i < Math.min(start + BYTES_PER_LINE, bytes.length); i++) {
                    sb.append(chars[bytes[i] & 0xff]);
                }
            }
            sb.append('\n');
        }
        return new HexFormatter(sb.toString());
    }

    /** The character each byte value shows as in the text column. */
    private static char[] charTable(Charset cs) {
        char[] table = new char[256];
        for (int b = 0; b < 256; b++) {
            String s = new String(new byte[] { (byte) b }, cs);
            char c = s.length() == 1 ? s.charAt(0) : '.';
            table[b] = (Character.isISOControl(c) || c == '\uFFFD' || !Character.isDefined(c)
                    || Character.isWhitespace(c) && c != ' ') ? '.' : c;
        }
        return table;
    }
}
