/*
 * Persists game state in MIDP record stores. saveState and loadState map GameData.purchased,
 * tutorialFlags and scores to records 1, 2 and 3 of one store. The music list keeps one UTF-8 song
 * name per record in a second store. Each method opens its store, creating it if absent, and
 * closes it in finally; an empty store is first seeded from the current GameData values.
 * openMusicFile reads a music file from the device file system through the FileConnection API.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordStore;

public final class RecordStoreManager {

    /**
     * Single shared instance; the constructor is private.
     */
    public static RecordStoreManager instance = new RecordStoreManager();
    private String storeName = "huaerduoduo";
    private RecordStore store;
    private String musicStoreName = "musics";
    private RecordStore musicStore;

    private RecordStoreManager() {
    }

    public final boolean saveState() {
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // Scores are packed as four big-endian bytes each, so n scores take 4n bytes.
            byte[] b = new byte[GameData.scores.length << 2];
            for (int i = 0; i < GameData.scores.length; i++) {
                byte[] temp = intToBytes(GameData.scores[i]);
                System.arraycopy(temp, 0, b, i << 2, 4);
            }

            // Record IDs start at 1, so a new store first gets records 1 to 3 added in that order,
            // and the setRecord calls below then rewrite them.
            if (store.getNumRecords() == 0) {
                store.addRecord(GameData.purchased, 0, GameData.purchased.length);
                store.addRecord(GameData.tutorialFlags, 0, GameData.tutorialFlags.length);
                store.addRecord(b, 0, b.length);
            }
            store.setRecord(1, GameData.purchased, 0, GameData.purchased.length);
            store.setRecord(2, GameData.tutorialFlags, 0, GameData.tutorialFlags.length);
            store.setRecord(3, b, 0, b.length);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing record, reports false, and the finally block still
            // tries to close the store.
            return false;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public final boolean loadState() {
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // On first run the store is seeded with the current defaults, and false tells the
            // caller that nothing was loaded.
            if (store.getNumRecords() == 0) {
                store.addRecord(GameData.purchased, 0, GameData.purchased.length);
                store.addRecord(GameData.tutorialFlags, 0, GameData.tutorialFlags.length);
                byte[] b = new byte[GameData.scores.length << 2];
                for (int i = 0; i < GameData.scores.length; i++) {
                    byte[] temp = intToBytes(GameData.scores[i]);
                    System.arraycopy(temp, 0, b, i << 2, 4);
                }
                store.addRecord(b, 0, b.length);
                return false;
            }
            // The loaded arrays replace the GameData references, so their lengths follow the
            // stored records.
            GameData.purchased = store.getRecord(1);
            GameData.tutorialFlags = store.getRecord(2);
            byte[] b = store.getRecord(3);
            for (int i = 0; i < GameData.scores.length; i++) {
                GameData.scores[i] = 0;
                // Rebuilds each score from its four bytes, high byte first, so 00 00 01 02 gives
                // 258. The & 0xff keeps a byte such as FF from becoming -1 and wiping the higher
                // bits.
                for (int j = 0; j < 4; j++) {
                    GameData.scores[i] = (GameData.scores[i] << 8) | (b[j + (i << 2)] & 0xff);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Splits big-endian, so 258 gives 00 00 01 02, the layout that loadState decodes.
     */
    private static byte[] intToBytes(int value) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) (value >>> (24 - (i << 3)));
        }
        return b;
    }

    public final boolean saveMusicList() {
        try {
            musicStore = RecordStore.openRecordStore(musicStoreName, true);
            for (int i = 0; i < GameData.songNames.length; i++) {
                byte[] b = GameData.songNames[i].getBytes("utf-8");
                // Name i goes to record i + 1, which is overwritten when it exists and appended
                // otherwise.
                if (i < musicStore.getNumRecords()) {
                    musicStore.setRecord(i + 1, b, 0, b.length);
                } else {
                    musicStore.addRecord(b, 0, b.length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                musicStore.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public final boolean loadMusicList() {
        try {
            musicStore = RecordStore.openRecordStore(musicStoreName, true);
            if (musicStore.getNumRecords() == 0) {
                for (int i = 0; i < GameData.songNames.length; i++) {
                    byte[] b = GameData.songNames[i].getBytes("utf-8");
                    musicStore.addRecord(b, 0, b.length);
                }
                return false;
            } else {
                // The list is resized to the record count, so names saved earlier replace the
                // built-in list.
                GameData.songNames = null;
                GameData.songNames = new String[musicStore.getNumRecords()];
                for (int i = 0; i < GameData.songNames.length; i++) {
                    byte[] b = musicStore.getRecord(i + 1);
                    GameData.songNames[i] = new String(b, "utf-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                musicStore.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static DataInputStream openMusicFile(String name) {
        try {
            // Keeps the name from "music_" onward, so "/res/music_3.mid" becomes "music_3.mid". A
            // name without "music_" makes substring throw, and the method returns null.
            String temp = name.substring(name.indexOf("music_"));
            String path = "file:///e:/huaer";
            System.out.println("path = " + path + "/" + temp);
            // The file is opened read-only, and any failure, such as a missing file, returns null.
            FileConnection fc = (FileConnection) Connector.open(path + "/" + temp, Connector.READ);
            System.out.println("exits = " + fc.exists());
            DataInputStream is = fc.openDataInputStream();
            return is;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
