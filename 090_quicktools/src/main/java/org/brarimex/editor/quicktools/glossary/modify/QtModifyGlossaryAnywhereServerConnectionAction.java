/*
 * Edits one stored glossary connection in the current application's quick-tools glossary
 * configuration. The dialog supplies a name, an API key, an optional URL and source and target
 * locale codes. checkParameter rejects empty ids, an empty name or API key, and unknown locale
 * codes before longProcess runs. longProcess finds the stored descriptor by glossary id and
 * rebuilds it only when the name or the connection string differs. It then opens the new
 * descriptor through the injected GlossaryService, saves it to the configuration holder and pushes
 * it to the QtGlossaryElement. Every successful run ends by closing the dialog.
 */
package org.brarimex.editor.quicktools.glossary.modify;

import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.WfaGlossaryUrlHelper;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.tm.services.WfaTmUrlHelper;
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
public class QtModifyGlossaryAnywhereServerConnectionAction extends AbstractWuiAction {

    /**
     * Logger.
     */
    private static final Logger LOG =
            LoggerFactory.getLogger(QtModifyGlossaryAnywhereServerConnectionAction.class);

    /**
     * Message text.
     */
    protected static final String ALREADY_ADDED_GLOSSARY_VIEWABLE = Messages.getString("QtModifyGlossaryAnywhereServerConnectionAction.0"); //$NON-NLS-1$

    /**
     * Message text.
     */
    protected static final String GLOSSARY_API_KEY_SHOULD_BE_SET_VIEWABLE = Messages.getString("QtModifyGlossaryAnywhereServerConnectionAction.2"); //$NON-NLS-1$

    /**
     * Message text.
     */
    protected static final String GLOSSARY_NAME_SHOULD_BE_SET_VIEWABLE = Messages.getString("QtModifyGlossaryAnywhereServerConnectionAction.1"); //$NON-NLS-1$

    /**
     * Message text.
     */
    protected static final String INVALID_SOURCE_LOCALE_CODE = "Invalid source locale code (%s)."; //$NON-NLS-1$

    /**
     * Message text.
     */
    protected static final String INVALID_TARGET_LOCALE_CODE = "Invalid target locale code (%s)."; //$NON-NLS-1$

    /**
     * Info text.
     */
    protected static final String NOTHING_TO_UPDATE_IN_GLOSSARY = "Nothing to update in glossaryDescriptor."; //$NON-NLS-1$

    /**
     * Error text.
     */
    protected static final String PARAM_DIALOG_ID_INVALID = "Parameter dialogId should be set!"; //$NON-NLS-1$

    /**
     * Error text.
     */
    protected static final String PARAM_GLOSSARY_ID_INVALID = "Parameter glossaryId should be set!"; //$NON-NLS-1$

    /**
     * Glossary service.
     */
    private GlossaryService _glossaryService;

    /**
     * Tells the action framework which class to build the request into; checkParameter and
     * longProcess both cast to this type, so the two must match.
     */
    @Override
    public Class<?> getParameterClass() {

        return QtModifyGlossaryAnywhereServerConnectionParameter.class;
    }

