/*
 * Opens a static-context preview for one XLIFF segment as a queued background action. longProcess
 * looks the document up by id, finds the segment by ordinal and reads the URL stored in its
 * paragraph's "static_context_url" user attribute. validateURL then checks that URL against the
 * master-settings allow-list. The outcome, either a URL or an error message with the URL cleared,
 * is pushed to the StaticContextElement. Cancel, dispose and finish listeners switch the document
 * holder's live-preview flag as the process ends.
 */
package org.brarimex.editor.xliff.applanga;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.mastersettings.constants.ExternalServersURLsConfig;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.StaticContextElement;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenStaticContextPreviewAction extends AbstractXliffAction {

    private static final Logger LOG = LoggerFactory.getLogger(OpenStaticContextPreviewAction.class);

    /**
     * Shown as the notification text when validateURL finds no URL; the other three messages
     * follow the same pattern, and HOST_NAME_NOT_TRUSTED is a format string that takes one
     * argument, the protocol and host.
     */
    public static final String SEGMENT_CONTAINS_NO_URL_DATA = Messages
            .getString("OpenStaticContextPreviewAction.0"); //$NON-NLS-1$
    public static final String ERROR_CREATING_PREVIEW_TITLE = Messages
            .getString("OpenStaticContextPreviewAction.1"); //$NON-NLS-1$
    public static final String HOST_NAME_NOT_TRUSTED = Messages
            .getString("OpenStaticContextPreviewAction.2"); //$NON-NLS-1$
    public static final String FILE_URL_MALFORMED = Messages.getString("OpenStaticContextPreviewAction.3"); //$NON-NLS-1$

    public static final String PROTOCOL_DELIMITER = "://";

    /**
     * Read and written only through the synchronized accessors, so bind, unbind and reads share
     * the instance lock.
     */
    private MasterSettingsService _masterSettingsService;

    @Override
    public Class<?> getParameterClass() {
        return OpenStaticContextPreviewActionParameter.class;
    }

    /**
     * Returns null for a null paragraph, which validateURL then reports as a segment with no URL.
     */
    public String getStaticContextURL(XliffParagraph xliffParagraph) {
        String url = null;
        if (xliffParagraph != null) {
            url = getStaticContextURLInternal(xliffParagraph);
        }

        return url;
    }

    /**
     * One fragment of a notifier message: the "type" key says how to render it and the "content"
     * key holds the text.
     */
    private Map<String, String> createMessageFragment(String contentType, String content) {
        Map<String, String> messageFragment = new HashMap<String, String>();
        messageFragment.put("type", contentType);
        messageFragment.put("content", content);

        return messageFragment;
    }

    private synchronized MasterSettingsService getMasterSettingsService() {
        return _masterSettingsService;
    }

    private String getStaticContextURLInternal(XliffParagraph xliffParagraph) {
        return xliffParagraph.getUserAttributes().get("static_context_url");
    }

    /**
     * Parsing through java.net.URL fails for text with no protocol or an unknown one; the failure
     * is logged and read as "malformed" rather than thrown.
     */
    private boolean isMalformedURL(String urlData) {
        boolean malformedURL = true;
        try {
            new URL(urlData);
            malformedURL = false;
        } catch (MalformedURLException e) {
            LOG.error(e.getMessage(), e);
        }

        return malformedURL;
    }

    /**
     * Returns true when the URL starts with none of the configured static-context prefixes. The
     * match is a plain, case-sensitive String.startsWith, so a prefix that differs only in case or
     * scheme does not match.
     */
    private boolean isUrlNotTrusted(String urlData) {
        boolean valueMatches = false;

        Collection<String> configuration =
                getMasterSettingsService().getConfiguration(ExternalServersURLsConfig.STATIC_CONTEXT).values();
        // An empty static-context configuration falls back to the built-in default list, so the
        // check is never run against zero entries.
        if (configuration.isEmpty()) {
            configuration = ExternalServersURLsConfig.STATIC_CONTEXT_DEFAULT_VALUES;
        }
        for (String staticContextURL : configuration) {
            valueMatches = urlData.startsWith(staticContextURL);
            if (valueMatches) {
                break;
            }
        }

        return !valueMatches;
    }

    private void registerDocumentDisposeListener(ProgressActionData progressActionData,
            final XliffDocumentHolderExtended xliffDocumentHolder) {
        // Cancelling the process turns live preview off for this document.
        progressActionData.getProcessItem().getProcessStatusNotifier().getCancelHandler()
                .registerListener(() -> xliffDocumentHolder.setLivePreviewActive(false));

        // Disposing the document fires the process cancel event, which reaches the listener above
        // and also turns live preview off.
        xliffDocumentHolder.getDisposeHandler().registerListener(
                () -> progressActionData.getProcessItem().getProcessStatusNotifier().getCancelHandler().sendEvent());
    }

    private void registerFinishPreview(ProgressActionData progressActionData,
            final XliffDocumentHolderExtended xliffDocumentHolder) {
        // Set only when the process reports finished, and registered whether or not validation
        // found an error.
        progressActionData.getProcessItem().getProcessStatusNotifier().getFinishedHandler()
                .registerListener(() -> xliffDocumentHolder.setLivePreviewActive(true));
    }

    private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
        _masterSettingsService = masterSettingsService;
    }

    /**
     * Builds a one-fragment text message and shows it as an editor alert under the preview-error
     * title.
     */
    private void showErrorOccurredNotification(String errorMessage) {
        List<Object> message = new ArrayList<Object>();
        message.add(createMessageFragment("text", errorMessage));

        Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
        // Holding the notifier's lock keeps type, title, message and createState together against
        // other code that locks the same shared notifier.
        synchronized (notifier) {
            notifier.setNotificationType(NotificationType.EDITOR_ALERT);
            notifier.setTitle(ERROR_CREATING_PREVIEW_TITLE);
            notifier.setMessage(message);
            createState(notifier);
        }
    }

    /**
     * Returns "" when the URL passes every check. The checks short-circuit in order: empty, then
     * malformed, then untrusted. Only a URL that parses reaches the allow-list check, so
     * extractProtocolAndHostName is never given unparsable text here.
     */
    private String validateURL(String urlData) {
        String errorMessage = "";

        if (StringUtils.isEmpty(urlData)) {
            errorMessage = SEGMENT_CONTAINS_NO_URL_DATA;
        } else if (isMalformedURL(urlData)) {
            errorMessage = FILE_URL_MALFORMED;
        } else if (isUrlNotTrusted(urlData)) {
            errorMessage = String.format(HOST_NAME_NOT_TRUSTED, extractProtocolAndHostName(urlData));
        }

        return errorMessage;
    }

    /**
     * Service binding hooks; removeMasterSettingsService clears the field only when asked to
     * remove the service currently held, so removing any other instance leaves it in place.
     */
    protected void addMasterSettingsService(MasterSettingsService service) {
        setMasterSettingsService(service);
    }

    @Override
    protected void checkParameter(Object params) throws ActionServiceException {
        OpenStaticContextPreviewActionParameter parameter = (OpenStaticContextPreviewActionParameter) params;
        if (StringUtils.isEmpty(parameter.getDocId())) {
            throw new ActionServiceException("Empty docId");
        }
    }

    /**
     * Keeps only protocol and host, dropping port, path and query, and returns "" if the text
     * cannot be parsed.
     */
    protected String extractProtocolAndHostName(String urlData) {
        StringBuilder hostName = new StringBuilder("");

        try {
            URL url = new URL(urlData);
            hostName.append(url.getProtocol());
            hostName.append(PROTOCOL_DELIMITER);
            hostName.append(url.getHost());
        } catch (MalformedURLException e) {
            LOG.error(e.getMessage(), e);
        }

        return hostName.toString();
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

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        OpenStaticContextPreviewActionParameter parameter = (OpenStaticContextPreviewActionParameter) progressActionData
                .getActionParam();

        XliffDocumentHolderExtended xliffDocumentHolder = getXliffRegistry().getDocument(parameter.getDocId());
        // An unknown docId stops the action before any listener is registered on the document.
        if (xliffDocumentHolder == null) {
            throw new ActionServiceException("Bad docId!");
        }

        registerDocumentDisposeListener(progressActionData, xliffDocumentHolder);

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        XliffSegment xliffSegment = findSegment(xliffDocumentHolder, parameter.getDocumentOrdinal());
        String urlToOpen = getStaticContextURL(xliffSegment.getParagraph());

        String errorMessage = validateURL(urlToOpen);
        // On any validation error the URL is blanked, so the element receives an empty URL
        // together with the error message.
        if (StringUtils.isNotEmpty(errorMessage)) {
            urlToOpen = "";
            showErrorOccurredNotification(errorMessage);

        }

        registerFinishPreview(progressActionData, xliffDocumentHolder);

        StaticContextElement staticContextElement =
                getWuiElementHolder().getElement(StaticContextElement.class);
        monitor.donePerc(50);

        staticContextElement.setTurnWindowOn(true);
        staticContextElement.setErrorMessage(errorMessage);
        staticContextElement.setUrlToOpen(urlToOpen);
        staticContextElement.setDocId(xliffDocumentHolder.getDocId());
        // The docId lets the client tie the opened preview window to its document.
        createState(staticContextElement);

        monitor.finished();
    }

    protected void removeMasterSettingsService(MasterSettingsService service) {
        if (service.equals(getMasterSettingsService())) {
            setMasterSettingsService(null);
        }
    }
}
