/*
 * Builds the quick tools screen elements from the stored quick tools configuration items, the
 * files listed on each card and the project path settings, then registers them as UI states.
 * longProcess reads the cards holder and the project paths item once and hands both to each
 * prepare method. Each prepare method takes its element from the element holder, copies its
 * settings onto it and flags it for clearing. The ten card elements are then chained in a fixed
 * order through reserved ids, and the TM, glossary and blacklist elements are registered against
 * the last id in that chain. The window manager holder, XLIFF opener and XLIFF registry are set
 * through the add methods and cleared through the matching remove methods; segment changes needs
 * the two XLIFF services to read document phases.
 */
package org.brarimex.editor.quicktools.action;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.model.BilingmentPhase;
import org.brarimex.editor.bilingualexport.services.BilingualReviewExtensionType;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.browserwindow.services.WindowManagerServicesHolder;
import org.brarimex.editor.browserwindow.services.WindowTitle;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.file.AnalyzeByUIType;
import org.brarimex.editor.project.file.AnalyzeByUITypeUtils;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.item.SegmentChangesDescriptor;
import org.brarimex.editor.project.services.item.SegmentChangesDescriptorDifferenceHighlightOption;
import org.brarimex.editor.quicktools.cards.AdvancedCard;
import org.brarimex.editor.quicktools.cards.AnalyzeCard;
import org.brarimex.editor.quicktools.cards.BilingualExportCard;
import org.brarimex.editor.quicktools.cards.BilingualImportCard;
import org.brarimex.editor.quicktools.cards.CleanupCard;
import org.brarimex.editor.quicktools.cards.ExtractUniquesCard;
import org.brarimex.editor.quicktools.cards.PopulateUniquesCard;
import org.brarimex.editor.quicktools.cards.PseudotranslateCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.cards.SegmentChangesCard;
import org.brarimex.editor.quicktools.cards.TranscheckCard;
import org.brarimex.editor.quicktools.services.items.QtAdvancedConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtAnalyzeConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtBilingualExportConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtBilingualImportConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtCleanupConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtExtractUniquesConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtNoMatchType;
import org.brarimex.editor.quicktools.services.items.QtPopulateUniquesConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtPseudoTranslateConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtReportLocationType;
import org.brarimex.editor.quicktools.services.items.QtSegmentChangesConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtStoringType;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtTranscheckConfigurationItem;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.quicktools.services.parsers.QtAdvancedMergeFileOptionEnumParser;
import org.brarimex.editor.quicktools.services.parsers.QtAdvancedMergeLocationOptionEnumParser;
import org.brarimex.editor.quicktools.services.parsers.QtAdvancedSplitFileOptionEnumParser;
import org.brarimex.editor.quicktools.services.parsers.QtAdvancedSplitLocationOptionEnumParser;
import org.brarimex.editor.quicktools.services.parsers.QtBilingualExportLocationOptionEnumParser;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtAdvancedElement;
import org.brarimex.editor.wui.elements.QtAnalyzeElement;
import org.brarimex.editor.wui.elements.QtBilingualExportElement;
import org.brarimex.editor.wui.elements.QtBilingualImportElement;
import org.brarimex.editor.wui.elements.QtBlacklistElement;
import org.brarimex.editor.wui.elements.QtCleanupElement;
import org.brarimex.editor.wui.elements.QtExtractUniquesElement;
import org.brarimex.editor.wui.elements.QtGlossaryElement;
import org.brarimex.editor.wui.elements.QtPopulateUniquesElement;
import org.brarimex.editor.wui.elements.QtPseudotranslateElement;
import org.brarimex.editor.wui.elements.QtSegmentChangesElement;
import org.brarimex.editor.wui.elements.QtTmElement;
import org.brarimex.editor.wui.elements.QtTranscheckElement;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Web UI action that has no parameter checks and does all its work in longProcess. It needs the
 * XLIFF services to be set before segment changes phases can be read. The window manager holder is
 * optional: when it is missing or empty, only the title update is skipped.
 */
public class PrepareQuickToolsElementsAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(PrepareQuickToolsElementsAction.class);

    /**
     * Read and written only through synchronized accessors, so a value set from one thread is seen
     * by the thread that runs longProcess.
     */
    private WindowManagerServicesHolder _windowManagerServicesHolder;

    /**
     * Opens XLIFF files that are not registered, so their phases can be read for the segment
     * changes card; null until addXliffFileOpenerService is called.
     */
    private XliffFileOpenerService _xliffFileOpenerService;

    /**
     * Used to tell whether a file is already open and to get its in-memory document; null until
     * addXliffRegistryService is called.
     */
    private XliffRegistryService _xliffRegistryService;

    /**
     * The declared parameter type is PrepareQuickToolsElementsParameter, but checkParameter
     * accepts any object and longProcess never reads it.
     */
    @Override
    public Class<?> getParameterClass() {
        return PrepareQuickToolsElementsParameter.class;
    }

    /**
     * A local blacklist is kept only if its URL names a file that exists on disk; every other
     * descriptor type passes without any check. For example, a local descriptor that points to a
     * deleted file returns false and is left out of the blacklist element.
     */
    private boolean checkBlValidity(BlacklistConnectionDescriptor descriptor) {
        boolean exists = true;
        if (descriptor instanceof LocalBlacklistConnectionDescriptor) {
            exists = new File(descriptor.getUrl()).exists();
        }
        return exists;
    }

    /**
     * Same rule as checkBlValidity, applied to glossaries: only local glossaries are checked
     * against the file system, and the URL is used as a plain file path.
     */
    private boolean checkGlossaryValidity(GlossaryConnectionDescriptor descriptor) {
        boolean exists = true;
        if (descriptor instanceof LocalGlossaryConnectionDescriptor) {
            exists = new File(descriptor.getUrl()).exists();
        }
        return exists;
    }

    /**
     * Same rule for translation memories: a local TM passes only when new File(url).exists() is
     * true, and any other TM descriptor is treated as valid.
     */
    private boolean checkTmValidity(TmConnectionDescriptor descriptor) {
        boolean exists = true;
        if (descriptor instanceof LocalTmConnectionDescriptor) {
            exists = new File(descriptor.getUrl()).exists();
        }
        return exists;
    }

    /**
     * Maps the descriptor's diff highlight option to the string value of the matching UI type. It
     * never returns null: a null option or any option other than the two handled ones throws
     * IllegalArgumentException, and that exception ends longProcess.
     */
    private String convertDiffHighlightToSting(SegmentChangesDescriptor segmentChangesDescriptor) {
        String diffHighlightUIype;
        SegmentChangesDescriptorDifferenceHighlightOption diffOption = segmentChangesDescriptor.getDiffHighlightOpiton();
        // Checked before the switch because a switch on a null enum throws NullPointerException;
        // this gives a clearer message.
        if (diffOption == null) {
            throw new IllegalArgumentException("Option from SegmentChangesDescriptor is null ");
        }
        switch (diffOption) {
        case WORD_BASED:
            diffHighlightUIype = QtSegmentChangesDiffHighlightUIType.WORD_BASED.getValue();
            break;
        case CHARACTER_BASED:
            diffHighlightUIype = QtSegmentChangesDiffHighlightUIType.CHARACTER_BASED.getValue();
            break;
        // Reached by any constant other than WORD_BASED and CHARACTER_BASED, including ones added
        // to the enum later.
        default:
            throw new IllegalArgumentException("Option from SegmentChangesDescriptor is not valid.");

        }
        return diffHighlightUIype;
    }

    /**
     * Looked up from the global context on every call instead of being cached, so every prepare
     * method reads the current project manager.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Fetched once per longProcess run and passed to each card's prepare method, which reads its
     * report, output or location paths from it.
     */
    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();
        return currentApplicationItemHolder.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    /**
     * Synchronized together with the setter, so a holder set or cleared on another thread is
     * visible here.
     */
    private synchronized WindowManagerServicesHolder getWindowManagerServicesHolder() {
        return _windowManagerServicesHolder;
    }

    private XliffFileOpenerService getXliffFileOpenerService() {
        return _xliffFileOpenerService;
    }

    private XliffRegistryService getXliffRegistryService() {
        return _xliffRegistryService;
    }

    /**
     * Fills the advanced card element. Flags and split values come from
     * QtAdvancedConfigurationItem, and the custom split, merge and original locations come from
     * the project paths item. Each of the four enum parses has its own try block: when one stored
     * value fails to parse, the error is logged, only that setter is skipped and the rest of the
     * element is still filled.
     */
    private QtAdvancedElement prepareAdvancedElement(QtCardsHolder qtCardsHolder, ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        QtAdvancedConfigurationItem item = getProjectManager().getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtAdvancedConfigurationItem.class);
        AdvancedCard advancedCard = qtCardsHolder.getQtCard(AdvancedCard.class);
        QtAdvancedElement qtElement = getWuiElementHolder().getElement(QtAdvancedElement.class);
        qtElement.setAddedFiles(advancedCard.getFileGrid().getFiles());
        qtElement.setLock100Matches(item.isLock100Matches());
        qtElement.setLockContextMatches(item.isLockContextMatches());
        qtElement.setClearTarget(item.isClearTarget());
        qtElement.setRemoveNotes(item.isRemoveNotes());
        try {
            qtElement.setSplitFileOption(new QtAdvancedSplitFileOptionEnumParser().parse(item.getSplitFileOption()));
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }
        try {
            qtElement.setSplitLocationOption(new QtAdvancedSplitLocationOptionEnumParser().parse(item.getSplitLocationOption()));
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }
        qtElement.setSplitTUsValue(item.getSplitTUsValue());
        qtElement.setSplitToPartsValue(item.getSplitToPartsValue());
        qtElement.setSplitWordsValue(item.getSplitWordsValue());
        try {
            qtElement.setMergeFileOption(new QtAdvancedMergeFileOptionEnumParser().parse(item.getMergeFileOption()));
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }
        try {
            qtElement.setMergeLocationOption(new QtAdvancedMergeLocationOptionEnumParser().parse(item.getMergeLocationOption()));
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }
        // The three advanced locations come from the project paths item, not from the advanced
        // configuration item.
        String customSplitLocation = projectPathsConfigurationItem.getQtAdvancedSplitLocation();
        qtElement.setCustomSplitLocation(customSplitLocation);
        String customMergeLocation = projectPathsConfigurationItem.getQtAdvancedMergeLocation();
        qtElement.setCustomMergeLocation(customMergeLocation);
        String originalTxlfLocation = projectPathsConfigurationItem.getQtAdvancedOriginalLocation();
        qtElement.setOriginalTxlfLocation(originalTxlfLocation);
        // Called with no argument here, while the TM, glossary and blacklist elements use
        // setClearAllNeeded(true).
        qtElement.setClearAllNeeded();
        return qtElement;
    }

    /**
     * Fills the analyze element. Locales are passed as their toString form and the report type by
     * its name. The TXLF storing and report location options go through converters that throw
     * IllegalArgumentException on an unmapped value, which ends longProcess, while the no-match
     * action converter returns null instead of throwing.
     */
    private QtAnalyzeElement prepareAnalyzeElement(QtCardsHolder qtCardsHolder, ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        QtAnalyzeConfigurationItem item = getProjectManager().getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtAnalyzeConfigurationItem.class);
        AnalyzeCard analyzeCard = qtCardsHolder.getQtCard(AnalyzeCard.class);
        QtAnalyzeElement analyzeElement = getWuiElementHolder().getElement(QtAnalyzeElement.class);
        analyzeElement.setAddedFiles(analyzeCard.getFileGrid().getFiles());
        analyzeElement.setTmLessSourceLocale(item.getTmLessSourceLocale().toString());
        analyzeElement.setTmLessTargetLocale(item.getTmLessTargetLocale().toString());
        // Converts the stored analyze-by preference to its UI type, and the element gets that
        // type's string value.
        AnalyzeByUIType analyzeByUIType = AnalyzeByUITypeUtils.convertToPrefAnalyzeByType(item.getAnalyzeBy());
        analyzeElement.setAnalyzeBy(analyzeByUIType.getValue());
        analyzeElement.setCalculateInternalFuzzy(item.isCalculateInternalFuzzy());
        analyzeElement.setReportType(item.getReportType().getName());
        analyzeElement.setTxlfFilesLocation(prepareTxlfLocationType(item.getTxlfStoringOption()));
        analyzeElement.setActionOnNoTmMatch(prepareNoMatchType(item.getActionOnNoTmMatch()));
        // The pretranslate flag comes from isFuzzyTreshold, and the pretranslate value set further
        // down comes from getFuzzyTresholdValue.
        analyzeElement.setPretranslate(item.isFuzzyTreshold());
        analyzeElement.setIgnoreLocked(item.isIgnoreLocked());
        analyzeElement.setIgnoreTranslated(item.isIgnoreTranslated());
        analyzeElement.setIgnoreTranslatedExacts(item.isIgnoreTranslatedExacts());
        analyzeElement.setPretranslateValue(item.getFuzzyTresholdValue());
        analyzeElement.setIncludeFuzzyAsTm(item.isIncludeFuzzyAsTm());
        analyzeElement.setInternalFuzzyValue(item.getInternalFuzzyValue());
        analyzeElement.setIncludeWhitespacesInTotalCharacterCount(item.isIncludeWhitespacesInTotalCharacterCount());
        analyzeElement.setExactMatchesAsTranslated(item.isExactMatchesAsTranslated());
        analyzeElement.setContextMatchesAsTranslated(item.isContextMatchesAsTranslated());
        analyzeElement.setClearAllNeeded();
        // The option says where the report goes, and the path set next gives the custom location
        // from the project paths item.
        analyzeElement.setReportLocationOption(prepareReportLocationType(item.getReportLocationOption()));
        String reportFileLocation = projectPathsConfigurationItem.getQtAnalyzeReportFilePath();
        analyzeElement.setReportFileLocation(reportFileLocation);
        return analyzeElement;
    }

    /**
     * Fills the bilingual export element from QtBilingualExportConfigurationItem and the card's
     * XLIFF grid. The output and custom instruction paths come from the project paths item. The
     * export location option is parsed last; if parsing fails, the error is logged and the element
     * is returned without that option.
     */
    private QtBilingualExportElement prepareBilingualExportElement(QtCardsHolder qtCardsHolder, ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        QtBilingualExportConfigurationItem item = getProjectManager().getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtBilingualExportConfigurationItem.class);
        BilingualExportCard bilingualExportCard = qtCardsHolder.getQtCard(BilingualExportCard.class);
        QtBilingualExportElement bilingualExportElement = getWuiElementHolder().getElement(QtBilingualExportElement.class);
        bilingualExportElement.setAddedFiles(bilingualExportCard.getXliffGrid().getFiles());
        bilingualExportElement.setOpenReportAfterExport(item.isOpenReportAfterExport());
        bilingualExportElement.setExcludeNotes(item.isExcludeNotes());
        bilingualExportElement.setTrackChanges(item.isTrackChanges());
        bilingualExportElement.setProtectDocument(item.isProtectDocument());
        bilingualExportElement.setExportAsOneBilingualFile(item.isExportAsOneBilingualFile());
        // True only when the stored extension is exactly DOCX; every other extension value gives
        // false.
        bilingualExportElement.setExportAsDocx(item.getOutputExtension() == BilingualReviewExtensionType.DOCX);
        // Both selected options are passed as their option values rather than as the enum
        // constants.
        bilingualExportElement.setSelectedOption(item.getSelectedOption().getOption());
        bilingualExportElement.setSelectedWFCExportOption(item.getSelectedWFCExportOption().getOption());
        bilingualExportElement.setAppName(item.isAppName());
        bilingualExportElement.setInstructions(item.isInstructions());
        bilingualExportElement.setLegend(item.isLegend());
        bilingualExportElement.setThisDocument(item.isThisDocument());
        bilingualExportElement.setClearAllNeeded();
        String bilingualFilesLocation = projectPathsConfigurationItem.getQtBilingualFilesPath();
        bilingualExportElement.setBilingualExportLocation(bilingualFilesLocation);
        String bilingualCustomInstructionPath = projectPathsConfigurationItem.getQtBilingualCustomInstructionsPath();
        bilingualExportElement.setCustomInstructionLocation(bilingualCustomInstructionPath);
        try {
            bilingualExportElement
                    .setSelectedExportLocationOption(new QtBilingualExportLocationOptionEnumParser().parse(item.getBilingualExportLocationOption()));
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }
        return bilingualExportElement;
    }

    /**
     * Fills the bilingual import element with the files on the card's bilingual files grid, three
     * import flags and the TXLF output path from the project paths item. It has no enum
     * conversions, so it cannot fail on a stored value.
     */
    private QtBilingualImportElement prepareBilingualImportElement(QtCardsHolder qtCardsHolder, ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        QtBilingualImportConfigurationItem item = getProjectManager().getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtBilingualImportConfigurationItem.class);
        BilingualImportCard bilingualImportCard = qtCardsHolder.getQtCard(BilingualImportCard.class);
        QtBilingualImportElement bilingualImportElement = getWuiElementHolder().getElement(QtBilingualImportElement.class);
        bilingualImportElement.setAddedBilingualFiles(bilingualImportCard.getBilingualFilesGrid().getFiles());
        bilingualImportElement.setAcceptTrackedChanges(item.isAcceptTrackedChanges());
        bilingualImportElement.setOpenReportAfterImport(item.isOpenReportAfterImport());
        bilingualImportElement.setCreateMergedFile(item.isCreateMergedFile());
        String bilingualTxlfFilesPath = projectPathsConfigurationItem.getQtBilingualImportTxlfFilesPath();
        bilingualImportElement.setTxlfFilesLocation(bilingualTxlfFilesPath);
        bilingualImportElement.setClearAllNeeded();
        return bilingualImportElement;
    }

    /**
     * Fills the cleanup element. The TXLF storing option goes through prepareTxlfLocationType,
     * which throws on an unmapped value. The update option is passed as its value and the report
     * type by its name, and the report path comes from the project paths item.
     */
    private QtCleanupElement prepareCleanupElement(QtCardsHolder qtCardsHolder, ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        QtCleanupConfigurationItem item = getProjectManager().getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtCleanupConfigurationItem.class);
        CleanupCard cleanupCard = qtCardsHolder.getQtCard(CleanupCard.class);
        QtCleanupElement cleanupElement = getWuiElementHolder().getElement(QtCleanupElement.class);
        cleanupElement.setAddedFiles(cleanupCard.getXliffGrid().getFiles());
        cleanupElement.setAddAttribute(item.isAddAttribute());
        cleanupElement.setAttributes(item.getAttributes());
        cleanupElement.setAddFileNameAsAttribute(item.isAddFileNameAsAttribute());
        cleanupElement.setWriteFuzzyMatches(item.isWriteFuzzyMatches());
        cleanupElement.setWriteExactMatches(item.isWriteExactMatches());
        cleanupElement.setWriteContextMatches(item.isWriteContextMatches());
        cleanupElement.setWriteUneditedAutopropagatedFuzzy(item.isWriteUneditedAutopropagatedFuzzy());
        cleanupElement.setWriteUneditedMt(item.isWriteUneditedMt());
        cleanupElement.setTxlfFilesLocation(prepareTxlfLocationType(item.getTxlfStoringOption()));
        cleanupElement.setUpdateOption(item.getUpdateOption().getValue());
        cleanupElement.setPurgePrivateTUs(item.isPurgePrivateTUs());
        cleanupElement.setReportType(item.getReportType().getName());
        cleanupElement.setClearAllNeeded();
        String reportFileLocation = projectPathsConfigurationItem.getQtCleanupReportFilePath();
        cleanupElement.setReportFileLocation(reportFileLocation);
        return cleanupElement;
    }

    /**
     * Fills the extract uniques element from its configuration item and the card's file grid. The
     * uniques output directory and report path are never passed as null: a missing project path
     * becomes an empty string.
     */
    private QtExtractUniquesElement prepareExtractUniquesElement(QtCardsHolder qtCardsHolder, ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        QtExtractUniquesConfigurationItem item = getProjectManager().getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtExtractUniquesConfigurationItem.class);
        ExtractUniquesCard extractUniquesCard = qtCardsHolder.getQtCard(ExtractUniquesCard.class);
        QtExtractUniquesElement qtElement = getWuiElementHolder().getElement(QtExtractUniquesElement.class);
        qtElement.setAddedFiles(extractUniquesCard.getFileGrid().getFiles());
        qtElement.setPlaceUniquesFileNextToTxlf(item.isPlaceUniquesFileNextToTxlf());
        // The getter is named isPlaceUniquesReportNextToTxlf while the setter is named
        // setExtractUniquesReportNextToTxlf; they carry the same flag.
        qtElement.setExtractUniquesReportNextToTxlf(item.isPlaceUniquesReportNextToTxlf());
        qtElement.setExcludeContextTmMatches(item.isExcludeContextTmMatches());
        qtElement.setExcludeExactTmMatches(item.isExcludeExactTmMatches());
        qtElement.setExcludeLockedSegments(item.isExcludeLockedSegments());
        qtElement.setOneUniquesFilePerTxlf(item.isOneUniquesFilePerTxlf());
        qtElement.setSegmentsNumberForNewTxlf(item.getSegmentsNumberForNewTxlf());
        qtElement.setRepetitionsThreshold(item.getRepetitionsThreshold());
        qtElement.setClearAllNeeded();
        String extractFileLocation = projectPathsConfigurationItem.getQtExtractUniquesDirPath();
        // A null path from the project paths item is replaced with "" so the element always gets a
        // string.
        qtElement.setUniquesFileLocation(extractFileLocation != null ? extractFileLocation : "");
        String extractReportPath = projectPathsConfigurationItem.getQtExtractUniquesReportPath();
        qtElement.setExtractUniquesReportPath(extractReportPath != null ? extractReportPath : "");
        return qtElement;
    }

    /**
     * Maps each stored no-match action to the toString of the UI enum constant with the same name.
     * Unlike the other converters here, an unmapped value logs an error and returns null instead
     * of throwing, so analyze preparation goes on. A null argument still throws
     * NullPointerException at the switch.
     */
    private String prepareNoMatchType(QtNoMatchType actionOnNoTmMatch) {
        String type = null;
        switch (actionOnNoTmMatch) {
        case COPY_ALL_TAGS:
            type = QtNoMatchUIType.COPY_ALL_TAGS.toString();
            break;
        case COPY_SOURCE:
            type = QtNoMatchUIType.COPY_SOURCE.toString();
            break;
        case PRIMARY_MT:
            type = QtNoMatchUIType.PRIMARY_MT.toString();
            break;
        case MAINTAIN_EXISTING_TARGET:
            type = QtNoMatchUIType.MAINTAIN_EXISTING_TARGET.toString();
            break;
        case CLEAR_EXISTING_TARGET:
            type = QtNoMatchUIType.CLEAR_EXISTING_TARGET.toString();
            break;
        default:
            LOG.error("error converting QtNoMatchOption to QtNoMatchType");
            type = null;
            break;
        }
        return type;
    }

    /**
     * Fills the populate uniques element from two grids on the same card, the original XLIFF files
     * and the uniques files, plus three flags. The report path becomes "" when the project path is
     * null.
     */
    private QtPopulateUniquesElement preparePopulateUniquesElement(QtCardsHolder qtCardsHolder, ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        QtPopulateUniquesConfigurationItem item = getProjectManager().getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtPopulateUniquesConfigurationItem.class);
        PopulateUniquesCard populateUniquesCard = qtCardsHolder.getQtCard(PopulateUniquesCard.class);
        QtPopulateUniquesElement qtElement = getWuiElementHolder().getElement(QtPopulateUniquesElement.class);
        qtElement.setAddedOriginalXliffFiles(populateUniquesCard.getOriginalXliffFileGrid().getFiles());
        qtElement.setAddedUniquesFiles(populateUniquesCard.getUniquesFileFrid().getFiles());
        qtElement.setPlaceReportFileNextToTxlf(item.isPlaceReportFileNextToTxlf());
        qtElement.setPopulateTxlfInNewFolder(item.isPopulateTxlfInNewFolder());
        qtElement.setReportNonPopulatedSegments(item.isReportNonPopulatedSegments());
        qtElement.setClearAllNeeded();
        String reportFileLocation = projectPathsConfigurationItem.getQtPopulateReportFilePath();
        qtElement.setReportFileLocation(reportFileLocation != null ? reportFileLocation : "");
        return qtElement;
    }

    /**
     * Fills the pseudotranslate element. Source and target locales are optional here: a null
     * locale is passed as "", otherwise as its toString form. The output directory comes from the
     * project paths item and is passed as is, even when null.
     */
    private QtPseudotranslateElement preparePseudoTranslateElement(QtCardsHolder qtCardsHolder, ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        QtPseudoTranslateConfigurationItem item = getProjectManager().getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtPseudoTranslateConfigurationItem.class);
        PseudotranslateCard pseudotranslateCard = qtCardsHolder.getQtCard(PseudotranslateCard.class);
        QtPseudotranslateElement pseudotranslateElement = getWuiElementHolder().getElement(QtPseudotranslateElement.class);
        pseudotranslateElement.setAddedFiles(pseudotranslateCard.getFileGrid().getFiles());
        pseudotranslateElement.setCreatePseudotranslatedFile(item.isCreatePseudotranslatedFile());
        pseudotranslateElement.setAddPseudoSuffix(item.isAddPseudoSuffix());
        pseudotranslateElement.setChooseOtherLocation(item.isChooseOtherLocation());
        Locale sourceLocale = item.getSourceLocale();
        if (sourceLocale != null) {
            pseudotranslateElement.setSourceLocale(sourceLocale.toString());
        } else {
            pseudotranslateElement.setSourceLocale("");
        }
        Locale targetLocale = item.getTargetLocale();
        if (targetLocale != null) {
            pseudotranslateElement.setTargetLocale(targetLocale.toString());
        } else {
            pseudotranslateElement.setTargetLocale("");
        }
        pseudotranslateElement.setClearAllNeeded();
        String pseudoTranslatedFilesLocation = projectPathsConfigurationItem.getQtPseudotranslateFileDirPath();
        pseudotranslateElement.setPseudoTranslatedFilesLocation(pseudoTranslatedFilesLocation);
        return pseudotranslateElement;
    }

    /**
     * Builds the blacklist element from the stored descriptors and keeps only those that pass
     * checkBlValidity, in their stored order. For example, three stored descriptors, one of them
     * local with a missing file, give a list of two. This element uses no card and no project
     * path.
     */
    private QtBlacklistElement prepareQtBlacklistElement() {
        QtBlacklistElement qtBlacklistElement = getWuiElementHolder().getElement(QtBlacklistElement.class);
        QtBlacklistConfigurationItem qtBlacklistConfigurationItem = getProjectManager().getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtBlacklistConfigurationItem.class);
        List<BlacklistConnectionDescriptor> blConnectionDescriptors = new ArrayList<>();
        for (BlacklistConnectionDescriptor blacklistConnectionDescriptor : qtBlacklistConfigurationItem.getBlacklistConnectionDescriptors()) {
            if (checkBlValidity(blacklistConnectionDescriptor)) {
                blConnectionDescriptors.add(blacklistConnectionDescriptor);
            }
        }
        qtBlacklistElement.setAddedBlacklists(blConnectionDescriptors);
        qtBlacklistElement.setClearAllNeeded(true);
        return qtBlacklistElement;
    }

    /**
     * Builds the glossary element the same way: stored glossary descriptors filtered by
     * checkGlossaryValidity into a new list, then clearing flagged with true.
     */
    private QtGlossaryElement prepareQtGlossaryElement() {
        QtGlossaryElement qtGlossaryElement = getWuiElementHolder().getElement(QtGlossaryElement.class);
        QtGlossaryConfigurationItem qtGlossaryConfigurationItem = getProjectManager().getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtGlossaryConfigurationItem.class);
        List<GlossaryConnectionDescriptor> glossaryConnectionDescriptors = new ArrayList<>();
        for (GlossaryConnectionDescriptor glossaryConnectionDescriptor : qtGlossaryConfigurationItem.getGlossaryConnectionDescriptors()) {
            if (checkGlossaryValidity(glossaryConnectionDescriptor)) {
                glossaryConnectionDescriptors.add(glossaryConnectionDescriptor);
            }
        }
        qtGlossaryElement.setAddedGlossaries(glossaryConnectionDescriptors);
        qtGlossaryElement.setClearAllNeeded(true);
        return qtGlossaryElement;
    }

    /**
     * Builds the TM element: the stored TM descriptors are filtered by checkTmValidity, so a local
     * TM whose file is gone is left out.
     */
    private QtTmElement prepareQtTmElement() {
        QtTmElement qtTmElement = getWuiElementHolder().getElement(QtTmElement.class);
        QtTmConfigurationItem qtTmConfigurationItem = getProjectManager().getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtTmConfigurationItem.class);
        List<TmConnectionDescriptor> tmConnectionDescriptors = new ArrayList<>();
        for (TmConnectionDescriptor tmConnectionDescriptor : qtTmConfigurationItem.getTmConnectionDescriptors()) {
            if (checkTmValidity(tmConnectionDescriptor)) {
                tmConnectionDescriptors.add(tmConnectionDescriptor);
            }
        }
        qtTmElement.setAddedTms(tmConnectionDescriptors);
        qtTmElement.setClearAllNeeded(true);
        return qtTmElement;
    }

    /**
     * Handles two report locations, NEXT_TO_ORIGINAL and CUSTOM, each mapped to the toString of
     * the UI constant with the same name. Any other value throws IllegalArgumentException, which
     * stops analyze or segment changes preparation and so the whole longProcess.
     */
    private String prepareReportLocationType(QtReportLocationType qtReportLocationOption) {
        String type = null;
        switch (qtReportLocationOption) {
        case NEXT_TO_ORIGINAL:
            type = QtReportLocationUIType.NEXT_TO_ORIGINAL.toString();
            break;
        case CUSTOM:
            type = QtReportLocationUIType.CUSTOM.toString();
            break;
        default:
            throw new IllegalArgumentException("error converting QtReportLocationType to QtReportLocationUIType");
        }
        return type;
    }

    /**
     * Fills the segment changes element, mostly from the SegmentChangesDescriptor in the
     * configuration item. The report name prefix and report location option come from the item
     * itself. Document phases are read from every file on the card, which can mean opening files
     * from disk.
     */
    private QtSegmentChangesElement prepareSegmentChangesElement(QtCardsHolder qtCardsHolder, ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        QtSegmentChangesConfigurationItem segmentChangesItem = getProjectManager().getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtSegmentChangesConfigurationItem.class);
        SegmentChangesDescriptor segmentChangesDescriptor = segmentChangesItem.getSegmentChangesDescriptor();
        QtSegmentChangesElement segmentChangesElement = getWuiElementHolder().getElement(QtSegmentChangesElement.class);
        segmentChangesElement.setShowNotes(segmentChangesDescriptor.isShowNotes());
        segmentChangesElement.setShowComments(segmentChangesDescriptor.isShowComments());
        segmentChangesElement.setShowRatings(segmentChangesDescriptor.isShowRatings());
        segmentChangesElement.setShowSegmentState(segmentChangesDescriptor.isShowSegmentState());
        segmentChangesElement.setShowEditDistance(segmentChangesDescriptor.isShowEditDistance());
        segmentChangesElement.setEnableDiffHighlight(segmentChangesDescriptor.isEnableDiffHighlight());
        // The diff highlight option is set only while this feature switch is on; when it is off,
        // convertDiffHighlightToSting is not called and cannot throw.
        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            segmentChangesElement.setDiffHighlightOption(convertDiffHighlightToSting(segmentChangesDescriptor));
        }
        segmentChangesElement.setShowAllSegments(segmentChangesDescriptor.isShowAllSegments());
        segmentChangesElement.setShowLatestRevision(segmentChangesDescriptor.isShowLatestRevision());
        segmentChangesElement.setIncludeStateOnlyChanges(segmentChangesDescriptor.isIncludeStateOnlyChanges());
        segmentChangesElement.setOpenReport(segmentChangesDescriptor.isOpenReport());
        // The file list is read once and used both for the phases and for the added files, so both
        // describe the same files.
        List<QtStructure<XmlFileInfo>> files = qtCardsHolder.getQtCard(SegmentChangesCard.class).getXliffGrid().getFiles();
        segmentChangesElement.setPhases(provideDocumentsPhases(files));
        segmentChangesElement.setIncludeAllPhasesBefore(segmentChangesDescriptor.isIncludeAllPhasesBefore());
        segmentChangesElement.setReportNamePrefix(segmentChangesItem.getReportNamePrefix());
        segmentChangesElement.setReportLocationOption(prepareReportLocationType(segmentChangesItem.getReportLocationOption()));
        String reportLocation = projectPathsConfigurationItem.getQtSegmentChangesReportPath();
        segmentChangesElement.setReportFileLocation(reportLocation);
        segmentChangesElement.setAddedFiles(files);
        segmentChangesElement.setClearAllNeeded();
        return segmentChangesElement;
    }

    /**
     * Fills the transcheck element. Instead of copying single settings, it passes the whole
     * QtTranscheckConfigurationItem to the element, together with the card's XLIFF files and the
     * report path.
     */
    private QtTranscheckElement prepareTranscheckElement(QtCardsHolder qtCardsHolder, ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        TranscheckCard transcheckCard = qtCardsHolder.getQtCard(TranscheckCard.class);
        QtTranscheckElement transcheckElement = getWuiElementHolder().getElement(QtTranscheckElement.class);
        QtTranscheckConfigurationItem transcheckItem = getProjectManager().getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(QtTranscheckConfigurationItem.class);
        transcheckElement.setTranscheckItem(transcheckItem);
        transcheckElement.setAddedFiles(transcheckCard.getXliffGrid().getFiles());
        transcheckElement.setClearAllNeeded();
        String reportLocation = projectPathsConfigurationItem.getQtTranscheckReportPath();
        transcheckElement.setReportFileLocation(reportLocation);
        return transcheckElement;
    }

    /**
     * Maps the three TXLF storing options, DO_NOT_CREATE, NEXT_TO_SOURCE and
     * STRUCTURE_INSIDE_SUBFOLDER, to the toString of the matching UI constants. Any other value
     * throws IllegalArgumentException.
     */
    private String prepareTxlfLocationType(QtStoringType qtTxlfStoringOption) {
        String type = null;
        switch (qtTxlfStoringOption) {
        case DO_NOT_CREATE:
            type = QtStoringUIType.DO_NOT_CREATE.toString();
            break;
        case NEXT_TO_SOURCE:
            type = QtStoringUIType.NEXT_TO_SOURCE.toString();
            break;
        case STRUCTURE_INSIDE_SUBFOLDER:
            type = QtStoringUIType.STRUCTURE_INSIDE_SUBFOLDER.toString();
            break;
        default:
            throw new IllegalArgumentException("error converting QtTxlfStoringOption to QtTxlfStoringType");

        }
        return type;
    }

    /**
     * Collects the phases of every listed XLIFF in grid order into one list, with no removal of
     * duplicates; an empty list gives an empty result. A file already in the registry is read from
     * its registered document, which stays open. Any other file is opened uninitialized, read,
     * then disposed, so this method opens nothing that it leaves open.
     */
    private List<BilingmentPhase> provideDocumentsPhases(List<QtStructure<XmlFileInfo>> xliffs) {
        List<BilingmentPhase> documentsPhases = new ArrayList<>();
        for (QtStructure<XmlFileInfo> xliff : xliffs) {
            String absoluteXliffPath = xliff.getPath();
            // The absolute path is the registry key; the same path is passed to the opener when
            // the file is not registered.
            boolean isDocumentOpened = getXliffRegistryService().isRegistered(absoluteXliffPath);
            if (isDocumentOpened) {
                Bilingment document = getXliffRegistryService().getBilingment(absoluteXliffPath);
                documentsPhases.addAll(document.getPhases(0));
            } else {
                Bilingment document = getXliffFileOpenerService().openUninitializedDocument(absoluteXliffPath);
                documentsPhases.addAll(document.getPhases(0));
                // Only the document opened here is disposed; a registered document belongs to the
                // registry and is left open.
                document.dispose(true);
            }

        }
        return documentsPhases;
    }

    private synchronized void setWindowManagerServicesHolder(WindowManagerServicesHolder windowManagerServicesHolder) {
        _windowManagerServicesHolder = windowManagerServicesHolder;
    }

    private void setXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
        _xliffFileOpenerService = xliffFileOpenerService;
    }

    private void setXliffRegistryService(XliffRegistryService xliffRegistryService) {
        _xliffRegistryService = xliffRegistryService;
    }

    /**
     * Sets the quick tools title only when the holder has a service; otherwise it does nothing. It
     * assumes the holder itself is set, because getWindowManagerServicesHolder is called without a
     * null check.
     */
    private void updateWindowTitle() {
        getWindowManagerServicesHolder().getOptionalService().ifPresent(wm -> wm.updateTitle(WindowTitle.QUICK_TOOLS_TITLE));
    }

    /**
     * The command id is saved first and then checked against "prepareQuickToolsElements".
     */
    @Override
    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
        validateCommandId("prepareQuickToolsElements", map);
    }

    /**
     * Sets the shared window manager holder through the synchronized setter.
     */
    protected void addWindowManagerServicesHolder(WindowManagerServicesHolder service) {
        setWindowManagerServicesHolder(service);
    }

    /**
     * Sets the opener used by provideDocumentsPhases for files that are not registered.
     */
    protected void addXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
        setXliffFileOpenerService(xliffFileOpenerService);
    }

    /**
     * Sets the registry used to find documents that are already open.
     */
    protected void addXliffRegistryService(XliffRegistryService xliffRegistryService) {
        setXliffRegistryService(xliffRegistryService);
    }

    /**
     * Left empty, so any parameter, null included, is accepted.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
    }

    /**
     * Every element is prepared before any state is created, so a converter exception in one
     * prepare method stops the run before states exist. The preparation order differs from the
     * chain order below, and only the list order decides the chain.
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();

        ProjectPathsConfigurationItem projectPathsConfigurationItem = getProjectPathsConfigurationItem();

        QtCleanupElement cleanupElement = prepareCleanupElement(qtCardsHolder, projectPathsConfigurationItem);
        QtExtractUniquesElement extractUniquesElement = prepareExtractUniquesElement(qtCardsHolder, projectPathsConfigurationItem);
        QtPopulateUniquesElement populateUniquesElement = preparePopulateUniquesElement(qtCardsHolder, projectPathsConfigurationItem);
        QtAnalyzeElement analyzeElement = prepareAnalyzeElement(qtCardsHolder, projectPathsConfigurationItem);
        QtPseudotranslateElement pseudotranslateElement = preparePseudoTranslateElement(qtCardsHolder, projectPathsConfigurationItem);
        QtBilingualExportElement bilingualExportElement = prepareBilingualExportElement(qtCardsHolder, projectPathsConfigurationItem);
        QtBilingualImportElement bilingualImportElement = prepareBilingualImportElement(qtCardsHolder, projectPathsConfigurationItem);
        QtTranscheckElement transcheckElement = prepareTranscheckElement(qtCardsHolder, projectPathsConfigurationItem);
        QtSegmentChangesElement segmentChangesElement = prepareSegmentChangesElement(qtCardsHolder, projectPathsConfigurationItem);
        QtTmElement qtTmElement = prepareQtTmElement();
        QtGlossaryElement qtGlossaryElement = prepareQtGlossaryElement();
        QtBlacklistElement qtBlacklistElement = prepareQtBlacklistElement();
        QtAdvancedElement qtAdvancedElement = prepareAdvancedElement(qtCardsHolder, projectPathsConfigurationItem);

        // The window title is updated after all elements are prepared and before any state is
        // created.
        updateWindowTitle();
        // The order of this list is the chain order: analyze first and advanced last.
        List<WuiElement> qtCardElements = new ArrayList<WuiElement>();
        qtCardElements.add(analyzeElement);
        qtCardElements.add(extractUniquesElement);
        qtCardElements.add(populateUniquesElement);
        qtCardElements.add(transcheckElement);
        qtCardElements.add(cleanupElement);
        qtCardElements.add(pseudotranslateElement);
        qtCardElements.add(bilingualExportElement);
        qtCardElements.add(bilingualImportElement);
        qtCardElements.add(segmentChangesElement);
        qtCardElements.add(qtAdvancedElement);

        // Worked through: analyze gets id A and has no previous id; extract uniques gets B with
        // previous A, and so on. The ten elements use ten reserved ids, and the last one belongs
        // to the advanced element.
        long nextId = reserveId();
        createState(qtCardElements.get(0), nextId, true);
        for (int i = 1; i < qtCardElements.size(); i++) {
            long previousId = nextId;
            nextId = reserveId();
            createState(qtCardElements.get(i), nextId, true, previousId);
        }
        // After the loop, nextId holds the id reserved for the advanced element.
        long lastChainedElementId = nextId;

        // These three states get no reserved id of their own. They are created with false, where
        // the chained states use true, and each refers to the last chained id.
        createState(qtTmElement, false, lastChainedElementId);
        createState(qtGlossaryElement, false, lastChainedElementId);
        createState(qtBlacklistElement, false, lastChainedElementId);
    }

    /**
     * The holder is cleared only if the service passed in is the one currently held, so removing
     * an older service does not unset a newer one.
     */
    protected void removeWindowManagerServicesHolder(WindowManagerServicesHolder service) {
        if (service.equals(getWindowManagerServicesHolder())) {
            setWindowManagerServicesHolder(null);
        }
    }

    /**
     * Cleared only when the opener passed in equals the current one; otherwise the current opener
     * stays set.
     */
    protected void removeXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
        if (xliffFileOpenerService.equals(getXliffFileOpenerService())) {
            setXliffFileOpenerService(null);
        }
    }

    /**
     * Same rule for the registry: the field becomes null only when the registry being removed is
     * the one held.
     */
    protected void removeXliffRegistryService(XliffRegistryService xliffRegistryService) {
        if (xliffRegistryService.equals(getXliffRegistryService())) {
            setXliffRegistryService(null);
        }
    }

}
