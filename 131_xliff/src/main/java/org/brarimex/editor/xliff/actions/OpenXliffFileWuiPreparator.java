/*
 * Prepares the web user interface for an XLIFF document being opened. It builds the per-document
 * group of editor elements and fills each element's active sub-element from the project
 * configuration and master settings: fonts, locales, toolbar button states, filters, statistics
 * and preview options. The protected wuiRegularPreparing is the entry point, and the private
 * methods are the steps it calls, directly or through one another. The element group is stored on
 * the document holder before the sub-elements are created, because later steps read it back from
 * there. The editor's state is flushed and awaited first; the other elements are published
 * afterwards, tied to an optional perspective-activation state id.
 */
package org.brarimex.editor.xliff.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.ActionWuiProvider;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.model.GradeScoreModel;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.LivePreviewType;
import org.brarimex.editor.commons.utils.LivePreviewerType;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.services.GlossaryOptionsConfigurationItem;
import org.brarimex.editor.mastersettings.constants.EditorToolbarConfig;
import org.brarimex.editor.mastersettings.constants.ExternalServersURLsConfig;
import org.brarimex.editor.mastersettings.constants.InDesignServerConfig;
import org.brarimex.editor.mastersettings.constants.QueryManagerConfigConstants;
import org.brarimex.editor.mastersettings.constants.SdlServerConfig;
import org.brarimex.editor.preferences.services.font.FontsPackerHelper;
import org.brarimex.editor.preferences.services.font.FontsProjectConfigurationItem;
import org.brarimex.editor.preferences.services.font.VirtualTableFontType;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.preferences.services.items.PlaceablesPlaceableModeEnum;
import org.brarimex.editor.preferences.services.items.PlaceablesProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.ProjectLayoutConfigurationItem;
import org.brarimex.editor.preferences.services.items.QuotationConfigurationItem;
import org.brarimex.editor.preferences.services.items.UIWorkspaceConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ResourceFileType;
import org.brarimex.editor.project.services.RestrictiveResourcesService;
import org.brarimex.editor.project.services.RestrictiveServiceResult;
import org.brarimex.editor.project.services.configuration.AbstractProjectReferenceFile;
import org.brarimex.editor.project.services.configuration.AbstractProjectSourceFile;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.configuration.ProjectFileType;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.configuration.SourceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.spellcheck.services.item.SpellcheckMsOfficeConfigurationItem;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.CustomAttributeTable;
import org.brarimex.editor.wui.elements.CustomAttributeType;
import org.brarimex.editor.wui.elements.EditorToolbar;
import org.brarimex.editor.wui.elements.LiveHtmlPreviewElement;
import org.brarimex.editor.wui.elements.LivePdfPreviewElement;
import org.brarimex.editor.wui.elements.NotesTable;
import org.brarimex.editor.wui.elements.OPPElement;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.RatingsDataHolder;
import org.brarimex.editor.wui.elements.SegmentTranslationHistoryTable;
import org.brarimex.editor.wui.elements.SingleCustomAttributeTable;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleNotesTable;
import org.brarimex.editor.wui.elements.SingleSegmentTranslationHistory;
import org.brarimex.editor.wui.elements.SingleStatusBar;
import org.brarimex.editor.wui.elements.SingleTermLookup;
import org.brarimex.editor.wui.elements.SingleTmLookup;
import org.brarimex.editor.wui.elements.SingleTranscheck;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.StaticContextElement;
import org.brarimex.editor.wui.elements.StatusBar;
import org.brarimex.editor.wui.elements.TableFilterData;
import org.brarimex.editor.wui.elements.TermLookupPane;
import org.brarimex.editor.wui.elements.TmLookupTable;
import org.brarimex.editor.wui.elements.TranscheckTable;
import org.brarimex.editor.wui.elements.WuiElementGroup;
import org.brarimex.editor.wui.elements.WuiPunctuationConfiguration;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.elements.XliffEditorFilterItem;
import org.brarimex.editor.wui.elements.XliffEditorRenderingMode;
import org.brarimex.editor.wui.elements.XliffFileHeader;
import org.brarimex.editor.wui.elements.perspective.EditorPerspective;
import org.brarimex.editor.wui.elements.perspective.ProjectPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.wui.tsr.elements.SegmentReviewHistoryTable;
import org.brarimex.editor.wui.tsr.elements.SingleSegmentReviewHistory;
import org.brarimex.editor.xliff.commons.filter.IndexFilterHolder;
import org.brarimex.editor.xliff.commons.filter.IndexSearchScopeHolder;
import org.brarimex.editor.xliff.commons.filter.IndexSorterHolder;
import org.brarimex.editor.xliff.commons.filter.TableFilterConfiguration;
import org.brarimex.editor.xliff.commons.filter.TableFilterSearchScope;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.mt.MachineTranslationXliffStrategy;
import org.brarimex.editor.xliff.notes.NotesStrategy;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.TranslationStatisticsUpdater;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.punctuations.PunctuationConfiguration;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.strategy.WordsLeftStrategy;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no per-document fields of its own; all per-document data is read from and written to the
 * document holder passed to each call.
 */
public class OpenXliffFileWuiPreparator {

    private static final Logger LOG = LoggerFactory.getLogger(OpenXliffFileWuiPreparator.class);

    /**
     * Supplies the element holder through which every UI element is looked up, and the state
     * machinery (reserveId, createTrackedState, createState, flush, waitForExecution) used to
     * publish them.
     */
    private ActionWuiProvider _actionWuiProvider;

    /**
     * Source of the services this class consults: restrictive resources, master settings, segment
     * preparator and punctuation marks.
     */
    private OpenXliffFileAction _openXliffFileAction;

    /**
     * Only stores both collaborators; nothing is looked up until wuiRegularPreparing runs.
     */
    public OpenXliffFileWuiPreparator(final ActionWuiProvider actionWuiProvider,
            final OpenXliffFileAction openXliffFileAction) {
        _actionWuiProvider = actionWuiProvider;
        _openXliffFileAction = openXliffFileAction;
    }

    /**
     * Fills the editor's filter, sorter and search-scope menus from the document's table filter
     * configuration, then resets the selection to the defaults. The three menus are built
     * independently, so their order here does not matter.
     */
    private void addFilteringOptions(final XliffDocumentHolderExtended documentHolder,
            final SingleXliffEditor singleXliffEditor) {
        TableFilterConfiguration tableFilterConfiguration = documentHolder.getTableFilterConfiguration();
        addFilters(singleXliffEditor, tableFilterConfiguration);
        addSorters(singleXliffEditor, tableFilterConfiguration);
        addSearchScopes(singleXliffEditor, tableFilterConfiguration);

        setDefaultFilteringOptions(singleXliffEditor);
    }

    /**
     * Builds one menu item per filter holder from its filter name and title.
     */
    private void addFilters(final SingleXliffEditor singleXliffEditor,
            final TableFilterConfiguration tableFilterConfiguration) {
        Map<String, IndexFilterHolder> filterHolders = tableFilterConfiguration.getFilterHolders();
        List<XliffEditorFilterItem> filters = new ArrayList<>(filterHolders.size());

        for (IndexFilterHolder fd : filterHolders.values()) {
            filters.add(new XliffEditorFilterItem(fd.getFilterName(), fd.getTitle()));
        }
        // Filters are ordered alphabetically by title with a case-sensitive String.compareTo, so
        // every title must be non-null. For example, "Locked" sorts before "Untranslated", but
        // "Zebra" sorts before "apple".
        Collections.sort(filters, (item1, item2) -> item1.getTitle().compareTo(item2.getTitle()));

        singleXliffEditor.setFilters(filters);
    }

    /**
     * Registers the four preview element classes as editor elements of the group;
     * removeLivePreviewElements undoes exactly this set.
     */
    private void addLivePreviewElements(final WuiElementGroup wuiElementGroup) {
        wuiElementGroup.addEditorElement(LiveHtmlPreviewElement.class);
        wuiElementGroup.addEditorElement(LivePdfPreviewElement.class);
        wuiElementGroup.addEditorElement(OPPElement.class);
        wuiElementGroup.addEditorElement(StaticContextElement.class);
    }

    /**
     * Builds the search-scope menu ordered by each holder's menu position index. The item id is
     * the scope's enum name (see getScopeId), and the label is the scope's title.
     */
    private void addSearchScopes(final SingleXliffEditor singleXliffEditor,
            final TableFilterConfiguration tableFilterConfiguration) {
        List<IndexSearchScopeHolder> scopeHolders = new ArrayList<>(tableFilterConfiguration.getScopeHolders()
                .values());
        // The difference is kept as a float and reduced with Math.signum instead of being cast
        // directly, so a gap smaller than one still orders correctly. With indexes 1.5 and 2.0,
        // diff is -0.5 and signum gives -1, whereas casting -0.5 to int would give 0 and rank them
        // equal.
        Collections.sort(scopeHolders, (s1, s2) -> {
            float diff = s1.getMenuPositionIndex() - s2.getMenuPositionIndex();
            return (int) Math.signum(diff);
        });
        List<XliffEditorFilterItem> scopes = new ArrayList<>(scopeHolders.size());
        for (IndexSearchScopeHolder scopeHolder : scopeHolders) {
            scopes.add(new XliffEditorFilterItem(getScopeId(scopeHolder.getScope()), scopeHolder.getScope()
                    .getTitle()));
        }
        singleXliffEditor.setSearchScopes(scopes);
    }

