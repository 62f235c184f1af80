/*
 * Renders a PowerPoint source file into per-slide HTML files for the live preview and returns the
 * collected slide data. It primes the process monitor with the visible segment count and runs the
 * PowerPoint previewer on the unwrapped XLIFF document. It then copies what the callbacks object
 * gathered into the result.
 */
package org.brarimex.editor.preview.html.live.ms;

import static org.brarimex.editor.preview.html.live.ms.LiveHtmlConstants.IMAGES_FOLDER_ALIAS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.services.BilingmentOperatorProvider;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.preview.services.LiveHtmlPowerPointCreationResult;
import org.brarimex.editor.preview.services.LiveHtmlPreviewCreationConfiguration;
import org.brarimex.editor.preview.services.SlideInfo;
import org.brarimex.filters3.msoffice.powerpoint.htmlpreview.PowerPointHtmlPreviewOptions;
import org.brarimex.filters3.msoffice.powerpoint.htmlpreview.PowerPointHtmlPreviewer;
import org.brarimex.foundation3.xliff.model.XliffDocument;

public class LivePowerPointHtmlPreviewCreator {

	private static final String GENERATING_PREVIEW_VIEWABLE = Messages.getString("LivePowerPointHtmlPreviewCreator.0"); //$NON-NLS-1$

	/**
	 * Set through the protected constructor. When null, createHtml builds a fresh callbacks object
	 * for each call; a supplied object is reused and keeps its map across calls.
	 */
	private final LivePowerPointCallbacksImpl _callbacksCreator;

	public LivePowerPointHtmlPreviewCreator() {
		this(null);
	}

	protected LivePowerPointHtmlPreviewCreator(LivePowerPointCallbacksImpl callbacksCreator) {
		_callbacksCreator = callbacksCreator;
	}

	public LiveHtmlPowerPointCreationResult createHtml(BilingmentOperatorProvider bilingmentOperatorProvider,
			LiveHtmlPreviewCreationConfiguration config) {

		File targetFolder = config.getTargetFolder();
		ProcessMonitor monitor = config.getMonitor();
		Bilingment document = config.getDocument();

		// Prepare process monitior
		monitor.setRemainingUnits(document.getTotalVisibleSegmentCount());
		monitor.message(GENERATING_PREVIEW_VIEWABLE);

		LivePowerPointCallbacksImpl callbacksCreator = getCallbacksCreator() == null
				? new LivePowerPointCallbacksImpl(targetFolder, config.getSegmentOffset(), monitor)
				: getCallbacksCreator();

		XliffDocument xliffDocument = bilingmentOperatorProvider.provideBilingmentOperator()
				.unwrapDocument(document, XliffDocument.class);

		// The prior flag comes from the Bilingment. The XLIFF document is forced to true while
		// rendering and set back to that value in finally, even when the previewer aborts.
		boolean xliffDocumentUseHiddenSegments = document.useHiddenSegments();
		try {
			xliffDocument.setUseHiddenSegments(true);

			PowerPointHtmlPreviewer htmlPreviewer = new PowerPointHtmlPreviewer(config.getSourceFile(), xliffDocument,
					callbacksCreator);

			// The options are built fresh here rather than read from the previewer.
			PowerPointHtmlPreviewOptions pptPreviewOptions = new PowerPointHtmlPreviewOptions();
			pptPreviewOptions.setImagesFolder(config.getImagesDir().getAbsolutePath());
			pptPreviewOptions.setImagesFolderAlias(IMAGES_FOLDER_ALIAS);
			pptPreviewOptions.setExportHiddentSegmentsUrls(xliffDocumentUseHiddenSegments);
			htmlPreviewer.setHtmlPreviewOptions(pptPreviewOptions);
			// The same callbacks object serves as the URL provider, passed to the constructor, and
			// as the file path provider, passed here.
			htmlPreviewer.createHtmlPreviewOfEachSlide(callbacksCreator);
		} finally {
			xliffDocument.setUseHiddenSegments(xliffDocumentUseHiddenSegments);
		}

		// The list order follows the HashMap values, not slide number.
		List<SlideInfo> slidesInfo = new ArrayList<SlideInfo>(callbacksCreator.getSlidesInfo().values());

		return new LiveHtmlPowerPointCreationResult(slidesInfo);
	}

	private LivePowerPointCallbacksImpl getCallbacksCreator() {
		return _callbacksCreator;
	}

}
