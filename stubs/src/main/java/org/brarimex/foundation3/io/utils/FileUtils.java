// Stand-in for the maker's foundation library: file helpers (encoding detection of text files).
package org.brarimex.foundation3.io.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.brarimex.foundation3.io.model.FileEncoding;
import org.brarimex.foundation3.io.model.FileStatus;

public final class FileUtils {

	/** How much of the file is looked at to tell the encoding. */
	private static final int SAMPLE_SIZE = 1 << 20;

	private FileUtils() {
	}

	/**
	 * Detects the encoding of a text file: a byte order mark decides first, then UTF-16 without a
	 * mark (zero bytes in every other place), then strict UTF-8; anything else is read as
	 * windows-1252.
	 */
	public static FileStatus getStatus(File file) throws IOException {
		byte[] sample;
		try (InputStream in = Files.newInputStream(file.toPath())) {
			sample = in.readNBytes(SAMPLE_SIZE);
		}
		return new FileStatus(new FileEncoding(detectEncoding(sample, sample.length < SAMPLE_SIZE)));
	}

	private static String detectEncoding(byte[] b, boolean wholeFile) {
		int n = b.length;
		if (n >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) {
			return StandardCharsets.UTF_8.name();
		}
		if (n >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE) {
			return StandardCharsets.UTF_16LE.name();
		}
		if (n >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) {
			return StandardCharsets.UTF_16BE.name();
		}
		int evenZeros = 0;
		int oddZeros = 0;
		for (int i = 0; i < n; i++) {
			if (b[i] == 0) {
				if (i % 2 == 0) {
					evenZeros++;
				} else {
					oddZeros++;
				}
			}
		}
		int pairs = n / 2;
		if (pairs > 0 && oddZeros > pairs * 0.3 && evenZeros < pairs * 0.05) {
			return StandardCharsets.UTF_16LE.name();
		}
		if (pairs > 0 && evenZeros > pairs * 0.3 && oddZeros < pairs * 0.05) {
			return StandardCharsets.UTF_16BE.name();
		}
		if (isUtf8(b, wholeFile)) {
			return StandardCharsets.UTF_8.name();
		}
		return "windows-1252";
	}

	private static boolean isUtf8(byte[] b, boolean wholeFile) {
		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT);
		CharBuffer out = CharBuffer.allocate(b.length + 1);
		// A sample cut in the middle of a character is not an error, so the end of input is only
		// claimed when the whole file was read.
		CoderResult result = decoder.decode(ByteBuffer.wrap(b), out, wholeFile);
		return !result.isError();
	}
}
