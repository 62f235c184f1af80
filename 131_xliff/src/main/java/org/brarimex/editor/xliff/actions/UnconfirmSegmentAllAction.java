/*
 * Action that walks a document's segments and applies the unconfirm setting to each one through a
 * SegmentUpdaterService. checkParameter validates the document id, and createProcessor builds an
 * UnconfirmSegmentAllProcessor around the current service. longProcess drives the iteration under
 * a progress monitor, then prepares the editor for the document and marks the monitor finished.
 * The service is set and withdrawn through the add and remove methods and kept in one field
 * guarded by the instance lock.
 */
package org.brarimex.editor.xliff.actions;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;
import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnconfirmSegmentAllAction extends AbstractSegmentIterationAction {
  private static final Logger LOG = LoggerFactory.getLogger(UnconfirmSegmentAllAction.class);

  protected static final String DOC_ID_NULL = "Empty docId";  //$NON-NLS-1$

  private SegmentUpdaterService _segmentUpdaterService;

  @Override
  public Class<?> getParameterClass() {
    return UnconfirmSegmentAllParameter.class;
  }

  /**
   * Both accessors synchronize on the instance, so a service set or cleared on another thread is
   * seen by createProcessor and removeSegmentUpdaterService.
   */
  private synchronized SegmentUpdaterService getSegmentUpdaterService() {
    return _segmentUpdaterService;
  }

  private synchronized void setSegmentUpdaterService(SegmentUpdaterService segmentUpdaterService) {
    _segmentUpdaterService = segmentUpdaterService;
  }

  protected void addSegmentUpdaterService(SegmentUpdaterService service) {
    setSegmentUpdaterService(service);
  }

  /**
   * Fails with DOC_ID_NULL when StringUtils.isEmpty reports the id empty. It fails with a message
   * naming the id when the registry holds no document for it.
   */
  protected void checkParameter(Object parameter) throws ActionServiceException {
    final UnconfirmSegmentAllParameter param = (UnconfirmSegmentAllParameter) parameter;

    String docId = param.getDocId();

    if (StringUtils.isEmpty(docId)) {
      throw new ActionServiceException(DOC_ID_NULL);
    }

    XliffDocumentHolder container = getXliffRegistry().getDocument(docId);
    if (container == null) {
      throw new ActionServiceException(String.format("Bad docId %s", docId));
    }
  }

  @Override
  protected AbstractSegmentsProcessor createProcessor(IterationActionParameter param) {
    // The parameter is not used; the processor is built with whatever service the field holds at
    // this moment.
    return new UnconfirmSegmentAllProcessor(getSegmentUpdaterService());
  }

  protected void longProcess(ProgressActionData data) throws ActionServiceException {

    UnconfirmSegmentAllParameter parameter = (UnconfirmSegmentAllParameter) data.getActionParam();
    ProcessMonitor monitor = createDefaultProcessMonitor(data);
    notifyStart(data);
    fixStartingSegmentIndex(parameter);

    XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(parameter.getDocId());

    IterationResults iterationResults = new IterationResults();

    // The processor records its per-segment results in iterationResults, and only the last of them
    // is inspected afterwards.
    iterateAndContinue(documentHolder, parameter, monitor, null, iterationResults);
    SegmentProcessResult segmentProcessResult = iterationResults.getLastSegmentProcessResult();
    boolean finalEnd = segmentProcessResult.isFinalEnd();
    // An incomplete run is only logged: the editor is still prepared, the monitor is still
    // finished, and no exception reaches the caller.
    if (!finalEnd) {
      LOG.error("There was a problem during unconfirm segments action");  //$NON-NLS-1$ 
    }

    prepareTxlfEditor(documentHolder);
    monitor.finished();
  }

  protected void removeSegmentUpdaterService(SegmentUpdaterService service) {
    // The field is cleared only when the given service equals the current one, so removing a
    // different service leaves the active one in place.
    if (service.equals(getSegmentUpdaterService())) {
      setSegmentUpdaterService(null);
    }
  }
}
