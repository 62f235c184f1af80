/*
 * Runs the finish step of the project creation wizard as a long-running action. checkParameter
 * rejects a parameter that has null arrays, an empty name or path, or bad locale codes.
 * longProcess then builds a temporary multilingual project with one bilingual entry per target
 * locale and has PcItemsAssigner attach the chosen resources. It stops with an error message when
 * a target-language, TM, glossary or blacklist restriction fails. Otherwise it builds population
 * data, and createProject drops .txlf files whose target locale is not a project target, creates
 * the project and replaces the wizard dialog with a report dialog. Services are bound through the
 * add/remove methods and read through synchronized accessors, and one ProcessMonitor is passed
 * through every stage.
 */
package org.brarimex.editor.project.desktop.creation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistRestrictionValidationResult;
import org.brarimex.editor.blacklist.services.BlacklistRestrictionsService;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.filters.services.CloneableFiltersRegisterService;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryRestrictionValidationResult;
import org.brarimex.editor.glossary.services.GlossaryRestrictionsService;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.preferences.services.items.UserSelectionsConfigurationItem;
import org.brarimex.editor.preferences.services.items.UserSelectionsPcData;
import org.brarimex.editor.project.desktop.creation.impl.SourceFileDescriptor;
import org.brarimex.editor.project.desktop.creation.ui.model.PcBlacklistDataParameter;
import org.brarimex.editor.project.desktop.creation.ui.model.PcGlossaryDataParameter;
import org.brarimex.editor.project.desktop.creation.ui.model.PcReferenceFileDataParameter;
import org.brarimex.editor.project.desktop.creation.ui.model.PcSourceFileDataParameter;
import org.brarimex.editor.project.desktop.creation.ui.model.PcTmDataParameter;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryServiceProvider;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.manager.services.ProjectManagerServiceException;
import org.brarimex.editor.project.services.FilterData;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectRestrictionsService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.edit.PopulationData;
import org.brarimex.editor.project.services.edit.ProjectCreationResult;
import org.brarimex.editor.project.services.edit.ProjectManipulatorException;
import org.brarimex.editor.project.services.edit.ProjectManipulatorService;
import org.brarimex.editor.project.services.edit.SingleXliffCreationResult;
import org.brarimex.editor.project.services.edit.TempBlProjectData;
import org.brarimex.editor.project.services.edit.TempMlProjectData;
import org.brarimex.editor.project.services.edit.XliffCreationResult;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmRestrictionValidationResult;
import org.brarimex.editor.tm.services.TmRestrictionsService;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.HomeGrid;
import org.brarimex.editor.wui.elements.QtBlacklistElement;
import org.brarimex.editor.wui.elements.QtGlossaryElement;
import org.brarimex.editor.wui.elements.QtTmElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.foundation.locale.Locale;

/**
 * Finishes the project creation wizard: checks restrictions, creates and
 * populates the project, closes the creation dialog and opens the creation
 * report dialog.
 */
public class PcFinishAction extends AbstractWuiAction implements PcRegistryServiceProvider {

    /**
     * Error text attached to each .txlf file that filterFilesWithMismatchedTarget removes from
     * population. It is read once, when the class is initialised, rather than on each call.
     */
    private static final String TARGET_LOCALE_MISMATCH_VIEWABLE = Messages.getString("PcFinishAction.2"); //$NON-NLS-1$

    /**
     * Format template with one %s, filled by checkParameter with the rejected source code. It is
     * used as is, not looked up through Messages.
     */
    protected static final String INVALID_SOURCE_LOCALE_CODE = "Invalid source locale code (%s)."; //$NON-NLS-1$

    /**
     * Same as the source template, but filled with the first target code that fails
     * Locale.checkLocale.
     */
    protected static final String INVALID_TARGET_LOCALE_CODE = "Invalid target locale code (%s)."; //$NON-NLS-1$

    /**
     * Each service field is written only by its synchronized setter, called from the matching
     * add/remove binding method, and read only by its synchronized getter. A field holds null
     * until its service is bound and again after that service is removed.
     */
    private BlacklistRestrictionsService _blacklistRestrictionsService;

    private BlacklistService _blacklistService;

    private CloneableFiltersRegisterService _cloneableFiltersRegisterService;

    private GlossaryRestrictionsService _glossaryRestrictionsService;

    private GlossaryService _glossaryService;

    /**
     * Built during construction, before any service is bound, with this action as argument. Any
     * registry it reaches through providePcRegistryService is therefore the one bound at the time
     * of that call, not at construction.
     */
    private final PcItemsAssigner _pcItemsAssigner = new PcItemsAssigner(this);

    private PcRegistryService _pcRegistryService;

    private ProjectManipulatorService _projectManipulatorService;

    private ProjectRestrictionsService _projectRestrictionsService;

    private TmRestrictionsService _tmRestrictionsService;

    private TmService _tmService;

    private XliffFileOpenerService _xliffFileOpenerService;

    /**
     * The casts in checkParameter and longProcess assume the action parameter is of this class;
     * any other type fails there with a ClassCastException.
     */
    public Class<?> getParameterClass() {
        return PcFinishActionParameter.class;
    }

    /**
     * Returns whatever registry service is bound at the moment, or null when none is bound. The
     * lookup goes through the synchronized getter, so a service bound on another thread is visible
     * here.
     */
    @Override
    public PcRegistryService providePcRegistryService() {
        return getPcRegistryService();
    }

    private void appendMismatchedFilesToResult(final List<FileNameString> unmatchedBlProjTxlf,
                                               final ProjectCreationResult projectCreationResult) {
        // Reads the XliffCreationResult from the creation result and adds to it directly. The
        // files removed before population are listed next to the ones the manipulator processed,
        // each with the same mismatch message.
        final XliffCreationResult xliffCreationResult = projectCreationResult.getXliffCreationResult();
        for (final FileNameString fileNameString : unmatchedBlProjTxlf) {
            xliffCreationResult.addSingleXliffResult(new SingleXliffCreationResult(fileNameString,
                                                                                   TARGET_LOCALE_MISMATCH_VIEWABLE));
        }
    }

