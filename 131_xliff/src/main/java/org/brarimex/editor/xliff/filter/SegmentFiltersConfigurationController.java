/*
 * Applies the segment filters settings dialog. The dialog's parameters are bound into
 * SegmentFiltersConfigurationParameters, and the chosen short-segment word limit is written into
 * the current project's segment filters configuration item. After that, the dialog is closed if it
 * is still open, and an empty model is returned with the "simpleWuiView" view. checkParam performs
 * no checks, so any integer the request carries is stored unchanged.
 */
package org.brarimex.editor.xliff.filter;

import java.util.HashMap;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;

public class SegmentFiltersConfigurationController extends
        AbstractXliffController {

    /**
     * Names the class that request parameters are bound into before extendedHandle casts to it.
     */
    public Class<?> getParameterClass() {
        return SegmentFiltersConfigurationParameters.class;
    }

    private void closeConfigDialog(
            SegmentFiltersConfigurationParameters param) {
        WuiDialog dialog = getWuiElementHolder().getElement(
                WuiDialog.class);
        String dialogId = param.getDialogId();
        // The dialog is closed and createState is called only when the dialog is reported open.
        // Otherwise nothing happens.
        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);
            createState(dialog);
        }
    }

    /**
     * Looks up the live configuration item, so the setter in extendedHandle changes the current
     * project's settings directly.
     */
    private SegmentFiltersProjectConfigurationItem getSegmentFiltersItem() {
        return getProjectManager()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(
                        SegmentFiltersProjectConfigurationItem.class);
    }

    @Override
    protected void checkParam(AbstractXliffControllerParameters parameter,
            Bilingment document) throws ControllerServiceException {
    }

    @Override
    protected ModelAndView extendedHandle(
            AbstractXliffControllerParameters parameter,
            XliffDocumentHolderExtended xliffContainer)
            throws ControllerServiceException {
        SegmentFiltersConfigurationParameters param = (SegmentFiltersConfigurationParameters) parameter;
        SegmentFiltersProjectConfigurationItem segmentFiltersItem = getSegmentFiltersItem();
        int shortSegmentFilterMaxWordCount = param
                .getShortSegmentFilterMaxWordCount();
        // Happens before the dialog closes, so the new limit is in place by the time the dialog
        // state is recreated.
        segmentFiltersItem
                .setShortSegmentFilterMaxWordCount(shortSegmentFilterMaxWordCount);
        closeConfigDialog(param);
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }
}
