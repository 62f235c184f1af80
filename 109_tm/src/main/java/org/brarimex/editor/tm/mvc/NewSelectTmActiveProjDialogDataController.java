/*
 * Opens the TM selection dialog for the project that owns an opened document. internalHandle
 * checks that a docId is given and finds the document's BlProject through the opened-XLIFF
 * registry. It converts every TM descriptor in that project's TM configuration to JSON with the
 * converter service and sends the list to the dialog under tmItem. Both services are bound and
 * unbound through add/remove callbacks and read through synchronized accessors; internalHandle
 * calls both without a null check. The returned view carries an empty model.
 */
package org.brarimex.editor.tm.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmJsonConvertorService;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Controller that opens the select TM dialog for the project of an opened
 * document.
 * </p>
 * 
 */
public class NewSelectTmActiveProjDialogDataController extends AbstractWuiController {

    public static final Logger LOG = LoggerFactory
            .getLogger(NewSelectTmActiveProjDialogDataController.class);

    private TmJsonConvertorService _tmJsonConvertorService;

    private OpenedXliffRegistryService _xliffRegistry;

    @Override
    public Class<?> getParameterClass() {
        return NewSelectTmDialogDataParameters.class;
    }

    /**
     * Uses a localized message and passes true as the second argument, unlike this class's other
     * failures, which use fixed English text without that argument.
     */
    private void checkBlProject(final BlProject blProject) {
        if (blProject == null) {
            throw new ControllerServiceException(Messages.getString("NewSelectTmActiveProjDialogDataController.0"), //$NON-NLS$
                    true);
        }
    }

    /**
     * Rejects a null or empty docId before anything is looked up; the cast means a parameter of
     * another class fails with ClassCastException.
     */
    private void checkParams(final Object parameter)
            throws ControllerServiceException {
        final NewSelectTmDialogDataParameters param = (NewSelectTmDialogDataParameters) parameter;
        final String docId = param.getDocId();

        if (StringUtils.isEmpty(docId)) {
            throw new ControllerServiceException("docId should be specified");//$NON-NLS$
        }
    }

    private synchronized TmJsonConvertorService getTmJsonConvertorService() {
        return _tmJsonConvertorService;
    }

    private synchronized OpenedXliffRegistryService getXliffRegistry() {
        return _xliffRegistry;
    }

    /**
     * Overload of the inherited openDialog: it fetches the dialog element, opens it with the init
     * data, fills it with the response map, then records its state.
     */
    private void openDialog(final InitDialogData initDialogData,
            final Map<String, Object> response) {

        final WuiDialog dialog = getWuiElementHolder()
                .getElement(WuiDialog.class);
        openDialog(dialog, initDialogData);
        updateDialog(dialog, response, initDialogData);
        createState(dialog);
    }

    protected void addTmJsonConvertorService(
            final TmJsonConvertorService tmJsonConvertorService) {
        setTmJsonConvertorService(tmJsonConvertorService);
    }

    protected void addXliffRegistryService(
            final OpenedXliffRegistryService xliffRegistry) {
        setXliffRegistry(xliffRegistry);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        checkParams(parameter);
        final NewSelectTmDialogDataParameters param = (NewSelectTmDialogDataParameters) parameter;
        final String docId = param.getDocId();

        final BlProject blProject = getXliffRegistry().getDocumentHolder(docId)
                .getBlProject();
        checkBlProject(blProject);

        final TmProjectConfigurationItem tmItem = blProject
                .getProjectConfigurationItem(TmProjectConfigurationItem.class);

        // A project without a TM configuration item fails the request instead of opening the
        // dialog.
        if (tmItem == null) {
            throw new ControllerServiceException(//$NON-NLS$
                    "No TmProjectConfigurationItem found");
        }

        if (LOG.isTraceEnabled()) {
            LOG.trace("rendering new select tm dialog view");//$NON-NLS$
        }

        // One JSON entry per TM id, in the iteration order of the id set; an empty set still opens
        // the dialog with an empty list.
        final List<Object> array = new ArrayList<Object>();
        final Set<String> keys = tmItem.getTmIds();
        TmConnectionDescriptor descriptor = null;

        for (String key : keys) {
            descriptor = tmItem.getTmConnectionDescriptorById(key);
            array.add(getTmJsonConvertorService().toJSON(descriptor));
        }

        final Map<String, Object> dialogMap = new HashMap<String, Object>();
        dialogMap.put("tmItem",//$NON-NLS$
                array);
        openDialog(param.getInitDialogData(), dialogMap);
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");//$NON-NLS$
    }

    protected void removeTmJsonConvertorService(
            final TmJsonConvertorService tmJsonConvertorService) {
        // Unbinds only when the departing converter equals the bound one.
        if (getTmJsonConvertorService().equals(tmJsonConvertorService)) {
            setTmJsonConvertorService(null);
        }
    }

    protected void removeXliffRegistryService(
            final OpenedXliffRegistryService xliffRegistry) {
        // Compares from the argument's side, so a registry that is already null is left as it is.
        if (xliffRegistry.equals(getXliffRegistry())) {
            setXliffRegistry(null);
        }
    }

    private synchronized void setTmJsonConvertorService(
            final TmJsonConvertorService tmJsonConvertorService) {
        _tmJsonConvertorService = tmJsonConvertorService;
    }

    private synchronized void setXliffRegistry(
            final OpenedXliffRegistryService xliffRegistry) {
        _xliffRegistry = xliffRegistry;
    }
}
