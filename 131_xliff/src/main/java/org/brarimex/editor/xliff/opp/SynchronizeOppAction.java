/*
 * Updates the preview's segment data for one segment. It looks up the document and segment from
 * SynchronizeOppActionParameter and asks OppService for the segments that share that segment's
 * URL. It publishes them as translated-segment data through createState, then publishes or clears
 * the active segment. Unlike OpenOppAction, it builds no URL, stores nothing and registers no
 * listeners. The OppService arrives through add/remove methods and is read through synchronized
 * accessors.
 */
package org.brarimex.editor.xliff.opp;

import java.util.List;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.opp.services.OppService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.OPPElement;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.segment.ActiveSegmentInfo;
import org.brarimex.editor.xliff.standalone.SimpleSegmentContent;
import org.brarimex.editor.xliff.standalone.XliffSegmentWrapper;
import org.brarimex.editor.xliff.utils.SegmentUtils;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class SynchronizeOppAction extends AbstractXliffAction {

  /**
   * Message raised by checkParameter when no index ordinal was sent.
   */
  protected static final String YOU_MUST_OPEN_SEGMENT_VIEWABLE = org.brarimex.editor.xliff.actions.file.preview.Messages
      .getString("SynchronizeOppAction.0"); //$NON-NLS-1$

  /**
   * Null until addOppService runs, and null again after a matching removeOppService.
   */
  private OppService _oppService;

  @Override
  public Class<?> getParameterClass() {
    return SynchronizeOppActionParameter.class;
  }

  private synchronized OppService getOppService() {
    return _oppService;
  }

  private synchronized void setOppService(final OppService oppService) {
    _oppService = oppService;
  }

  protected void addOppService(final OppService oppService) {
    setOppService(oppService);
  }

  @Override
  protected void checkParameter(final Object arg) throws ActionServiceException {
    final SynchronizeOppActionParameter param = (SynchronizeOppActionParameter) arg;

    if (param.getIndexOrdinal() == null) {
      throw new ActionServiceException(YOU_MUST_OPEN_SEGMENT_VIEWABLE, true);
    }

  }

  @Override
  protected void longProcess(final ProgressActionData progressActionData)
      throws ActionServiceException {
    // Surrounding segments are always fetched, because this parameter has no flag to skip them.
    final SynchronizeOppActionParameter parameter = (SynchronizeOppActionParameter) progressActionData
        .getActionParam();

    final ProcessMonitor pm = createDefaultProcessMonitor(progressActionData);

    notifyStart(progressActionData);

    pm.started(org.brarimex.editor.xliff.actions.file.preview.Messages
        .getString("PreviewInWordAction.0")); //$NON-NLS-1$

    final XliffDocumentHolderExtended documentHolder = getXliffRegistry()
        .getDocument(parameter.getDocId());

    // The boxed ordinal is unboxed here. checkParameter rejects a null value.
    final int documentOrdinal = getDocOrdinal(documentHolder,
        parameter.getIndexOrdinal());
    final XliffSegment xliffSegment = findSegment(documentHolder,
        documentOrdinal);

    final List<SimpleSegmentContent> segments = getOppService()
        .getSameUrlSurroundingSegments(documentHolder, xliffSegment);

    final OPPElement oppElement = getWuiElementHolder()
        .getElement(OPPElement.class);

    // Replaces the translated-segment slot first. The two createState calls therefore publish the
    // list and then the active segment.
    oppElement.setSegmentData(segments,
        org.brarimex.editor.wui.elements.OppSegmentDataType.TRANSLATED_SEGMENTS);

    createState(oppElement);

    oppSetActiveSegmentIfAny(xliffSegment, documentHolder);

    pm.finished();
  }

  /**
   * Publishes the segment as active when the document's active ordinal is 0 or higher; otherwise
   * it clears the ACTIVE_SEGMENT slot. In both cases it then calls createState.
   */
  private void oppSetActiveSegmentIfAny(final XliffSegment segment,
      final XliffDocumentHolderExtended documentHolder) {
    final OPPElement oppElement = getWuiElementHolder()
        .getElement(OPPElement.class);

    final ActiveSegmentInfo activeSegmentInfo = documentHolder
        .getActiveSegmentInfo();
    if (activeSegmentInfo != null
        && activeSegmentInfo.getActiveIndexOrdinal() >= 0) {
      final XliffSegmentWrapper segmentWrapper = new XliffSegmentWrapper(
          segment);
      final Integer documentOrdinal = documentHolder.getSegmentIdMap()
          .get(SegmentUtils.getSegmentUUID(segment));
      final SimpleSegmentContent simpleSegmentContent = new SimpleSegmentContent(
          segmentWrapper.getSourceTextWithTagValues(),
          segmentWrapper.getTargetTextWithTagValues(),
          segmentWrapper.getDirtyBitAttribute(),
          SimpleSegmentContent.createMetadata(documentOrdinal));
      oppElement.setSegmentData(simpleSegmentContent,
          org.brarimex.editor.wui.elements.OppSegmentDataType.ACTIVE_SEGMENT);
    } else {
      oppElement.clearSegmentData(
          org.brarimex.editor.wui.elements.OppSegmentDataType.ACTIVE_SEGMENT);
    }

    createState(oppElement);
  }

  /**
   * Clears the field only when the departing service equals the current one.
   */
  protected void removeOppService(final OppService oppService) {
    if (oppService.equals(getOppService())) {
      setOppService(null);
    }
  }

}
