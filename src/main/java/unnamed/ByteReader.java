package unnamed;

import java.io.InputStream;

public class ByteReader {

    byte[] buffer;
    int pos;
    private InputStream io;

    public ByteReader(InputStream is, int len) {
        pos = 0;
        io = is;
        buffer = new byte[4];
        pos = 0;
        try {
            io.read(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void readBlock(int len) {
        pos = 0;
        buffer = new byte[len];
        try {
            io.read(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int readInt() {
        pos += 4;
        return (buffer[pos - 4] << 24) & 0xff000000 | (buffer[pos - 3] << 16) & 0xff0000 | (buffer[pos - 2] << 8) & 0xff00 | buffer[pos - 1] & 0xff;
    }

    public final byte readByte() {
        pos += 1;
        return buffer[pos - 1];
    }

    public ByteReader() {
    }
}
