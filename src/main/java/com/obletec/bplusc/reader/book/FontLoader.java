/*
 * Opens a font file read-only and walks its table directory to find the name table. It then scans
 * the name records for the full name (ID 4), falling back to the first family name (ID 1) it met.
 * load keeps the result for getFontName and always closes the file, even when parsing throws. A
 * file with no name table or no matching record makes load throw IOException after fontName has
 * already been set to null.
 */
package com.obletec.bplusc.reader.book;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the name of a TrueType font from its file (the full name in the font's name table).
 */
class FontLoader {

    private String fontName;

    /** The name of the font last loaded. */
    final String getFontName() {
        return fontName;
    }

    final void load(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            fontName = readName(file);
        } finally {
            file.close();
        }
        if (fontName == null) {
            throw new IOException("no font name in " + path);
        }
    }

    private static String readName(RandomAccessFile file) throws IOException {
        // The table count sits at byte 4. Directory records start at byte 12 and are 16 bytes
        // each: tag, checksum, offset and length.
        file.seek(4);
        int tables = file.readUnsignedShort();
        long nameTable = -1;
        for (int i = 0; i < tables; i++) {
            file.seek(12 + i * 16);
            byte[] tag = new byte[4];
            file.readFully(tag);
            // Skips the checksum so the next read gets the table's offset, taken as unsigned.
            file.readInt();
            long offset = file.readInt() & 0xFFFFFFFFL;
            if ("name".equals(new String(tag, "US-ASCII"))) {
                nameTable = offset;
            }
        }
        if (nameTable < 0) {
            return null;
        }
        // The name table header holds format, record count and storage offset. The 12-byte records
        // start at byte 6.
        file.seek(nameTable + 2);
        int count = file.readUnsignedShort();
        int storage = file.readUnsignedShort();
        String family = null;
        for (int i = 0; i < count; i++) {
            file.seek(nameTable + 6 + i * 12);
            int platform = file.readUnsignedShort();
            file.readUnsignedShort();
            file.readUnsignedShort();
            int nameId = file.readUnsignedShort();
            int length = file.readUnsignedShort();
            int offset = file.readUnsignedShort();
            if (nameId != 4 && nameId != 1) {
                continue;
            }
            byte[] bytes = new byte[length];
            // String offsets count from the storage area, which itself counts from the table
            // start. With the table at 1000, storage at 66 and offset 20, the read starts at 1086.
            file.seek(nameTable + storage + offset);
            file.readFully(bytes);
            // Windows and Unicode names are UTF-16BE, Macintosh names single bytes.
            String name = platform == 1 ? new String(bytes, "ISO-8859-1") : new String(bytes, "UTF-16BE");
            // A full name returns at once. A family name is kept only if it is the first one seen,
            // so an ID 4 record anywhere in the list wins over it.
            if (nameId == 4) {
                return name;
            }
            if (family == null) {
                family = name;
            }
        }
        return family;
    }
}
