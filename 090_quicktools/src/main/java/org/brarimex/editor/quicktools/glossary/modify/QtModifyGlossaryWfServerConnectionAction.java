/*
 * Edits one stored glossary connection that is addressed by URL in the current application's
 * quick-tools glossary configuration. checkParameter requires dialog id, glossary id, name and URL
 * to be non-empty. longProcess finds the stored descriptor by glossary id and compares the name
 * and URL directly with the request. Only on a difference does it create and open a new
 * descriptor, with null locales, through the injected GlossaryService. It then saves it to the
 * configuration holder and pushes it to the QtGlossaryElement. Every successful run closes the
 * dialog.
 */
package org.brarimex.editor.quicktools.glossary.modify;

import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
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

/**
 * Needs a GlossaryService supplied through addGlossaryService before a changed glossary is
 * processed, because provideDescriptor calls the service directly.
 */
public class QtModifyGlossaryWfServerConnectionAction extends AbstractWuiAction {

    /**
     * Logger.
     */
    private static final Logger LOG =
            LoggerFactory.getLogger(QtModifyGlossaryWfServerConnectionAction.class);

    /**
     * Message text.
     */
    protected static final String ALREADY_ADDED_GLOSSARY_VIEWABLE = Messages.getString("QtModifyGlossaryWfServerConnectionAction.0"); //$NON-NLS-1$

    /**
     * Message text.
     */
    protected static final String GLOSSARY_NAME_SHOULD_BE_SET_VIEWABLE = Messages.getString("QtModifyGlossaryWfServerConnectionAction.2"); //$NON-NLS-1$

    /**
     * Message text.
     */
    protected static final String GLOSSARY_URL_SHOULD_BE_SET_VIEWABLE = Messages.getString("QtModifyGlossaryWfServerConnectionAction.1"); //$NON-NLS-1$

    /**
     * Info text.
     */
    protected static final String NOTHING_TO_UPDATE_IN_GLOSSARY = "Nothing to update in glossaryDescriptor."; //$NON-NLS-1$

    /**
     * Error text.
     */
    protected static final String PARAM_DIALOG_ID_INVALID = "Parameter dialogId is null or empty."; //$NON-NLS-1$

    /**
     * Error text.
     */
    protected static final String PARAM_GLOSSARY_ID_INVALID = "Parameter glossaryId is null or empty."; //$NON-NLS-1$

    /**
     * Glossary service.
     */
    private GlossaryService _glossaryService;

    /**
     * checkParameter and longProcess cast to this class, so it must match what the framework
     * builds.
     */
    @Override
    public Class<?> getParameterClass() {

        return QtModifyGlossaryWfServerConnectionParameter.class;
    }

