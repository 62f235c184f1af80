/*
 * Renders an Excel source file into per-sheet HTML files for the live preview and returns the data
 * gathered about each sheet. It primes the process monitor with the visible segment count, runs
 * the Excel previewer against the unwrapped XLIFF document, and lets the callbacks object gather
 * sheet data. That data is then copied into the result.
 */
package org.brarimex.editor.preview.html.live.ms;

import static org.brarimex.editor.preview.html.live.ms.LiveHtmlConstants.IMAGES_FOLDER_ALIAS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.services.BilingmentOperatorProvider;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.preview.services.LiveHtmlExcelCreationResult;
import org.brarimex.editor.preview.services.LiveHtmlPreviewCreationConfiguration;
import org.brarimex.editor.preview.services.SheetInfo;
import org.brarimex.filters3.msoffice.excel.htmlpreview.ExcelHtmlPreviewOptions;
import org.brarimex.filters3.msoffice.excel.htmlpreview.ExcelHtmlPreviewer;
import org.brarimex.foundation3.xliff.model.XliffDocument;

public class LiveExcelHtmlPreviewCreator {

	private static final String GENERATING_PREVIEW_VIEWABLE = Messages.getString("LiveExcelHtmlPreviewCreator.0"); //$NON-NLS-1$

	/**
	 * Supplied through the protected constructor. When null, createHtml builds a fresh callbacks
	 * object for each call; a supplied object is reused and keeps its map across calls.
	 */
	private final LiveExcelCallbacksImpl _callbacksCreator;

	public LiveExcelHtmlPreviewCreator() {
		this(null);
	}

	protected LiveExcelHtmlPreviewCreator(LiveExcelCallbacksImpl callbacksCreator) {
		_callbacksCreator = callbacksCreator;
	}

	public LiveHtmlExcelCreationResult createHtml(BilingmentOperatorProvider bilingmentOperatorProvider,
			LiveHtmlPreviewCreationConfiguration config) {

		File targetFolder = config.getTargetFolder();
		ProcessMonitor monitor = config.getMonitor();
		Bilingment document = config.getDocument();

		// Prepare process monitor
		monitor.setRemainingUnits(document.getTotalVisibleSegmentCount());
		monitor.message(GENERATING_PREVIEW_VIEWABLE);

		LiveExcelCallbacksImpl callbacksCreator = getCallbacksCreator() == null
				? new LiveExcelCallbacksImpl(targetFolder, config.getSegmentOffset(), monitor)
				: getCallbacksCreator();

		XliffDocument xliffDocument = bilingmentOperatorProvider.provideBilingmentOperator()
				.unwrapDocument(document, XliffDocument.class);

		// The prior flag is read from the Bilingment. It is forced to true on the XLIFF document
		// during rendering and restored in finally, even when the previewer throws, for example on
		// an abort.
		boolean xliffDocumentUseHiddenSegments = document.useHiddenSegments();
		try {
			xliffDocument.setUseHiddenSegments(true);

			ExcelHtmlPreviewer htmlPreviewer = new ExcelHtmlPreviewer(config.getSourceFile(), xliffDocument,
					callbacksCreator);

			ExcelHtmlPreviewOptions excelPreviewOptions = htmlPreviewer.getHtmlPreviewOptions();
			excelPreviewOptions.setImagesFolder(config.getImagesDir().getAbsolutePath());
			excelPreviewOptions.setImagesFolderAlias(IMAGES_FOLDER_ALIAS);
			// Hidden segments get URLs only if the document had them enabled before the override.
			excelPreviewOptions.setExportHiddenSegmentsUrls(xliffDocumentUseHiddenSegments);
			htmlPreviewer.setHtmlPreviewOptions(excelPreviewOptions);
			htmlPreviewer.createHtmlPreviewOfEachSheet(callbacksCreator);
		} finally {
			xliffDocument.setUseHiddenSegments(xliffDocumentUseHiddenSegments);
		}

		// The order follows the HashMap values, which is not tied to sheet number.
		List<SheetInfo> sheetsInfo = new ArrayList<SheetInfo>(callbacksCreator.getSheetsInfo().values());

		return new LiveHtmlExcelCreationResult(sheetsInfo);
	}

	private LiveExcelCallbacksImpl getCallbacksCreator() {
		return _callbacksCreator;
	}

}
