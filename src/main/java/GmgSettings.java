/*
 * Saves and restores three kinds of game data as single records in separate record stores: a
 * profile, a high-score table and a sound flag. It also loads a packed string table for one
 * language and reads the GMG configuration from application properties and a settings text
 * resource. saveSettings fills the shared saveBuffer field by field in big-endian order, and
 * writeRecord replaces the whole store with that one record. loadSettings reads the last record
 * back through readRecord and walks it in the same order, so the two layouts must change together.
 * loadGmgConfig and loadSettingsText fill the static GMG fields and labels, and either can set
 * gmgMode back to 0.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GmgSettings {
    /**
     * Holds 0 when GMG is off, 1 for "On" and 2 for "Slideshow". loadGmgConfig and
     * loadSettingsText reset it to 0 when required properties or labels are missing.
     */
    public static int gmgMode;
    public static int gmgType;
    /**
     * Set to 1 when GMG-AppState is "Open" and to 0 when it is "Close" or absent. openUrl quits
     * the game on 0 and changes the game state otherwise.
     */
    public static int appState;
    /**
     * Holds 0 for "Boot" and 2 for "Exit". It holds 1 for "Menu", and 1 is also the value used
     * when GMG-Location is absent.
     */
    public static int location;
    /**
     * True only when loadGmgConfig finds the /GMG/imgt.png resource, and that check runs only when
     * GMG-Location is present.
     */
    public static boolean imageAvailable;
    /**
     * Slots 0 to 2 hold GMG-URL1 to GMG-URL3 and slot 3 holds GMG-URLT; any of them may be null.
     */
    public static String[] urls;
    public static boolean ready = false;
    /**
     * Indexed by Game.language. Every code has two letters, which parseSettings relies on when it
     * skips the tag in front of a value.
     */
    public static final String[] languageCodes = new String[]{
        "en", "fr", "it", "de", "es", "pt", "br"
    };
    /**
     * Slot 0 holds the prompt, 1 the menu label, 2 the close label, 3 the message and 4 the
     * GMG-URLT value.
     */
    public static String[] labels = new String[5];
    public static String prompt;
    public static String message;
    public static String closeLabel;
    public static String menuLabel;
    /**
     * Decodes four bytes as a big-endian int. For example, bytes 00 00 01 02 give 258, and a first
     * byte of FF gives a negative result.
     */
    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24)
                + ((data[offset + 1] & 0xFF) << 16)
                + ((data[offset + 2] & 0xFF) << 8)
                + (data[offset + 3] & 0xFF);
    }
    /**
     * Stores the value big-endian at offset, the inverse of readInt. It returns the four bytes
     * written so callers can add that to their offset, and the array must have room up to offset +
     * 4.
     */
    private static int writeInt(int value, byte[] data, int offset) {
        int index = offset;
        data[index++] = (byte)(value >> 24 & 0xFF);
        data[index++] = (byte)(value >> 16 & 0xFF);
        data[index++] = (byte)(value >> 8 & 0xFF);
        data[index] = (byte)(value & 0xFF);
        return 4;
    }
    /**
     * One handle is shared by readRecord, deleteStore and writeRecord. Each of them clears and
     * reopens it, so these calls must not run at the same time.
     */
    private static RecordStore recordStore = null;
    // Returns the last record of the store, or null if it is empty or cannot be read.
    private static byte[] readRecord(String recordStoreName) {
        byte[] result = null;
        recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, false);
            int recordCount = recordStore.getNumRecords();
            if (recordCount == 0) {
                // An empty store is removed and null is returned, so the caller keeps its current
                // values.
                deleteStore(recordStoreName);
                return null;
            } else {
                // Reads ids 1 to recordCount in turn and keeps only the last one. This assumes the
                // ids have no gaps; a missing id throws into the catch below, which deletes the
                // store.
                int recordIndex = 0;
                while (recordIndex < recordCount) {
                    int recordId = recordIndex + 1;
                    result = recordStore.getRecord(recordId);
                    recordIndex++;
                }
                recordStore.closeRecordStore();
                return result;
            }
        } catch (Exception e) {
            // Any read failure deletes the store, so an unreadable record is dropped and the
            // static fields keep their current values.
            deleteStore(recordStoreName);
            return null;
        }
    }
    /**
     * Opens the store with create set, so a missing store is created first and then deleted. The
     * result is true unless an error other than RecordStoreException occurs.
     */
    public static boolean deleteStore(String storeName) {
        recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore != null) {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore(storeName);
                recordStore = null;
            }
            return true;
        } catch (RecordStoreException e) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Replaces the store's contents with the first dataLength bytes of saveBuffer as one record,
     * which keeps every store at a single record for readRecord.
     */
    private static void writeRecord(String recordStoreName, int dataLength) {
        if (deleteStore(recordStoreName)) {
            recordStore = null;
            try {
                recordStore = RecordStore.openRecordStore(recordStoreName, true);
                // When the record would not fit, nothing is added and the recreated store stays
                // empty, so the next load finds no record.
                if (dataLength > recordStore.getSizeAvailable()) {
                    return;
                }
                recordStore.addRecord(saveBuffer, 0, dataLength);
                recordStore.closeRecordStore();
                return;
            } catch (Exception e) {
                // A failed add deletes the store rather than keep a partial one.
                deleteStore(recordStoreName);
                return;
            }
        }
    }
    /**
     * Scratch buffer used by saveSettings for one save at a time: it is allocated before the save,
     * read by writeRecord, and set to null afterwards.
     */
    public static byte[] saveBuffer;
    /**
     * Reads store 0 (profile), 1 (high scores) or 2 (sound) into static fields of Profile,
     * HighScores and GameScreen. Other ids do nothing, and a missing or unreadable store leaves
     * the fields unchanged.
     */
    public static void loadSettings(int storeId) {
        char[] nameBuf = new char[4];
        int offset = 0;
        if (storeId == 0) {
            byte[] data = readRecord("BZP");
            if (data != null) {
                // The record begins with the version string that saveSettings wrote. It is not
                // read back, only skipped by the length of the current MIDlet-Version.
                String version = Buzz.instance.getAppProperty("MIDlet-Version");
                offset += version.length();
                int i;
                HighScores.profileFlag = data[offset++] != 0;
                Profile.totalScore = readInt(data, offset);
                offset += 4;
                Profile.gamesPlayed = readInt(data, offset);
                offset += 4;
                Profile.bestScore = readInt(data, offset);
                offset += 4;
                i = 0;
                // Names are stored as exactly four bytes, padded with spaces on save, so trim
                // removes the padding.
                while (i < 4) {
                    nameBuf[i] = (char)data[offset++];
                    i++;
                }
                Profile.playerName = new String(nameBuf).trim();
                i = 0;
                while (i < Profile.options.length) {
                    Profile.options[i] = data[offset++];
                    i++;
                }
                i = 0;
                // For each category its scores come first and then its total, matching the write
                // order in saveSettings.
                while (i < Profile.categoryScores.length) {
                    int j = 0;
                    while (j < Profile.categoryScores[i].length) {
                        Profile.categoryScores[i][j] = readInt(data, offset);
                        offset += 4;
                        j++;
                    }
                    Profile.categoryTotals[i] = readInt(data, offset);
                    offset += 4;
                    i++;
                }
            }
        } else if (storeId == 1) {
            byte[] data = readRecord("BZR");
            if (data != null) {
                int i = 0;
                // Seven tables of three entries, each 16 bytes: a four-byte name followed by three
                // ints for score, rounds and time.
                while (i < 7) {
                    int j = 0;
                    while (j < 3) {
                        int k = 0;
                        while (k < 4) {
                            nameBuf[k] = (char)data[offset++];
                            k++;
                        }
                        // Unlike the profile name, these names keep their space padding.
                        HighScores.names[i][j] = new String(nameBuf);
                        HighScores.scores[i][j] = readInt(data, offset);
                        offset += 4;
                        HighScores.rounds[i][j] = readInt(data, offset);
                        offset += 4;
                        HighScores.times[i][j] = readInt(data, offset);
                        offset += 4;
                        j++;
                    }
                    i++;
                }
                i = 0;
                // One byte per unlock flag follows the 336 bytes of entries; any nonzero byte
                // reads as true.
                while (i < HighScores.unlocked.length) {
                    HighScores.unlocked[i] = data[offset++] != 0;
                    i++;
                }
            }
        } else if (storeId == 2) {
            byte[] data = readRecord("BZS");
            if (data != null) {
                // Only the first byte matters: 1 means sound on, and any other value means off.
                GameScreen.soundEnabled = data[0] == 1;
            }
        }
    }
    /**
     * Writes the same fields loadSettings reads, in the same order, then hands the buffer to
     * writeRecord. Any exception, including running past the end of the fixed-size buffer, is
     * swallowed, and nothing is written.
     */
    public static void saveSettings(int storeId) {
        int offset = 0;
        if (storeId == 0) {
            // These 200 bytes must hold the version characters, 1 flag byte, 12 bytes of ints, 4
            // name bytes, the options, and 4 bytes for each category score and total.
            saveBuffer = new byte[200];
            try {
                String version = Buzz.instance.getAppProperty("MIDlet-Version");
                char[] versionChars = version.toCharArray();
                int i = 0;
                while (i < versionChars.length) {
                    // Each char is cut down to its low eight bits.
                    saveBuffer[offset++] = (byte)versionChars[i];
                    i++;
                }
                saveBuffer[offset++] = (byte)(HighScores.profileFlag ? 1 : 0);
                offset += writeInt(Profile.totalScore, saveBuffer, offset);
                offset += writeInt(Profile.gamesPlayed, saveBuffer, offset);
                offset += writeInt(Profile.bestScore, saveBuffer, offset);
                i = 0;
                while (i < 4) {
                    // Names shorter than four characters are padded with spaces (32), and longer
                    // ones keep only their first four characters.
                    if (i < Profile.playerName.length()) {
                        saveBuffer[offset++] = (byte)Profile.playerName.charAt(i);
                    } else {
                        saveBuffer[offset++] = 32;
                    }
                    i++;
                }
                i = 0;
                while (i < Profile.options.length) {
                    saveBuffer[offset++] = Profile.options[i];
                    i++;
                }
                i = 0;
                while (i < Profile.categoryScores.length) {
                    int j = 0;
                    while (j < Profile.categoryScores[i].length) {
                        offset += writeInt(Profile.categoryScores[i][j], saveBuffer, offset);
                        j++;
                    }
                    offset += writeInt(Profile.categoryTotals[i], saveBuffer, offset);
                    i++;
                }
                writeRecord("BZP", offset);
            } catch (Exception exception) {
            }
            saveBuffer = null;
        } else if (storeId == 1) {
            // Seven times three entries of 16 bytes use 336 bytes, leaving 64 of the 400 for
            // unlock flags.
            saveBuffer = new byte[400];
            try {
                int i = 0;
                while (i < 7) {
                    int j = 0;
                    while (j < 3) {
                        int k = 0;
                        while (k < 4) {
                            if (k < HighScores.names[i][j].length()) {
                                saveBuffer[offset++] = (byte)HighScores.names[i][j].charAt(k);
                            } else {
                                saveBuffer[offset++] = 32;
                            }
                            k++;
                        }
                        offset += writeInt(HighScores.scores[i][j], saveBuffer, offset);
                        offset += writeInt(HighScores.rounds[i][j], saveBuffer, offset);
                        offset += writeInt(HighScores.times[i][j], saveBuffer, offset);
                        j++;
                    }
                    i++;
                }
                i = 0;
                while (i < HighScores.unlocked.length) {
                    saveBuffer[offset++] = (byte)(HighScores.unlocked[i] ? 1 : 0);
                    i++;
                }
                writeRecord("BZR", offset);
            } catch (Exception exception) {
            }
            saveBuffer = null;
        } else if (storeId == 2) {
            // Only one byte of the ten allocated is written.
            saveBuffer = new byte[10];
            try {
                saveBuffer[0] = (byte)(GameScreen.soundEnabled ? 1 : 0);
                writeRecord("BZS", 1);
            } catch (Exception exception) {
            }
            saveBuffer = null;
        }
    }
    /**
     * Fills strings[i] for every string in the language's table, or, when requiredIndices is not
     * null, only for the indices it lists and null for the rest. strings must have room for the
     * whole table, and read errors are swallowed, which can leave it partly filled.
     */
    public static void readStrings(int languageIndex, String[] strings, short[] requiredIndices) {
        System.gc();
        try {
            InputStream stream = Buzz.instance.getClass().getResourceAsStream(Game.textFiles[languageIndex]);
            DataInputStream dataInputStream = new DataInputStream(stream);
            // Files for language indices 0 to 2 start with a table of int offsets. The code skips
            // to entry languageIndex, reads it, then skips the offset minus the bytes already
            // read. For index 2: skip 8 bytes, read the int at bytes 8 to 11, which leaves the
            // stream at position 12, so the second skip lands on the absolute offset.
            if (languageIndex < 3) {
                dataInputStream.skip(languageIndex * 4);
                int indexOffset = dataInputStream.readInt();
                indexOffset -= languageIndex * 4;
                indexOffset -= 4;
                dataInputStream.skip(indexOffset);
            } else {
                // Other files carry a single four-byte header, which is skipped.
                dataInputStream.skip(4L);
            }
            // The table header is a short string count followed by a short maximum length, and the
            // maximum sizes the char buffer shared by all strings.
            short stringCount = dataInputStream.readShort();
            int[] lengths = new int[stringCount];
            int maxLength = dataInputStream.readShort();
            char[] charBuffer = new char[maxLength];
            int i = 0;
            while (i < stringCount) {
                // a set high bit means the length continues in a second byte
                lengths[i] = dataInputStream.readByte();
                // For example, bytes 0x85 0x02: the first reads as -123 and has its high bit set,
                // so the length becomes 5 | (2 << 7) = 261.
                if ((lengths[i] & 0x80) != 0) {
                    lengths[i] = (lengths[i] & 0x7F)
                            | dataInputStream.readByte() << 7;
                }
                i++;
            }
            i = 0;
            while (i < stringCount) {
                int j = 0;
                while (j < lengths[i]) {
                    int byteValue = dataInputStream.readByte();
                    // Bytes are taken as unsigned, so every character is in the range 0 to 255.
                    if (byteValue < 0) {
                        byteValue = 256 + byteValue;
                    }
                    charBuffer[j] = (char)byteValue;
                    j++;
                }
                if (requiredIndices == null) {
                    strings[i] = new String(charBuffer, 0, lengths[i]);
                } else {
                    // Linear search for i among the wanted indices; k reaching the end of the
                    // array means i is not wanted.
                    int k = 0;
                    while (k < requiredIndices.length) {
                        if (requiredIndices[k] == i) {
                            break;
                        }
                        k++;
                    }
                    if (k < requiredIndices.length) {
                        strings[i] = new String(charBuffer, 0, lengths[i]);
                    } else {
                        strings[i] = null;
                    }
                }
                i++;
            }
        } catch (Exception e) {
        }
        System.gc();
    }
    /**
     * Reads the GMG properties in a fixed order and stops early at two points. It stops when the
     * mode is off or unknown, and when the URLs the chosen type needs are missing, in which case
     * the mode is reset to 0.
     */
    public static void loadGmgConfig() {
        gmgMode = 0;
        String modeString = Buzz.instance.getAppProperty("GMG-Modes");
        // GMG-Modes is tried first and GMG-Mode only when it is absent. Any value other than Off,
        // On or Slideshow leaves the mode at 0.
        if (modeString == null) {
            modeString = Buzz.instance.getAppProperty("GMG-Mode");
        }
        if (modeString != null) {
            if (modeString.equals("Off")) {
                gmgMode = 0;
            } else if (modeString.equals("On")) {
                gmgMode = 1;
            } else if (modeString.equals("Slideshow")) {
                gmgMode = 2;
            }
        }
        if (gmgMode == 0) {
            return;
        }
        String appStateString = Buzz.instance.getAppProperty("GMG-AppState");
        if (appStateString != null) {
            // An unrecognised value leaves appState as it was.
            if (appStateString.equals("Open")) {
                appState = 1;
            } else if (appStateString.equals("Close")) {
                appState = 0;
            }
        } else {
            appState = 0;
        }
        String typeString = Buzz.instance.getAppProperty("GMG-Type");
        // A missing type or "WAP" gives type 0 and "Static" gives type 1; any other value leaves
        // gmgType unchanged.
        if (typeString != null && !typeString.equals("WAP")) {
            if (typeString.equals("Static")) {
                gmgType = 1;
            }
        } else {
            gmgType = 0;
        }
        urls = new String[4];
        urls[0] = Buzz.instance.getAppProperty("GMG-URL1");
        urls[1] = Buzz.instance.getAppProperty("GMG-URL2");
        urls[2] = Buzz.instance.getAppProperty("GMG-URL3");
        urls[3] = Buzz.instance.getAppProperty("GMG-URLT");
        // The GMG-URLT value is also stored as label 4.
        if (urls[3] != null) {
            labels[4] = urls[3];
        }
        // Type 0 needs all of GMG-URL1 to GMG-URL3, and mode 1 with type 1 needs GMG-URLT. Mode 2
        // with type 1 passes without any URL.
        if ((gmgType == 0
                    && (urls[0] == null || urls[1] == null || urls[2] == null))
                || (gmgMode == 1
                        && gmgType == 1 && urls[3] == null)) {
            gmgMode = 0;
            return;
        }
        String locString = Buzz.instance.getAppProperty("GMG-Location");
        // The image check runs only when GMG-Location is set. Without that property, location
        // becomes 1 and imageAvailable keeps its previous value.
        if (locString != null) {
            if (locString.equals("Exit")) {
                location = 2;
            } else if (locString.equals("Menu")) {
                location = 1;
            } else if (locString.equals("Boot")) {
                location = 0;
            }
            try {
                // If GameScreen.instance is null, the exception is caught and the image counts as
                // unavailable.
                InputStream imgStream = GameScreen.instance.getClass().getResourceAsStream(
                        "/GMG/imgt.png");
                if (imgStream == null) {
                    imageAvailable = false;
                    return;
                } else {
                    imageAvailable = true;
                    return;
                }
            } catch (Exception e) {
                imageAvailable = false;
            }
        } else {
            location = 1;
        }
    }
    /**
     * Reads /GMG/GMG_settings.txt into lines and passes them to parseSettings. If no menu label
     * results, the GMG-Menu-gn property is used instead, and GMG is turned off when that is
     * missing too or the file cannot be read.
     */
    public static void loadSettingsText() {
        try {
            InputStream resourceStream = Buzz.instance.getClass().getResourceAsStream(
                    "/GMG/GMG_settings.txt");
            StringBuffer lineBuffer = new StringBuffer();
            Vector lines = new Vector();
            int c = resourceStream.read();
            while (c != -1) {
                char ch = (char)c;
                // Lines end at '\r' and every '\n' is dropped, so CRLF and CR line endings both
                // work, while text that uses only '\n' arrives as one line.
                if (ch == '\r') {
                    lines.addElement(lineBuffer.toString());
                    lineBuffer.delete(0, lineBuffer.length());
                } else if (ch != '\n') {
                    lineBuffer.append(ch);
                }
                c = resourceStream.read();
            }
            // The text after the last '\r' becomes a final line, which may be empty.
            lines.addElement(lineBuffer.toString());
            resourceStream.close();
            parseSettings(lines);
            if (menuLabel == null) {
                menuLabel = decodeUnicodeEscapes(Buzz.instance.getAppProperty(
                        "GMG-Menu-gn"));
                labels[1] = menuLabel;
            }
            if (menuLabel == null) {
                gmgMode = 0;
            }
        } catch (IOException e) {
            gmgMode = 0;
        }
    }
    /**
     * For each non-empty line, picks up the prompt, menu, message and close labels tagged with the
     * current language code, plus a generic "gn" prompt. Lines with other tags are ignored, and a
     * later line with the same tag overrides an earlier one.
     */
    private static void parseSettings(Vector lines) {
        int lineCount = lines.size();
        int i = 0;
        while (i < lineCount) {
            String line = (String)lines.elementAt(i);
            if (!line.equals("")) {
                if (line.startsWith("[GMG-Prompt-" + languageCodes[Game.language] + "]")) {
                    // The value starts right after the tag: "[GMG-Prompt-" is 12 characters, and
                    // the two-letter code plus "]" brings the cut to 15.
                    prompt = decodeUnicodeEscapes(line.substring("[GMG-Prompt-".length() + 3));
                    if (prompt != null) {
                        labels[0] = prompt;
                    }
                } else if (line.startsWith("[GMG-Prompt-gn]")) {
                    // The generic prompt is used only when no prompt is set yet, so a
                    // language-specific line after it overrides it, while one before it wins.
                    // labels[0] is set here only if a menu label was already parsed.
                    if (prompt == null) {
                        prompt = decodeUnicodeEscapes(line.substring("[GMG-Prompt-".length() + 3));
                        if (menuLabel != null) {
                            labels[0] = prompt;
                        }
                    }
                } else if (line.startsWith("[GMG-Menu-" + languageCodes[Game.language] + "]")) {
                    menuLabel = decodeUnicodeEscapes(line.substring("[GMG-Menu-".length() + 3));
                    if (menuLabel != null) {
                        labels[1] = menuLabel;
                    }
                } else if (line.startsWith("[GMG-Message-" + languageCodes[Game.language] + "]")) {
                    message = decodeUnicodeEscapes(line.substring("[GMG-Message-".length() + 3));
                    if (message != null) {
                        labels[3] = message;
                    }
                } else if (line.startsWith("[GMG-Close-" + languageCodes[Game.language] + "]")) {
                    closeLabel = decodeUnicodeEscapes(line.substring("[GMG-Close-".length() + 3));
                    if (closeLabel != null) {
                        labels[2] = closeLabel;
                    }
                }
            }
            i++;
        }
    }
    private static String decodeUnicodeEscapes(String input) {
        if (input == null) {
            return null;
        }
        int pos = 0;
        int len = input.length();
        StringBuffer buffer = new StringBuffer();
        while (pos < len) {
            char ch = input.charAt(pos);
            if (ch == '\\'
                    && pos + 6 <= len
                    && input.charAt(pos + 1) == 'u') {
                String hexCode = input.substring(pos + 2, pos + 6);
                buffer.append((char)Integer.parseInt(hexCode, 16));
                pos += 6;
            } else {
                buffer.append(ch);
                pos++;
            }
        }
        return buffer.toString();
    }
    /**
     * Asks the platform to open url and ignores any failure. It then quits when appState is 0, and
     * otherwise calls Game.setState(79).
     */
    public static void openUrl(String url) {
        try {
            Buzz.instance.platformRequest(url);
        } catch (Exception e) {
        }
        if (appState == 0) {
            Game.quit();
        } else {
            Game.setState(79);
        }
    }
}
