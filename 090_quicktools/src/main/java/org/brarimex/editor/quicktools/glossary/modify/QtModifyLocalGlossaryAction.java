/*
 * Handles the request to rename a local glossary in the current application's quick-tools
 * configuration, as a long progress action. checkParameter first rejects a missing dialog id,
 * glossary id or name. longProcess then looks up the stored descriptor by id, requires it to be
 * local, and compares only the name. When the name changed, a new local descriptor is built from
 * the old URL and locales, opened through the glossary service, swapped into the configuration
 * item, saved and pushed to the glossary web element; the dialog is closed either way. The
 * glossary service lives in one field that is set and cleared through synchronized accessors.
 */
package org.brarimex.editor.quicktools.glossary.modify;

import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtGlossaryElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtModifyLocalGlossaryAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(QtModifyLocalGlossaryAction.class);

    /**
     * Progress text put on the monitor right after notifyStart in longProcess.
     */
    private static final String MODIFYING_GLOSSARY_MONITOR_VIEWABLE =
            Messages.getString("QtModifyLocalGlossaryAction.0"); //$NON-NLS-1$

    // Viewable Strings

    protected static final String CANT_LOAD_GLOSSARY_VIEWABLE =
            Messages.getString("QtModifyLocalGlossaryAction.2"); //$NON-NLS-1$

    protected static final String GLOSSARY_NAME_ALREADY_ADDED_VIEWABLE =
            Messages.getString("QtModifyLocalGlossaryAction.1"); //$NON-NLS-1$

    // Log & Exception messages

    protected static final String GLOSSARY_TYPE_NOT_LOCAL = "glossaryDescriptor is not Local type!"; //$NON-NLS-1$

    /**
     * Logged as a warning, not thrown, when the requested name equals the stored one.
     */
    protected static final String NOTHING_TO_UPDATE_IN_GLOSSARY = "Nothing to update in glossaryDescriptor."; //$NON-NLS-1$

    protected static final String PARAM_DIALOG_ID_INVALID = "Parameter dialogId is null or empty."; //$NON-NLS-1$

    protected static final String PARAM_GLOSSARY_ID_INVALID = "Parameter glossaryId is null or empty."; //$NON-NLS-1$

    protected static final String PARAM_GLOSSARY_NAME_INVALID = "Parameter glossaryName is null or empty."; //$NON-NLS-1$

    /**
     * Read and written only through the synchronized accessors, so a service bound or unbound on
     * another thread is seen by longProcess.
     */
    private GlossaryService _glossaryService;

    @Override
    public Class<?> getParameterClass() {
        return QtModifyLocalGlossaryParameter.class;
    }

    /**
     * Returns the error text when the descriptor is not a LocalGlossaryConnectionDescriptor, or
     * null when it is; instanceof is false for null, so a null lookup result also yields the
     * error.
     */
    private String checkGlossaryType(GlossaryConnectionDescriptor glossaryDesc) {
        String errorMessage = null;

        if (!(glossaryDesc instanceof LocalGlossaryConnectionDescriptor)) {
            errorMessage = GLOSSARY_TYPE_NOT_LOCAL;
        }

        return errorMessage;
    }

    /**
     * Finds the dialog element and closes the dialog with the given id through atomicCloseDialog;
     * longProcess calls it on both the changed and unchanged paths.
     */
    private void closeModifyLocalGlossaryDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Builds the renamed descriptor: only the name comes from the parameter, while URL and source
     * and target locales are copied from the old descriptor, and the result is writable and
     * selected. It is then opened with connect set to true. A GlossaryServiceException propagates
     * to longProcess, and an abort seen on the monitor after opening becomes a
     * ProcessCancelledException instead of a returned descriptor.
     */
    private GlossaryConnectionDescriptor createGlossaryConnectionDescriptor(
            QtModifyLocalGlossaryParameter param, GlossaryConnectionDescriptor oldDescriptor,
            ProcessMonitor monitor) throws GlossaryServiceException {
        String url = oldDescriptor.getUrl();
        String glossaryName = param.getGlossaryName();
        Locale sourceLocale = oldDescriptor.getSourceLocale();
        Locale targetLocale = oldDescriptor.getTargetLocale();
        boolean readOnly = false;
        boolean selected = true;
        LocalGlossaryConnectionDescriptor localDescriptor =
                getGlossaryService().createLocalGlossaryDescriptor(url, glossaryName, sourceLocale,
                        targetLocale, readOnly, selected);

        boolean connectInd = true;
        GlossaryConnectionDescriptor descriptor =
                getGlossaryService().openDescriptor(localDescriptor, connectInd, monitor);
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }
        return descriptor;
    }

    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * True only when the requested name differs from the stored symbolic name; for example "Terms"
     * against "Terms" gives false, and the action just logs and closes the dialog. Objects.equals
     * treats two nulls as equal.
     */
    private boolean isGlossaryUpdatable(QtModifyLocalGlossaryParameter param,
            GlossaryConnectionDescriptor oldGlossaryDescriptor) {
        return !Objects.equals(param.getGlossaryName(), oldGlossaryDescriptor.getSymbolicName());
    }

    private synchronized void setGlossaryService(GlossaryService glossaryService) {
        _glossaryService = glossaryService;
    }

    /**
     * Hands the single changed descriptor to the glossary element as a one-item list, then records
     * the element's state through createState.
     */
    private void updateQtGlossarysWuiElement(GlossaryConnectionDescriptor glossaryDesc) {
        QtGlossaryElement qtGlossaryElement =
                getWuiElementHolder().getElement(QtGlossaryElement.class);
        qtGlossaryElement.setUpdatedGlossaries((Arrays.asList(glossaryDesc)));
        createState(qtGlossaryElement);
    }

    /**
     * Binds the glossary service; a later call replaces the earlier one.
     */
    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        // The three checks run in order, and the first empty value stops validation;
        // StringUtils.isEmpty rejects null and "" but lets a blank string such as " " through.
        QtModifyLocalGlossaryParameter param = (QtModifyLocalGlossaryParameter) parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(PARAM_DIALOG_ID_INVALID);
        }

        if (StringUtils.isEmpty(param.getGlossaryId())) {
            throw new ActionServiceException(PARAM_GLOSSARY_ID_INVALID);
        }

        if (StringUtils.isEmpty(param.getGlossaryName())) {
            throw new ActionServiceException(PARAM_GLOSSARY_NAME_INVALID);
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {
        QtModifyLocalGlossaryParameter param =
                (QtModifyLocalGlossaryParameter) progressActionData.getActionParam();
        // This monitor is later passed to openDescriptor and checked for abort after the open.
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);
        monitor.message(MODIFYING_GLOSSARY_MONITOR_VIEWABLE);

        String glossaryId = param.getGlossaryId();

        UpdatableConfigurationItemHolder currentApplicationItemHolder =
                getProjectManager().getCurrentApplicationConfigurationItemHolder();
        QtGlossaryConfigurationItem qtGlossaryItem = currentApplicationItemHolder
                .getProjectConfigurationItem(QtGlossaryConfigurationItem.class);

        // Descriptor currently stored under the id; the type check below must pass before anything
        // is rebuilt.
        GlossaryConnectionDescriptor oldGlossaryDescriptor =
                qtGlossaryItem.getGlossaryConnectionDescriptorById(glossaryId);

        String errorMessage = checkGlossaryType(oldGlossaryDescriptor);
        if (errorMessage != null) {
            throw new ActionServiceException(errorMessage);
        }

        if (isGlossaryUpdatable(param, oldGlossaryDescriptor)) {
            GlossaryConnectionDescriptor modifiedGlossary = null;

            try {
                modifiedGlossary =
                        createGlossaryConnectionDescriptor(param, oldGlossaryDescriptor, monitor);
            } catch (GlossaryServiceException e) {
                // On a failed rebuild, the stored descriptor is the one marked invalid. The user
                // sees the service's message only when it is flagged viewable, otherwise the
                // generic cannot-load text.
                oldGlossaryDescriptor.setValid(false);

                throw new ActionServiceException(
                        e.isViewable() ? e.getMessage() : CANT_LOAD_GLOSSARY_VIEWABLE, e, true);
            }

            // A false result from the item's update is reported with the viewable message
            // formatted with the requested name, and nothing is saved or shown.
            if (!qtGlossaryItem.updateGlossaryConnectionDescriptor(glossaryId, modifiedGlossary)) {
                String message =
                        String.format(GLOSSARY_NAME_ALREADY_ADDED_VIEWABLE, param.getGlossaryName());

                throw new ActionServiceException(message, true);
            }

            // The item is saved only after the swap succeeded, then the web element is refreshed
            // and the dialog closed; monitor.finished is reached only when no exception was thrown
            // on either branch.
            currentApplicationItemHolder.updateProjectConfigurationItem(qtGlossaryItem);
            updateQtGlossarysWuiElement(modifiedGlossary);

            closeModifyLocalGlossaryDialog(param.getDialogId());
        } else {
            LOG.warn(NOTHING_TO_UPDATE_IN_GLOSSARY);
            closeModifyLocalGlossaryDialog(param.getDialogId());
        }
        monitor.finished();
    }

    /**
     * Unbinds only when the given service equals the bound one, so removing a different instance
     * leaves the current service in place.
     */
    protected void removeGlossaryService(GlossaryService service) {
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }

}
