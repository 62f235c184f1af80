package org.brarimex.editor.contentvalidation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentTypeDetector {

    private static final String CANNOT_READ_FILE_LOG = "Cannot read file {}.";

    private static final int GZIP_FILE_HEADER = 0x1F8B0000;

    private static final Logger LOG = LoggerFactory.getLogger(ContentTypeDetector.class);

    private static final int UNKNOWN_FILE_HEADER = 0xFFFFFFFF;

    private static final int ZIP_FILE_HEADER = 0x504B0304;

    /**
     * Return true, if the file belongs to GZip format
     *
     * @param file
     *
     * @return true, if the file belongs to GZip format
     */
    public boolean isGZipFile(File file) {
        if (file.isDirectory()) {
            return false;
        }

        if (!file.canRead()) {
            LOG.error(CANNOT_READ_FILE_LOG, file.getAbsolutePath());
            return false;
        }

        // Fewer than four bytes cannot hold the header that readInt assembles from four reads.
        if (file.length() < 4) {
            return false;
        }

        int header = getHeader(file);

        // Only the first two bytes identify GZip, so the low half is masked off: 0x1F8B0800 &
        // 0xFFFF0000 gives 0x1F8B0000.
        return (header & 0xFFFF0000) == GZIP_FILE_HEADER;
    }

    /**
     * Return true, if the file belongs to Zip format
     *
     * @param file Zip file
     *
     * @return true, if the file belongs to Zip format
     */
    public boolean isZipFile(File file) {
        if (file.isDirectory()) {
            return false;
        }

        if (!file.canRead()) {
            LOG.error(CANNOT_READ_FILE_LOG, file.getAbsolutePath());
            return false;
        }

        if (file.length() < 4) {
            return false;
        }

        int header = getHeader(file);

        // Zip needs all four signature bytes to match, unlike the two-byte GZip check.
        return header == ZIP_FILE_HEADER;
    }

    /**
     * Return a header
     *
     * @param file file on HDD
     *
     * @return file header
     */
    private int getHeader(File file) {
        // Returned when opening or reading fails; it matches neither signature, so both checks
        // report false.
        int result = UNKNOWN_FILE_HEADER;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            result = readInt(is);
        } catch (IOException exc) {
            LOG.error(exc.getMessage(), exc);
        } finally {
            // The stream is null when the FileInputStream constructor threw, so there is nothing
            // to close.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException exc) {
                    LOG.error(exc.getMessage(), exc);
                }
            }
        }
        return result;
    }

    /**
     * Read int value from InputStream
     *
     * @param is
     *
     * @return int value
     *
     * @throws IOException
     */
    private int readInt(InputStream is) throws IOException {
        // Bytes are combined big-endian, first byte highest: 50 4B 03 04 gives 0x504B0304. Each
        // read() returns 0..255 here because the caller checked the length is at least 4.
        return is.read() << 24 | is.read() << 16 | is.read() << 8 | is.read();
    }
}