    /**
     * Builds the sorter menu ordered by menu position index, using each sorter's name as the item
     * id and its title as the label.
     */
    private void addSorters(final SingleXliffEditor singleXliffEditor,
            final TableFilterConfiguration tableFilterConfiguration) {
        List<IndexSorterHolder> sorterHolders = new ArrayList<>(tableFilterConfiguration.getSorterHolders().values());
        // Same ordering as the search scopes: the float difference is reduced to -1, 0 or 1, so
        // fractional positions such as 0.5 and 0.7 still give -1.
        Collections.sort(sorterHolders, (s1, s2) -> {
            float diff = s1.getMenuPositionIndex() - s2.getMenuPositionIndex();
            return (int) Math.signum(diff);
        });
        List<XliffEditorFilterItem> sorters = new ArrayList<>(sorterHolders.size());
        for (IndexSorterHolder f : sorterHolders) {
            sorters.add(new XliffEditorFilterItem(f.getName(), f.getTitle()));
        }
        singleXliffEditor.setSorters(sorters);
    }

    /**
     * Lets the document's machine translation strategy set its own toolbar buttons. When the
     * document holder has no such strategy, the toolbar is left as it is.
     */
    private void configureMachineTranslationButton(final XliffDocumentHolderExtended documentHolder,
            final SingleEditorToolbar singleEditorToolbar) {
        MachineTranslationXliffStrategy machineTranslationStrategy = documentHolder
                .getFeatureStrategy(MachineTranslationXliffStrategy.class);
        if (machineTranslationStrategy != null) {
            machineTranslationStrategy.configureButtons(singleEditorToolbar);
        }
    }

    /**
     * Maps the project's placeable mode to the editor rendering mode: formatting placeables render
     * and non-formatting ones do not. Any other mode falls to the default branch.
     */
    private XliffEditorRenderingMode convertToWui(final PlaceablesPlaceableModeEnum placeablesPlaceableModeEnum) {
        switch (placeablesPlaceableModeEnum) {
        case PLACEABLE_FORMATTING:
            return XliffEditorRenderingMode.RENDERING;
        case PLACEABLE_NON_FORMATTING:
            return XliffEditorRenderingMode.NON_RENDERING;
        // This null is passed straight on to setRenderingMode by prepareXliffEditor.
        default:
            return null;
        }
    }

    /**
     * Creates a sub-element keyed by the document id in every multi-element registered in the
     * group, then makes it the active one. This is why later steps can reach this document's parts
     * through getActiveSubElement.
     */
    private void createAndActivateSubElement(final XliffDocumentHolderExtended xliffHolder) {
        String docId = xliffHolder.getDocId();
        WuiElementGroup wuiElementGroup = xliffHolder.getWuiElementGroup();
        // Requires the group to be stored on the holder first; wuiRegularPreparing does that just
        // before calling here.
        getWuiElementHolder().createSubElement(docId, wuiElementGroup.getEditorMultiElements());
        getWuiElementHolder().setActiveSubElement(docId, wuiElementGroup.getEditorMultiElements());
    }

    /**
     * Lists the element classes that make up one open document. The editor-element list also
     * carries the file header, while the multi-element list, which gets per-document sub-elements,
     * does not.
     */
    private WuiElementGroup createWuiElementGroup(final XliffDocumentHolderExtended documentHolder) {
        WuiElementGroup wuiElementGroup = new WuiElementGroup();

        wuiElementGroup.addEditorElement(XliffEditor.class);
        wuiElementGroup.addEditorElement(TmLookupTable.class);
        wuiElementGroup.addEditorElement(TermLookupPane.class);
        wuiElementGroup.addEditorElement(NotesTable.class);
        wuiElementGroup.addEditorElement(StatusBar.class);
        wuiElementGroup.addEditorElement(EditorToolbar.class);
        wuiElementGroup.addEditorElement(TranscheckTable.class);
        wuiElementGroup.addEditorElement(CustomAttributeTable.class);
        wuiElementGroup.addEditorElement(XliffFileHeader.class);

        wuiElementGroup.addEditorMultiElement(XliffEditor.class);
        wuiElementGroup.addEditorMultiElement(TmLookupTable.class);
        wuiElementGroup.addEditorMultiElement(TermLookupPane.class);
        wuiElementGroup.addEditorMultiElement(NotesTable.class);
        wuiElementGroup.addEditorMultiElement(StatusBar.class);
        wuiElementGroup.addEditorMultiElement(EditorToolbar.class);
        wuiElementGroup.addEditorMultiElement(TranscheckTable.class);
        wuiElementGroup.addEditorMultiElement(CustomAttributeTable.class);

        // Exactly one history table is registered, depending on the mode: review history in review
        // mode, translation history otherwise. prepareReviewHistoryTable and
        // prepareSegmentHistoryTable follow the same choice.
        if (documentHolder.isReviewMode()) {

            wuiElementGroup.addEditorElement(SegmentReviewHistoryTable.class);
            wuiElementGroup.addEditorMultiElement(SegmentReviewHistoryTable.class);

        } else {
            wuiElementGroup.addEditorElement(SegmentTranslationHistoryTable.class);
            wuiElementGroup.addEditorMultiElement(SegmentTranslationHistoryTable.class);

        }

        return wuiElementGroup;
    }

    private ActionWuiProvider getActionWuiProvider() {
        return _actionWuiProvider;
    }

    private OpenXliffFileAction getOpenXliffFileAction() {
        return _openXliffFileAction;
    }

    /**
     * Used by prepareEditorToolBar to ask whether any reference or source resource is available
     * beyond the files listed in the project configuration.
     */
    private RestrictiveResourcesService getRestrictiveResourcesService() {
        return getOpenXliffFileAction().getRestrictiveResourcesService();
    }

    /**
     * The enum constant name is the scope id, so renaming a TableFilterSearchScope constant
     * changes the id the editor sends back.
     */
    private String getScopeId(final TableFilterSearchScope scope) {
        return scope.name();
    }

    /**
     * Shortcut to the provider's element holder; some methods here still spell out
     * getActionWuiProvider().getWuiElementHolder(), which reaches the same holder.
     */
    private WuiElementHolder getWuiElementHolder() {
        return getActionWuiProvider().getWuiElementHolder();
    }

    /**
     * Shows document-level custom attributes only for a single document. For a merged document
     * with subdocuments nothing is set. The -1 argument is passed to getUserAttributes as given.
     */
    private void prepareCustomAttributes(final XliffDocumentHolder documentHolder,
            final SingleCustomAttributeTable singleCustomAttributes) {
        Bilingment document = documentHolder.getDocument();
        // Merged documents skip this step, so the table keeps whatever it held before.
        if (!document.containsSubdocuments()) {
            singleCustomAttributes.setCustomAttributes(CustomAttributeType.DOCUMENT, document.getUserAttributes(-1));
        }
    }

    /**
     * Sets the states of the editor toolbar buttons from the project's shared data, reference and
     * source file settings, the document's subdocument structure and the query manager setting.
     * Preview buttons are handled first by preparePreviewToolbar. Buttons not touched here keep
     * the states they already had.
     */
    private void prepareEditorToolBar(final SingleEditorToolbar singleEditorToolbar,
            final XliffDocumentHolder documentHolder) {

        MlProject mlProject = documentHolder.getBlProject().getMlProject();
        MlSharedDataConfigurationItem mlSharedDataConfigurationItem = mlProject
                .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);

        Bilingment bilingment = documentHolder.getDocument();

        // Runs before the other button rules; none of the buttons set later in this method is one
        // that preparePreviewToolbar sets.
        preparePreviewToolbar(singleEditorToolbar, documentHolder, mlSharedDataConfigurationItem);

        ReferenceFilesProjectConfigurationItem referenceFilesItem = mlProject
                .getProjectConfigurationItem(ReferenceFilesProjectConfigurationItem.class);

