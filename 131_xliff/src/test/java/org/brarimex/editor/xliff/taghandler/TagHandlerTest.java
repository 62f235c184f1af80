/*
 * Checks that TagHandler pairs a bx tag and an ex tag in an XLIFF source, neither carrying a rid,
 * by giving both the same reference id. The source is parsed from a temporary file, converted with
 * TranslatableContentItemConverter and passed to createTranslatableContent with both flags false.
 */
package org.brarimex.editor.xliff.taghandler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.brarimex.editor.xliff.services.TranslatableContentItemConverter;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TagHandlerTest {

	@TempDir
	Path _dir;

	@Test
	void openAndCloseTagsWithoutRidArePairedInternally() throws Exception {
		File file = _dir.resolve("doc.txlf").toFile();
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">"
				+ "<file original=\"doc.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\"><body>"
				+ "<trans-unit id=\"1\"><source>a <bx id=\"1\" ctype=\"bold\"/>b<ex id=\"2\" ctype=\"bold\"/> c</source>"
				+ "</trans-unit></body></file></xliff>";
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		XliffSource source = new XliffDocument(file).getParagraphByPosition(1).getSegmentsIterator().iterator().next()
				.getSource();

		TagHandlerResult result = new TagHandler().createTranslatableContent(
				new TranslatableContentItemConverter().convert(source), source, false, false);

		List<TextHolder> holders = result.getCreatedContent().getTextHolders();
		// The holders are expected as text "a ", the bx tag, "b", the ex tag, " c", so indexes 1
		// and 3 are the two tags. The ex tag, whose own id is 2, must carry the bx tag's id "1".
		assertEquals("1", ((TypedPlaceable<?>) holders.get(1)).getReferenceId());
		assertEquals("1", ((TypedPlaceable<?>) holders.get(3)).getReferenceId());
	}
}
