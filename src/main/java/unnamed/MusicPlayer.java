/*
 * Steps a sequence of patterns once per update call. orderTable gives each frame a start and a
 * length in patternData, whose entries are (instrument, delay) byte pairs. A change of instrument
 * loads that instrument's notes from instrumentTable and noteData into channels. On each new step,
 * envelope row 1 is added into row 2, and row 2 into the three levels. The data arrays must be
 * assigned before either method runs.
 */
package unnamed;

public class MusicPlayer {

    private int levelA;
    private int levelB;
    private int levelC;
    public int volume = 0;
    /**
     * Row 0 is a base, row 1 a per-step rate and row 2 the current step, one column for each of
     * the three levels.
     */
    private int[][] envelope = new int[3][3];
    private int stepA;
    private int stepB;
    private int stepC;
    public int count;
    /**
     * Holds up to 20 note rows: [0] is note byte 4, [1] is byte 0 plus 127, [2] is byte 2 signed
     * like the volume, [3] is byte 3, and [4] is the volume, negated when byte 1 is 2.
     */
    public int[][] channels = new int[20][5];
    private short instrument;
    private short lastInstrument = -1;
    private short delay;
    public short position;
    public short tick;
    public int frame;
    public int sampleIndex;
    public boolean looping;
    public boolean finished;
    private int holdCount = 0;
    private int minOrder;
    public short[] instrumentTable;
    public byte[] noteData;
    public short[] orderTable;
    public byte[] patternData;
    public byte[] volumeData;
    public byte[] flagData;

    public final void update() {
        // finished is true only for the call that wraps position, so a caller must check it after
        // each update.
        finished = false;
        // Order entries are pairs, so frame 2 reads its start from orderTable[4] and its length
        // from orderTable[5].
        short start = orderTable[frame << 1];
        short end = orderTable[(frame << 1) + 1];
        if (tick == 0) {
            int prevA = envelope[2][0];
            int prevB = envelope[2][1];
            int prevC = envelope[2][2];
            envelope[2][0] += envelope[1][0];
            envelope[2][1] += envelope[1][1];
            envelope[2][2] += envelope[1][2];
            // a step that changed sign stops at zero
            if (prevA * envelope[2][0] < 0) {
                envelope[2][0] = 0;
            }
            if (prevB * envelope[2][1] < 0) {
                envelope[2][1] = 0;
            }
            if (prevC * envelope[2][2] < 0) {
                envelope[2][2] = 0;
            }
            stepA = envelope[2][0];
            stepB = envelope[2][1];
            stepC = envelope[2][2];
            levelA += stepA;
            levelB += stepB;
            levelC += stepC;
            // Shift binds looser than plus, so with start 10 and position 0 the delay is
            // patternData[21] and the instrument is patternData[20].
            delay =  patternData[(start + position << 1) + 1];
            // A pair whose delay is zero is skipped, and the next pair's delay is used.
            if (delay == 0) {
                position++;
                delay =  patternData[(start + position << 1) + 1];
            }
            instrument =  patternData[start + position << 1];
            // Bytes are signed, so a stored -2 becomes instrument 254.
            if (instrument < 0) {
                instrument += 256;
            }
            // Channels are rebuilt only when the instrument changes; repeating an instrument
            // leaves the rows and count as they were.
            if (instrument != lastInstrument) {
                int idx = instrument;
                int vol = volume;
                count = 0;
                try {
                    minOrder = 0;
                    // instrumentTable pairs hold a note offset and a note count, and each note is
                    // five bytes in noteData, so offset 4 starts at byte 20.
                    for (int j = 0; j < instrumentTable[(idx << 1) + 1]; j++) {
                        int offset = instrumentTable[idx << 1];
                        channels[j][0] =  noteData[(offset + j) * 5 + 4];
                        channels[j][1] =  noteData[(offset + j) * 5] + 127;
                        channels[j][3] =  noteData[(offset + j) * 5 + 3];
                        channels[j][4] = vol;
                        if ( noteData[(offset + j) * 5 + 1] == 2) {
                            channels[j][4] = -channels[j][4];
                        }
                        // minOrder ends as the lowest note byte 3 and never above zero, since it
                        // starts at 0.
                        if (channels[j][3] < minOrder) {
                            minOrder = channels[j][3];
                        }
                        if (vol >= 0) {
                            channels[j][2] =  noteData[(offset + j) * 5 + 2];
                        } else {
                            channels[j][2] = -noteData[(offset + j) * 5 + 2];
                        }
                        count++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            lastInstrument = instrument;
            position++;
        }
        tick++;
        if (holdCount > 0) {
            holdCount--;
            return;
        }
        holdCount = 0;
        // The step ends once tick reaches its delay, so the next call reads the following pair.
        // When position reaches the frame's length, it wraps to 0.
        if (tick >= delay) {
            tick = 0;
            if (position >= end) {
                position = 0;
                finished = true;
            }
        }
    }

    /**
     * For each of the six flags set for this index, flags 0 to 2 set row 2 from volumeData[i+3]
     * and flags 3 to 5 set row 1 from volumeData[i-3]. Each value is row 0 times that byte, halved
     * with truncation toward zero. Entries whose flag is not set keep their earlier values.
     */
    public final void computeEnvelope(int index) {
        envelope[0][0] = 0;
        envelope[0][1] = 0;
        envelope[0][2] = 0;
        for (int i = 0; i < 6; i++) {
            if ( flagData[index * 6 + i] == 1) {
                if (i < 3) {
                    envelope[2][i] = envelope[0][i] *  volumeData[index * 6 + i + 3] / 2;
                } else {
                    envelope[1][i - 3] = envelope[0][i - 3] *  volumeData[index * 6 + i - 3] / 2;
                }
            }
        }
    }
}