        // The instructions button is shown and enabled when either the instructions or the
        // background instructions are non-empty; otherwise its state is left unchanged.
        if (StringUtils.isNotEmpty(referenceFilesItem.getInstructions())
                || StringUtils.isNotEmpty(referenceFilesItem.getBackgroundInstructions())) {

            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.SHOW_INSTRUCTIONS,
                    ActionButtonStates.HIDDEN_FALSE, ActionButtonStates.ENABLED_TRUE);
        }

        List<AbstractProjectReferenceFile> files = referenceFilesItem
                .getFilesForSpecificType(ProjectFileType.FILE);

        // Passed to both availability checks below so that they take the user's access into
        // account.
        boolean checkAccessibility = true;
        RestrictiveServiceResult<Boolean> restrictiveRefFileAvailable = getRestrictiveResourcesService()
                .isAnyResourceAvailable(ResourceFileType.REFERENCE, checkAccessibility);
        // A failed reference-resource check aborts the whole preparation with a WuiException
        // carrying the service's error, before any state is published.
        if (restrictiveRefFileAvailable.isErrorOccured()) {
            throw new WuiException(restrictiveRefFileAvailable.getError());
        }

        // The download button is hidden only when the project lists no reference files and the
        // restrictive service reports none available. One file in either place enables it.
        if (CollectionUtils.isEmpty(files) && !restrictiveRefFileAvailable.getResult()) {
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.DOWNLOAD_REFERENCE_FILES,
                    ActionButtonStates.HIDDEN_TRUE);
        } else {
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.DOWNLOAD_REFERENCE_FILES,
                    ActionButtonStates.ENABLED_TRUE);
        }

        SourceFilesProjectConfigurationItem sourceFilesItem = mlProject
                .getProjectConfigurationItem(SourceFilesProjectConfigurationItem.class);
        List<AbstractProjectSourceFile> sourceFilesLinks = sourceFilesItem
                .getSpecificProjectSourceFiles(ProjectFileType.FILE);

        // Here getResult is read without first checking isErrorOccured, unlike the reference check
        // above.
        RestrictiveServiceResult<Boolean> restrictiveSourceAvailable = getRestrictiveResourcesService()
                .isAnyResourceAvailable(ResourceFileType.SOURCE, checkAccessibility);

        // The source download button is hidden when there are no source file links and no
        // available source resource. Otherwise this method sets no state for it.
        if (CollectionUtils.isEmpty(sourceFilesLinks) && !restrictiveSourceAvailable.getResult()) {
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.DOWNLOAD_SOURCE_FILES,
                    ActionButtonStates.HIDDEN_TRUE);
        }
        // When translated-file buttons are disabled in shared data, the bilingual table and file
        // preview buttons are disabled but stay visible.
        if (mlSharedDataConfigurationItem.isDisableTranslatedFileButtons()) {
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.BILINGUAL_TABLE,
                    ActionButtonStates.ENABLED_FALSE);
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.PREVIEW_FILE,
                    ActionButtonStates.ENABLED_FALSE);
        }
        // Locking is disabled, kept disabled when a segment becomes active and marked permanently
        // blocked, so later segment activation does not turn either lock button back on.
        if (mlSharedDataConfigurationItem.isDisableLockSegmentButton()) {
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.LOCK_SEGMENT,
                    ActionButtonStates.ENABLED_FALSE, ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE,
                    ActionButtonStates.PERMANENTLY_BLOCKED_TRUE);
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.LOCK_ALL_SEGMENTS,
                    ActionButtonStates.ENABLED_FALSE, ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE,
                    ActionButtonStates.PERMANENTLY_BLOCKED_TRUE);
        }
        // A merged document disables save-as-translated, save-as, analyze, go-to-segment and
        // last-edited-segment, since these buttons are not offered for a document made of
        // subdocuments.
        if (bilingment.containsSubdocuments()) {
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.SAVE_FILE_AS_TRANSLATED,
                    ActionButtonStates.ENABLED_FALSE);
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.SAVE_AS,
                    ActionButtonStates.ENABLED_FALSE);
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.ANALYZE,
                    ActionButtonStates.ENABLED_FALSE);
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.GO_TO_SEGMENT,
                    ActionButtonStates.ENABLED_FALSE);
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.LAST_EDITED_SEGMENT,
                    ActionButtonStates.ENABLED_FALSE);
        }

        // The query manager counts as enabled only when query management is on in shared data and
        // the master settings hold a non-empty query manager URL. With management on but an empty
        // URL, the result is false.
        boolean enableQueryManager = mlSharedDataConfigurationItem.isEnableQueryManagement()
                ? StringUtils.isNotEmpty(getOpenXliffFileAction().getMasterSettingsService()
                        .getConfiguration(QueryManagerConfigConstants.QUERY_MANAGER_URL_PROPERTY))
                : false;

        // Enabled: all three query buttons are shown and enabled, and creating queries is also
        // tied to having an active segment.
        if (enableQueryManager) {
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.CREATE_QUERIES,
                    ActionButtonStates.ENABLED_TRUE, ActionButtonStates.HIDDEN_FALSE,
                    ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.SYNC_QUERIES,
                    ActionButtonStates.ENABLED_TRUE, ActionButtonStates.HIDDEN_FALSE);
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.QUERIES_MANAGER,
                    ActionButtonStates.ENABLED_TRUE, ActionButtonStates.HIDDEN_FALSE);

        } else {
            // Disabled: all three query buttons are both disabled and hidden.
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.CREATE_QUERIES,
                    ActionButtonStates.ENABLED_FALSE, ActionButtonStates.HIDDEN_TRUE);
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.SYNC_QUERIES,
                    ActionButtonStates.ENABLED_FALSE, ActionButtonStates.HIDDEN_TRUE);
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.QUERIES_MANAGER,
                    ActionButtonStates.ENABLED_FALSE, ActionButtonStates.HIDDEN_TRUE);
        }
    }

    /**
     * Enables note export only when the active notes sub-element already holds at least one note.
     * With zero notes the button state is left as it is.
     */
    private void prepareExportNotesActionState(final NotesTable notesTable,
            final SingleEditorToolbar singleEditorToolbar) {
        if (notesTable.getActiveSubElement().getNoteCount() > 0) {
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.EXPORT_NOTE,
                    ActionButtonStates.ENABLED_TRUE);
        }
    }

    /**
     * Decides which preview opens automatically and whether the preview elements belong to the
     * document's group. The candidates are tried in a fixed order, and only the first supported
     * one is set to open.
     */
    private void prepareLivePreviewElements(final XliffDocumentHolder documentHolder,
            final DocumentSegmentHolder activeSegment, final LiveHtmlPreviewElement liveHtmlPreviewElement,
            final LivePdfPreviewElement livePdfPreviewElement, final OPPElement oppElement,
            final StaticContextElement staticContextElement) {
        WuiElementGroup wuiElementGroup = documentHolder.getWuiElementGroup();
        // All four preview elements must exist. If any is missing, the previews are removed from
        // the group instead.
        if (liveHtmlPreviewElement != null && livePdfPreviewElement != null && oppElement != null
                && staticContextElement != null) {

            // With live preview inactive, the preview elements are removed from the group, so no
            // preview state belongs to this document.
            if (documentHolder.isLivePreviewActive()) {
                Bilingment document = documentHolder.getDocument();
                int ordinalOfSubDocument;
                // The subdocument ordinal comes from the active segment's document ordinal, passed
                // through getSubdocument and then getOrdinalOfSubdocument, so the support checks
                // below ask about the subdocument that holds that segment.
                if (activeSegment != null) {
                    Bilingment subDocument = document.getSubdocument(activeSegment.getDocumentOrdinal());
                    ordinalOfSubDocument = document.getOrdinalOfSubdocument(subDocument);
                } else {
                    // Without an active segment, the first subdocument (ordinal 0) decides.
                    ordinalOfSubDocument = 0;
                }
                // Priority is static context, then OPP (needs a non-empty OPP server URL), then
                // live PDF (needs a non-empty InDesign server URL), then live HTML. For example, a
                // subdocument that supports both OPP and live HTML, with the OPP URL set, opens
                // OPP only.
                if (documentHolder.isStaticContextURLPreviewSupportable(ordinalOfSubDocument)) {
                    LOG.info("Automatically opening static context Preview");
                    staticContextElement.setAutomaticallyOpenPreview(true);
                } else if (documentHolder.isOppPreviewSupportable(ordinalOfSubDocument) && StringUtils
                        .isNotEmpty(getOpenXliffFileAction().getMasterSettingsService()
                                .getConfiguration(ExternalServersURLsConfig.OPP))) {
                    LOG.info("Automatically opening OPP Preview");
                    oppElement.setAutomaticallyOpenPreview(true);
                } else if (documentHolder.isLivePdfPreviewSupportable(ordinalOfSubDocument) && StringUtils
                        .isNotEmpty(getOpenXliffFileAction().getMasterSettingsService()
                                .getConfiguration(InDesignServerConfig.SERVER_URL_PROPERTY))) {
                    LOG.info("Automatically opening Live Pdf Preview");
                    livePdfPreviewElement.setAutomaticallyOpenPreview(true);
                } else if (documentHolder.isLiveHtmlPreviewSupportable(ordinalOfSubDocument)) {
                    LOG.info("Automatically opening Live Html Preview");
                    liveHtmlPreviewElement.setAutomaticallyOpenPreview(true);
                }
                // The elements are added to the group even when none of the four checks matched,
                // so the previews stay available but none opens by itself.
                addLivePreviewElements(wuiElementGroup);
            } else {
                removeLivePreviewElements(wuiElementGroup);
            }
        } else {
            removeLivePreviewElements(wuiElementGroup);
        }
    }

    /**
     * Gives the active notes sub-element three font sets: one for the source locale, one for the
     * target locale, and one looked up with a null locale. The same triple pattern is used by
     * every font setter in this class.
     */
    private NotesTable prepareNotesTable(final FontsProjectConfigurationItem fontItem, final Locale sourceLanguage,
            final Locale targetLanguage) {
        NotesTable notesTable = getActionWuiProvider().getWuiElementHolder()
                .getElement(NotesTable.class);
        notesTable.getActiveSubElement().setFonts(FontsPackerHelper.getFonts(fontItem,
                sourceLanguage, VirtualTableFontType.NOTES_VIEW_FONT),
                FontsPackerHelper.getFonts(fontItem, targetLanguage, VirtualTableFontType.NOTES_VIEW_FONT),
                FontsPackerHelper.getFonts(fontItem, null, VirtualTableFontType.NOTES_VIEW_FONT));
        return notesTable;
    }

    /**
     * Sets preview-related toolbar buttons. It first collects the previewer types and preview
     * types supported by any document in the holder. A single document supporting HTML is enough
     * to show the live HTML button for the whole set.
     */
    private void preparePreviewToolbar(final SingleEditorToolbar singleEditorToolbar,
            final XliffDocumentHolder documentHolder, final MlSharedDataConfigurationItem mlSharedDataConfigurationItem) {

        Set<LivePreviewerType> supportedPreviewerTypes = new HashSet<LivePreviewerType>();
        Set<LivePreviewType> supportedPreviewTypes = new HashSet<LivePreviewType>();
        // Each document's supported live preview contributes its type and its previewer type;
        // duplicates collapse in the sets.
        documentHolder.getDocumentsInfo().forEach((key, value) -> {
            LivePreviewType supportedLivePreview = value.getSupportedLivePreview();
            supportedPreviewerTypes.add(supportedLivePreview.getLivePreviewerType());
            supportedPreviewTypes.add(supportedLivePreview);
        });

        // The hide flag covers six buttons only; the OPP and static context buttons further down
        // are decided regardless of it.
        if (mlSharedDataConfigurationItem.isHideFilePreview()) {
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.PREVIEW_OFFICE_FILE_IN_PDF,
                    ActionButtonStates.HIDDEN_TRUE);
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.SDL_KC_PREVIEW,
                    ActionButtonStates.HIDDEN_TRUE);
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.HTML_PREVIEW,
                    ActionButtonStates.HIDDEN_TRUE);
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.OPEN_LIVE_HTML_PREVIEW,
                    ActionButtonStates.HIDDEN_TRUE);
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.OPEN_LIVE_PDF_PREVIEW,
                    ActionButtonStates.HIDDEN_TRUE);
            singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.SYNC_PREVIEW,
                    ActionButtonStates.HIDDEN_TRUE);
        } else {
            // Each of the next three buttons is shown and enabled only when supported. When
            // unsupported, it is left in whatever state it had.
            if (documentHolder.isOfficePdfPreviewSupportable()) {
                singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.PREVIEW_OFFICE_FILE_IN_PDF,
                        ActionButtonStates.ENABLED_TRUE,
                        ActionButtonStates.HIDDEN_FALSE);
            }

            // SDL preview needs both document support and a non-empty SDL server URL in the master
            // settings.
            boolean sdlPreviewSupported = documentHolder.isSdlPreviewSupportable()
                    && StringUtils.isNotEmpty(getOpenXliffFileAction().getMasterSettingsService()
                            .getConfiguration(SdlServerConfig.SERVER_URL_PROPERTY));

            if (sdlPreviewSupported) {
                singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.SDL_KC_PREVIEW,
                        ActionButtonStates.ENABLED_TRUE,
                        ActionButtonStates.HIDDEN_FALSE);
            }

            if (documentHolder.isHtmlPreviewSupportable()) {
                singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.HTML_PREVIEW,
                        ActionButtonStates.ENABLED_TRUE,
                        ActionButtonStates.HIDDEN_FALSE);
            }

            // Merged documents keep the live HTML and PDF buttons visible but disabled, instead of
            // hiding them.
            boolean hasSubdocuments = documentHolder.getDocument().containsSubdocuments();

            // The live HTML button is shown when any document uses the HTML file viewer. Its
            // enabled state then depends only on whether the document has subdocuments.
            if (supportedPreviewerTypes.contains(LivePreviewerType.HTML_FILE_VIEWER)) {
                if (hasSubdocuments) {
                    singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.OPEN_LIVE_HTML_PREVIEW,
                            ActionButtonStates.ENABLED_FALSE, ActionButtonStates.HIDDEN_FALSE);
                } else {
                    singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.OPEN_LIVE_HTML_PREVIEW,
                            ActionButtonStates.ENABLED_TRUE,
                            ActionButtonStates.HIDDEN_FALSE);
                }
            }

            // Live PDF requires a document using the PDF file viewer and a configured InDesign
            // server URL. With the URL empty, the button is left untouched.
            boolean indesignPreviewSupported = supportedPreviewerTypes.contains(LivePreviewerType.PDF_FILE_VIEWER)
                    && StringUtils.isNotEmpty(getOpenXliffFileAction().getMasterSettingsService()
                            .getConfiguration(InDesignServerConfig.SERVER_URL_PROPERTY));

            if (indesignPreviewSupported) {
                if (hasSubdocuments) {
                    singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.OPEN_LIVE_PDF_PREVIEW,
                            ActionButtonStates.ENABLED_FALSE, ActionButtonStates.HIDDEN_FALSE);
                } else {
                    singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.OPEN_LIVE_PDF_PREVIEW,
                            ActionButtonStates.ENABLED_TRUE,
                            ActionButtonStates.HIDDEN_FALSE);
                }
            }
        }

        // Only documents served by an external previewer can offer OPP or static context, so both
        // checks sit under this condition.
        if (supportedPreviewerTypes.contains(LivePreviewerType.EXTERNAL_SERVER)) {
            String oppServerUrl = getOpenXliffFileAction().getMasterSettingsService()
                    .getConfiguration(ExternalServersURLsConfig.OPP);
            // OPP buttons need OPP among the preview types and a non-empty OPP server URL.
            boolean oppSupported = supportedPreviewTypes.contains(LivePreviewType.OPP)
                    && StringUtils.isNotEmpty(oppServerUrl);
            if (oppSupported) {
                singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.OPP_OPEN_WITH_TRANS,
                        ActionButtonStates.HIDDEN_FALSE);
                singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.OPP_OPEN_WITHOUT_TRANS,
                        ActionButtonStates.HIDDEN_FALSE);
                // The OPP buttons become enabled with an active segment only when the first
                // subdocument (ordinal 0) supports OPP; otherwise they stay visible without that
                // rule.
                if (documentHolder.isOppPreviewSupportable(0)) {
                    singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.OPP_OPEN_WITH_TRANS,
                            ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
                    singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.OPP_OPEN_WITHOUT_TRANS,
                            ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
                }

            }
            boolean staticSupported = supportedPreviewTypes.contains(LivePreviewType.STATIC_CONTEXT);
            if (staticSupported) {
                singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.OPEN_STATIC_CONTEXT_PREVIEW,
                        ActionButtonStates.HIDDEN_FALSE);
                // As with OPP, only subdocument 0 is checked before the static context button is
                // tied to the active segment.
                if (documentHolder.isStaticContextURLPreviewSupportable(0)) {
                    singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.OPEN_STATIC_CONTEXT_PREVIEW,
                            ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
                }
            }
        }
    }

    /**
     * Configures the active review history sub-element with the editor layout, segment history
     * fonts and both locales. It is called only in review mode, the same case in which
     * createWuiElementGroup registers the review table.
     */
    private void prepareReviewHistoryTable(final FontsProjectConfigurationItem fontItem,
            final EditorLayoutConfigurationItem editorLayoutItem, final Locale sourceLanguage,
            final Locale targetLanguage) {
        SegmentReviewHistoryTable reviewHistory = getWuiElementHolder()
                .getElement(SegmentReviewHistoryTable.class);

        SingleSegmentReviewHistory singleSegmentReviewHistory = reviewHistory
                .getActiveSubElement();

        singleSegmentReviewHistory.setEditorLayoutItem(editorLayoutItem);

        setReviewHistoryFonts(singleSegmentReviewHistory, fontItem, sourceLanguage, targetLanguage);

        singleSegmentReviewHistory.setSourceLocale(sourceLanguage);
        singleSegmentReviewHistory.setTargetLocale(targetLanguage);

    }

    /**
     * Prepares the chosen active segment through the segment preparator service, with leverage
     * results shown and no progress monitor. It then records the segment's index ordinal as the
     * holder's active one.
     */
    private void prepareSegment(final XliffDocumentHolder documentHolder,
            final DocumentSegmentHolder segmentHolder) {

        SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
        // No monitor is passed, so this preparation reports no progress of its own.
        segmentPreparatorConfig.setProcessMonitor(null);
        segmentPreparatorConfig.setXliffHolder(documentHolder);
        segmentPreparatorConfig.setDocumentSegmentHolder(segmentHolder);
        segmentPreparatorConfig.setShowLeverageResults(true);
        getOpenXliffFileAction().getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);

        // Set after preparation, so the holder reports the new active index ordinal only once
        // prepareSegment has returned.
        documentHolder.getActiveSegmentInfo().setActiveIndexOrdinal(segmentHolder.getIndexOrdinal());

    }

    /**
     * Configures the active translation history sub-element with segment history fonts, the editor
     * layout and both locales. It is used when not in review mode.
     */
    private void prepareSegmentHistoryTable(final FontsProjectConfigurationItem fontItem,
            final EditorLayoutConfigurationItem editorLayoutItem, final Locale sourceLocale,
            final Locale targetLocale) {
        SegmentTranslationHistoryTable segmentHistory = getActionWuiProvider()
                .getWuiElementHolder()
                .getElement(SegmentTranslationHistoryTable.class);
        SingleSegmentTranslationHistory singleSegmentHistory = segmentHistory
                .getActiveSubElement();
        singleSegmentHistory.setFonts(
                FontsPackerHelper.getFonts(fontItem, sourceLocale,
                        VirtualTableFontType.SEGMENT_HISTORY_FONT),
                FontsPackerHelper.getFonts(fontItem, targetLocale, VirtualTableFontType.SEGMENT_HISTORY_FONT),
                FontsPackerHelper.getFonts(fontItem, null, VirtualTableFontType.SEGMENT_HISTORY_FONT));
        singleSegmentHistory.setEditorLayoutItem(editorLayoutItem);
        singleSegmentHistory.setSourceLocale(sourceLocale);
        singleSegmentHistory.setTargetLocale(targetLocale);
    }

    /**
     * Fills the status bar with locales, word and segment counts, the words-left display, the
     * language label style and the instance name.
     */
    private void prepareStatusBar(final XliffDocumentHolderExtended documentHolder,
            final SingleStatusBar singleStatusBar, final MlProject mlProject, final String instanceName) {
        Bilingment document = documentHolder.getDocument();

        singleStatusBar.setLocales(document.getSourceLocale(), document.getTargetLocale());

        // Statistics come merged across all documents held by the updater.
        TranslationStatisticsUpdater statisticsUpdater = documentHolder.getTranslationStatisticsUpdater();
        TranslationStatistics statistics = statisticsUpdater.calculateMergedTranslationStatistics();
        int totalSegmentsCount = statistics.getTotalSegmentsCount();

        // A merged total of zero segments is taken to mean the counts were never filled in. Each
        // document's visible totals are then pushed into the updater and the merge is redone. For
        // example, two documents of 40 and 60 visible segments give a total of 100 after the
        // second merge.
        if (totalSegmentsCount == 0) {

            for (Bilingment doc : document.getDocuments()) {
                statisticsUpdater.updateSegmentsCountStatistics(doc, doc.getTotalVisibleSegmentCount(),
                        doc.getTranslatedVisibleSegmentCount());
            }
            // The counts from the second merge are used even when it also returns zero, for
            // example when every document is empty.
            statistics = statisticsUpdater.calculateMergedTranslationStatistics();
        }

        singleStatusBar.setTotalWords(statistics.getTotalWordsCount());
        singleStatusBar.setTranslatedWords(statistics.getTranslatedWordsCount());
        singleStatusBar.setReviewedWords(statistics.getReviewedWordsCount());
        singleStatusBar.setSignedOffWords(statistics.getSignedOffWordsCount());

        singleStatusBar.setTotalSegmentsCount(statistics.getTotalSegmentsCount());
        singleStatusBar.setTranslatedSegmentsCount(statistics.getTranslatedSegmentsCount());

        // The words-left strategy is used without a null check, so every document holder reaching
        // this point must provide one. It is initialized before the first update.
        WordsLeftStrategy wordsLeftStrategy = documentHolder.getFeatureStrategy(WordsLeftStrategy.class);
        wordsLeftStrategy.initialize(singleStatusBar);
        wordsLeftStrategy.updateWordsLeft(singleStatusBar, statistics);

        ProjectLayoutConfigurationItem projectLayoutConfigurationItem = mlProject
                .getProjectConfigurationItem(ProjectLayoutConfigurationItem.class);

        singleStatusBar.setFullLanguageRepresentation(projectLayoutConfigurationItem
                .isFullLanguageRepresentationInStatusBar());

        singleStatusBar.setShortLanguageRepresentation(projectLayoutConfigurationItem
                .isShortLanguageRepresentationInStatusBar());

        singleStatusBar.setInstanceName(instanceName);
    }

    /**
     * Only the term lookup's fonts depend on the languages; no other setting is made here.
     */
    private void prepareTermLookup(final TermLookupPane termLookup, final Locale sourceLanguage,
            final Locale targetLanguage, final FontsProjectConfigurationItem fontItem) {
        setTermLookupFonts(termLookup.getActiveSubElement(), fontItem, sourceLanguage,
                targetLanguage);
    }

    /**
     * The TM lookup takes its locales from the bilingual project, while the editor and status bar
     * take theirs from the document itself.
     */
    private void prepareTmLookup(final TmLookupTable tmLookup, final BlProject blProject,
            final FontsProjectConfigurationItem fontItem, final EditorLayoutConfigurationItem editorItem) {

        SingleTmLookup singleLookup = tmLookup.getActiveSubElement();
        Locale sourceLocale = blProject.getSourceLanguage();
        Locale targetLocale = blProject.getTargetLanguage();
        singleLookup.setSourceLocale(sourceLocale);
        singleLookup.setTargetLocale(targetLocale);
        // tmLookup.getActiveSubElement() is the same sub-element already held in singleLookup.
        setTmLookupFonts(tmLookup.getActiveSubElement(), fontItem, sourceLocale, targetLocale);
        TmProjectConfigurationItem tmItem = blProject
                .getProjectConfigurationItem(TmProjectConfigurationItem.class);
        singleLookup.setTmItem(tmItem);
        singleLookup.setEditorItem(editorItem);

    }

    /**
     * Sets both locales and the transcheck fonts on the active transcheck sub-element.
     */
    private void prepareTranscheckTable(final TranscheckTable transcheckTable,
            final FontsProjectConfigurationItem fontItem, final Locale sourceLanguage, final Locale targetLanguage) {
        SingleTranscheck singleTranscheck = transcheckTable.getActiveSubElement();
        singleTranscheck.setSourceLocale(sourceLanguage);
        singleTranscheck.setTargetLocale(targetLanguage);
        setTranscheckFonts(transcheckTable.getActiveSubElement(), fontItem, sourceLanguage,
                targetLanguage);
    }

    /**
     * Hands the notes table, toolbar and holder to the document's notes strategy, which decides
     * how the notes feature is shown. The strategy is used without a null check.
     */
    private void prepareVisibilityOfNotesFeature(final XliffDocumentHolderExtended documentHolder,
            final SingleNotesTable singleNotesTable, final SingleEditorToolbar singleEditorToolbar) {

        NotesStrategy notesStrategy = documentHolder.getFeatureStrategy(NotesStrategy.class);
        notesStrategy.initialize(singleNotesTable, singleEditorToolbar, documentHolder);
    }

    /**
     * Copies every punctuation mark of one locale into the UI type. The constructor arguments are
     * positional, so their order must match the WuiPunctuationConfiguration constructor exactly,
     * or marks end up swapped.
     */
    private WuiPunctuationConfiguration prepareWuiPunctuationConfiguration(final PunctuationConfiguration punctuationConfig) {
        return new WuiPunctuationConfiguration(punctuationConfig.getDoubleOpeningQuote(),
                punctuationConfig.getDoubleClosingQuote(), punctuationConfig.getSingleOpeningQuote(),
                punctuationConfig.getSingleClosingQuote(), punctuationConfig.getFullStop(),
                punctuationConfig.getComma(), punctuationConfig.getExclamation(),
                punctuationConfig.getExclamationWS(), punctuationConfig.getQuestion(),
                punctuationConfig.getQuestionWS(), punctuationConfig.getEllipsis(),
                punctuationConfig.getColon(), punctuationConfig.getSemicolon(), punctuationConfig.getDash(),
                punctuationConfig.getHyphen(), punctuationConfig.getSlash(),
                punctuationConfig.getPercentage(), punctuationConfig.getDollar(),
                punctuationConfig.getHashtag(),
                punctuationConfig.getEuro());
    }

    /**
     * Configures the active editor sub-element from the workspace, placeables, quotation,
     * spellcheck, glossary and shared data settings. It also sets the locales and the active
     * segment.
     */
    private void prepareXliffEditor(final SingleXliffEditor singleXliffEditor,
            final XliffDocumentHolderExtended documentHolder,
            final BlProject blProject, final FontsProjectConfigurationItem fontItem,
            final DocumentSegmentHolder activeSegment, final EditorLayoutConfigurationItem editorLayoutItem)
                    throws WuiException {

        MlProject mlProject = blProject.getMlProject();
        UIWorkspaceConfigurationItem uiWorkspaceConfigurationItem = mlProject
                .getProjectConfigurationItem(UIWorkspaceConfigurationItem.class);

        Bilingment bilingment = documentHolder.getDocument();
        // The active segment is prepared first, so the segment preparator has already run before
        // the editor's other options are set.
        setActiveSegment(documentHolder, singleXliffEditor, activeSegment);
        PlaceablesProjectConfigurationItem placeablesItem = mlProject
                .getProjectConfigurationItem(PlaceablesProjectConfigurationItem.class);
        QuotationConfigurationItem quotationItem = mlProject
                .getProjectConfigurationItem(QuotationConfigurationItem.class);
        SpellcheckOptionsConfigurationItem spellcheckConfigurationItem = mlProject
                .getProjectConfigurationItem(SpellcheckOptionsConfigurationItem.class);

        SpellcheckMsOfficeConfigurationItem spellcheckMsOfficeConfigItem = mlProject
                .getProjectConfigurationItem(SpellcheckMsOfficeConfigurationItem.class);

        GlossaryOptionsConfigurationItem glossaryOptionsConfigurationItem = mlProject
                .getProjectConfigurationItem(GlossaryOptionsConfigurationItem.class);
        MlSharedDataConfigurationItem mlSharedData = mlProject
                .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);

        Locale sourceLocale = documentHolder.getDocument().getSourceLocale();
        Locale targetLocale = documentHolder.getDocument().getTargetLocale();

        // An unmapped placeable mode sets a null rendering mode (see convertToWui).
        singleXliffEditor.setRenderingMode(convertToWui(placeablesItem.getPlaceableMode()));

        // In review mode, the grades and scores come from the document's grade score model at
        // index 0 only, even for a merged document.
        if (documentHolder.isReviewMode()) {
            GradeScoreModel gradeScoreModel = documentHolder.getDocument().getGradeScoreModel(0);
            RatingsDataHolder ratingsHolder = new RatingsDataHolder(gradeScoreModel.getGrades(),
                    gradeScoreModel.getScores(), gradeScoreModel.isMandatory());
            singleXliffEditor.setRatingsHolder(ratingsHolder);
        }

        singleXliffEditor.setPlaceableRepresentation(placeablesItem.getPlaceableRepresentation().getName());
        // First-letter capitalization is always off for far-east target locales and otherwise
        // follows the placeables setting.
        singleXliffEditor.setCapitalizeFirstLetter(targetLocale.isFarEast() ? false
                : placeablesItem.isCapitalizeFirstLetter());
        singleXliffEditor.setDeletePlaceableViaBackspace(placeablesItem.isDeletePlaceableViaBackspace());
        singleXliffEditor.setNewTab(true);
        singleXliffEditor.setEnablePunctuation(quotationItem.isEnable());
        singleXliffEditor.setApplyWholeSegmentFormating(placeablesItem.isApplyWholeSegmentFormating());
        singleXliffEditor.setTableHideIdColumn(editorLayoutItem.isHideIdCol());
        singleXliffEditor.setTableHideScoreColumn(editorLayoutItem.isHideScoreCol());
        singleXliffEditor.setScoreColumnPosition(editorLayoutItem.getScoreColumnPosition());
        singleXliffEditor.setTableHideTableHeader(editorLayoutItem.isHideTableHeader());
        // The document info values are copied into a new list before being handed to the editor.
        singleXliffEditor.setDocumentsInfo(new ArrayList<>(documentHolder.getDocumentsInfo().values()));
        singleXliffEditor.setLayoutType(uiWorkspaceConfigurationItem.getEditorLayout().getName());
        // The filtered count is taken from the holder's current index results.
        singleXliffEditor.setFilteredSegmentCount(documentHolder.getIndexResults().segmentCount);

        // Filter, sorter and scope menus are filled here, and the default filter data is applied.
        addFilteringOptions(documentHolder, singleXliffEditor);

        setSpellcheckOptions(singleXliffEditor, spellcheckConfigurationItem);

        // MS Office spellcheck options are applied only when this development switch is on;
        // otherwise the editor keeps its own values.
        if (DevelopmentFeatureSwitch.SPELLCHECK_MS_OFFICE_TOOL_ENABLED_ON_ONLINE_APP) {
            setMsOfficeSpellcheckOptions(singleXliffEditor, spellcheckMsOfficeConfigItem);
        }

        setGlossaryOptions(singleXliffEditor, glossaryOptionsConfigurationItem);

        singleXliffEditor.setSourceLocale(sourceLocale);
        singleXliffEditor.setTargetLocale(targetLocale);
        singleXliffEditor.setRtlSourceLocale(sourceLocale.isRTL());
        singleXliffEditor.setRtlTargetLocale(targetLocale.isRTL());
        singleXliffEditor.setSourceCJK(sourceLocale.isFarEast());
        singleXliffEditor.setTargetCJK(targetLocale.isFarEast());

        // The editor uses the document's locales for fonts, whereas the side tables use the
        // project's source and target languages.
        setEditorFonts(singleXliffEditor, fontItem, sourceLocale, targetLocale);

        // Punctuation is set per locale and only when the service returns a configuration for that
        // locale.
        setPunctuation(singleXliffEditor, sourceLocale, targetLocale);
        singleXliffEditor.setNumberOfSegments(bilingment.getTotalVisibleSegmentCount());

        // Formatting actions are enabled only when the master setting is on and the document
        // supports formatting tags. They are hidden only when the master setting is off. Setting
        // on with unsupported tags gives buttons that are shown but disabled.
        singleXliffEditor.setEnableFormattingActions(shouldEnableFormatting(documentHolder));
        singleXliffEditor.setHideFormattingActions(shouldHideFormatting());

        // A freshly opened document starts unfiltered.
        singleXliffEditor.setTableFiltered(false);
        singleXliffEditor.setMergedFilesDecoration(bilingment.containsSubdocuments());

        // Query manager URL and sync interval are passed to the editor only when query management
        // is enabled.
        setQueryManagerProperties(mlSharedData, singleXliffEditor);
    }

    /**
     * A null configuration item leaves both MS Office spellcheck settings untouched.
     */
    private void setMsOfficeSpellcheckOptions(final SingleXliffEditor singleXliffEditor,
            final SpellcheckMsOfficeConfigurationItem spellcheckMsOfficeConfigItem) {
        if (spellcheckMsOfficeConfigItem != null) {
            singleXliffEditor.setMsOfficeSpellcheckEnabled(spellcheckMsOfficeConfigItem
                    .isMsOfficeSpellcheckEnabled());
            singleXliffEditor.setMsOfficeSpellAsYouType(spellcheckMsOfficeConfigItem.isMsOfficeSpellAsYouType());
        }
    }

    /**
     * Creates the document's tab header, then sets its title and tooltip, and finally its modified
     * marker. createFileHeader runs before the setters, which address the header by the same
     * docId.
     */
    private void
            prepareXliffFileHeader(final XliffFileHeader xliffFileHeader, final XliffDocumentHolderExtended document) {
        String docId = document.getDocId();

        xliffFileHeader.createFileHeader(docId);

        xliffFileHeader.setHeaderTitle(docId, document.getFilename());

        // A merged document has no single file path, so its tooltip is the holder's file name; a
        // single document shows its absolute file path.
        String tooltip;
        if (document.getDocument().containsSubdocuments()) {
            tooltip = document.getFilename();
        } else {
            tooltip = document.getDocument().getAbsoluteFilePath();
        }

        xliffFileHeader.setHeaderTooltip(docId, tooltip);

        // The header's modified flag is set from the document's current modified state.
        wuiProcessModifiedDocument(document);
    }

    /**
     * Removes the same four preview classes that addLivePreviewElements registers.
     */
    private void removeLivePreviewElements(final WuiElementGroup wuiElementGroup) {
        wuiElementGroup.removeEditorElement(LiveHtmlPreviewElement.class);
        wuiElementGroup.removeEditorElement(LivePdfPreviewElement.class);
        wuiElementGroup.removeEditorElement(OPPElement.class);
        wuiElementGroup.removeEditorElement(StaticContextElement.class);
    }

    /**
     * A present active segment is prepared through prepareSegment. Without one, the editor is told
     * no segment is active and the toolbar is notified that the segment is closed.
     */
    private void setActiveSegment(final XliffDocumentHolder documentHolder,
            final SingleXliffEditor singleXliffEditor, final DocumentSegmentHolder activeSegment) {
        if (activeSegment != null) {
            prepareSegment(documentHolder, activeSegment);
        } else {
            // -1 with a null segment marks no active segment in the editor.
            int segmentId = -1;
            singleXliffEditor.setActiveSegment(segmentId, null);
            // The toolbar is notified so that buttons tied to an active segment can reflect that
            // none is open.
            getWuiElementHolder().getElement(EditorToolbar.class)
                    .getActiveSubElement().segmentClosedNotification();
        }
    }

    /**
     * The default table filter data comes from TableFilterInitializator, replacing any previous
     * selection on this sub-element.
     */
    private void setDefaultFilteringOptions(final SingleXliffEditor singleXliffEditor) {
        TableFilterData tableFilterData = TableFilterInitializator.getDefaultOptions();
        singleXliffEditor.setTableFilterData(tableFilterData);
    }

    /**
     * Uses the editor font type for all three sets: source locale, target locale, and null locale.
     */
    private void setEditorFonts(final SingleXliffEditor singleXliffEditor,
            final FontsProjectConfigurationItem fontItem,
            final Locale sourceLanguage,
            final Locale targetLanguage)
                    throws WuiException {

        singleXliffEditor.setFonts(
                FontsPackerHelper.getFonts(fontItem, sourceLanguage, VirtualTableFontType.TXLF_EDITOR_FONT),
                FontsPackerHelper.getFonts(fontItem, targetLanguage, VirtualTableFontType.TXLF_EDITOR_FONT),
                FontsPackerHelper.getFonts(fontItem, null, VirtualTableFontType.TXLF_EDITOR_FONT));

    }

    /**
     * A null glossary item leaves highlighting on typing unchanged.
     */
    private void setGlossaryOptions(final SingleXliffEditor singleXliffEditor,
            final GlossaryOptionsConfigurationItem glossaryOptionsConfigurationItem) {
        if (glossaryOptionsConfigurationItem != null) {
            singleXliffEditor.setTerminologyHighlightOnTyping(glossaryOptionsConfigurationItem
                    .isTerminologyHighlightOnTyping());
        }
    }

    /**
     * The source and target punctuation are looked up separately. A locale with no configuration
     * leaves that side of the editor unchanged.
     */
    private void setPunctuation(final SingleXliffEditor singleXliffEditor, final Locale sourceLanguage,
            final Locale targetLanguage) {
        PunctuationConfiguration sourceLocalePunctuation = getOpenXliffFileAction().getPunctuationMarkService()
                .providePunctuationMarks(sourceLanguage);
        if (sourceLocalePunctuation != null) {
            WuiPunctuationConfiguration sourcePunctuationConfiguration = prepareWuiPunctuationConfiguration(sourceLocalePunctuation);
            singleXliffEditor.setSourcePunctuationConfiguration(sourcePunctuationConfiguration);
        }
        PunctuationConfiguration targetLocalePunctuation = getOpenXliffFileAction().getPunctuationMarkService()
                .providePunctuationMarks(targetLanguage);
        if (targetLocalePunctuation != null) {
            WuiPunctuationConfiguration targetPunctuationConfiguration = prepareWuiPunctuationConfiguration(targetLocalePunctuation);
            singleXliffEditor.setTargetPunctuationConfiguration(targetPunctuationConfiguration);
        }

    }

    /**
     * When query management is off, nothing is set here, matching the disabled query buttons in
     * prepareEditorToolBar.
     */
    private void setQueryManagerProperties(final MlSharedDataConfigurationItem mlSharedData,
            final SingleXliffEditor singleXliffEditor) {
        if (mlSharedData.isEnableQueryManagement()) {
            String queryManagerUrl = getOpenXliffFileAction().getMasterSettingsService().getConfiguration(
                    QueryManagerConfigConstants.QUERY_MANAGER_URL_PROPERTY);
            // The sync interval is read as a Long from the master settings and passed on as given.
            Long queryManagerSyncInterval = getOpenXliffFileAction()
                    .getMasterSettingsService()
                    .getConfiguration(
                            QueryManagerConfigConstants.QUERY_MANAGER_SYNC_INTERVAL_PROPERTY);
            singleXliffEditor.setQueryManagerUrl(queryManagerUrl);
            singleXliffEditor.setQueryManagerSyncInterval(queryManagerSyncInterval);
        }
    }

    /**
     * Review history uses the same segment history font type as the translation history table.
     */
    private void setReviewHistoryFonts(final SingleSegmentReviewHistory singleReviewHistory,
            final FontsProjectConfigurationItem fontItem, final Locale sourceLanguage,
            final Locale targetLanguage) {
        singleReviewHistory.setFonts(FontsPackerHelper.getFonts(fontItem, sourceLanguage,
                VirtualTableFontType.SEGMENT_HISTORY_FONT),
                FontsPackerHelper.getFonts(fontItem, targetLanguage, VirtualTableFontType.SEGMENT_HISTORY_FONT),
                FontsPackerHelper.getFonts(fontItem, null, VirtualTableFontType.SEGMENT_HISTORY_FONT));
    }

    /**
     * Spell-as-you-type is set true only when spellcheck itself is enabled. For example,
     * enabled=false with spellAsYouType=true gives false for both settings.
     */
    private void setSpellcheckOptions(final SingleXliffEditor singleXliffEditor,
            final SpellcheckOptionsConfigurationItem spellcheckConfigurationItem) {
        if (spellcheckConfigurationItem != null) {
            singleXliffEditor.setSpellcheckEnabled(spellcheckConfigurationItem.isEnabled());
            singleXliffEditor.setSpellAsYouType(spellcheckConfigurationItem.isEnabled()
                    && spellcheckConfigurationItem.isSpellAsYouType());
        }
    }

    /**
     * Fills the term lookup fonts with the terminology lookup font type.
     */
    private void setTermLookupFonts(final SingleTermLookup singleTermLookup,
            final FontsProjectConfigurationItem fontItem, final Locale sourceLanguage,
            final Locale targetLanguage) {
        singleTermLookup.setFonts(FontsPackerHelper.getFonts(fontItem, sourceLanguage,
                VirtualTableFontType.TERMINOLOGY_LOOKUP_FONT),
                FontsPackerHelper.getFonts(fontItem, targetLanguage, VirtualTableFontType.TERMINOLOGY_LOOKUP_FONT),
                FontsPackerHelper.getFonts(fontItem, null, VirtualTableFontType.TERMINOLOGY_LOOKUP_FONT));
    }

    /**
     * The TM lookup takes its fonts through setStoredFonts, unlike the other tables, which use
     * setFonts.
     */
    private void setTmLookupFonts(final SingleTmLookup singleTmLookup, final FontsProjectConfigurationItem fontItem,
            final Locale sourceLanguage, final Locale targetLanguage) {
        singleTmLookup.setStoredFonts(
                FontsPackerHelper.getFonts(fontItem, sourceLanguage, VirtualTableFontType.TM_LOOKUP_FONT),
                FontsPackerHelper.getFonts(fontItem, targetLanguage, VirtualTableFontType.TM_LOOKUP_FONT),
                FontsPackerHelper.getFonts(fontItem, null, VirtualTableFontType.TM_LOOKUP_FONT));

    }

    /**
     * Fills the transcheck fonts with the transcheck font type.
     */
    private void setTranscheckFonts(final SingleTranscheck singleTranscheck,
            final FontsProjectConfigurationItem fontItem, final Locale sourceLanguage,
            final Locale targetLanguage) {
        singleTranscheck.setFonts(
                FontsPackerHelper.getFonts(fontItem, sourceLanguage, VirtualTableFontType.TRANSCHECK_FONT),
                FontsPackerHelper.getFonts(fontItem, targetLanguage, VirtualTableFontType.TRANSCHECK_FONT),
                FontsPackerHelper.getFonts(fontItem, null, VirtualTableFontType.TRANSCHECK_FONT));
    }

    /**
     * Combines the master setting with the document's support for formatting tags; both must be
     * true.
     */
    private boolean shouldEnableFormatting(final XliffDocumentHolderExtended documentHolder) {
        boolean enableFormatingLiveConfig = getOpenXliffFileAction().getMasterSettingsService()
                .getConfiguration(EditorToolbarConfig.ENABLE_FORMATING_ACTIONS);
        return enableFormatingLiveConfig && documentHolder.isFormattingTagsSupported();
    }

    /**
     * Depends only on the master setting, so unsupported tags alone never hide the formatting
     * actions.
     */
    private boolean shouldHideFormatting() {
        return !(getOpenXliffFileAction().getMasterSettingsService()
                .getConfiguration(EditorToolbarConfig.ENABLE_FORMATING_ACTIONS));
    }

    /**
     * Copies the document's modified flag onto its file header entry, keyed by the document id.
     */
    private void wuiProcessModifiedDocument(final XliffDocumentHolder document) {
        boolean documentModified = document.getDocument().isDocumentModified();
        XliffFileHeader fileHeader = getWuiElementHolder().getElement(XliffFileHeader.class);
        fileHeader.setHeaderDocumentModified(document.getDocId(), documentModified);
    }

    /**
     * Entry point: builds and fills all elements for the document, publishes the editor state and
     * waits for it, then publishes every other element. The progress data is flushed once, after
     * the editor's tracked state is created. A thrown WuiException stops preparation before
     * anything is flushed.
     */
    protected void wuiRegularPreparing(final ProgressActionData progressActionData,
            final XliffDocumentHolderExtended documentHolder, final BlProject blProject,
            final DocumentSegmentHolder activeSegment, final ProcessMonitor processMonitor,
            final boolean automaticallyOpenPreview, final String instanceName)
                    throws WuiException {
        WuiPerspectiveCollector perspectiveCollector = getActionWuiProvider()
                .getWuiElementHolder().getElement(WuiPerspectiveCollector.class);

        EditorPerspective editorPerspective = perspectiveCollector
                .getPerspective(EditorPerspective.class);

        // The group is stored on the holder before createAndActivateSubElement, which reads it
        // back through getWuiElementGroup; reversing these two lines would leave that method
        // without a group.
        WuiElementGroup wuiElementGroup = createWuiElementGroup(documentHolder);
        documentHolder.setWuiElementGroup(wuiElementGroup);
        createAndActivateSubElement(documentHolder);

        XliffEditor xliffEditor = getActionWuiProvider().getWuiElementHolder()
                .getElement(XliffEditor.class);
        TmLookupTable tmLookup = getActionWuiProvider().getWuiElementHolder()
                .getElement(TmLookupTable.class);
        TermLookupPane termLookup = getActionWuiProvider().getWuiElementHolder()
                .getElement(TermLookupPane.class);
        TranscheckTable transcheckTable = getActionWuiProvider().getWuiElementHolder()
                .getElement(TranscheckTable.class);
        EditorToolbar editorToolbar = getActionWuiProvider().getWuiElementHolder()
                .getElement(EditorToolbar.class);
        StatusBar statusBar = getActionWuiProvider().getWuiElementHolder().getElement(
                StatusBar.class);
        CustomAttributeTable customAttributes = getActionWuiProvider().getWuiElementHolder()
                .getElement(
                        CustomAttributeTable.class);
        XliffFileHeader xliffFileHeader = getActionWuiProvider().getWuiElementHolder()
                .getElement(
                        XliffFileHeader.class);
        ProjectGrid projectGrid = getActionWuiProvider().getWuiElementHolder().getElement(
                ProjectGrid.class);
        // The project grid is flagged so that its file list is refreshed when its state is
        // published near the end.
        projectGrid.setProjectFilesRefreshNeeded(true);

        MlProject mlProject = blProject.getMlProject();
        FontsProjectConfigurationItem fontItem = mlProject
                .getProjectConfigurationItem(FontsProjectConfigurationItem.class);
        EditorLayoutConfigurationItem editorLayoutItem = mlProject
                .getProjectConfigurationItem(EditorLayoutConfigurationItem.class);
        Locale sourceLanguage = blProject.getSourceLanguage();
        Locale targetLanguage = blProject.getTargetLanguage();

        // Created and activated just above, so the active toolbar sub-element here belongs to this
        // document.
        SingleEditorToolbar singleEditorToolbar = editorToolbar.getActiveSubElement();

        // The toolbar is prepared before the notes strategy and export rule run, so their button
        // states are applied on top of these.
        prepareEditorToolBar(singleEditorToolbar, documentHolder);

        NotesTable notesTable = prepareNotesTable(fontItem, sourceLanguage, targetLanguage);

        // The editor is prepared after the toolbar, so a missing active segment sends the
        // closed-segment notification to an already prepared toolbar.
        prepareXliffEditor(xliffEditor.getActiveSubElement(), documentHolder, blProject,
                fontItem, activeSegment, editorLayoutItem);

        prepareStatusBar(documentHolder, statusBar.getActiveSubElement(), mlProject,
                instanceName);
        prepareTermLookup(termLookup, sourceLanguage, targetLanguage, fontItem);
        prepareTranscheckTable(transcheckTable, fontItem, sourceLanguage, targetLanguage);
        prepareTmLookup(tmLookup, blProject, fontItem, editorLayoutItem);

        // The same mode choice made in createWuiElementGroup picks which history table is
        // configured.
        if (documentHolder.isReviewMode()) {
            prepareReviewHistoryTable(fontItem, editorLayoutItem, sourceLanguage, targetLanguage);
        } else {
            prepareSegmentHistoryTable(fontItem, editorLayoutItem, sourceLanguage, targetLanguage);
        }

        prepareCustomAttributes(documentHolder, customAttributes.getActiveSubElement());
        prepareXliffFileHeader(xliffFileHeader, documentHolder);
        prepareVisibilityOfNotesFeature(documentHolder, notesTable.getActiveSubElement(),
                singleEditorToolbar);
        // Runs after the notes strategy has initialized the notes sub-element.
        prepareExportNotesActionState(notesTable, singleEditorToolbar);
        configureMachineTranslationButton(documentHolder, singleEditorToolbar);

        LiveHtmlPreviewElement liveHtmlPreviewElement = getWuiElementHolder()
                .getElement(LiveHtmlPreviewElement.class);

        LivePdfPreviewElement livePdfPreviewElement = getWuiElementHolder()
                .getElement(LivePdfPreviewElement.class);

        OPPElement oppElement = getWuiElementHolder().getElement(OPPElement.class);

        StaticContextElement staticContextElement = getWuiElementHolder()
                .getElement(StaticContextElement.class);

        // Previews are decided only when automatic opening was requested; otherwise the group
        // keeps whatever preview elements it had.
        if (automaticallyOpenPreview) {
            prepareLivePreviewElements(documentHolder, activeSegment, liveHtmlPreviewElement,
                    livePdfPreviewElement, oppElement, staticContextElement);
        }

        // -1 means no dependency. An id is reserved only when a project perspective exists, so the
        // element states below can be linked to the later perspective switch.
        long activateEditorPerspectiveStateId = -1;
        if (perspectiveCollector.isPerspectiveAvailable(ProjectPerspective.class)) {
            activateEditorPerspectiveStateId = getActionWuiProvider().reserveId();
        }

        // Only the editor gets a tracked state, so that it alone can be waited on before the rest
        // is published.
        long xliffEditorStateId = getActionWuiProvider().createTrackedState(xliffEditor, -1);

        // Sends what has been created so far, including the editor state, so the wait below has
        // something to complete.
        getActionWuiProvider().flush(progressActionData);

        processMonitor.started(Messages.getString("OpenXliffFileAction.3"));

        // A cancelled wait is caught and ignored, so the remaining states are still created after
        // a cancellation.
        try {
            getActionWuiProvider().waitForExecution(xliffEditorStateId, processMonitor);
        } catch (ProcessCancelledException e) {
        }

        // These states are created with false and linked to the reserved perspective state id, or
        // to -1 when none was reserved.
        getActionWuiProvider().createState(tmLookup, false, activateEditorPerspectiveStateId);
        getActionWuiProvider().createState(termLookup, false, activateEditorPerspectiveStateId);
        getActionWuiProvider().createState(notesTable, false, activateEditorPerspectiveStateId);
        getActionWuiProvider().createState(statusBar, false, activateEditorPerspectiveStateId);
        getActionWuiProvider().createState(editorToolbar, false, activateEditorPerspectiveStateId);
        getActionWuiProvider().createState(customAttributes, false, activateEditorPerspectiveStateId);
        getActionWuiProvider().createState(transcheckTable, false, activateEditorPerspectiveStateId);
        getActionWuiProvider().createState(xliffFileHeader, false, activateEditorPerspectiveStateId);

        // The preview element states are published only when automatic opening was requested,
        // matching the decision step above.
        if (automaticallyOpenPreview) {
            getActionWuiProvider().createState(liveHtmlPreviewElement, false, activateEditorPerspectiveStateId);
            getActionWuiProvider().createState(livePdfPreviewElement, false, activateEditorPerspectiveStateId);
            getActionWuiProvider().createState(oppElement, false, activateEditorPerspectiveStateId);
            getActionWuiProvider().createState(staticContextElement, false, activateEditorPerspectiveStateId);
        }

        // The project grid state is created without a dependency id, picking up the refresh flag
        // set earlier.
        getActionWuiProvider().createState(projectGrid);

        // With this switch on, only the history table matching the mode is published. With it off,
        // translation history is always published, and review history is published as well in
        // review mode.
        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {

            if (documentHolder.isReviewMode()) {
                SegmentReviewHistoryTable reviewHistory = getWuiElementHolder()
                        .getElement(
                                SegmentReviewHistoryTable.class);
                getActionWuiProvider().createState(reviewHistory, false, activateEditorPerspectiveStateId);
            } else {

                SegmentTranslationHistoryTable segmentHistory = getWuiElementHolder()
                        .getElement(SegmentTranslationHistoryTable.class);

                getActionWuiProvider().createState(segmentHistory, false, activateEditorPerspectiveStateId);

            }
        }

        else {

            // This branch publishes translation history even in review mode, when the group holds
            // only the review history table.
            SegmentTranslationHistoryTable segmentHistory = getWuiElementHolder()
                    .getElement(SegmentTranslationHistoryTable.class);
            getActionWuiProvider().createState(segmentHistory, false, activateEditorPerspectiveStateId);

            if (documentHolder.isReviewMode()) {
                SegmentReviewHistoryTable reviewHistory = getWuiElementHolder()
                        .getElement(
                                SegmentReviewHistoryTable.class);
                getActionWuiProvider().createState(reviewHistory, false, activateEditorPerspectiveStateId);
            }
        }

        // When a project perspective exists, the editor becomes the active perspective, using the
        // id reserved earlier, so the states linked to that id belong to this switch.
        if (perspectiveCollector.isPerspectiveAvailable(ProjectPerspective.class)) {
            perspectiveCollector.setActivePerspective(editorPerspective);
            getActionWuiProvider().createState(perspectiveCollector, activateEditorPerspectiveStateId, true);
        }

        // In every case, the editor perspective is marked as available for switching, and the
        // collector's state is published again.
        perspectiveCollector.setPerspectiveAvailabilityForSwitch(editorPerspective, true);
        getActionWuiProvider().createState(perspectiveCollector);

    }
}
