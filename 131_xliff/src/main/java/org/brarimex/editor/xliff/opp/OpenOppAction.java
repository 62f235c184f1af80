/*
 * Runs a queued background action that opens a preview window for one XLIFF segment. It finds the
 * document and segment named by OpenOppParameter, asks OppService for the segment's URL, and joins
 * that URL to the configured OPP server address. It stores the result with optional surrounding
 * translated segments and gets back an identifier. The preview element is then filled with the
 * URL, the identifier, the segment data, the document id and the text direction, published through
 * createState, and followed by the active segment. The master settings and OPP services arrive
 * through add/remove methods and are held in synchronized fields. Process cancel and finish
 * listeners switch the document's live preview flag.
 */
package org.brarimex.editor.xliff.opp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.mastersettings.constants.ExternalServersURLsConfig;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.opp.services.OppService;
import org.brarimex.editor.opp.services.OppStorable;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.OPPElement;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.segment.ActiveSegmentInfo;
import org.brarimex.editor.xliff.standalone.SimpleSegmentContent;
import org.brarimex.editor.xliff.standalone.XliffSegmentWrapper;
import org.brarimex.editor.xliff.utils.SegmentUtils;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class OpenOppAction extends AbstractXliffAction {

  /**
   * Message raised in longProcess when OppService yields no URL for the segment's paragraph.
   */
  private static final String SEGMENT_CONTAINS_NO_URL_DATA_VIEWABLE = Messages
      .getString("OpenOppAction.0"); //$NON-NLS-1$

  /**
   * Message raised by provideProxyUrl when the OPP entry in master settings is empty.
   */
  protected static final String OPP_SERVER_URL_NOT_SET_VIEWABLE = Messages
      .getString("OpenOppAction.1"); //$NON-NLS-1$

  /**
   * Read and written only through the synchronized accessors below. It stays null until
   * addMasterSettingsService runs and again after a matching removal.
   */
  private MasterSettingsService _masterSettingsService;

  /**
   * Held like the master settings field: set by addOppService and cleared only by a matching
   * removeOppService.
   */
  private OppService _oppService;

  @Override
  public Class<?> getParameterClass() {
    // checkParameter and longProcess both cast the incoming parameter to this type.
    return OpenOppParameter.class;
  }

  /**
   * Adds a slash only when the server address lacks a trailing one. For example, proxy "a/b" with
   * url "c" gives "a/b/c", and proxy "a/b/" with url "c" also gives "a/b/c". A leading slash on
   * url is kept as it is.
   */
  private String createMergedUrl(final String proxyUrl, final String url) {
    final StringBuilder fullUrlBuilder = new StringBuilder(proxyUrl);

    if (!proxyUrl.endsWith("/")) {
      fullUrlBuilder.append("/");
    }

    fullUrlBuilder.append(url);

    return fullUrlBuilder.toString();
  }

  /**
   * Returns null before any service was added or after a matching removal, and the synchronized
   * setter pairs with it.
   */
  private synchronized MasterSettingsService getMasterSettingsService() {
    return _masterSettingsService;
  }

  private synchronized OppService getOppService() {
    return _oppService;
  }

  /**
   * Publishes the segment as ACTIVE_SEGMENT data when the document reports an active segment, and
   * otherwise clears that slot. The ordinal put in the metadata is looked up in the document's
   * segment-id map by the segment UUID. It ends with its own createState call, so the active
   * segment is published after the state sent by longProcess.
   */
  private void oppSetActiveSegmentIfAny(final XliffSegment segment,
      final XliffDocumentHolderExtended documentHolder) {
    final OPPElement oppElement = getWuiElementHolder()
        .getElement(OPPElement.class);

    final ActiveSegmentInfo activeSegmentInfo = documentHolder
        .getActiveSegmentInfo();
    // A negative active ordinal counts as no active segment, so -1 takes the clearing branch.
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
   * Resolves the server address before anything else in longProcess. A missing configuration
   * therefore fails the action before a document is looked up or any listener is attached.
   */
  private String provideProxyUrl() {
    final String proxyUrl = getMasterSettingsService()
        .getConfiguration(ExternalServersURLsConfig.OPP);

    if (StringUtils.isEmpty(proxyUrl)) {
      throw new ActionServiceException(OPP_SERVER_URL_NOT_SET_VIEWABLE, true);
    }

    return proxyUrl;
  }

  // Cancelling the process ends the live preview; disposing the document cancels the process.
  private void registerDocumentDisposeListener(final ProgressActionData progressActionData,
      final XliffDocumentHolderExtended documentHolder) {

    progressActionData.getProcessItem().getProcessStatusNotifier().getCancelHandler()
        .registerListener(() -> {
          documentHolder.setLivePreviewActive(false);
        });

    // Registered right after the document is found, so a dispose at any later point in the run
    // cancels the process.
    documentHolder.getDisposeHandler().registerListener(() -> {
      progressActionData.getProcessItem().getProcessStatusNotifier().getCancelHandler()
          .sendEvent();
    });
  }

  /**
   * Called only after the URL is resolved and stored, so an exception thrown earlier in
   * longProcess leaves this listener unregistered.
   */
  private void registerFinishPreview(final ProgressActionData progressActionData,
      final XliffDocumentHolderExtended documentHolder) {

    progressActionData.getProcessItem().getProcessStatusNotifier().getFinishedHandler()
        .registerListener(() -> {
          documentHolder.setLivePreviewActive(true);
        });
  }

  private synchronized void setMasterSettingsService(
      final MasterSettingsService masterSettingsService) {
    _masterSettingsService = masterSettingsService;
  }

  private synchronized void setOppService(final OppService oppService) {
    _oppService = oppService;
  }

  protected void addMasterSettingsService(
      final MasterSettingsService masterSettingsService) {
    setMasterSettingsService(masterSettingsService);
  }

  protected void addOppService(final OppService oppService) {
    setOppService(oppService);
  }

  /**
   * Only docId is validated here. The index ordinal is passed on unchecked to getDocOrdinal in
   * longProcess.
   */
  @Override
  protected void checkParameter(final Object arg) throws ActionServiceException {
    final OpenOppParameter param = (OpenOppParameter) arg;

    if (StringUtils.isEmpty(param.getDocId())) {
      throw new ActionServiceException("Empty docId");
    }

  }

  @Override
  protected ActionExecutorType getActionExecutorType() {
    return ActionExecutorType.QUEUED;
  }

  @Override
  protected JsDispatcherType getDispatcherType() {
    return JsDispatcherType.BACKGROUND;
  }

  @Override
  protected List<String> getExecutionAttributes() {
    return Collections.singletonList("livePreview");
  }

  /**
   * The order of steps matters. The server address and document come first, then the listeners,
   * the segment and its URL. Progress is reported at 40 once the merged URL exists and at 60 once
   * the data is stored.
   */
  @Override
  protected void longProcess(final ProgressActionData progressActionData)
      throws ActionServiceException {
    final OpenOppParameter parameter = (OpenOppParameter) progressActionData.getActionParam();

    final String proxyUrl = provideProxyUrl();

    final XliffDocumentHolderExtended documentHolder = getXliffRegistry()
        .getDocument(parameter.getDocId());

    // An unknown docId yields null from the registry and stops the action before any listener is
    // attached.
    if (documentHolder == null) {
      throw new ActionServiceException("Bad docId");
    }

    registerDocumentDisposeListener(progressActionData, documentHolder);

    final ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

    notifyStart(progressActionData);

    final int documentOrdinal = getDocOrdinal(documentHolder,
        parameter.getIndexOrdinal());

    // XLIFF segment
    final XliffSegment xliffSegment = findSegment(documentHolder,
        documentOrdinal);

    String url = getOppService().getOppUrl(xliffSegment.getParagraph());

    // With no URL there is nothing to open, so the action fails with the viewable message and no
    // progress is reported.
    if (StringUtils.isEmpty(url)) {
      throw new ActionServiceException(SEGMENT_CONTAINS_NO_URL_DATA_VIEWABLE,
          true);
    }

    final String fullUrl = createMergedUrl(proxyUrl, url);

    monitor.donePerc(40);

    // When surrounding segments are not requested, the else branch supplies an empty list rather
    // than null for OppStorable and setSegmentData.
    List<SimpleSegmentContent> translatedSegments = null;
    if (parameter.isIncludeTranslatedSegments()) {
      translatedSegments = getOppService().getSameUrlSurroundingSegments(
          documentHolder, xliffSegment);
    } else {
      translatedSegments = new ArrayList<SimpleSegmentContent>(0);
    }

    // The identifier returned by store is handed to the preview element through setTicketId.
    final String ticket = getOppService()
        .store(new OppStorable(fullUrl, translatedSegments));

    registerFinishPreview(progressActionData, documentHolder);

    final OPPElement oppElement = getWuiElementHolder()
        .getElement(OPPElement.class);

    monitor.donePerc(60);

    // The element is filled completely before createState, so one published state carries the
    // window flag, URL, identifier, translated segments, document id and direction together.
    oppElement.setTurnWindowOn(true);
    oppElement.setUrlToOpen(fullUrl);
    oppElement.setTicketId(ticket);

    oppElement.setSegmentData(translatedSegments,
        org.brarimex.editor.wui.elements.OppSegmentDataType.TRANSLATED_SEGMENTS);

    oppElement.setDocId(documentHolder.getDocId());
    // Follows the target locale, so a right-to-left target language gives a right-to-left preview.
    oppElement.setDirectionRtl(xliffSegment.getTargetLocale().isRTL());

    createState(oppElement);

    // Runs after the first createState and calls createState again with the active segment set or
    // cleared.
    oppSetActiveSegmentIfAny(xliffSegment, documentHolder);

    monitor.finished();
  }

  /**
   * Clears the field only when the departing service equals the current one. Removing an old
   * instance after a newer one was added therefore keeps the newer one.
   */
  protected void removeMasterSettingsService(
      final MasterSettingsService masterSettingsService) {
    if (masterSettingsService.equals(getMasterSettingsService())) {
      setMasterSettingsService(null);
    }
  }

  /**
   * Same equality guard as removeMasterSettingsService.
   */
  protected void removeOppService(final OppService oppService) {
    if (oppService.equals(getOppService())) {
      setOppService(null);
    }
  }
}