    /**
     * Closes the modify dialog with the given id.
     */
    private void closeModifyDialog(String dialogId) {

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        // Both branches of longProcess end here, so the dialog is closed whether or not anything
        // was changed.
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Synchronized together with setGlossaryService so a thread running longProcess sees the
     * service most recently set or cleared; it returns null after removeGlossaryService cleared
     * it.
     */
    private synchronized GlossaryService getGlossaryService() {

        return _glossaryService;
    }

    private ProjectManagerService getProjectManager() {

        // Resolved from the global context on every call rather than cached, so each run reads the
        // project manager the context holds at that moment.
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Checks entered parameters to decide if glossary have to be updated.
     */
    private boolean isGlossaryUpdatable(
            QtModifyGlossaryAnywhereServerConnectionParameter param,
            GlossaryConnectionDescriptor oldGlossaryDescriptor) {

        // The comparison string is built from the API key alone and is checked against the URL
        // stored on the old descriptor.
        String url =
                WfaTmUrlHelper.createConnectionString(param.getGlossaryApiKey());

        // True when either the name or the connection string differs; Objects.equals treats two
        // nulls as equal. Locales are not compared, so a request that only changes the source or
        // target locale, e.g. same name and key but a new target code, returns false and only the
        // dialog is closed.
        return !Objects.equals(param.getGlossaryName(),
                oldGlossaryDescriptor.getSymbolicName())
                || !Objects.equals(url, oldGlossaryDescriptor.getUrl());
    }

    /**
     * Builds a new writable, selected descriptor from the request and opens it with a connection
     * attempt; the result of openDescriptor, not necessarily createdDescriptor itself, is what
     * longProcess stores.
     */
    private GlossaryConnectionDescriptor provideDescriptor(
            QtModifyGlossaryAnywhereServerConnectionParameter param,
            ProcessMonitor monitor) {

        String name = param.getGlossaryName();
        // Both codes already passed Locale.checkLocale in checkParameter before this runs.
        Locale sourceLocale = Locale.makeLocale(param.getGlossarySourceLocale());
        Locale targetLocale = Locale.makeLocale(param.getGlossaryTargetLocale());
        boolean readOnly = false;
        boolean selected = true;

        // Combines the URL field with the API key; checkParameter never checks the URL, so it may
        // be empty or null here.
        String url = WfaGlossaryUrlHelper.createConnectionString(
                param.getGlossaryUrl(), param.getGlossaryApiKey());

        WfaGlossaryConnectionDescriptor createdDescriptor = getGlossaryService().createWfaGlossaryDescriptor(
                url, name, sourceLocale, targetLocale, readOnly, selected);

        try {
            // Asking openDescriptor to connect makes a bad key or unreachable server fail now,
            // before the configuration item is touched.
            boolean connectInd = true;

            return getGlossaryService().openDescriptor(createdDescriptor,
                            connectInd, monitor);
        } catch (GlossaryServiceException e) {
            // The failed descriptor is marked invalid; it was never stored, so the configuration
            // still holds the old one.
            createdDescriptor.setValid(false);

            // Rethrown with the service's localized message and the true flag, the same flag that
            // checkParameter passes with its localized texts.
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }
    }

    private synchronized void setGlossaryService(GlossaryService service) {

        // The only callers are addGlossaryService and removeGlossaryService.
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

        // The element receives a list holding just the one changed descriptor.
        qtGlossaryElement.setUpdatedGlossaries(Arrays.asList(glossaryDesc));

        // Runs after setUpdatedGlossaries so the state built from the element includes the changed
        // descriptor.
        createState(qtGlossaryElement);
    }

    /**
     * Sets the {@code GlossaryService} used by this action.
     *
     * @param service to be set
     */
    protected void addGlossaryService(GlossaryService service) {

        // Goes through the synchronized setter so a longProcess on another thread sees the new
        // service.
        setGlossaryService(service);
    }

    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {
        // Any object other than the class from getParameterClass fails this cast with
        // ClassCastException.
        QtModifyGlossaryAnywhereServerConnectionParameter param =
                (QtModifyGlossaryAnywhereServerConnectionParameter) parameter;

        // Checks stop at the first failure, in this order: dialog id, glossary id, name, API key.
        // StringUtils.isEmpty treats null as empty. Only the name and API key errors carry the
        // true flag and localized texts.
        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(PARAM_DIALOG_ID_INVALID);
        } else if (StringUtils.isEmpty(param.getGlossaryId())) {
            throw new ActionServiceException(PARAM_GLOSSARY_ID_INVALID);
        } else if (StringUtils.isEmpty(param.getGlossaryName())) {
            throw new ActionServiceException(GLOSSARY_NAME_SHOULD_BE_SET_VIEWABLE,
                    true);
        } else if (StringUtils.isEmpty(param.getGlossaryApiKey())) {
            throw new ActionServiceException(GLOSSARY_API_KEY_SHOULD_BE_SET_VIEWABLE,
                    true);
        }

        String projectSourceLocale = param.getGlossarySourceLocale();

        // The offending code is put into the message, so a source code of xx-YY gives "Invalid
        // source locale code (xx-YY).".
        if (!Locale.checkLocale(projectSourceLocale)) {
            throw new ActionServiceException(String.format(
                    INVALID_SOURCE_LOCALE_CODE, projectSourceLocale));
        }

        String glossaryTargetLocale = param.getGlossaryTargetLocale();

        // Same check for the target code; neither locale error carries the true flag.
        if (!Locale.checkLocale(glossaryTargetLocale)) {
            throw new ActionServiceException(String.format(
                    INVALID_TARGET_LOCALE_CODE, glossaryTargetLocale));
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {

        QtModifyGlossaryAnywhereServerConnectionParameter param =
                (QtModifyGlossaryAnywhereServerConnectionParameter) progressActionData.getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        // Announced before any lookup; the matching monitor.finished at the end is reached only if
        // nothing throws in between.
        notifyStart(progressActionData);

        String glossaryId = param.getGlossaryId();

        UpdatableConfigurationItemHolder currentApplicationItemHolder =
                getProjectManager().getCurrentApplicationConfigurationItemHolder();
        QtGlossaryConfigurationItem qtGlossaryItem =
                currentApplicationItemHolder.getProjectConfigurationItem(
                        QtGlossaryConfigurationItem.class);
        // The stored descriptor the request is compared against; its id was required to be
        // non-empty by checkParameter.
        GlossaryConnectionDescriptor oldGlossaryDescriptor =
                qtGlossaryItem.getGlossaryConnectionDescriptorById(glossaryId);

        if (isGlossaryUpdatable(param, oldGlossaryDescriptor)) {
            // If opening fails, this throws and the configuration, the element and the dialog are
            // all left as they were.
            GlossaryConnectionDescriptor modifiedGlossary =
                    provideDescriptor(param, monitor);

            // A false result means the item refused the replacement. The already-added message is
            // then formatted with the API key and the name as its two arguments, and nothing is
            // saved.
            if (!qtGlossaryItem.updateGlossaryConnectionDescriptor(glossaryId,
                    modifiedGlossary)) {
                throw new ActionServiceException(String.format(
                        ALREADY_ADDED_GLOSSARY_VIEWABLE,
                        param.getGlossaryApiKey(), param.getGlossaryName()),
                        true);
            }

            // Saved only after the in-memory update succeeded, so a refused replacement never
            // reaches the holder.
            currentApplicationItemHolder.updateProjectConfigurationItem(qtGlossaryItem);

            // The element is refreshed only after saving, so it never shows a descriptor the
            // configuration refused.
            updateQtGlossaryWuiElement(modifiedGlossary);

            closeModifyDialog(param.getDialogId());
        } else {// else close dialog
            // Unchanged input is logged at warn level and otherwise treated as a normal outcome.
            LOG.warn(NOTHING_TO_UPDATE_IN_GLOSSARY);

            closeModifyDialog(param.getDialogId());
        }

        // Not reached when an exception escapes above, so failed runs do not mark the monitor
        // finished here.
        monitor.finished();
    }

    /**
     * Clears the {@code GlossaryService} if it is the given one.
     *
     * @param service to be removed
     */
    protected void removeGlossaryService(GlossaryService service) {

        // Calls equals on the argument, so a null argument throws NullPointerException; a service
        // other than the current one leaves the field as it is.
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }
}