    /**
     * Closes the modify dialog with the given id.
     */
    private void closeModifyDialog(String dialogId) {

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        // Both branches of longProcess end here, so the dialog closes whether or not anything
        // changed.
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Paired with setGlossaryService under the instance lock; returns null after
     * removeGlossaryService cleared it.
     */
    private synchronized GlossaryService getGlossaryService() {

        return _glossaryService;
    }

    private ProjectManagerService getProjectManager() {

        // Looked up from the global context on each call, never cached.
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Checks entered parameters to decide if glossary have to be updated.
     */
    private boolean isGlossaryUpdatable(
            QtModifyGlossaryWfServerConnectionParameter param,
            GlossaryConnectionDescriptor oldGlossaryDescriptor) {

        // The request URL is compared unchanged with the stored URL, so a stored URL with a
        // trailing slash and a typed one without it count as a change. Name and URL both equal
        // means nothing is rebuilt.
        return !Objects.equals(param.getGlossaryName(),
                oldGlossaryDescriptor.getSymbolicName())
                || !Objects.equals(param.getGlossaryUrl(),
                        oldGlossaryDescriptor.getUrl());
    }

    /**
     * Builds a writable, selected descriptor and opens it with a connection attempt; the returned
     * descriptor is what longProcess stores.
     */
    private GlossaryConnectionDescriptor provideDescriptor(
            QtModifyGlossaryWfServerConnectionParameter parameter,
            ProcessMonitor monitor) {

        String url = parameter.getGlossaryUrl();
        String name = parameter.getGlossaryName();
        // Both locales are passed as null, so this kind of descriptor carries no source or target
        // locale from the request.
        Locale targetLocale = null;
        Locale sourceLocale = null;
        boolean readOnly = false;
        boolean selected = true;

        GlGlossaryConnectionDescriptor createdDescriptor =
                getGlossaryService().createGlGlossaryDescriptor(url, name,
                        sourceLocale, targetLocale, readOnly, selected);

        try {
            // Connecting while opening makes a bad URL fail now, before the configuration item is
            // changed.
            boolean connectInd = true;

            return getGlossaryService().openDescriptor(createdDescriptor,
                            connectInd, monitor);
        } catch (GlossaryServiceException e) {

            // Rethrown with the service's localized message and the true flag; unlike the API-key
            // action, the created descriptor is not marked invalid first.
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }
    }

    private synchronized void setGlossaryService(GlossaryService service) {

        _glossaryService = service;
    }

    /**
     * Updates QtGlossaryWui Element after successfully updated Glossary into
     * project configuration item.
     */
    private void updateQtGlossaryWuiElement(
            GlossaryConnectionDescriptor glossaryDesc) {

        QtGlossaryElement qtGlossaryElement =
                getWuiElementHolder().getElement(QtGlossaryElement.class);

        // The element is given a list holding only the changed descriptor.
        qtGlossaryElement.setUpdatedGlossaries(Arrays.asList(glossaryDesc));

        // Runs after setUpdatedGlossaries so the created state includes the new descriptor.
        createState(qtGlossaryElement);
    }

    /**
     * Sets the {@code GlossaryService} used by this action.
     *
     * @param service to be set
     */
    protected void addGlossaryService(GlossaryService service) {

        // Uses the synchronized setter so a concurrent longProcess sees the new service.
        setGlossaryService(service);
    }

    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {
        QtModifyGlossaryWfServerConnectionParameter param =
                (QtModifyGlossaryWfServerConnectionParameter) parameter;

        // Checks stop at the first failure, in the order dialog id, glossary id, name, URL. Null
        // counts as empty. Only the name and URL errors carry the true flag and localized texts.
        // No locale is checked here.
        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(PARAM_DIALOG_ID_INVALID);
        } else if (StringUtils.isEmpty(param.getGlossaryId())) {
            throw new ActionServiceException(PARAM_GLOSSARY_ID_INVALID);
        } else if (StringUtils.isEmpty(param.getGlossaryName())) {
            throw new ActionServiceException(GLOSSARY_NAME_SHOULD_BE_SET_VIEWABLE,
                    true);
        } else if (StringUtils.isEmpty(param.getGlossaryUrl())) {
            throw new ActionServiceException(GLOSSARY_URL_SHOULD_BE_SET_VIEWABLE,
                    true);
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {

        QtModifyGlossaryWfServerConnectionParameter param =
                (QtModifyGlossaryWfServerConnectionParameter) progressActionData.getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        // Start is announced before the lookup; monitor.finished below is reached only if nothing
        // throws.
        notifyStart(progressActionData);

        String glossaryId = param.getGlossaryId();

        UpdatableConfigurationItemHolder currentApplicationItemHolder =
                getProjectManager().getCurrentApplicationConfigurationItemHolder();
        QtGlossaryConfigurationItem qtGlossaryItem =
                currentApplicationItemHolder.getProjectConfigurationItem(
                        QtGlossaryConfigurationItem.class);
        GlossaryConnectionDescriptor oldGlossaryDescriptor =
                qtGlossaryItem.getGlossaryConnectionDescriptorById(glossaryId);

        // A request whose name and URL match the stored descriptor skips straight to closing the
        // dialog.
        if (isGlossaryUpdatable(param, oldGlossaryDescriptor)) {
            GlossaryConnectionDescriptor modifiedGlossary =
                    provideDescriptor(param, monitor);

            // A false result means the item refused the replacement. The already-added message is
            // then formatted with the URL and the name, and nothing is saved.
            if (!qtGlossaryItem.updateGlossaryConnectionDescriptor(glossaryId,
                    modifiedGlossary)) {
                throw new ActionServiceException(String.format(
                        ALREADY_ADDED_GLOSSARY_VIEWABLE,
                        param.getGlossaryUrl(), param.getGlossaryName()), true);
            }

            // Saved only after the in-memory replacement succeeded.
            currentApplicationItemHolder.updateProjectConfigurationItem(qtGlossaryItem);

            // The element is refreshed after saving, so it shows only descriptors the
            // configuration accepted.
            updateQtGlossaryWuiElement(modifiedGlossary);

            closeModifyDialog(param.getDialogId());
        } else {// else close dialog
            LOG.warn(NOTHING_TO_UPDATE_IN_GLOSSARY);

            closeModifyDialog(param.getDialogId());
        }

        // Skipped when any earlier step throws.
        monitor.finished();
    }

    /**
     * Clears the {@code GlossaryService} if it is the given one.
     *
     * @param service to be removed
     */
    protected void removeGlossaryService(GlossaryService service) {

        // A null argument throws NullPointerException from equals; a non-matching service leaves
        // the field unchanged.
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }
}
