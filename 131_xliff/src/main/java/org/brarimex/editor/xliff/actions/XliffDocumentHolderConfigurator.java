/*
 * Builds a registered XLIFF document holder once a file has been opened. createDocumentHolder
 * registers the document, copies the opener's index, autopropagation and segment id map into the
 * holder, and installs feature strategies chosen from shared project settings. It then sets up
 * table filters, which read those strategies back, lets the application configuration service
 * adjust filters and override strategies, and finally computes preview and formatting flags.
 * createSegmentHistoryOption is separate: it derives history phase filters from the document's
 * phases.
 */
package org.brarimex.editor.xliff.actions;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.model.BilingmentPhase;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.index.services.NotesElementSearchResult;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.RestrictiveServiceResult;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.xliff.commons.filter.TableFilterConfiguration;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.commons.services.XliffRegistryException;
import org.brarimex.editor.xliff.filter.NoteElementsFilter;
import org.brarimex.editor.xliff.mt.HiddenMachineTranslationXliffStrategyImpl;
import org.brarimex.editor.xliff.mt.MachineTranslationXliffStrategy;
import org.brarimex.editor.xliff.mt.MachineTranslationXliffStrategyImpl;
import org.brarimex.editor.xliff.notes.HiddenNotesStrategyImpl;
import org.brarimex.editor.xliff.notes.NotesStrategy;
import org.brarimex.editor.xliff.notes.NotesStrategyImpl;
import org.brarimex.editor.xliff.preview.commons.HtmlType;
import org.brarimex.editor.xliff.progress.NoneWordsLeftStrategyImpl;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.XliffApplicationConfigurationService;
import org.brarimex.editor.xliff.services.operator.XliffOpenerResult;
import org.brarimex.editor.xliff.services.strategy.FindReplaceStrategy;
import org.brarimex.editor.xliff.services.strategy.FindReplaceStrategyImpl;
import org.brarimex.editor.xliff.services.strategy.WordsLeftStrategy;
import org.brarimex.editor.xliff.standalone.SegmentHistoryOption;
import org.brarimex.filters3.filtermanager.FilterManagerServiceOSGi;
import org.brarimex.filters3.filterservice.FilterService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XliffDocumentHolderConfigurator {

    private static final Logger LOG = LoggerFactory.getLogger(XliffDocumentHolderConfigurator.class);

    /**
     * The {} placeholder is filled by SLF4J with the document's absolute file path.
     */
    private static final String NO_FILTER_SERVICE_FOUND_LOG = "No filter service found for file \"{}\".";

    private TableFilterInitializator _tableFilterInitializator;

    /**
     * A null initializator falls back to a default instance, so the field is never null after
     * construction.
     */
    protected XliffDocumentHolderConfigurator(TableFilterInitializator tableFilterInitializator) {
        super();
        if (tableFilterInitializator != null) {
            _tableFilterInitializator = tableFilterInitializator;
        } else {
            _tableFilterInitializator = new TableFilterInitializator();
        }
    }

    /**
     * Add feature strategies
     */
    private void addFeatureStrategies(XliffDocumentHolderExtended xliffHolder) {
        // Reads the project from the holder, so setBlProject must already have run, as it does in
        // createDocumentHolder. The hide flags in the shared ML settings choose between the hidden
        // and visible variants of the notes and machine translation strategies.
        BlProject blProject = xliffHolder.getBlProject();

        MlSharedDataConfigurationItem mlSharedItem = blProject.getMlProject()
                .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);

        // notes strategy
        NotesStrategy notesStrategy = mlSharedItem.isHideNotesTable() ? new HiddenNotesStrategyImpl()
                : new NotesStrategyImpl();
        xliffHolder.addFeatureStrategy(NotesStrategy.class, notesStrategy);

        // machine translation strategy
        MachineTranslationXliffStrategy machineTranslationStrategy = mlSharedItem.isHideMachineTranslation()
                ? new HiddenMachineTranslationXliffStrategyImpl() : new MachineTranslationXliffStrategyImpl();
        xliffHolder.addFeatureStrategy(MachineTranslationXliffStrategy.class, machineTranslationStrategy);

        // The find/replace and words-left strategies are the same whatever the settings.
        xliffHolder.addFeatureStrategy(FindReplaceStrategy.class, new FindReplaceStrategyImpl(true));
        xliffHolder.addFeatureStrategy(WordsLeftStrategy.class, new NoneWordsLeftStrategyImpl());
    }

    /**
     * Initializes the holder's filter configuration for the project's target language. Each
     * strategy that is present then adjusts it, and a missing strategy is skipped. It therefore
     * only has an effect after addFeatureStrategies.
     */
    private void configureTableFilters(XliffDocumentHolderExtended documentHolder, boolean enableUserAttrFilter) {
        TableFilterConfiguration tableFilterConfiguration = documentHolder.getTableFilterConfiguration();
        getTableFilterInitializator().initializaConfiguration(tableFilterConfiguration, enableUserAttrFilter,
                documentHolder.getBlProject().getTargetLanguage());

        NotesStrategy notesStrategy = documentHolder.getFeatureStrategy(NotesStrategy.class);
        if (notesStrategy != null) {
            notesStrategy.updateTableFilterConfiguration(tableFilterConfiguration);
        }

        MachineTranslationXliffStrategy machineTranslationStrategy = documentHolder.getFeatureStrategy(
                MachineTranslationXliffStrategy.class);
        if (machineTranslationStrategy != null) {
            machineTranslationStrategy.updateTableFilterConfiguration(tableFilterConfiguration);
        }
    }

    /**
     * The constant is on the left of each equals, so a null datatype gives false instead of
     * throwing.
     */
    private boolean datatypeSupportsFormatting(String datatype) {
        return "x-ms-word".equals(datatype) || "x-ms-powerpoint".equals(datatype) || "x-ms-excel".equals(datatype)
                || "x-ms-visio".equals(datatype);
    }

    /**
     * Asks the restrictive resources service about the descriptor's source id, with the
     * accessibility check on. A reported error becomes an
     * XliffDocumentHolderConfiguratorException, which propagates up through isOfficePdfPreviewable
     * and createDocumentHolder.
     */
    private boolean doesRemoteSourceExist(OpenXliffFileAction openXliffFileAction, XliffDocumentDescriptor xliffDesc) {
        boolean checkAccessibility = true;
        RestrictiveServiceResult<Boolean> resourceAvailableResult = openXliffFileAction.getRestrictiveResourcesService()
                .isResourceAvailable(xliffDesc.getSourceId(), checkAccessibility, "openXliffFile");

        if (resourceAvailableResult.isErrorOccured()) {
            throw new XliffDocumentHolderConfiguratorException(resourceAvailableResult.getError());
        }

        return resourceAvailableResult.getResult();
    }

    /**
     * Checks each XLIFF id of the holder in list order. Each pass overwrites the flag, so the
     * returned value is the one for the last id, and an empty list gives false. Earlier ids are
     * still checked, and a remote check for any of them can throw.
     */
    private boolean doesSourceFileExist(OpenXliffFileAction openXliffFileAction,
            XliffDocumentHolderExtended documentHolder) {
        boolean sourceFileExist = false;
        BlProject blProject = documentHolder.getBlProject();
        XliffFilesProjectConfigurationItem xliffItem = blProject
                .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

        List<String> xliffIds = documentHolder.getXliffIds();

        for (String xliffId : xliffIds) {
            XliffDocumentDescriptor xliffDesc = xliffItem.getXliffDescriptorById(xliffId);
            String sourceFilePath = xliffDesc.getWorkingSourcePath();

            // A local working path takes precedence. The remote service is asked only when the
            // descriptor has no working source path.
            if (sourceFilePath != null) {
                File sourceFile = new File(sourceFilePath);
                sourceFileExist = sourceFile.exists();
                continue;
            }

            sourceFileExist = doesRemoteSourceExist(openXliffFileAction, xliffDesc);
        }

        return sourceFileExist;
    }

    private TableFilterInitializator getTableFilterInitializator() {
        return _tableFilterInitializator;
    }

    /**
     * Returns true only if every subdocument reports formatting support and has one of the four
     * datatypes accepted by datatypeSupportsFormatting. The loop stops at the first failure, and
     * an empty list of documents yields true.
     */
    private boolean isFormattingSupportedDocument(XliffDocumentHolderExtended documentHolder) {
        Bilingment bilingment = documentHolder.getDocument();
        boolean formattingSupported = true;

        for (Bilingment b : bilingment.getDocuments()) {
            if (!b.getEditorOptions(-1).isFormattingSupported() || !datatypeSupportsFormatting(b.getDatatype())) {
                formattingSupported = false;
                break;
            }
        }

        return formattingSupported;
    }

    /**
     * Only a document without subdocuments can qualify. Its source path extension is lower-cased
     * before the lookup, so "page.HTML" is checked as "html".
     */
    private boolean isHtmlPreviewSupportable(XliffDocumentHolderExtended documentHolder) {
        boolean result = false;

        Bilingment document = documentHolder.getDocument();
        if (!document.containsSubdocuments()) {
            String sourceFilePath = document.getSourceFilePath();
            String extension = FilenameUtils.getExtension(sourceFilePath);
            result = HtmlType.supports(extension.toLowerCase());
        }

        return result;
    }

    /**
     * The conditions short-circuit: the possibly remote source-existence check runs only when a
     * filter manager is available and the document has no subdocuments. A datatype with no
     * matching filter service is logged and yields false.
     */
    private boolean isOfficePdfPreviewable(OpenXliffFileAction openXliffFileAction,
            XliffDocumentHolderExtended documentHolder) {
        boolean result = false;

        FilterManagerServiceOSGi<FilterService> filterOSGI = openXliffFileAction.getFilterManagerServiceOSGi();

        Bilingment document = documentHolder.getDocument();
        if (filterOSGI != null && !document.containsSubdocuments()
                && doesSourceFileExist(openXliffFileAction, documentHolder)) {
            FilterService filterService = filterOSGI.getContentDetectorByDatatype(document.getDatatype());
            if (filterService == null) {
                LOG.error(NO_FILTER_SERVICE_FOUND_LOG, document.getAbsoluteFilePath());
            } else {
                result = filterService.supportsPdfPreview();
            }
        }

        return result;
    }

    /**
     * Only an exact "SDLKC" value of the preview-strategy user attribute enables this. A missing
     * attribute compares as not equal, so the result is false.
     */
    private boolean isSDLPreviewable(XliffDocumentHolderExtended documentHolder) {
        boolean result = false;

        Bilingment document = documentHolder.getDocument();
        if (!document.containsSubdocuments()) {
            String previewStrategyValue = document.getUserAttributes(-1).get("preview-strategy");
            result = "SDLKC".equals(previewStrategyValue);
        }

        return result;
    }

    /**
     * The notes result is computed from the table-view result, so the segment query must come
     * first.
     */
    private void populateIndexResults(XliffDocumentHolderExtended holder, XliffOpenerResult openerResult) {
        IndexResult tableViewResult = openerResult.getPlainIndex().getSegments(null, null);
        NotesElementSearchResult notesIndexResult = openerResult.getPlainIndex().getSegmentElements(
                new NoteElementsFilter(), tableViewResult);

        holder.setIndexResults(tableViewResult);
        holder.setNotesIndexResult(notesIndexResult);
    }

    /**
     * The registry assigns a key to the document, and the holder returned is whatever the registry
     * gives back for that key.
     */
    private XliffDocumentHolderExtended registerDocument(Bilingment document, OpenXliffFileAction openXliffFileAction) {
        String key = openXliffFileAction.getXliffRegistry().registerDocument(document);
        return openXliffFileAction.getXliffRegistry().getDocument(key);
    }

    /**
     * The order matters. The project and XLIFF ids are set before the strategy, filter and preview
     * steps that read them. Strategies are added before configureTableFilters and before the
     * application service overrides them, and the service's changes are applied on top of the
     * local filter setup. Besides XliffRegistryException, this can throw
     * XliffDocumentHolderConfiguratorException from the remote source check.
     */
    protected XliffDocumentHolderExtended createDocumentHolder(OpenXliffFileAction openXliffFileAction,
            Bilingment document, XliffOpenerResult openerResult, BlProject blProject, List<String> xliffIds,
            SegmentHistoryOption segmentHistoryOption, int lastEditedSegment, boolean enableUserAttrFilter)
            throws XliffRegistryException {
        XliffDocumentHolderExtended documentHolder = registerDocument(document, openXliffFileAction);

        documentHolder.setAutopropagator(openerResult.getAutopropagation());
        documentHolder.setBlProject(blProject);
        documentHolder.setPlainIndex(openerResult.getPlainIndex());
        documentHolder.setXliffIds(xliffIds);
        documentHolder.setLastEditedSegment(lastEditedSegment);
        populateIndexResults(documentHolder, openerResult);
        documentHolder.setSegmentHistoryOption(segmentHistoryOption);
        documentHolder.setSegmentIdMap(openerResult.getSegmentIdToOrdinal());
        addFeatureStrategies(documentHolder);
        configureTableFilters(documentHolder, enableUserAttrFilter);

        XliffApplicationConfigurationService xliffApplicationConfigurationService = openXliffFileAction
                .getXliffApplicationConfigurationService();
        // Runs after the local filter and strategy setup so that the application-wide
        // configuration has the last word.
        xliffApplicationConfigurationService.updateTableFilter(documentHolder);
        xliffApplicationConfigurationService.overrideFeatureStrategies(documentHolder);

        // use from filterService per file
        documentHolder.setOfficePdfPreviewSupportable(isOfficePdfPreviewable(openXliffFileAction, documentHolder));
        // use the document's preview strategy user attribute
        documentHolder.setSdlPreviewSupportable(isSDLPreviewable(documentHolder));
        // use from Htmltype using editor against file extension
        documentHolder.setHtmlPreviewSupportable(isHtmlPreviewSupportable(documentHolder));

        // Computed over all subdocuments, unlike the three preview flags, which are false for
        // documents that contain subdocuments.
        documentHolder.setFormattingTagsSupported(isFormattingSupportedDocument(documentHolder));

        return documentHolder;
    }

    /**
     * Groups every phase name by its process name. For example, phases (translation, T1),
     * (translation, T2) and (review, R1) give {translation: {T1, T2}, review: {R1}}. If the
     * current phase belongs to translation, filteredPhases is {T1, T2}; with no current phase it
     * is null.
     */
    protected SegmentHistoryOption createSegmentHistoryOption(BlProject blProject, Bilingment document) {
        MlSharedDataConfigurationItem sharedMlItem = blProject.getMlProject()
                .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);

        List<BilingmentPhase> phases = document.getPhases(-1);
        Map<String, Set<String>> phaseMap = new HashMap<>();
        for (BilingmentPhase p : phases) {
            String processName = p.getProcess();
            // computeIfAbsent creates one set per process on first sight, and the HashSet drops
            // duplicate phase names.
            Set<String> commonProcessPhaseNames = phaseMap.computeIfAbsent(processName, k -> new HashSet<>());
            commonProcessPhaseNames.add(p.getName());
        }

        BilingmentPhase currentPhase = document.getCurrentPhase(-1);
        Set<String> filteredPhases = currentPhase != null ? phaseMap.get(currentPhase.getProcess()) : null;

        boolean hideMtScore = sharedMlItem.isHideMtScore();

        SegmentHistoryOption segmentHistoryOption;
        // When history filtering is on, the same phase set fills both filter arguments. Otherwise
        // the first is null and only the second carries the set.
        if (sharedMlItem.isFilterSegmentHistoryData()) {
            segmentHistoryOption = new SegmentHistoryOption(filteredPhases, filteredPhases, hideMtScore);
        } else {
            segmentHistoryOption = new SegmentHistoryOption(null, filteredPhases, hideMtScore);
        }

        return segmentHistoryOption;
    }

}
