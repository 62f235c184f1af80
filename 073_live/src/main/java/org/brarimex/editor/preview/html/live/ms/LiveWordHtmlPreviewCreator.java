/*
 * Renders a Word source file into a single HTML file in the target folder for the live preview and
 * returns that file. It unwraps the XLIFF document, primes the monitor with the visible segment
 * count and prepares an empty output file. It then runs the Word previewer with a URL callback
 * that counts each segment and checks for an abort. No per-page data is collected; only the file
 * is returned.
 */
package org.brarimex.editor.preview.html.live.ms;

import static org.brarimex.editor.preview.html.live.ms.LiveHtmlConstants.IMAGES_FOLDER_ALIAS;
import static org.brarimex.editor.preview.html.live.ms.LiveHtmlConstants.PREVIEW_HTML_FILE_NAME;
import static org.brarimex.editor.preview.html.live.ms.LiveHtmlConstants.SEGMENT_URL_PREFIX;

import java.io.File;
import java.io.IOException;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.services.BilingmentOperatorProvider;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.preview.services.LiveHtmlPreviewCreationConfiguration;
import org.brarimex.filters3.msoffice.htmlpreview.HtmlPreviewAbortException;
import org.brarimex.filters3.msoffice.htmlpreview.SegmentUrlProviderCallback;
import org.brarimex.filters3.msoffice.htmlpreview.WordHtmlPreviewOptions;
import org.brarimex.filters3.msoffice.htmlpreview.WordHtmlPreviewer;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveWordHtmlPreviewCreator {

	private static final String CREATE_FILE_FAILED = "Create file failed."; //$NON-NLS-1$
	private static final String DELETE_FILE_FAILED = "Delete file failed."; //$NON-NLS-1$
	private static final String GENERATING_PREVIEW_VIEWABLE = Messages.getString("LiveWordHtmlPreviewCreator.0"); //$NON-NLS-1$
	private static final Logger LOG = LoggerFactory.getLogger(LiveWordHtmlPreviewCreator.class);

	public LiveWordHtmlPreviewCreator() {
	}

	public File createHtml(BilingmentOperatorProvider bilingmentOperatorProvider,
			LiveHtmlPreviewCreationConfiguration config) throws IOException {
		Bilingment document = config.getDocument();
		ProcessMonitor monitor = config.getMonitor();

		XliffDocument xliffDocument = bilingmentOperatorProvider.provideBilingmentOperator()
				.unwrapDocument(document, XliffDocument.class);

		// Prepare process monitior
		monitor.setRemainingUnits(document.getTotalVisibleSegmentCount());
		monitor.message(GENERATING_PREVIEW_VIEWABLE);

		SegmentUrlProviderCallback urlProviderCallback = prepareUrlProviderCallback(monitor, config.getSegmentOffset());
		File targetFolder = config.getTargetFolder();
		File targetHtmlFile = prepareTargetHtmlFile(targetFolder);

		// Here the prior flag is read from the XLIFF document itself. It is forced to true for
		// rendering and restored in finally, even if rendering throws.
		boolean xliffDocumentUseHiddenSegments = xliffDocument.useHiddenSegments();
		try {
			xliffDocument.setUseHiddenSegments(true);

			WordHtmlPreviewer htmlPreviewer = new WordHtmlPreviewer(config.getSourceFile(), xliffDocument,
					urlProviderCallback);

			WordHtmlPreviewOptions wordHtmlPreviewOptions = new WordHtmlPreviewOptions();
			wordHtmlPreviewOptions.setImagesFolder(config.getImagesDir().getAbsolutePath());
			wordHtmlPreviewOptions.setImagesFolderAlias(IMAGES_FOLDER_ALIAS);
			// Hidden segments get URLs only if they were enabled before the override.
			wordHtmlPreviewOptions.setExportHiddentSegmentsUrls(xliffDocumentUseHiddenSegments);
			htmlPreviewer.setWordHtmlPreviewOptions(wordHtmlPreviewOptions);

			htmlPreviewer.createHtmlPreview(targetHtmlFile);
		} finally {
			xliffDocument.setUseHiddenSegments(xliffDocumentUseHiddenSegments);
		}

		return targetHtmlFile;
	}

	/**
	 * Any existing preview file is deleted and a new empty one is created. A failure in either
	 * step is only logged, and the file object is returned either way for the previewer to write
	 * to.
	 */
	private File prepareTargetHtmlFile(File targetFolder) throws IOException {
		File targetHtmlFile = new File(targetFolder, PREVIEW_HTML_FILE_NAME);
		if (targetHtmlFile.exists()) {
			boolean deleted = FileUtils.deleteFile(targetHtmlFile.getAbsolutePath());
			if (!deleted) {
				LOG.error(DELETE_FILE_FAILED);
			}
		}

		boolean created = targetHtmlFile.createNewFile();
		if (!created) {
			LOG.error(CREATE_FILE_FAILED);
		}
		return targetHtmlFile;
	}

	/**
	 * Builds the per-segment callback. Each call first marks one monitor unit done, then returns
	 * docOrdinal= plus the offset-adjusted ordinal for segments in the preview file, or null
	 * otherwise; offset 10 and ordinal 7 give docOrdinal=17. The method is protected, so
	 * subclasses can replace the callback.
	 */
	protected SegmentUrlProviderCallback prepareUrlProviderCallback(ProcessMonitor monitor, int segmentOffset) {
		return segmentInfo -> {
			monitor.doneUnits(1);

			String segmentUrl = null;
			if (segmentInfo.existsInPreviewFile()) {
				segmentUrl = SEGMENT_URL_PREFIX + (segmentOffset + segmentInfo.getSegmentOrdinalNumber());
			}

			// Checked after the unit is counted and the URL is built. An abort therefore surfaces
			// as an exception from this call, which propagates out of createHtml through its
			// finally block.
			if (monitor.isAborted()) {
				throw new HtmlPreviewAbortException();
			}
			return segmentUrl;
		};
	}
}
