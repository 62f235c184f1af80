/*
 * Handles the request that opens the create-filter dialog. It checks that the parameter carries
 * dialog init data and reads the filters configuration item from the current project manager. The
 * preparator turns that item into a filter list, and the dialog is opened, given that list and has
 * its state recorded. On success the response is an empty model with the simpleWuiView view, so
 * the filter list reaches the dialog only through the dialog update.
 */
package org.brarimex.editor.project.desktop.creation.filter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class PcLoadCreateFilterDialogController extends AbstractWuiController {

    protected static final String INIT_DIALOG_DATA_NULL = "initDialogData is null"; //$NON-NLS-1$

    /**
     * One preparator per controller instance, created with it and reused for every request.
     */
    private final PcCreateFilterDialogDataPreparator _pcCreateFilterDialogDataPreparator = new PcCreateFilterDialogDataPreparator();

    @Override
    public Class<?> getParameterClass() {
        return PcLoadCreateFilterDialogParameter.class;
    }

    private PcCreateFilterDialogDataPreparator getPcCreateFilterDialogDataPreparator() {
        return _pcCreateFilterDialogDataPreparator;
    }

    private ProjectManagerService getProjectManager() {
        // Looked up from the context on each call, so it follows whichever project manager the
        // context holds at that time.
        return ContextHolder.getContext().getProjectManager();
    }

    private void openPopulatedCreateFilterDialog(InitDialogData initDialogData, List<Object> filters) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        // The dialog is opened first, then given the filter list under the key "filters", then its
        // state is recorded. All three steps act on the dialog instance fetched above.
        openDialog(dialog, initDialogData);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("filters", filters); //$NON-NLS-1$
        updateDialog(dialog, map, initDialogData);
        createState(dialog);
    }

    protected void checkParameter(Object parameter) throws ControllerServiceException {
        // The cast throws ClassCastException for any other parameter type. Only missing init data
        // is reported as a ControllerServiceException.
        PcLoadCreateFilterDialogParameter param = (PcLoadCreateFilterDialogParameter) parameter;
        InitDialogData initDialogData = param.getInitDialogData();

        if (initDialogData == null) {
            throw new ControllerServiceException(INIT_DIALOG_DATA_NULL, false);
        }
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) throws ControllerServiceException {
        // Validation runs first, so the init data read below is known to be non-null.
        checkParameter(parameter);

        PcLoadCreateFilterDialogParameter param = (PcLoadCreateFilterDialogParameter) parameter;

        FiltersProjectConfigurationItem filterItem = getProjectManager()
                .getFactoryConfigurationItemHolder().getProjectConfigurationItem(FiltersProjectConfigurationItem.class);

        List<Object> filters = getPcCreateFilterDialogDataPreparator().prepareFiltersDialogData(filterItem);
        openPopulatedCreateFilterDialog(param.getInitDialogData(), filters);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
    }

}
