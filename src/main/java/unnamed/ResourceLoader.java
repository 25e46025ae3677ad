/*
 * Loads packed image resources and parses dance data into GameData arrays. readChunks splits a
 * resource holding a count, a size table and the payloads back to back, and loadImages turns each
 * payload into an Image. readChunks also creates the ByteReader that loadDanceData reuses, so an
 * image pack must be loaded first. loadDanceData fills per-index envelope, instrument, note,
 * volume, flag, order and pattern arrays in the layout MusicPlayer reads.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    
    public static ResourceLoader instance = new ResourceLoader();
    private ByteReader reader;
    private InputStream stream;
    private byte[] data;
    
    private ResourceLoader(){}
    
    public final Image[] loadImages(String path) {
        Image[] imgs = null;
        try {
            byte[][] r = readChunks(path);
            // If readChunks returned null, r.length throws and the catch leaves the result null.
            imgs = new Image[r.length];
            for (int i = 0; i < imgs.length; i++) {
                imgs[i] = Image.createImage(r[i], 0, r[i].length);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return imgs;
    }
    
    public static Image loadImage(String path) {
        Image img = null;
        try {
            img = Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    public final void loadDanceData(String name, int idx) {
        try {
            // available() sizes the buffer, so the whole resource must be available at once;
            // readFully stops early if the stream ends.
            InputStream is = getClass().getResourceAsStream(name);
            data = new byte[is.available()];
            ByteReader.readFully(is, data);
            is.close();
            // Reuses the reader made by readChunks. If none exists yet, this throws and the outer
            // catch drops the error silently.
            reader.pos = 0;
            reader.buffer = data;
            try {
                if (reader.buffer == null || reader.buffer.length == 0) {
                    return;
                }
                // Counts are stored offset by -127, so byte -127 means 0 and byte 0 means 127.
                int len = reader.readByte() + 127;
                // Each envelope table takes four bytes per entry.
                GameData.envelopeA[idx] = new byte[len << 2];
                for (int i = 0; i < GameData.envelopeA[idx].length; i++) {
                    GameData.envelopeA[idx][i] = reader.readByte();
                }
                GameData.envelopeB[idx] = new byte[len << 2];
                for (int j = 0; j < GameData.envelopeB[idx].length; j++) {
                    GameData.envelopeB[idx][j] = reader.readByte();
                }
                // Notes are gathered in a fixed 10000-byte scratch buffer; more data than that
                // throws and is caught below.
                byte[] b = new byte[10000];
                int s = 0;
                GameData.instrumentTable[idx] = new short[len << 1];
                int index = 0;
                for (int i = 0; i < len; i++) {
                    GameData.instrumentTable[idx][i << 1] = (short) index;
                    // Lengths are stored negated, so byte -3 means three notes, or 15 bytes.
                    // instrumentTable keeps each instrument's starting note and note count.
                    int length = -reader.readByte();
                    index += length;
                    GameData.instrumentTable[idx][(i << 1) + 1] = (short) length;
                    for (int k = 0; k < length * 5; k++) {
                        b[s] = reader.readByte();
                        s++;
                    }
                }
                GameData.noteData[idx] = new byte[s];
                System.arraycopy(b, 0, GameData.noteData[idx], 0, s);
                // A second count, with the same offset, gives the number of volume and flag rows
                // and also the number of order entries read below.
                len = reader.readByte() + 127;
                int s0 = 0;
                GameData.volumeData[idx] = new byte[len * 6];
                GameData.flagData[idx] = new byte[len * 6];
                // Each row is three volume bytes, one flag byte, then three more volume bytes.
                // volumeData keeps the six volumes and flagData the six bits.
                for (int row = 0; row < len; row++) {
                    GameData.volumeData[idx][s0] = reader.readByte();
                    GameData.volumeData[idx][s0 + 1] = reader.readByte();
                    GameData.volumeData[idx][s0 + 2] = reader.readByte();
                    // six flag bits, lowest bit first
                    short flags = reader.readByte();
                    for (int bitIndex = 0; bitIndex < 6; bitIndex++) {
                        // A flag byte of 5 gives bits 1, 0, 1, 0, 0, 0.
                        int bit = flags % 2;
                        flags -= bit;
                        flags = (short) (flags / 2);
                        GameData.flagData[idx][s0 + bitIndex] = (byte) bit;
                    }
                    GameData.volumeData[idx][s0 + 3] = reader.readByte();
                    GameData.volumeData[idx][s0 + 4] = reader.readByte();
                    GameData.volumeData[idx][s0 + 5] = reader.readByte();
                    s0 += 6;
                }
                b = new byte[10000];
                // Order entries repeat the instrument scheme: a negated length, then that many
                // pairs of pattern bytes, with offsets counted in pairs.
                GameData.orderTable[idx] = new short[len << 1];
                s = 0;
                int s2 = 0;
                for (int i = 0; i < len; i++) {
                    GameData.orderTable[idx][i << 1] = (short) s2;
                    int length = -reader.readByte();
                    s2 += length;
                    GameData.orderTable[idx][(i << 1) + 1] = (short) length;
                    for (int k = 0; k < length << 1; k++) {
                        b[s] = reader.readByte();
                        s++;
                    }
                }
                GameData.patternData[idx] = new byte[s];
                System.arraycopy(b, 0, GameData.patternData[idx], 0, s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }

    }
    
    /**
     * The layout is a big-endian count, one int size per chunk, then the chunks back to back. For
     * example, count 2 with sizes 100 and 50 reads an 8-byte table, then 150 bytes, copying bytes
     * 0-99 to chunk 0 and bytes 100-149 to chunk 1. A negative count returns null, as does any
     * read failure.
     */
    private byte[][] readChunks(String path) {
        int sum = 0;
        try {
            stream = null;
            stream = getClass().getResourceAsStream(path);
            reader = new ByteReader(stream, 4);
            int numRes;
            if ((numRes = reader.readInt()) < 0) {
                return null;
            }
            int[] sizes = new int[numRes];
            byte[][] chunks = new byte[numRes][];
            reader.readBlock(numRes * 4);
            for (int i = 0; i < numRes; i ++) {
                sizes[i] = reader.readInt();
                sum += sizes[i];
                chunks[i] = new byte[sizes[i]];
            }
            reader.readBlock(sum);
            for (int i = 0; i < numRes; i ++) {
                System.arraycopy(reader.buffer, reader.pos, chunks[i], 0, sizes[i]);
                reader.pos += sizes[i];
            }
            stream.close();
            stream = null;
            return chunks;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
