/*
 * Applies edits to a glossary reached over HTTP, as stored in the current application's
 * quick-tools configuration, as a long progress action. checkParameter requires the dialog id,
 * glossary id, name and URL to be non-empty, and both locale codes to pass Locale.checkLocale.
 * longProcess then fetches the stored descriptor by id and goes on only when the name or URL
 * differs. A changed entry is rebuilt from the parameter's name and locales, opened through the
 * glossary service, swapped into the configuration item, saved and shown on the glossary web
 * element; the dialog is closed either way. The service field is bound and unbound through
 * synchronized accessors.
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
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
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

public class QtModifyTmgrServerConnectionAction extends AbstractWuiAction {

    private static final Logger LOG =
            LoggerFactory.getLogger(QtModifyTmgrServerConnectionAction.class);

    // ViewAble Message Strings

    protected static final String ALREADY_ADDED_GLOSSARY_VIEWABLE =
            Messages.getString("QtModifyTmgrServerConnectionAction.0"); //$NON-NLS-1$

    /**
     * Viewable text for an empty name, thrown with the true flag, unlike the plain dialog-id and
     * glossary-id messages.
     */
    protected static final String GLOSSARY_NAME_SHOULD_BE_SET_VIEWABLE =
            Messages.getString("QtModifyTmgrServerConnectionAction.2"); //$NON-NLS-1$

    protected static final String GLOSSARY_URL_SHOULD_BE_SET_VIEWABLE =
            Messages.getString("QtModifyTmgrServerConnectionAction.1"); //$NON-NLS-1$

    /**
     * Format strings filled with the rejected code by checkParameter.
     */
    protected static final String INVALID_SOURCE_LOCALE_CODE =
            "Invalid source locale code (%s).";
    
    protected static final String INVALID_TARGET_LOCALE_CODE =
            "Invalid target locale code (%s).";

    protected static final String NOTHING_TO_UPDATE_IN_GLOSSARY =
            "Nothing to update in glossaryDescriptor."; //$NON-NLS-1$

    protected static final String PARAM_DIALOG_ID_INVALID =
            "Parameter dialogId is null or empty."; //$NON-NLS-1$

    protected static final String PARAM_GLOSSARY_ID_INVALID =
            "Parameter glossaryId is null or empty."; //$NON-NLS-1$


    /**
     * Read and written only through the synchronized accessors, so binding changes from another
     * thread are seen by longProcess.
     */
    private GlossaryService _glossaryService;

    @Override
    public Class<?> getParameterClass() {
        return QtModifyTmgrServerConnectionParameter.class;
    }

    private void closeModifyDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        atomicCloseDialog(dialog, dialogId);
    }

    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * True when either the name or the URL differs from the stored descriptor; for example, the
     * same name with a new URL gives true. A change to the locales alone gives false, so nothing
     * is rebuilt or saved.
     */
    private boolean isGlossaryUpdatable(QtModifyTmgrServerConnectionParameter param,
            GlossaryConnectionDescriptor oldGlossaryDescriptor) {

        return !Objects.equals(param.getGlossaryName(), oldGlossaryDescriptor.getSymbolicName())
               || !Objects.equals(param.getGlossaryUrl(), oldGlossaryDescriptor.getUrl());
    }

    /**
     * Creates a writable, selected HTTP descriptor from the parameter's name and locales and opens
     * it with connect set to true. The old descriptor must be an HttpGlossaryConnectionDescriptor
     * for the cast below to succeed, and its flag decides where the URL comes from.
     */
    private GlossaryConnectionDescriptor provideDescriptor(
            QtModifyTmgrServerConnectionParameter param,
            GlossaryConnectionDescriptor oldGlossaryDescriptor, ProcessMonitor monitor) {

        String name = param.getGlossaryName();
        // makeLocale receives codes that checkParameter has already passed through
        // Locale.checkLocale.
        Locale targetLocale = Locale.makeLocale(param.getGlossaryTargetLocale());
        Locale sourceLocale = Locale.makeLocale(param.getGlossarySourceLocale());
        boolean readOnly = false;
        boolean selected = true;
        HttpGlossaryConnectionDescriptor oldHttpGlossaryDescriptor =
                (HttpGlossaryConnectionDescriptor) oldGlossaryDescriptor;

        boolean useObfuscatedUrl = oldHttpGlossaryDescriptor.isUseObfuscatedUrl();
        // With the flag set, the stored URL is reused and the URL in the parameter is ignored;
        // otherwise the parameter URL is taken. The flag itself is carried over to the new
        // descriptor unchanged.
        String url = useObfuscatedUrl ? oldHttpGlossaryDescriptor.getUrl() : param.getGlossaryUrl();

        HttpGlossaryConnectionDescriptor createdDescriptor;
        
        createdDescriptor = 
        		getGlossaryService().createHttpGlossaryDescriptor(url, 
        				name, sourceLocale, targetLocale, readOnly, selected, useObfuscatedUrl);
        try {
            boolean connectInd = true;
            return getGlossaryService().openDescriptor(createdDescriptor, connectInd, monitor);
        } catch (GlossaryServiceException e) {
            // On failure the newly created descriptor is marked invalid while the stored one is
            // left as is, and the service's localized message is rethrown.
            createdDescriptor.setValid(false);

            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }
    }

    private synchronized void setGlossaryService(GlossaryService service) {
        _glossaryService = service;
    }

    private void updateQtGlossaryWuiElement(GlossaryConnectionDescriptor glossaryDesc) {
        QtGlossaryElement qtGlossaryElement =
                getWuiElementHolder().getElement(QtGlossaryElement.class);
        qtGlossaryElement.setUpdatedGlossaries(Arrays.asList(glossaryDesc));
        createState(qtGlossaryElement);
    }

    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        // Checks run in order and stop at the first failure; isEmpty rejects null and "" but not
        // blanks, and only the name and URL failures use viewable messages.
        QtModifyTmgrServerConnectionParameter param =
                (QtModifyTmgrServerConnectionParameter) parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(PARAM_DIALOG_ID_INVALID);
        }

        if (StringUtils.isEmpty(param.getGlossaryId())) {
            throw new ActionServiceException(PARAM_GLOSSARY_ID_INVALID);
        }

        if (StringUtils.isEmpty(param.getGlossaryName())) {
            throw new ActionServiceException(GLOSSARY_NAME_SHOULD_BE_SET_VIEWABLE, true);
        }

        if (StringUtils.isEmpty(param.getGlossaryUrl())) {
            throw new ActionServiceException(GLOSSARY_URL_SHOULD_BE_SET_VIEWABLE, true);
        }
        
        String glossarySourceLocale = param.getGlossarySourceLocale();
        // Each code is validated here, before provideDescriptor passes it to Locale.makeLocale,
        // and the message quotes the rejected code.
        if (!Locale.checkLocale(glossarySourceLocale)) {
        	throw new ActionServiceException(String.format(INVALID_SOURCE_LOCALE_CODE, glossarySourceLocale));
        }

        String glossaryTargetLocale = param.getGlossaryTargetLocale();
        if (!Locale.checkLocale(glossaryTargetLocale)) {
        	throw new ActionServiceException(String.format(INVALID_TARGET_LOCALE_CODE, glossaryTargetLocale));
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {
        QtModifyTmgrServerConnectionParameter param =
                (QtModifyTmgrServerConnectionParameter) progressActionData.getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);

        String glossaryId = param.getGlossaryId();

        UpdatableConfigurationItemHolder currentApplicationItemHolder =
                getProjectManager().getCurrentApplicationConfigurationItemHolder();
        QtGlossaryConfigurationItem qtGlossaryItem = currentApplicationItemHolder
                .getProjectConfigurationItem(QtGlossaryConfigurationItem.class);

        // The stored descriptor's type is not checked here; provideDescriptor casts it to the HTTP
        // type.
        GlossaryConnectionDescriptor oldGlossaryDescriptor =
                qtGlossaryItem.getGlossaryConnectionDescriptorById(glossaryId);

        if (isGlossaryUpdatable(param, oldGlossaryDescriptor)) {
            GlossaryConnectionDescriptor modifiedGlossary =
                    provideDescriptor(param, oldGlossaryDescriptor, monitor);

            // A false update result is shown with the viewable message formatted with the URL
            // first and the name second.
            if (!qtGlossaryItem.updateGlossaryConnectionDescriptor(glossaryId, modifiedGlossary)) {
                throw new ActionServiceException(
                        String.format(ALREADY_ADDED_GLOSSARY_VIEWABLE, param.getGlossaryUrl(),
                                param.getGlossaryName()),
                        true);
            }

            // Save, refresh and close happen only after a successful swap; an exception from
            // provideDescriptor or from the update skips them, along with monitor.finished.
            currentApplicationItemHolder.updateProjectConfigurationItem(qtGlossaryItem);
            updateQtGlossaryWuiElement(modifiedGlossary);

            closeModifyDialog(param.getDialogId());
        } else {
            LOG.warn(NOTHING_TO_UPDATE_IN_GLOSSARY);

            closeModifyDialog(param.getDialogId());
        }
        monitor.finished();
    }

    /**
     * Clears the binding only if the given service equals the bound one, so removing a different
     * instance keeps the current service.
     */
    protected void removeGlossaryService(GlossaryService service) {
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }
}
