/*
 * Checks the text DesktopXliffTemporaryDataExceptionHandler builds for a TemporaryDataException,
 * and that its creator hands out one shared instance. Expected fragments are read through
 * Messages, so the tests follow whatever that bundle holds.
 */
package org.brarimex.editor.xliff.desktop;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.brarimex.foundation3.xliff.TemporaryDataException;
import org.brarimex.foundation3.xliff.TemporaryDataException.CauseTypeEnum;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.junit.jupiter.api.Test;

/**
 * The message shown when a document's temporary data fail names the cause, the XLIFF file by its
 * name only, and where the corrupted data were put aside.
 */
class DesktopXliffTemporaryDataExceptionHandlerTest {

	private final DesktopXliffTemporaryDataExceptionHandler _handler = new DesktopXliffTemporaryDataExceptionHandler();

	@Test
	void namesCauseFileAndCorruptedPath() {
		XliffDocument document = new XliffDocument(new File("/work/projects/manual.txlf"));
		String message = _handler.prepareMessageToShow(
				new TemporaryDataException(CauseTypeEnum.EOF, document, "/tmp/manual.corrupted", null));

		// The EOF cause text must appear, the file appears by name without its directory, and the
		// corrupted copy's path appears in full. The absence of "!" shows no bundle key was
		// missing, because missing keys come back as !key!.
		assertTrue(message.contains(Messages.getString("DesktopXliffTemporaryDataExceptionHandler.0")), message);
		assertTrue(message.contains("manual.txlf"), message);
		assertFalse(message.contains("/work/projects"), message);
		assertTrue(message.contains("/tmp/manual.corrupted"), message);
		assertFalse(message.contains("!"), message);
	}

	@Test
	void ioCauseUsesCauseMessageAndLeavesOutMissingParts() {
		String message = _handler.prepareMessageToShow(
				new TemporaryDataException(CauseTypeEnum.IO, null, null, new IOException("disk full")));

		// For the IO cause the exception's own message is used. With no document and no path, no
		// "%s" placeholder may be left unfilled.
		assertTrue(message.contains("disk full"), message);
		assertFalse(message.contains("%s"), message);

		// An empty corrupted path must still produce the FILE_NOT_FOUND text.
		String notFound = _handler.prepareMessageToShow(
				new TemporaryDataException(CauseTypeEnum.FILE_NOT_FOUND, null, "", null));
		assertTrue(notFound.contains(Messages.getString("DesktopXliffTemporaryDataExceptionHandler.1")), notFound);
	}

	@Test
	void creatorHandsOutOneSharedHandler() {
		DesktopXliffTemporaryDataExceptionHandlerCreator creator = new DesktopXliffTemporaryDataExceptionHandlerCreator();
		// Two create calls must return the very same object.
		assertSame(creator.create(), creator.create());
	}
}
