/*
 * Opens stored transcheck reports as HTML previews. Each entry of the parameter's map is handed to
 * the previewer obtained from the bound HtmlPreviewService. A preview failure is logged and turned
 * into a ControllerServiceException carrying a localized message. On activation the controller
 * checks for the loadTranscheckReport command id.
 */
package org.brarimex.editor.project.file;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.preview.services.HtmlPreviewService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadTranscheckReportDialogController extends AbstractWuiController {

    private static final Logger LOG = LoggerFactory.getLogger(LoadTranscheckReportDialogController.class);

    /**
     * Read from the message bundle once, when the class is loaded.
     */
    protected static final String ERROR_CREATING_REPORT_VIEWABLE = Messages
            .getString("LoadTranscheckReportDialogController.0"); //$NON-NLS-1$

    private HtmlPreviewService _htmlPreviewService;

    public synchronized HtmlPreviewService getHtmlPreviewService() {
        return _htmlPreviewService;
    }

    @Override
    public Class<?> getParameterClass() {
        return LoadTranscheckReportDialogParameter.class;
    }

    public synchronized void setHtmlPreviewService(final HtmlPreviewService htmlPreviewService) {
        _htmlPreviewService = htmlPreviewService;
    }

    @Override
    protected void activate(final Map<String, Object> map) {
        // Checks the command id in the activation map against loadTranscheckReport before saving
        // it.
        validateCommandId("loadTranscheckReport", map); //$NON-NLS-1$
        saveCommandId(map);
    }

    protected void addHtmlPreviewService(final HtmlPreviewService htmlPreviewService) {
        setHtmlPreviewService(htmlPreviewService);
    }

    @Override
    protected ModelAndView internalHandle(final Object parameter) {
        final LoadTranscheckReportDialogParameter param = (LoadTranscheckReportDialogParameter) parameter;
        // One context is shared by every preview opened in this request.
        final WuiContext wuiContext = new WuiContext(this);
        try {
            // Each key is a report file path and each value the name shown for it; an empty map
            // opens nothing and still returns the view. PreviewException can leave the lambda, so
            // it is unchecked, and the first failure skips the remaining entries.
            param.getReportPaths().entrySet().forEach(entry -> {
                final String reportFilePath = entry.getKey();
                final String reportName = entry.getValue();
                getHtmlPreviewService().provideHtmlPreviewer().persistedHtmlPreview(reportFilePath, reportName,
                        wuiContext);
            });
        } catch (final PreviewException e) {
            LOG.error(e.getMessage(), e);
            // The cause is only logged, and the thrown exception carries just the localized
            // message.
            throw new ControllerServiceException(ERROR_CREATING_REPORT_VIEWABLE, true);
        }
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

    protected void removeHtmlPreviewService(final HtmlPreviewService htmlPreviewService) {
        // Unbinds only when the given instance is the bound one, so a newer binding survives
        // removal of an older one.
        if (htmlPreviewService.equals(getHtmlPreviewService())) {
            setHtmlPreviewService(null);
        }
    }
}
