/*
 * Reads big-endian values in order from a byte buffer filled from a stream. The constructor loads
 * the first four bytes, and readBlock swaps in the next len bytes. readInt and readByte then
 * consume bytes from pos. ResourceLoader also sets buffer and pos directly when it already holds
 * the data.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class ByteReader {

    byte[] buffer;
    int pos;
    private InputStream io;

    public ByteReader(InputStream is, int len) {
        io = is;
        buffer = new byte[4];
        pos = 0;
        try {
            readFully(io, buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void readBlock(int len) {
        pos = 0;
        buffer = new byte[len];
        try {
            readFully(io, buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int readInt() {
        pos += 4;
        // Each byte is shifted into place and masked so that sign extension cannot spill into
        // higher bytes. For example, bytes 00 00 01 FF give 511, not -1.
        return (buffer[pos - 4] << 24) & 0xff000000 | (buffer[pos - 3] << 16) & 0xff0000 | (buffer[pos - 2] << 8) & 0xff00 | buffer[pos - 1] & 0xff;
    }

    public final byte readByte() {
        pos += 1;
        return buffer[pos - 1];
    }

    public ByteReader() {
    }

    // a stream may deliver fewer bytes than asked in one read: read until b is full or the stream ends
    static void readFully(InputStream in, byte[] b) throws IOException {
        int n = 0;
        int r;
        while (n < b.length && (r = in.read(b, n, b.length - n)) > 0) {
            n += r;
        }
    }
}
