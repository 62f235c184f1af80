/*
 * Creates a live HTML preview in a configured folder from a bilingual document by unwrapping its
 * XLIFF model and passing it to a JSON-based previewer. createHtml first recreates an empty HTML
 * file and a scratch JSON file. It then builds a segment callback that advances the progress
 * monitor, returns a "docOrdinal=N" URL for segments present in the preview, and aborts on
 * cancellation. The XLIFF model's hidden-segment flag is forced on during generation and restored
 * afterwards, and the scratch JSON file is deleted whether generation succeeds or fails.
 */
package org.brarimex.editor.preview.html.live.json;

import java.io.File;
import java.io.IOException;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.services.BilingmentOperator;
import org.brarimex.editor.bilingment.services.BilingmentOperatorProvider;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.preview.services.LiveHtmlPreviewCreationConfiguration;
import org.brarimex.filters3.json.htmlpreview.HtmlPreviewAbortException;
import org.brarimex.filters3.json.htmlpreview.JSONHtmlPreviewer;
import org.brarimex.filters3.json.htmlpreview.SegmentUrlProviderCallback;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveJSONHtmlPreviewCreator {

  private static final String CANNOT_DELETE_FILE = "Cannot delete file: %s";

  private static final String CREATE_FILE_FAILED = Messages.getString("LiveJSONHtmlPreviewCreator.1");

  private static final String DELETE_FILE_FAILED = Messages.getString("LiveJSONHtmlPreviewCreator.2");

  private static final String DOC_ORDINAL = "docOrdinal=";

  private static final String GENERATING_LIVE_HTML_PREVIEW_VIEWABLE = Messages
      .getString("LiveJSONHtmlPreviewCreator.0");

  private static final Logger LOG = LoggerFactory.getLogger(LiveJSONHtmlPreviewCreator.class);

  public File createHtml(BilingmentOperatorProvider bilingmentOperatorProvider,
      LiveHtmlPreviewCreationConfiguration config) throws IOException {

    Bilingment document = config.getDocument();
    ProcessMonitor monitor = config.getMonitor();
    File targetFolder = config.getTargetFolder();

    File targetHtmlFile = prepareTargetHtmlFile(targetFolder);
    File targetJSONFile = prepareTargetJSONFile(targetFolder);

    BilingmentOperator bilingmentOperator = bilingmentOperatorProvider.provideBilingmentOperator();
    XliffDocument xliffDocument = bilingmentOperator.unwrapDocument(document, XliffDocument.class);

    // The progress total is the visible segment count, and the callback consumes one unit on each
    // invocation.
    monitor.setRemainingUnits(document.getTotalVisibleSegmentCount());
    monitor.message(GENERATING_LIVE_HTML_PREVIEW_VIEWABLE);

    SegmentUrlProviderCallback urlProviderCallback = prepareUrlProviderCallback(monitor, config.getSegmentOffset());
    // The flag is read from the bilingual document before the try block so that the finally block
    // can restore it on the unwrapped XLIFF model.
    boolean xliffDocumentUseHiddenSegments = document.useHiddenSegments();
    try {
      // Hidden segments take part in generation, but whether their URLs are exported follows the
      // setting captured above.
      xliffDocument.setUseHiddenSegments(true);
      JSONHtmlPreviewer htmlPreviewer = new JSONHtmlPreviewer(xliffDocument, urlProviderCallback);
      htmlPreviewer.setExportHiddentSegmentsUrls(xliffDocumentUseHiddenSegments);
      htmlPreviewer.createHtmlPreview(targetJSONFile, targetHtmlFile);
    } finally {
      // This runs even when the previewer throws, including the abort raised by the callback, so
      // the flag is reset and the scratch file is removed.
      xliffDocument.setUseHiddenSegments(xliffDocumentUseHiddenSegments);
      disposeTargetJSONFile(targetJSONFile);
    }

    return targetHtmlFile;
  }

  /**
   * A null file is ignored, and a failed deletion is only logged so that it cannot replace an
   * exception already propagating from the preview.
   */
  private void disposeTargetJSONFile(File targetJSONFile) {
    if (targetJSONFile != null) {
      String filePath = targetJSONFile.getAbsolutePath();
      if (!FileUtils.deleteFile(filePath)) {
        LOG.error(String.format(CANNOT_DELETE_FILE, filePath));
      }
    }
  }

  /**
   * Delete and create failures are only logged here, so the file object is still returned.
   */
  private File prepareTargetHtmlFile(File targetFolder) throws IOException {
    File targetHtmlFile = new File(targetFolder, "JSONHtmlPreview.html");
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
   * Unlike the HTML file, a failed delete or create here throws IOException, which stops
   * createHtml before the operator is requested.
   */
  private File prepareTargetJSONFile(File targetFolder) throws IOException {
    File targetJSONFile = new File(targetFolder, "JSONTarget.");
    if (targetJSONFile.exists()) {
      boolean deleted = FileUtils.deleteFile(targetJSONFile.getAbsolutePath());
      if (!deleted) {
        throw new IOException(DELETE_FILE_FAILED);
      }
    }
    boolean created = targetJSONFile.createNewFile();
    if (!created) {
      throw new IOException(CREATE_FILE_FAILED);
    }
    return targetJSONFile;
  }

  /**
   * Protected so subclasses can supply another URL scheme or progress behaviour.
   */
  protected SegmentUrlProviderCallback prepareUrlProviderCallback(ProcessMonitor monitor, int segmentOffset) {
    return segmentInfo -> {
        monitor.doneUnits(1);
        String segmentUrl = null;
        if (segmentInfo.existsInPreviewFile()) {
          // The offset shifts the ordinal, so offset 100 with ordinal 5 gives "docOrdinal=105",
          // while segments absent from the preview get a null URL.
          segmentUrl = DOC_ORDINAL + (segmentOffset + segmentInfo.getSegmentOrdinalNumber());
        }
        // Cancellation is checked after progress has been recorded for the current segment.
        if (monitor.isAborted()) {
          throw new HtmlPreviewAbortException();
        }
        return segmentUrl;
      };
  }
}
