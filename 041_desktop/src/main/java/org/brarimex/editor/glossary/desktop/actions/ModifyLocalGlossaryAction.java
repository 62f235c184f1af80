/*
 * Changes an existing local glossary connection: its name and its read-only and selected flags.
 * checkParameter first rejects requests with missing fields or an invalid target locale code.
 * longProcess finds the BL project whose locale matches the request, rebuilds the descriptor from
 * the old one, reopens it, and checks the selection restrictions. proceedModify then checks
 * locales, saves the change, closes the dialog and flags refreshes. Any GlossaryServiceException
 * is logged and rethrown as an ActionServiceException with the same true flag that the _VIEWABLE
 * messages use.
 */
package org.brarimex.editor.glossary.desktop.actions;

import java.util.List;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.actions.AbstractAddOrModifyGlossaryAction;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModifyLocalGlossaryAction extends AbstractAddOrModifyGlossaryAction {

    private static final Logger LOG = LoggerFactory.getLogger(ModifyLocalGlossaryAction.class);

    protected static final String BAD_DIALOG_ID_PARAMETER = "bad dialogId parameter";

    protected static final String GLOSSARY_ID_MUST_BE_SPECIFIED = "GlossaryId must be specified.";

    /**
     * The messages ending in _VIEWABLE come from Messages and are thrown with the flag set to
     * true; the other constants are plain strings.
     */
    protected static final String GLOSSARY_NAME_MUST_BE_SPECIFIED_VIEWABLE = Messages.getString("ModifyLocalGlossaryAction.0"); //$NON-NLS-1$

    /**
     * The %s receives the rejected code.
     */
    protected static final String INVALID_TARGET_LOCALE_CODE = "Invalid targetLocale code (%s).";

    protected static final String TARGET_LOCALE_MUST_BE_SPECIFIED_VIEWABLE = Messages.getString("ModifyLocalGlossaryAction.1"); //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return ModifyLocalGlossaryActionParameter.class;
    }

    /**
     * Locales are checked before anything is written, so a rejection there happens before the
     * glossary or the configuration item changes. After that the glossary service is updated
     * first, then the BL project's configuration item, and only then is the monitor finished and
     * the dialog closed.
     */
    private void proceedModify(ProgressActionData data, ModifyLocalGlossaryActionParameter param,
            ProcessMonitor monitor, MlProject mlProject, BlProject currentBlProject,
            GlossaryProjectConfigurationItem item, String glossId, LocalGlossaryConnectionDescriptor newDescriptor) {
        Locale mlSourceLocale = mlProject.getSourceLocale();
        List<Locale> mlTargetLocales = mlProject.getTargetLocales();
        Locale glossarySourceLocale = newDescriptor.getSourceLocale();
        Locale glossaryTargetLocale = newDescriptor.getTargetLocale();

        checkLocalesMatch(mlSourceLocale, mlTargetLocales, glossarySourceLocale, glossaryTargetLocale);

        getGlossaryService().updateGlossary(item, glossId, newDescriptor);
        currentBlProject.updateProjectConfigurationItem(item);

        monitor.finished();

        removeModifyDialog(param.getDialogId());

        // Flushed after the dialog close is queued and before the refresh flags are set.
        flush(data);

        refreshProjectGlossaryPerspective();
        refreshEditor();
    }

    /**
     * Sets the refresh flag on the project grid; createState records the change to that element.
     */
    private void refreshProjectGlossaryPerspective() {
        ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectGlossaryRefreshNeeded(true);
        createState(projectGrid);
    }

    private void removeModifyDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Checks run in a fixed order, and the first failure is thrown. A missing name or target
     * locale produces a viewable message. A missing glossary id or dialog id produces a plain
     * message. For a code c that Locale.checkLocale rejects, the message reads "Invalid
     * targetLocale code (c)."
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        ModifyLocalGlossaryActionParameter param = (ModifyLocalGlossaryActionParameter) parameter;

        if (StringUtils.isEmpty(param.getGlossaryName())) {
            throw new ActionServiceException(GLOSSARY_NAME_MUST_BE_SPECIFIED_VIEWABLE, true);
        }

        if (StringUtils.isEmpty(param.getGlossaryId())) {
            throw new ActionServiceException(GLOSSARY_ID_MUST_BE_SPECIFIED);
        }

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(BAD_DIALOG_ID_PARAMETER);
        }

        if (StringUtils.isEmpty(param.getTargetLocale())) {
            throw new ActionServiceException(TARGET_LOCALE_MUST_BE_SPECIFIED_VIEWABLE, true);
        }

        String targetLocale = param.getTargetLocale();
        if (!Locale.checkLocale(targetLocale)) {
            throw new ActionServiceException(String.format(INVALID_TARGET_LOCALE_CODE, targetLocale));
        }
    }

    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        try {
            ModifyLocalGlossaryActionParameter param = (ModifyLocalGlossaryActionParameter) data.getActionParam();

            // Safe to parse here only because checkParameter has already validated this code.
            Locale glossTargetLocale = Locale.makeLocale(param.getTargetLocale());

            ProcessMonitor monitor = createDefaultProcessMonitor(data);

            notifyStart(data);

            checkMlProject(param);

            String mlProjectId = param.getMlProjectId();

            MlProject mlProject = provideProjectManager().getMlProject(mlProjectId);

            // The glossary's target locale is matched against the ML project's target locales, and
            // the result selects the BL project that holds the glossary configuration.
            Locale suggestedProjectLocale = new ProjectLocalesChecker()
                    .findMatchingLocaleInSupportedLocales(mlProject.getTargetLocales(), glossTargetLocale);

            BlProject currentBlProject = mlProject.getBlProject(suggestedProjectLocale);
            checkBlProject(currentBlProject);

            GlossaryProjectConfigurationItem item = currentBlProject
                    .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

            String glossId = param.getGlossaryId();
            String glossName = param.getGlossaryName();
            boolean readOnly = param.isReadOnly();
            boolean selected = param.isSelected();

            // The descriptor found by id must be a LocalGlossaryConnectionDescriptor or the cast
            // throws. A null result means the id is unknown, for example "Invalid glossary id: g1.
            // Non existing descriptor for that id."
            LocalGlossaryConnectionDescriptor oldDescriptor =
                    (LocalGlossaryConnectionDescriptor) item.getGlossaryConnectionDescriptorById(glossId);

            if (oldDescriptor == null) {
                throw new ActionServiceException(
                        String.format("Invalid glossary id: %s. Non existing " + "descriptor for that id.", glossId));
            }

            // URL and both locales are copied from the old descriptor; only the name, read-only
            // and selected values come from the request.
            LocalGlossaryConnectionDescriptor localDescriptor = getGlossaryService().createLocalGlossaryDescriptor(
                    oldDescriptor.getUrl(), glossName, oldDescriptor.getSourceLocale(), oldDescriptor.getTargetLocale(),
                    readOnly, selected);

            // Compares the rebuilt descriptor with the old one to decide whether openDescriptor
            // must reconnect.
            boolean reconnectNeeded = getGlossaryService().isGlossaryReconnectNeeded(localDescriptor, oldDescriptor);

            checkGlossarySymbName(item, glossName, glossId);

            // From here on the opened descriptor is used, not localDescriptor.
            LocalGlossaryConnectionDescriptor newDescriptor = (LocalGlossaryConnectionDescriptor) getGlossaryService()
                    .openDescriptor(localDescriptor, reconnectNeeded, monitor);

            ObjectHolder<String> restrictionErrorMessage = new ObjectHolder<>();

            // Restrictions are checked only when the glossary is to be selected; canSelectGlossary
            // writes its reason into the holder.
            boolean displayRestrictionError = localDescriptor.isSelected() && !getGlossaryRestrictionsService()
                    .canSelectGlossary(newDescriptor, item, restrictionErrorMessage);
            if (displayRestrictionError) {
                displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
                        WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, restrictionErrorMessage.getObject());
                // Returns after showing the error, so nothing is updated and the modify dialog
                // stays open.
                return;
            }

            proceedModify(data, param, monitor, mlProject, currentBlProject, item, glossId, newDescriptor);

        } catch (GlossaryServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(e.getMessage(), true);
        }
    }
}