    /**
     * Folds the per-bilingual-project results with AND, so a flag stays true only if every project
     * checked so far allowed it. The loop stops once both flags are false, because nothing can
     * make them true again. Example: project A allows the count but uses a remote blacklist, so
     * local becomes false; project B exceeds the count, so both are false and the loop breaks
     * before any third project. An empty project list returns both flags true.
     */
    private BlacklistRestrictionValidationResult checkBlacklistRestriction(final TempMlProjectData temporaryMlProjectData) {
        boolean isAllowedNumberOfBlacklists = true;
        boolean isAllowedLocalBlacklistsOnly = true;

        for (final TempBlProjectData pcBlProjectData : temporaryMlProjectData.getBlProjectList()) {
            final BlacklistProjectConfigurationItem projectConfigurationItem = pcBlProjectData.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);
            final BlacklistRestrictionValidationResult restrictionValidationResult = getBlacklistRestrictionsService().checkBlacklistRestriction(projectConfigurationItem);
            isAllowedNumberOfBlacklists = isAllowedNumberOfBlacklists && restrictionValidationResult.isNumberOfBlacklistsAllowed();
            isAllowedLocalBlacklistsOnly = isAllowedLocalBlacklistsOnly && restrictionValidationResult.isLocalBlacklistsOnly();

            if (!isAllowedNumberOfBlacklists && !isAllowedLocalBlacklistsOnly) {
                break;
            }
        }
        // Constructor order is local-only first, then number allowed. This is the reverse of the
        // order in which the flags are declared above.
        return new BlacklistRestrictionValidationResult(isAllowedLocalBlacklistsOnly, isAllowedNumberOfBlacklists);
    }

    /**
     * Same AND fold as the blacklist check, with one difference. After checking a project, it also
     * connects that project's glossaries and then disconnects them, using the monitor passed in. A
     * project that turns both flags false breaks out before its glossaries are connected.
     */
    private GlossaryRestrictionValidationResult checkGlossaryRestriction(final TempMlProjectData temporaryMlProjectData,
                                                                         final ProcessMonitor monitor) {
        boolean isAllowedNumberOfGlossaries = true;
        boolean isAllowedLocalGlossariesOnly = true;
        for (final TempBlProjectData pcBlProjectData : temporaryMlProjectData.getBlProjectList()) {
            final GlossaryProjectConfigurationItem projectConfigurationItem = pcBlProjectData.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
            final GlossaryRestrictionValidationResult restrictionValidationResult = getGlossaryRestrictionsService().checkGlossaryRestriction(projectConfigurationItem);
            isAllowedNumberOfGlossaries = isAllowedNumberOfGlossaries && restrictionValidationResult.isNumberOfGlossariesAllowed();
            isAllowedLocalGlossariesOnly = isAllowedLocalGlossariesOnly && restrictionValidationResult.isLocalGlossariesOnly();

            // Both flags false is final, since later projects cannot set either back to true.
            if (!isAllowedNumberOfGlossaries && !isAllowedLocalGlossariesOnly) {
                break;
            }

            // connects the glossaries of this project
            getGlossaryService().glossaryConnect(projectConfigurationItem, monitor);

            // and disconnects them again
            getGlossaryService().disconnectAllGlossaries(projectConfigurationItem);

        }
        // Argument order is local-only first, then number allowed, as in the blacklist result.
        return new GlossaryRestrictionValidationResult(isAllowedLocalGlossariesOnly, isAllowedNumberOfGlossaries);
    }

    /**
     * Runs all three resource checks before it looks at any result. The TM and glossary checks
     * each get a sub-monitor of 5; the blacklist check gets no monitor. On success the holder is
     * left untouched, so it keeps whatever value it had on entry.
     */
    private void checkResourceRestriction(final TempMlProjectData temporaryMlProjectData,
                                          final ObjectHolder<String> resourceRestrictedMessageHolder,
                                          final ProcessMonitor monitor) {
        // collects a message line for every restricted resource
        final TmRestrictionValidationResult tmRestrictionValidationResult = checkTmRestriction(temporaryMlProjectData,
                                                                                              monitor.getSubMonitor(5));
        final GlossaryRestrictionValidationResult glossaryRestrictionValidationResult = checkGlossaryRestriction(temporaryMlProjectData,
                                                                                                                 monitor.getSubMonitor(5));
        final BlacklistRestrictionValidationResult blacklistRestrictionValidationResult = checkBlacklistRestriction(temporaryMlProjectData);

        // The flag records whether any line was appended. It allows the trailing activation line,
        // and the write to the holder, only when at least one check failed.
        boolean hasRestrictedData = false;
        final StringBuilder restrictionMessageBuilder = new StringBuilder();

        // Lines are appended in a fixed order: TM count, remote TM, TM size, glossary count,
        // remote glossary, blacklist count, remote blacklist. Each line ends with an HTML break,
        // because the text is shown as markup in the error message.
        if (!tmRestrictionValidationResult.isNumberOfTmsAllowed()) {
            hasRestrictedData = true;
            restrictionMessageBuilder.append(PcFinishActionConstants.SELECTED_TMS_LIMIT_VIEWABLE);
            restrictionMessageBuilder.append("<br/>"); //$NON-NLS-1$
        }

        if (!tmRestrictionValidationResult.isLocalTmsOnly()) {
            hasRestrictedData = true;
            restrictionMessageBuilder.append(PcFinishActionConstants.CANNOT_WORK_WITH_REMOTE_TM_VIEWABLE);
            restrictionMessageBuilder.append("<br/>"); //$NON-NLS-1$
        }

        if (!tmRestrictionValidationResult.isTmsSizeAllowed()) {
            hasRestrictedData = true;
            restrictionMessageBuilder.append(PcFinishActionConstants.LOCAL_TM_SIZE_LIMIT_VIEWABLE);
            restrictionMessageBuilder.append("<br/>"); //$NON-NLS-1$
        }

        if (!glossaryRestrictionValidationResult.isNumberOfGlossariesAllowed()) {
            hasRestrictedData = true;
            restrictionMessageBuilder.append(PcFinishActionConstants.SELECTED_GLOSSARIES_LIMIT_VIEWABLE);
            restrictionMessageBuilder.append("<br/>"); //$NON-NLS-1$
        }

        if (!glossaryRestrictionValidationResult.isLocalGlossariesOnly()) {
            hasRestrictedData = true;
            restrictionMessageBuilder.append(PcFinishActionConstants.CANNOT_WORK_WITH_REMOTE_GLOSSARY_VIEWABLE);
            restrictionMessageBuilder.append("<br/>"); //$NON-NLS-1$
        }

        if (!blacklistRestrictionValidationResult.isNumberOfBlacklistsAllowed()) {
            hasRestrictedData = true;
            restrictionMessageBuilder.append(PcFinishActionConstants.SELECTED_BLACKLISTS_LIMIT_VIEWABLE);
            restrictionMessageBuilder.append("<br/>"); //$NON-NLS-1$
        }

        if (!blacklistRestrictionValidationResult.isLocalBlacklistsOnly()) {
            hasRestrictedData = true;
            restrictionMessageBuilder.append(PcFinishActionConstants.CANNOT_WORK_WITH_REMOTE_BLACKLIST_VIEWABLE);
            restrictionMessageBuilder.append("<br/>"); //$NON-NLS-1$
        }

        // The activation text goes last and has no break after it. Example: only a remote glossary
        // fails, so the message is the remote-glossary line, "<br/>", then the activation text.
        if (hasRestrictedData) {
            restrictionMessageBuilder.append(PcFinishActionConstants.PLEASE_ACTIVATE_APPLICATION_VIEWABLE);
        }

        // The holder is written only on failure. A null holder after this call is how longProcess
        // tells that every resource passed.
        if (hasRestrictedData) {
            resourceRestrictedMessageHolder.setObject(restrictionMessageBuilder.toString());
        }

    }

    private void checkTargetLanguageRestriction(final TempMlProjectData temporaryMlProjectData,
                                                final ObjectHolder<String> resourceRestrictedMessageHolder) {
        // Restricted only when there is more than one target locale and the restrictions service
        // refuses multi-language projects. With a single target locale the service is never asked,
        // because && short-circuits.
        final boolean hasRestrictedTargetLanguages = temporaryMlProjectData.getTargetLocales().size() > 1 && !getProjectRestrictionsService().canCreateMultiLanguageProject();

        if (hasRestrictedTargetLanguages) {
            // The holder gets the constant message, and longProcess tests only whether the holder
            // is non-null. The same constant is then shown directly by longProcess.
            resourceRestrictedMessageHolder.setObject(PcFinishActionConstants.CANNOT_CREATE_MULTY_LANGUAGE_PROJECT_MESSAGE_VIEWABLE);
        }
    }

    /**
     * Folds three flags with AND across the bilingual projects, passing the same monitor and local
     * TM size calculator to every check. It breaks only when all three flags are false. If the
     * size check alone still passes, every project is checked even after the count and local flags
     * have failed.
     */
    private TmRestrictionValidationResult checkTmRestriction(final TempMlProjectData temporaryMlProjectData,
                                                             final ProcessMonitor monitor) {

        boolean isAllowedNumberOfTms = true;
        boolean isAllowedTmsSize = true;
        boolean isAllowedLocalTmsOnly = true;

        for (final TempBlProjectData pcBlProjectData : temporaryMlProjectData.getBlProjectList()) {
            final TmProjectConfigurationItem projectConfigurationItem = pcBlProjectData.getProjectConfigurationItem(TmProjectConfigurationItem.class);
            // The TM options item comes from the multilingual project. It is therefore the same
            // for every bilingual project in the loop. A new project has none of its own yet and
            // gets the default one when it is created.
            final TmOptionsConfigurationItem projectTmOptionsItem = temporaryMlProjectData.getProjectConfigurationItem(TmOptionsConfigurationItem.class);
            // Falls back to the TM options item of the project manager's default configuration
            // holder when the temporary project has none.
            final TmOptionsConfigurationItem tmOptionsConfigurationItem = projectTmOptionsItem != null ? projectTmOptionsItem
                                                                                                       : getProjectManager().getDefaultConfigurationItemHolder()
                                                                                                                            .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
            final TmRestrictionValidationResult restrictionValidationResult = getTmRestrictionsService().checkTmRestriction(projectConfigurationItem,
                                                                                                                             getTmService().getLocalTmSizeCalculator(),
                                                                                                                             monitor,
                                                                                                                             tmOptionsConfigurationItem);
            isAllowedNumberOfTms = isAllowedNumberOfTms && restrictionValidationResult.isNumberOfTmsAllowed();
            isAllowedTmsSize = isAllowedTmsSize && restrictionValidationResult.isTmsSizeAllowed();
            isAllowedLocalTmsOnly = isAllowedLocalTmsOnly && restrictionValidationResult.isLocalTmsOnly();

            // The early exit needs all three flags false. Any flag still true could only become
            // false, so later projects can still change the result.
            if (!isAllowedNumberOfTms && !isAllowedTmsSize && !isAllowedLocalTmsOnly) {
                break;
            }
        }
        // Argument order is local-only, number allowed, size allowed, which differs from the order
        // of the fields above.
        return new TmRestrictionValidationResult(isAllowedLocalTmsOnly,
                                                 isAllowedNumberOfTms,
                                                 isAllowedTmsSize);
    }

    private void closePcDialog() {
        // The wizard dialog is found by the id stored in its PROJECT_CREATION init data. After
        // closing it, the WuiDialog element is passed to createState so the change is recorded for
        // the UI.
        final WuiDialog wuiDialog = getWuiElementHolder().getElement(WuiDialog.class);
        final InitDialogData pcData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.PROJECT_CREATION);
        final String dialogId = pcData.getDialogId();
        wuiDialog.closeDialog(dialogId);
        createState(wuiDialog);
    }

    /**
     * Sums the descriptor list sizes of every bilingual project. A blacklist listed under two
     * target locales is counted twice: for example, two targets with two blacklists each give 4.
     */
    private int countBlacklists(final TempMlProjectData temporaryMlProjectData) {
        int blacklists = 0;
        for (final TempBlProjectData tempBlProjectData : temporaryMlProjectData.getBlProjectList()) {
            final BlacklistProjectConfigurationItem projectConfigurationItem = tempBlProjectData.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);
            blacklists = blacklists + projectConfigurationItem.getBlacklistConnectionDescriptors().size();
        }
        return blacklists;
    }

    /**
     * Same summing as countBlacklists, over the glossary descriptors of each bilingual project.
     */
    private int countGlossaries(final TempMlProjectData temporaryMlProjectData) {
        int glossaries = 0;
        for (final TempBlProjectData tempBlProjectData : temporaryMlProjectData.getBlProjectList()) {
            final GlossaryProjectConfigurationItem projectConfigurationItem = tempBlProjectData.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
            glossaries = glossaries + projectConfigurationItem.getGlossaryConnectionDescriptors().size();
        }
        return glossaries;
    }

    /**
     * Reference files belong to the multilingual project rather than to any bilingual entry. A
     * missing item counts as 0, and otherwise the size of its flat file list is used.
     */
    private int countReferenceFiles(final TempMlProjectData temporaryMlProjectData) {
        final ReferenceFilesProjectConfigurationItem projectConfigurationItem = temporaryMlProjectData.getProjectConfigurationItem(ReferenceFilesProjectConfigurationItem.class);
        return projectConfigurationItem == null ? 0 : projectConfigurationItem.getFlatFileList().size();
    }

    /**
     * Same summing as the other counters. The report therefore shows TM connections per target
     * locale, not distinct TMs.
     */
    private int countTms(final TempMlProjectData temporaryMlProjectData) {
        int tms = 0;
        for (final TempBlProjectData tempBlProjectData : temporaryMlProjectData.getBlProjectList()) {
            final TmProjectConfigurationItem projectConfigurationItem = tempBlProjectData.getProjectConfigurationItem(TmProjectConfigurationItem.class);
            tms = tms + projectConfigurationItem.getTmConnectionDescriptors().size();
        }
        return tms;
    }

    /**
     * Steps must run in this order. The mismatch filter removes entries from the filter settings
     * map before createAndPopulateProject reads it. The removed names go back into the result only
     * after creation, so the report can list them. The grid refresh, dialog switch and path
     * storage happen only after creation returns normally.
     */
    private void createProject(final TempMlProjectData temporaryMlProjectData,
                               final PopulationData populateData,
                               final ProcessMonitor monitor) {
        try {
            // Must run before createAndPopulateProject, because it deletes the rejected .txlf
            // entries from the map that population uses.
            final List<FileNameString> unmatchedBlProjTxlf = filterFilesWithMismatchedTarget(temporaryMlProjectData,
                                                                                             populateData);

            final ProjectCreationResult projectCreationResult = getProjectManipulatorService().createAndPopulateProject(populateData);

            appendMismatchedFilesToResult(unmatchedBlProjTxlf, projectCreationResult);

            refreshHomeGrid();

            // The monitor is marked finished before the dialogs change. longProcess calls finished
            // again after this method returns.
            monitor.finished();
            closePcDialog();
            populateAndOpenReportDialog(temporaryMlProjectData, projectCreationResult);
            // The project directory is remembered only after every earlier step succeeded. Any
            // exception above leaves the previously stored path unchanged.
            storeSelectedPath(populateData.getProjectLocation().getAbsolutePath());
        } catch (final ProjectManipulatorException e) {
            // A viewable manipulator exception is wrapped as it is. A non-viewable one is replaced
            // by the generic creation error, so its internal message is not shown to the user.
            if (e.isViewable()) {
                throw new ActionServiceException(e);
            }
            throw new ActionServiceException(PcFinishActionConstants.ERROR_DURING_PROJECT_CREATION_VIEWABLE,
                                             e,
                                             true);
        } catch (final ProjectManagerServiceException e) {
            // A viewable manager exception is re-wrapped with its own message and the viewable
            // flag set to true. A non-viewable one falls through to the generic creation error.
            if (e.isViewable()) {
                throw new ActionServiceException(e.getMessage(), e, true);
            }
            throw new ActionServiceException(PcFinishActionConstants.ERROR_DURING_PROJECT_CREATION_VIEWABLE,
                                             e,
                                             true);
        } catch (final ProcessCancelledException e) {
            // Cancellation is rethrown unchanged. This catch must come before the catch of
            // Exception, or a cancelled process would be reported as a creation failure.
            throw e;
        } catch (final Exception e) {
            throw new ActionServiceException(PcFinishActionConstants.ERROR_DURING_PROJECT_CREATION_VIEWABLE,
                                             e,
                                             true);
        }
    }

    /**
     * Works on the map returned by getChoosenFilterSettings and removes entries through its
     * key-set iterator. Calling map.remove inside a for-each loop would throw
     * ConcurrentModificationException. Only names ending in "txlf", in any letter case, are
     * opened, and uninitialised, just to read the target locale. Example: with targets [de-DE],
     * a.TXLF targeting fr-FR is removed and returned, while b.docx is left alone.
     */
    private List<FileNameString> filterFilesWithMismatchedTarget(final TempMlProjectData temporaryMlProjectData,
                                                                 final PopulationData populateData) {
        final List<Locale> targetLocales = temporaryMlProjectData.getTargetLocales();
        final List<FileNameString> unmatchedBlProjTxlf = new ArrayList<FileNameString>();
        final Map<FileNameString, FilterData> choosenFilterSettings = populateData.getChoosenFilterSettings();
        for (final Iterator<FileNameString> i = choosenFilterSettings.keySet().iterator(); i.hasNext();) {
            final FileNameString fileName = i.next();
            if (FileUtils.isMatchingExtensionIgnoreCase(fileName.toString(), "txlf")) { //$NON-NLS-1$
                final Bilingment xliffDoc = getXliffFileOpenerService().openUninitializedDocument(fileName.toString());
                if (!targetLocales.contains(xliffDoc.getTargetLocale())) {
                    unmatchedBlProjTxlf.add(fileName);
                    i.remove();
                }
            }
        }
        return unmatchedBlProjTxlf;
    }

    /**
     * The getters and setters synchronize on this action. A service bound on a binding thread is
     * therefore visible to the thread running longProcess.
     */
    private synchronized BlacklistRestrictionsService getBlacklistRestrictionsService() {
        return _blacklistRestrictionsService;
    }

    private synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    private synchronized CloneableFiltersRegisterService getCloneableFiltersRegisterService() {
        return _cloneableFiltersRegisterService;
    }

    private synchronized GlossaryRestrictionsService getGlossaryRestrictionsService() {
        return _glossaryRestrictionsService;
    }

    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    /**
     * Resolves each source file in two registry lookups: file id to source descriptor, then filter
     * id to filter configuration. Entries are keyed by the descriptor's file path. If two
     * parameters resolve to the same path, the later put replaces the earlier FilterData.
     */
    private Map<FileNameString, FilterData> getMatchedFilesToFilterData(final PcSourceFileDataParameter[] sourceFiles) {

        final Map<FileNameString, FilterData> filesMatchedToFilterData = new HashMap<FileNameString, FilterData>();

        for (final PcSourceFileDataParameter sourceFile : sourceFiles) {

            final SourceFileDescriptor sourceFileDescriptor = getPcRegistryService().getSourceFileDescriptor(sourceFile.getFileId());

            final FilterConfigurationData filterConfigurationData = getPcRegistryService().getFilterConfiguration(sourceFileDescriptor.getFilterId());

            final FileNameString fileNameString = new FileNameString(sourceFileDescriptor.getFilePath());

            final FilterData filterData = new FilterData(filterConfigurationData.getFilterTypePrettyName(),
                                                         filterConfigurationData.getFilterId(),
                                                         filterConfigurationData.getFilterConfigurationPrettyName());

            filesMatchedToFilterData.put(fileNameString, filterData);
        }

        return filesMatchedToFilterData;
    }

    private PcItemsAssigner getPcItemsAssigner() {
        return _pcItemsAssigner;
    }

    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    /**
     * The project manager is not an injected service. It is fetched from the global context on
     * every call, so it needs no binding method.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized ProjectManipulatorService getProjectManipulatorService() {
        return _projectManipulatorService;
    }

    private synchronized ProjectRestrictionsService getProjectRestrictionsService() {
        return _projectRestrictionsService;
    }

    private synchronized TmRestrictionsService getTmRestrictionsService() {
        return _tmRestrictionsService;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    private synchronized XliffFileOpenerService getXliffFileOpenerService() {
        return _xliffFileOpenerService;
    }

    /**
     * Creates one bilingual entry per target locale, in list order, and does not remove
     * duplicates. A locale given twice yields two bilingual entries, and each is then counted and
     * checked separately.
     */
    private TempMlProjectData initializeMlProjectData(final String projectName,
                                                      final Locale sourceLocale,
                                                      final List<Locale> targetLocales) {
        final TempMlProjectData temporaryMlProjectData = new TempMlProjectData();
        temporaryMlProjectData.setProjectName(projectName);
        temporaryMlProjectData.setSourceLanguage(sourceLocale);
        for (final Locale targetLocale : targetLocales) {
            temporaryMlProjectData.addBlProject(new TempBlProjectData(targetLocale));
        }
        return temporaryMlProjectData;
    }

    /**
     * Fills the map the report dialog reads through fixed keys. The counts are converted to
     * strings, the xliff entry is a nested map, or an empty one when no XliffCreationResult
     * exists, and the open-project flag is taken from the created project's user selections. The
     * project name is both the map title and the dialog title. The dialog is opened first and then
     * updated with the map.
     */
    private void populateAndOpenReportDialog(final TempMlProjectData temporaryMlProjectData,
                                             final ProjectCreationResult projectCreationResult) {
        final Map<String, Object> result = new HashMap<String, Object>();

        final int referenceFiles = countReferenceFiles(temporaryMlProjectData);
        result.put("reference", String.valueOf(referenceFiles)); //$NON-NLS-1$

        final XliffCreationResult xliffResult = projectCreationResult.getXliffCreationResult();

        final Map<String, Object> prepareXliffReportData = xliffResult == null ? new HashMap<String, Object>(0)
                                                                               : prepareXliffReportData(xliffResult);

        result.put("xliff", prepareXliffReportData); //$NON-NLS-1$

        final int tms = countTms(temporaryMlProjectData);
        result.put("tm", String.valueOf(tms)); //$NON-NLS-1$

        final int glossaries = countGlossaries(temporaryMlProjectData);
        result.put("terminology", String.valueOf(glossaries)); //$NON-NLS-1$

        final int blacklists = countBlacklists(temporaryMlProjectData);
        result.put("blacklist", String.valueOf(blacklists)); //$NON-NLS-1$

        final MlProject mlProject = projectCreationResult.getMlProject();
        final UserSelectionsConfigurationItem userSelectionsConfigurationItem = mlProject.getProjectConfigurationItem(UserSelectionsConfigurationItem.class);
        // Read from the created MlProject, not from the temporary data, so it reflects the
        // configuration the manipulator gave the project.
        result.put("openProjectEnabled", userSelectionsConfigurationItem.isOpenProjectAfterCreation());

        final String projectName = mlProject.getProjectName();
        result.put("title", projectName); //$NON-NLS-1$
        result.put("mlProjectId", mlProject.getProjectId()); //$NON-NLS-1$

        final WuiDialog wuiDialog = getWuiElementHolder().getElement(WuiDialog.class);
        // updateTitle is applied to the init data fetched for CREATE_PROJECT_REPORT. The same
        // InitDialogData is then used to open the dialog and to update it.
        final InitDialogData pcReportDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.CREATE_PROJECT_REPORT)
                                                                              .updateTitle(projectName);
        atomicOpenDialog(wuiDialog, pcReportDialogData);
        atomicUpdateDialog(wuiDialog, result, pcReportDialogData);
    }

    /**
     * Packs everything population needs into one PopulationData: the project directory, the
     * temporary multilingual and bilingual data, the three processing flags from the parameter,
     * the file-to-filter map and a sub-monitor of 80.
     */
    private PopulationData preparePopulationData(final TempMlProjectData temporaryMlProjectData,
                                                 final PcFinishActionParameter param,
                                                 final ProcessMonitor monitor) {

        // Builds the file-to-filter map that filterFilesWithMismatchedTarget later prunes inside
        // createProject.
        final Map<FileNameString, FilterData> filesMatchedToFilterData = getMatchedFilesToFilterData(param.getSourceFiles());

        final File projectFile = new File(param.getProjectPath());

        final List<TempBlProjectData> temporaryBlProjectsData = temporaryMlProjectData.getBlProjectList();

        final boolean analyze = param.isAnalyze();
        final boolean pretranslate = param.isPretranslate();
        final boolean primaryMtOnNoMatchSegment = param.isPrimaryMtOnNoMatchSegment();
        // The manipulator reports its progress through this sub-monitor, so creation progress
        // appears under the same monitor the user already sees.
        final ProcessMonitor subMonitor = monitor.getSubMonitor(80);

        return new PopulationData(projectFile,
                                  temporaryMlProjectData,
                                  temporaryBlProjectsData,
                                  analyze,
                                  pretranslate,
                                  primaryMtOnNoMatchSegment,
                                  filesMatchedToFilterData,
                                  subMonitor);
    }

    /**
     * Turns the creation result into nested maps and lists for the report dialog. Example: three
     * good files and one failed file give createdXliffFilesCount 3, failedXliffFilesCount 1, and
     * failedXliffFiles holding one map with filePath and errorMessage. With no failures the list
     * is still put, but it is empty.
     */
    private Map<String, Object> prepareXliffReportData(final XliffCreationResult xliffResult) {
        final Map<String, Object> xliffResultMap = new HashMap<String, Object>();
        final int createdXliffFiles = xliffResult.getGoodXliffResultList().size();
        xliffResultMap.put("createdXliffFilesCount", createdXliffFiles); //$NON-NLS-1$

        final List<SingleXliffCreationResult> badXliff = xliffResult.getErrorXliffResultList();
        final int failedXliffFilesCount = badXliff.size();
        xliffResultMap.put("failedXliffFilesCount", failedXliffFilesCount); //$NON-NLS-1$
        final List<Object> failedList = new ArrayList<Object>(failedXliffFilesCount);
        if (failedXliffFilesCount > 0) {
            for (final SingleXliffCreationResult r : badXliff) {
                final HashMap<String, String> singleFailedXliff = new HashMap<String, String>();
                singleFailedXliff.put("filePath", r.getSourceFilePath().toString()); //$NON-NLS-1$
                singleFailedXliff.put("errorMessage", r.getErrorMessage()); //$NON-NLS-1$
                failedList.add(singleFailedXliff);
            }
        }
        xliffResultMap.put("failedXliffFiles", failedList); //$NON-NLS-1$
        return xliffResultMap;
    }

    /**
     * Reloads the home grid with projects of every validity, so the new project shows up, then
     * records the grid state with createState.
     */
    private void refreshHomeGrid() {
        final HomeGrid homeGrid = getWuiElementHolder().getElement(HomeGrid.class);
        homeGrid.updateGrid(getProjectManager().getMlProjects(MlProjectsValidity.ALL));
        createState(homeGrid);
    }

    /**
     * Each setter is called only by its add or remove binding method. A remove passes null.
     */
    private synchronized void setBlacklistRestrictionsService(final BlacklistRestrictionsService blacklistRestrictionsService) {
        this._blacklistRestrictionsService = blacklistRestrictionsService;
    }

    private synchronized void setBlacklistService(final BlacklistService blacklistService) {
        this._blacklistService = blacklistService;
    }

    private synchronized void setCloneableFiltersRegisterService(final CloneableFiltersRegisterService cloneableFiltersRegisterService) {
        this._cloneableFiltersRegisterService = cloneableFiltersRegisterService;
    }

    private synchronized void setGlossaryRestrictionsService(final GlossaryRestrictionsService glossaryRestrictionsService) {
        this._glossaryRestrictionsService = glossaryRestrictionsService;
    }

    private synchronized void setGlossaryService(final GlossaryService glossaryService) {
        this._glossaryService = glossaryService;
    }

    private synchronized void setPcRegistryService(final PcRegistryService pcRegistryService) {
        this._pcRegistryService = pcRegistryService;
    }

    private synchronized void setProjectManipulatorService(final ProjectManipulatorService projectManipulatorService) {
        this._projectManipulatorService = projectManipulatorService;
    }

    private synchronized void setProjectRestrictionsService(final ProjectRestrictionsService projectRestrictionsService) {
        this._projectRestrictionsService = projectRestrictionsService;
    }

    private synchronized void setTmRestrictionsService(final TmRestrictionsService tmRestrictionsService) {
        this._tmRestrictionsService = tmRestrictionsService;
    }

    private synchronized void setTmService(final TmService tmService) {
        this._tmService = tmService;
    }

    private synchronized void setXliffFileOpenerService(final XliffFileOpenerService xliffFileOpenerService) {
        this._xliffFileOpenerService = xliffFileOpenerService;
    }

    /**
     * Reads the application-wide user selections, sets the chosen source and target locales on
     * them, and writes the item back. longProcess calls this before any restriction check, so the
     * locales are remembered even when creation is later refused.
     */
    private void storeProjectLocales(final Locale sourceLocale,
                                     final List<Locale> targetLocales) {
        final UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();

        final UserSelectionsConfigurationItem userSelectionItem = currentApplicationItemHolder.getProjectConfigurationItem(UserSelectionsConfigurationItem.class);

        final UserSelectionsPcData userSelectionsPcData = userSelectionItem.getUserSelectionsPcData();
        userSelectionsPcData.setSourceLocale(sourceLocale);
        userSelectionsPcData.setTargetLocales(targetLocales);

        currentApplicationItemHolder.updateProjectConfigurationItem(userSelectionItem);

    }

    /**
     * Same read, modify and write-back pattern as storeProjectLocales, applied to the project
     * directory path.
     */
    private void storeSelectedPath(final String path) {
        final UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();
        final ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
        projectPathsConfigurationItem.setProjectDirPath(path);
        currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
    }

    /**
     * Adds a replica of each of the bilingual project's blacklists to the quick-tool item, not the
     * project's own descriptor. A non-null return from the add is taken as a new entry. Only those
     * replicas are returned for the quick-tool element.
     */
    private ArrayList<BlacklistConnectionDescriptor> updateQtBlacklistItem(final TempBlProjectData blProject,
                                                                           final QtBlacklistConfigurationItem qtBlacklistItem) {
        final ArrayList<BlacklistConnectionDescriptor> addedBlacklists = new ArrayList<BlacklistConnectionDescriptor>();
        final BlacklistProjectConfigurationItem blacklistItem = blProject.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

        for (final BlacklistConnectionDescriptor blacklist : blacklistItem.getBlacklistConnectionDescriptors()) {
            final BlacklistConnectionDescriptor qtBlacklist = getBlacklistService().replicateDescriptor(blacklist);
            if (qtBlacklistItem.addBlacklistConnectionDescriptor(qtBlacklist) != null) {
                addedBlacklists.add(qtBlacklist);
            }
        }
        return addedBlacklists;
    }

    /**
     * Hands each quick-tool UI element only the resources newly added by this creation, then
     * records each element's state with createState.
     */
    private void updateQtElementsWithAddedResources(final List<TmConnectionDescriptor> addedTms,
                                                    final List<GlossaryConnectionDescriptor> addedGlossaries,
                                                    final List<BlacklistConnectionDescriptor> addedBlacklist) {
        final QtTmElement qtTmElement = getWuiElementHolder().getElement(QtTmElement.class);
        final QtGlossaryElement qtGlossaryElement = getWuiElementHolder().getElement(QtGlossaryElement.class);
        final QtBlacklistElement qtBlacklistElement = getWuiElementHolder().getElement(QtBlacklistElement.class);

        qtTmElement.setAddedTms(addedTms);
        qtBlacklistElement.setAddedBlacklists(addedBlacklist);
        qtGlossaryElement.setAddedGlossaries(addedGlossaries);

        createState(qtTmElement);
        createState(qtBlacklistElement);
        createState(qtGlossaryElement);
    }

    /**
     * Same replication as for blacklists, but an added glossary replica also copies the source
     * descriptor's validity flag. Glossaries that were not added keep no copied flag.
     */
    private ArrayList<GlossaryConnectionDescriptor> updateQtGlossaryItem(final TempBlProjectData blProject,
                                                                         final QtGlossaryConfigurationItem qtGlossaryItem) {

        final ArrayList<GlossaryConnectionDescriptor> addedGlossaries = new ArrayList<GlossaryConnectionDescriptor>();
        final GlossaryProjectConfigurationItem glossaryItem = blProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

        for (final GlossaryConnectionDescriptor descriptor : glossaryItem.getGlossaryConnectionDescriptors()) {
            final GlossaryConnectionDescriptor qtGlossary = getGlossaryService().replicateDescriptor(descriptor);
            if (qtGlossaryItem.addGlossaryConnectionDescriptor(qtGlossary) != null) {
                qtGlossary.setValid(descriptor.isValid());
                addedGlossaries.add(qtGlossary);
            }
        }
        return addedGlossaries;
    }

    /**
     * The three quick-tool items come once from the current application holder and are shared
     * across all bilingual projects. A resource added for the first target locale is then seen as
     * already present for the next one. The added lists are merged and sent to the UI in a single
     * call.
     */
    private void updateQtItemsWithProjectResources(final TempMlProjectData mlProject) {
        final QtTmConfigurationItem qtTmItem = getProjectManager().getCurrentApplicationConfigurationItemHolder().getProjectConfigurationItem(QtTmConfigurationItem.class);
        final QtGlossaryConfigurationItem qtGlossaryItem = getProjectManager().getCurrentApplicationConfigurationItemHolder().getProjectConfigurationItem(QtGlossaryConfigurationItem.class);
        final QtBlacklistConfigurationItem qtBlacklistItem = getProjectManager().getCurrentApplicationConfigurationItemHolder().getProjectConfigurationItem(QtBlacklistConfigurationItem.class);

        final ArrayList<TmConnectionDescriptor> addedTms = new ArrayList<TmConnectionDescriptor>();
        final ArrayList<GlossaryConnectionDescriptor> addedGlossaries = new ArrayList<GlossaryConnectionDescriptor>();
        final ArrayList<BlacklistConnectionDescriptor> addedBlacklist = new ArrayList<BlacklistConnectionDescriptor>();

        for (final TempBlProjectData blProject : mlProject.getBlProjectList()) {
            addedTms.addAll(updateQtTmItem(blProject, qtTmItem));
            addedGlossaries.addAll(updateQtGlossaryItem(blProject, qtGlossaryItem));
            addedBlacklist.addAll(updateQtBlacklistItem(blProject, qtBlacklistItem));
        }
        updateQtElementsWithAddedResources(addedTms, addedGlossaries, addedBlacklist);
    }

    /**
     * Replicates each TM descriptor of the bilingual project and keeps only the replicas the
     * quick-tool item reports as added (non-null return).
     */
    private ArrayList<TmConnectionDescriptor> updateQtTmItem(final TempBlProjectData blProject,
                                                             final QtTmConfigurationItem qtTmItem) {
        final ArrayList<TmConnectionDescriptor> addedTms = new ArrayList<TmConnectionDescriptor>();
        final TmProjectConfigurationItem tmItem = blProject.getProjectConfigurationItem(TmProjectConfigurationItem.class);

        for (final TmConnectionDescriptor tm : tmItem.getTmConnectionDescriptors()) {
            final TmConnectionDescriptor qtTm = getTmService().replicateDescriptor(tm);
            if (qtTmItem.addTmConnectionDescriptor(qtTm) != null) {
                addedTms.add(qtTm);
            }
        }
        return addedTms;
    }

    /*
     * ----------------Service binding--------------------------
     */

    protected void addBlacklistRestrictionsService(final BlacklistRestrictionsService blacklistRestrictionsService) {
        // Binding callbacks only store the service through its synchronized setter. A later add of
        // the same type replaces the service that was bound before.
        setBlacklistRestrictionsService(blacklistRestrictionsService);
    }

    protected void addBlacklistService(final BlacklistService service) {
        setBlacklistService(service);
    }

    protected void addCloneableFiltersRegisterService(final CloneableFiltersRegisterService cloneableFiltersRegisterService) {
        setCloneableFiltersRegisterService(cloneableFiltersRegisterService);
    }

    protected void addGlossaryRestrictionsService(final GlossaryRestrictionsService service) {
        setGlossaryRestrictionsService(service);
    }

    protected void addGlossaryService(final GlossaryService service) {
        setGlossaryService(service);
    }

    protected void addPcRegistryService(final PcRegistryService pcRegistryService) {
        setPcRegistryService(pcRegistryService);
    }

    protected void addProjectManipulatorService(final ProjectManipulatorService service) {
        setProjectManipulatorService(service);
    }

    protected void addProjectRestrictionsService(final ProjectRestrictionsService projectRestrictionsService) {
        setProjectRestrictionsService(projectRestrictionsService);
    }

    protected void addTmRestrictionsService(final TmRestrictionsService service) {
        setTmRestrictionsService(service);
    }

    protected void addTmService(final TmService service) {
        setTmService(service);
    }

    protected void addXliffFileOpenerService(final XliffFileOpenerService service) {
        setXliffFileOpenerService(service);
    }

    /**
     * Checks run in a fixed order and throw on the first failure. The five arrays must be non-null
     * but may be empty. Name, path and source locale must be non-empty, and the source locale must
     * also pass Locale.checkLocale. An empty target-locale array passes, and longProcess then
     * builds a project with no bilingual entries.
     */
    protected void checkParameter(final Object parameter) throws ActionServiceException {
        final PcFinishActionParameter param = (PcFinishActionParameter) parameter;

        final PcTmDataParameter[] tms = param.getTms();
        if (tms == null) {
            throw new ActionServiceException("tms should be specified"); //$NON-NLS-1$
        }

        final PcGlossaryDataParameter[] glossaries = param.getGlossaries();
        if (glossaries == null) {
            throw new ActionServiceException("glossaries should be specified"); //$NON-NLS-1$
        }

        final PcBlacklistDataParameter[] blacklists = param.getBlacklists();
        if (blacklists == null) {
            throw new ActionServiceException("blacklists should be specified"); //$NON-NLS-1$
        }

        final PcSourceFileDataParameter[] sourceFiles = param.getSourceFiles();
        if (sourceFiles == null) {
            throw new ActionServiceException("sourceFiles should be specified"); //$NON-NLS-1$
        }

        final PcReferenceFileDataParameter[] referenceFiles = param.getReferenceFiles();
        if (referenceFiles == null) {
            throw new ActionServiceException("referenceFiles should be specified"); //$NON-NLS-1$
        }

        final String projectName = param.getProjectName();
        if (StringUtils.isEmpty(projectName)) {
            throw new ActionServiceException("projectName should be specified"); //$NON-NLS-1$
        }

        final String projectPath = param.getProjectPath();
        if (StringUtils.isEmpty(projectPath)) {
            throw new ActionServiceException("projectPath should be specified"); //$NON-NLS-1$
        }

        final String projectSourceLocale = param.getProjectSourceLocale();
        if (StringUtils.isEmpty(projectSourceLocale)) {
            throw new ActionServiceException("projectSourceLocale should be specified"); //$NON-NLS-1$
        }

        if (!Locale.checkLocale(projectSourceLocale)) {
            throw new ActionServiceException(String.format(INVALID_SOURCE_LOCALE_CODE,
                                                           projectSourceLocale));
        }

        final String[] projectTargetLocales = param.getProjectTargetLocales();
        if (projectTargetLocales == null) {
            throw new ActionServiceException("projectTargetLocales should be specified"); //$NON-NLS-1$
        }

        // Every target code is checked, and the message names the first one that fails.
        // longProcess later relies on this when it calls makeLocale on each code.
        for (final String projectTargetLocale : projectTargetLocales) {
            if (!Locale.checkLocale(projectTargetLocale)) {
                throw new ActionServiceException(String.format(INVALID_TARGET_LOCALE_CODE,
                                                               projectTargetLocale));
            }
        }
    }

    protected void longProcess(final ProgressActionData data) throws ActionServiceException {
        final PcFinishActionParameter param = (PcFinishActionParameter) data.getActionParam();
        // The monitor is created and started before any work, so the user sees progress while the
        // locales are stored and checked.
        final ProcessMonitor monitor = createDefaultProcessMonitor(data);
        notifyStart(data);
        monitor.started(Messages.getString("PcFinishAction.0")); //$NON-NLS-1$
        monitor.donePerc(5, Messages.getString("PcFinishAction.1")); //$NON-NLS-1$

        /* Cleared when the action cannot be performed due to some restrictions */
        boolean continueAction = true;

        // The codes passed checkParameter, so makeLocale is given only codes that checkLocale
        // accepted.
        final Locale sourceLocale = Locale.makeLocale(param.getProjectSourceLocale());
        final List<Locale> targetLocales = new ArrayList<Locale>();
        for (final String targetLocaleString : param.getProjectTargetLocales()) {
            targetLocales.add(Locale.makeLocale(targetLocaleString));
        }

        storeProjectLocales(sourceLocale, targetLocales);

        /* Create full picture object for later processing */
        final TempMlProjectData temporaryMlProjectData = initializeMlProjectData(param.getProjectName(),
                                                                                 sourceLocale,
                                                                                 targetLocales);

        // One holder serves both restriction checks. The resource check runs only when the
        // target-language check left the holder null, so a non-null value after the second check
        // comes from that check.
        final ObjectHolder<String> resourceRestrictedMessageHolder = new ObjectHolder<String>();

        checkTargetLanguageRestriction(temporaryMlProjectData,
                                       resourceRestrictedMessageHolder);

        // A non-null holder means only that the target-language check failed. The message shown is
        // the constant itself, not the holder's content.
        final boolean restrictedTargetLanguagesNumber = resourceRestrictedMessageHolder.isNotNull();
        if (restrictedTargetLanguagesNumber) {
            displaySimpleMessage(data,
                                 WuiMessageDialogParam.DialogType.ERROR,
                                 WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                                 PcFinishActionConstants.CANNOT_CREATE_MULTY_LANGUAGE_PROJECT_MESSAGE_VIEWABLE);

            continueAction = false;

        }

        /* Check if process was aborted by user */
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        if (continueAction) {
            /* Assign the selected items */
            getPcItemsAssigner().assignItems(temporaryMlProjectData, param);

            /* Update quick tool with added resources */
            updateQtItemsWithProjectResources(temporaryMlProjectData);

            checkResourceRestriction(temporaryMlProjectData,
                                     resourceRestrictedMessageHolder,
                                     monitor);

            // After the target-language check passed, a non-null holder can only have been set by
            // checkResourceRestriction. It carries the full HTML list of failed restrictions.
            final boolean restrictedResourcesExist = resourceRestrictedMessageHolder.isNotNull();
            if (restrictedResourcesExist) {
                displaySimpleMessage(data,
                                     WuiMessageDialogParam.DialogType.ERROR,
                                     WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                                     resourceRestrictedMessageHolder.getObject());
                continueAction = false;
            }

        }

        /* Check if process was aborted by user */
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        if (continueAction) {

            // Population data, and with it the sub-monitor of 80, is built only when every
            // restriction passed.
            final PopulationData populateData = preparePopulationData(temporaryMlProjectData,
                                                                      param, monitor);

            createProject(temporaryMlProjectData, populateData, monitor);

            // Reached only when createProject returns normally. On an exception the cloneable
            // content detectors stay registered and the registry keeps its data.
            final FiltersProjectConfigurationItem oldFilterItem = getPcRegistryService().getFilterItem();

            getCloneableFiltersRegisterService().unregisterCloneableContentDetectors(oldFilterItem);

            /* data creation is finished, so the PC Registry data is cleared */
            getPcRegistryService().clear();
        }
        // Reached both after a successful creation and after a refusal by a restriction. Only an
        // exception or a cancellation skips it.
        monitor.finished();
    }

    /**
     * Clears the field only when the removed service equals the one currently bound. An older
     * service removed after a newer one was bound leaves the newer one in place.
     */
    protected void removeBlacklistRestrictionsService(final BlacklistRestrictionsService blacklistRestrictionsService) {
        if (blacklistRestrictionsService.equals(getBlacklistRestrictionsService())) {
            setBlacklistRestrictionsService(null);
        }
    }

    /**
     * Same equality guard as the other remove methods; a service that does not match is ignored.
     */
    protected void removeBlacklistService(final BlacklistService service) {
        if (service.equals(getBlacklistService())) {
            setBlacklistService(null);
        }
    }

    protected void removeCloneableFiltersRegisterService(final CloneableFiltersRegisterService cloneableFiltersRegisterService) {
        if (cloneableFiltersRegisterService.equals(getCloneableFiltersRegisterService())) {
            setCloneableFiltersRegisterService(null);
        }
    }

    protected void removeGlossaryRestrictionsService(final GlossaryRestrictionsService service) {
        if (service.equals(getGlossaryRestrictionsService())) {
            setGlossaryRestrictionsService(null);
        }
    }

    protected void removeGlossaryService(final GlossaryService service) {
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }

    /**
     * A null argument here would throw NullPointerException, because equals is called on the
     * argument rather than on the field.
     */
    protected void removePcRegistryService(final PcRegistryService pcRegistryService) {
        if (pcRegistryService.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }

    protected void removeProjectManipulatorService(final ProjectManipulatorService service) {
        if (service.equals(getProjectManipulatorService())) {
            setProjectManipulatorService(null);
        }
    }

    protected void removeProjectRestrictionsService(final ProjectRestrictionsService projectRestrictionsService) {
        if (projectRestrictionsService.equals(getProjectRestrictionsService())) {
            setProjectRestrictionsService(null);
        }
    }

    protected void removeTmRestrictionsService(final TmRestrictionsService service) {
        if (service.equals(getTmRestrictionsService())) {
            setTmRestrictionsService(null);
        }
    }

    protected void removeTmService(final TmService service) {
        if (service.equals(getTmService())) {
            setTmService(null);
        }
    }

    /**
     * Once removed, getXliffFileOpenerService returns null until another opener service is bound.
     */
    protected void removeXliffFileOpenerService(final XliffFileOpenerService service) {
        if (service.equals(getXliffFileOpenerService())) {
            setXliffFileOpenerService(null);
        }
    }

}
