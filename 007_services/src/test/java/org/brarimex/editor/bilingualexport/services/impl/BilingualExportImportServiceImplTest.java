/*
 * Exercises a round trip through BilingualExportImportServiceImpl: each test writes a small
 * two-unit XLIFF file into its temporary directory, exports it as a review document, edits that
 * document, imports it back and reads the targets. The .doc review is edited as plain text and the
 * .docx by rewriting word/document.xml inside its zip. Export has to run before any edit or
 * import, since the review file only exists afterwards and its path is derived from the txlf name.
 */
package org.brarimex.editor.bilingualexport.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.brarimex.editor.bilingualexport.services.BilingualExportConfig;
import org.brarimex.editor.bilingualexport.services.BilingualExportImportResultType;
import org.brarimex.editor.bilingualexport.services.BilingualExportResult;
import org.brarimex.editor.bilingualexport.services.BilingualExportType;
import org.brarimex.editor.bilingualexport.services.BilingualImportConfig;
import org.brarimex.editor.bilingualexport.services.BilingualImportResult;
import org.brarimex.editor.bilingualexport.services.BilingualReviewExtensionType;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BilingualExportImportServiceImplTest {

	/**
	 * JUnit gives each test its own empty directory, so names such as a.txlf and the derived
	 * review and merged files cannot clash between tests.
	 */
	@TempDir
	Path _dir;

	private final BilingualExportImportServiceImpl _service = new BilingualExportImportServiceImpl();

	/**
	 * Unit 1 carries a g tag in both source and target, unit 2 is plain text; lockSecond adds
	 * tx:locked to unit 2's source.
	 */
	private File txlf(String name, boolean lockSecond) throws IOException {
		File file = _dir.resolve(name).toFile();
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\" xmlns:tx=\"urn:brarimex:foundation3:xliff\">"
				+ "<file original=\"a.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\"><body>"
				+ "<trans-unit id=\"1\"><source>Hello <g id=\"1\">world</g></source><target>Hallo <g id=\"1\">Welt</g></target></trans-unit>"
				+ "<trans-unit id=\"2\"><source" + (lockSecond ? " tx:locked=\"true\"" : "") + ">Bye</source><target>Tschuess</target></trans-unit>"
				+ "</body></file></xliff>";
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * The review lands beside the txlf, named by swapping ".txlf" for "_review." plus the
	 * extension, so a.txlf becomes a_review. followed by that extension.
	 */
	private File export(File txlf, BilingualReviewExtensionType extension) throws IOException {
		BilingualExportConfig config = new BilingualExportConfig();
		config.setExportType(BilingualExportType.BILINGUAL_REVIEW_EXPORT);
		config.setOutputExtension(extension);
		config.setTxlfFiles(List.of(txlf));
		config.setIncludeInstructions(true);
		BilingualExportResult result = _service.bilingualExport(config, null);
		assertEquals(BilingualExportImportResultType.SUCCESS, result.getBilingualOperationResultType());
		File review = _dir.resolve(txlf.getName().replace(".txlf", "_review." + extension.getExtension())).toFile();
		assertTrue(review.isFile());
		return review;
	}

	/**
	 * accept decides whether tracked changes count as accepted; merged asks for a separate _merged
	 * copy instead of changing the txlf itself.
	 */
	private BilingualImportResult importReview(File review, File txlf, boolean accept, boolean merged) throws IOException {
		BilingualImportConfig config = new BilingualImportConfig();
		config.setReviewFiles(List.of(review));
		config.setTxlfFiles(List.of(txlf));
		config.setAcceptTrackedChanges(accept);
		config.setCreateMergedFile(merged);
		return _service.bilingualImport(config, null);
	}

	/**
	 * The ordinal is zero-based and the result is XLIFF markup, g tags included; dispose runs even
	 * when the lookup throws.
	 */
	private static String target(File txlf, int ordinal) {
		XliffDocument document = new XliffDocument(txlf);
		try {
			return document.getSegment(ordinal).getTarget().getXliffContent();
		} finally {
			document.dispose();
		}
	}

	/**
	 * The assertion fails the test, showing the file text, when the expected snippet is absent,
	 * rather than leaving the file silently unchanged.
	 */
	private static void replace(File file, String from, String to) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains(from), text);
		Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void reviewedTranslationsOfADocComeBackWithTheirTags() throws IOException {
		File txlf = txlf("a.txlf", false);
		File review = export(txlf, BilingualReviewExtensionType.DOC);

		// The id stamped into the txlf by the export must be the only id found in the review,
		// which is what pairs the two files.
		String reviewId = _service.detectIdInTxlfFile(txlf);
		assertEquals(java.util.Set.of(reviewId), _service.detectIdsInReviewFile(review));

		// {1} and {2} stand for the g tag's start and end, so keeping them lets import rebuild the
		// tag: "Servus {1}Welt{2}!" becomes Servus <g id="1">Welt</g>!.
		replace(review, "Hallo {1}Welt{2}", "Servus {1}Welt{2}!");
		replace(review, "Tschuess", "Auf Wiedersehen");
		BilingualImportResult result = importReview(review, txlf, true, true);

		assertEquals(BilingualExportImportResultType.SUCCESS, result.getBilingualOperationResultType());
		// a merged copy takes the changes; the file itself keeps its translations
		File merged = _dir.resolve("a_merged.txlf").toFile();
		assertEquals("Servus <g id=\"1\">Welt</g>!", target(merged, 0));
		assertEquals("Auf Wiedersehen", target(merged, 1));
		assertEquals("Tschuess", target(txlf, 1));
	}

	@Test
	void trackedChangesOfADocxAreTakenAsAcceptedOrRejected() throws IOException {
		File txlf = txlf("b.txlf", false);
		File review = export(txlf, BilingualReviewExtensionType.DOCX);
		// Turns unit 2's run into a deletion of Tschuess plus an insertion of Ciao, the markup of
		// a tracked replacement.
		editDocument(review, "<w:r><w:t xml:space=\"preserve\">Tschuess</w:t></w:r>",
				"<w:del><w:r><w:delText>Tschuess</w:delText></w:r></w:del><w:ins><w:r><w:t>Ciao</w:t></w:r></w:ins>");

		// Rejecting drops the insertion and keeps the deleted text, so the target stays Tschuess;
		// the later accepting import then takes Ciao.
		assertEquals(BilingualExportImportResultType.SUCCESS,
				importReview(review, txlf, false, false).getBilingualOperationResultType());
		assertEquals("Tschuess", target(txlf, 1));

		assertEquals(BilingualExportImportResultType.SUCCESS,
				importReview(review, txlf, true, false).getBilingualOperationResultType());
		assertEquals("Ciao", target(txlf, 1));
	}

	@Test
	void lockedSegmentsAndUnpairedFilesAreReportedNotChanged() throws IOException {
		File txlf = txlf("c.txlf", true);
		File review = export(txlf, BilingualReviewExtensionType.DOC);
		replace(review, "Tschuess", "Ciao");

		// Editing a locked segment makes the import fail and name the review file, while the
		// locked target keeps its text.
		BilingualImportResult result = importReview(review, txlf, true, false);
		assertEquals(BilingualExportImportResultType.ERROR, result.getBilingualOperationResultType());
		assertEquals(review, result.getReviewFilesMessageResult().get(0).getFile());
		assertEquals("Tschuess", target(txlf, 1));

		// d.txlf was never exported, so it carries no id and cannot be paired with c's review.
		File other = txlf("d.txlf", false);
		assertNull(_service.detectIdInTxlfFile(other));
		result = importReview(review, other, true, false);
		assertEquals(BilingualExportImportResultType.ERROR, result.getBilingualOperationResultType());
		assertFalse(result.getReviewFilesMessageResult().get(0).getErrorMessages().isEmpty());
	}

	/** Rewrites word/document.xml of a .docx as Word would after an edit. */
	private static void editDocument(File docx, String from, String to) throws IOException {
		// Writes to a sibling file and moves it over the original only after the try closes both
		// zips, since the open archive cannot be rewritten in place.
		File edited = new File(docx.getPath() + ".edited");
		try (ZipFile zip = new ZipFile(docx); OutputStream out = Files.newOutputStream(edited.toPath());
				ZipOutputStream copy = new ZipOutputStream(out)) {
			for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
				byte[] bytes;
				try (InputStream in = zip.getInputStream(entry)) {
					bytes = in.readAllBytes();
				}
				if (entry.getName().equals("word/document.xml")) {
					String xml = new String(bytes, StandardCharsets.UTF_8);
					assertTrue(xml.contains(from), xml);
					bytes = xml.replace(from, to).getBytes(StandardCharsets.UTF_8);
				}
				// A fresh entry with only the name makes the stream compute size and checksum
				// anew, which the edited document.xml needs now that its length changed.
				copy.putNextEntry(new ZipEntry(entry.getName()));
				copy.write(bytes);
				copy.closeEntry();
			}
		}
		Files.move(edited.toPath(), docx.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}
}
