/*
 * Validates a request carrying Qt tool options and writes those options into the current
 * application's configuration items, all through the project manager obtained from ContextHolder.
 * internalHandle calls checkParameter first, so a bad value in any checked section throws
 * ControllerServiceException before any item is touched. It then runs one save method per item
 * type. Each reads its item from the holder, copies the matching options section into it when that
 * section is non-null, and passes the item back through updateProjectConfigurationItem. The enum
 * parsers and the transcheck converter are built once per controller and shared by the validation
 * and save steps.
 */
package org.brarimex.editor.quicktools.action;

import com.google.gson.JsonElement;

import java.util.HashMap;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.bilingualexport.services.BilingualExportType;
import org.brarimex.editor.bilingualexport.services.BilingualReviewExtensionType;
import org.brarimex.editor.bilingualexport.services.WFCExportTagType;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.analyzer.services.TmCleanupOptionEnum;
import org.brarimex.editor.project.file.AnalyzeByUIType;
import org.brarimex.editor.project.file.AnalyzeByUITypeUtils;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.item.SegmentChangesDescriptorDifferenceHighlightOption;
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
import org.brarimex.editor.quicktools.services.parsers.QtAdvancedMergeFileOptionEnumParser;
import org.brarimex.editor.quicktools.services.parsers.QtAdvancedMergeLocationOptionEnumParser;
import org.brarimex.editor.quicktools.services.parsers.QtAdvancedSplitFileOptionEnumParser;
import org.brarimex.editor.quicktools.services.parsers.QtAdvancedSplitLocationOptionEnumParser;
import org.brarimex.editor.quicktools.services.parsers.QtBilingualExportLocationOptionEnumParser;
import org.brarimex.editor.tm.services.AnalyzeByType;
import org.brarimex.editor.transcheck.converter.TranscheckTestsUIConverter;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for the base AbstractWuiController: getParameterClass names the request type, and
 * internalHandle receives an instance of it and returns the view to render.
 */
public class SaveQtConfigurationController extends AbstractWuiController {

    private static final Logger LOG = LoggerFactory.getLogger(SaveQtConfigurationController.class);

    /**
     * Exception messages used by checkParameter, one per rejected field, each naming the options
     * section and the field that failed its check.
     */
    protected static final String ANALYSIS_BAD_ANALYZE_BY_PARAM = "analyzeOptions bad analyzeBy parameter";

    protected static final String ANALYSIS_BAD_NO_MATCH_ACTION_PARAM = "analyzeOptions bad actionOnNoTmMatch parameter";

    protected static final String ANALYSIS_BAD_REPORT_TYPE = "analyzeOptions bad report type";

    protected static final String ANALYSIS_BAD_SOURCE_LOCALE = "analyzeOptions bad source locale";

    protected static final String ANALYSIS_BAD_STORING_TYPE_PARAM = "analyzeOptions bad StoringType parameter";

    protected static final String ANALYSIS_BAD_TARGET_LOCALE = "analyzeOptions bad target locale";

    protected static final String BILINGUAL_EXPORT_BAD_SELECTED_OPTION = "bilingualExport bad selected option";

    protected static final String BILINGUAL_EXPORT_BAD_WFC_EXPORT_TAG_TYPE = "bilingualExport bad wfc export tag type";

    protected static final String CLEANUP_BAD_REPORT_TYPE = "cleanupOptions bad report type";

    protected static final String CLEANUP_BAD_STORING_TYPE_PARAM = "cleanupOptions bad StoringType parameter";

    protected static final String CLEANUP_BAD_UPDATE_OPTION = "cleanupOptions bad update option";

    protected static final String MERGE_FILE_OPTION_BAD_VALUE = "QtAdvancedMergeFileOption bad value";

    protected static final String PSEUDO_TRANSLATE_BAD_SOURCE_LOCALE = "pseudoTranslate bad source locale";

    protected static final String PSEUDO_TRANSLATE_BAD_TARGET_LOCALE = "pseudoTranslate bad target locale";

    protected static final String SPLIT_FILE_OPTION_BAD_VALUE = "QtAdvancedSplitFileOption bad value";

    /**
     * Enum parsers and a JSON converter created in the constructor and reused for every request;
     * the split and merge file parsers serve both checkParameter and saveQtAdvancedConfiguration.
     */
    private final QtBilingualExportLocationOptionEnumParser _exportLocationEnumParser;

    private final QtAdvancedMergeFileOptionEnumParser _mergeFileEnumParser;

    private final QtAdvancedSplitFileOptionEnumParser _splitFileEnumParser;

    private final QtAdvancedMergeLocationOptionEnumParser _mergeLocationParser;

    private final QtAdvancedSplitLocationOptionEnumParser _splitLocationParser;

    private final TranscheckTestsUIConverter _transcheckTestsUIConverter;

    /**
     * All six helpers are built here rather than per request, so the private getters below only
     * hand back these same instances.
     */
    public SaveQtConfigurationController() {
        _splitFileEnumParser = new QtAdvancedSplitFileOptionEnumParser();
        _mergeFileEnumParser = new QtAdvancedMergeFileOptionEnumParser();
        _exportLocationEnumParser = new QtBilingualExportLocationOptionEnumParser();
        _splitLocationParser = new QtAdvancedSplitLocationOptionEnumParser();
        _mergeLocationParser = new QtAdvancedMergeLocationOptionEnumParser();
        _transcheckTestsUIConverter = new TranscheckTestsUIConverter();
    }

    /**
     * internalHandle casts its Object argument to this type without a check, so the two must stay
     * in agreement.
     */
    @Override
    public Class<?> getParameterClass() {
        return SaveQtConfigurationParameter.class;
    }

    /**
     * Throws on the first invalid field it meets, checking sections in the order analysis,
     * cleanup, pseudo translate, bilingual export, advanced. A null section is skipped entirely,
     * and the matching save method then leaves that item unchanged.
     */
    private void checkParameter(SaveQtConfigurationParameter param) throws ControllerServiceException {
        // Every analysis field here is checked unconditionally, so both TM-less locales must pass
        // Locale.checkLocale even when the rest of the section looks complete.
        QtAnalyzeOptions analysisOptions = param.getAnalysisOptions();
        if (analysisOptions != null) {
            if (!ReportFileType.isValid(analysisOptions.getReportType())) {
                throw new ControllerServiceException(ANALYSIS_BAD_REPORT_TYPE);
            }
            if (!AnalyzeByUIType.isValid(analysisOptions.getAnalyzeBy())) {
                throw new ControllerServiceException(ANALYSIS_BAD_ANALYZE_BY_PARAM);
            }
            if (!QtStoringUIType.isValid(analysisOptions.getStoringType())) {
                throw new ControllerServiceException(ANALYSIS_BAD_STORING_TYPE_PARAM);
            }
            if (!QtNoMatchUIType.isValid(analysisOptions.getActionOnNoTmMatch())) {
                throw new ControllerServiceException(ANALYSIS_BAD_NO_MATCH_ACTION_PARAM);
            }
            // These locales get no empty-string allowance, unlike the pseudo translate locales
            // below, because saveQtAnalyzeConfiguration always passes them to Locale.makeLocale.
            String tmLessSourceLocale = analysisOptions.getTmLessSourceLocale();
            if (!Locale.checkLocale(tmLessSourceLocale)) {
                throw new ControllerServiceException(ANALYSIS_BAD_SOURCE_LOCALE);
            }
            String tmLessTargetLocale = analysisOptions.getTmLessTargetLocale();
            if (!Locale.checkLocale(tmLessTargetLocale)) {
                throw new ControllerServiceException(ANALYSIS_BAD_TARGET_LOCALE);
            }
        }
        QtCleanupOptions cleanupOptions = param.getCleanupOptions();
        if (cleanupOptions != null) {
            if (!ReportFileType.isValid(cleanupOptions.getReportType())) {
                throw new ControllerServiceException(CLEANUP_BAD_REPORT_TYPE);
            }
            if (!TmCleanupOptionEnum.isValid(cleanupOptions.getUpdateOption())) {
                throw new ControllerServiceException(CLEANUP_BAD_UPDATE_OPTION);
            }
            if (!QtStoringUIType.isValid(cleanupOptions.getStoringType())) {
                throw new ControllerServiceException(CLEANUP_BAD_STORING_TYPE_PARAM);
            }
        }
        // Here a null locale is skipped and an empty string is accepted; any other value must pass
        // Locale.checkLocale. For example, a source of "" passes and is later stored as a null
        // locale, while a non-empty value that checkLocale rejects throws
        // PSEUDO_TRANSLATE_BAD_SOURCE_LOCALE.
        QtPseudoTranslateOptions pseudoTranslateOptions = param.getPseudoTranslateOptions();
        if (pseudoTranslateOptions != null) {
            String sourceLocale = pseudoTranslateOptions.getSource();
            if (sourceLocale != null) {
                if (!Locale.checkLocale(sourceLocale) && !"".equals(sourceLocale)) {
                    throw new ControllerServiceException(PSEUDO_TRANSLATE_BAD_SOURCE_LOCALE);
                }
            }
            String targetLocale = pseudoTranslateOptions.getTarget();
            if (targetLocale != null) {
                if (!Locale.checkLocale(targetLocale) && !"".equals(targetLocale)) {
                    throw new ControllerServiceException(PSEUDO_TRANSLATE_BAD_TARGET_LOCALE);
                }
            }
        }
        // Only the WFC tag option and the selected export option are checked; the export location
        // is parsed later, and a bad value there is only logged.
        QtBilingualExportOptions bilingualExportOptions = param.getBilingualExportOptions();
        if (bilingualExportOptions != null) {
            if (!WFCExportTagType.isValid(bilingualExportOptions.getSelectedWFCExportOption())) {
                throw new ControllerServiceException(BILINGUAL_EXPORT_BAD_WFC_EXPORT_TAG_TYPE);
            }
            if (!BilingualExportType.isValid(bilingualExportOptions.getSelectedOption())) {
                throw new ControllerServiceException(BILINGUAL_EXPORT_BAD_SELECTED_OPTION);
            }
        }
        // Only the split and merge file options are checked up front, with the parser's
        // EnumParserException kept as the cause. The split and merge location options are not
        // checked here, so a bad value for them only reaches the log in
        // saveQtAdvancedConfiguration.
        QtAdvancedOptions advancedOptions = param.getAdvancedOptions();
        if (advancedOptions != null) {
            try {
                getSplitFileEnumParser().parse(advancedOptions.getSplitFileOption());
            } catch (EnumParserException e) {
                throw new ControllerServiceException(SPLIT_FILE_OPTION_BAD_VALUE, e);
            }
            try {
                getMergeFileEnumParser().parse(advancedOptions.getMergeFileOption());
            } catch (EnumParserException e) {
                throw new ControllerServiceException(MERGE_FILE_OPTION_BAD_VALUE, e);
            }
        }
    }

    private QtBilingualExportLocationOptionEnumParser getExportLocationEnumParser() {
        return _exportLocationEnumParser;
    }

    private QtAdvancedMergeFileOptionEnumParser getMergeFileEnumParser() {
        return _mergeFileEnumParser;
    }

    private QtAdvancedMergeLocationOptionEnumParser getMergeLocationParser() {
        return _mergeLocationParser;
    }

    /**
     * Looks up the context on every call instead of caching it, so each call uses whatever
     * ContextHolder holds at that moment.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private QtAdvancedSplitFileOptionEnumParser getSplitFileEnumParser() {
        return _splitFileEnumParser;
    }

    private QtAdvancedSplitLocationOptionEnumParser getSplitLocationParser() {
        return _splitLocationParser;
    }

    private TranscheckTestsUIConverter getTranscheckTestsUIConverter() {
        return _transcheckTestsUIConverter;
    }

    /**
     * Turns the UI string into a QtSegmentChangesDiffHighlightUIType and then into the stored
     * highlight option. This value gets no check in checkParameter, so it depends on whatever
     * parse does with the raw string.
     */
    private SegmentChangesDescriptorDifferenceHighlightOption parseToSegmentChangesDiffHighlightOption(QtSegmentChangesOptions segmentChangesOptions) {
        QtSegmentChangesDiffHighlightUIType diffHighlightUItype = QtSegmentChangesDiffHighlightUIType.parse(segmentChangesOptions.getDiffHighlightOption());
        return QtSegmentChangesDiffHighlightUITypeUtils.convertToSegmentChangesDifferenceHighlightOption(diffHighlightUItype);
    }

    /**
     * Maps the UI choice for segments without a TM match onto the stored enum of the same constant
     * name, one case per constant.
     */
    private QtNoMatchType prepareNoMatchOption(String actionOnNoTmMatch) {
        QtNoMatchUIType noMatchOptionUI = QtNoMatchUIType.parse(actionOnNoTmMatch);

        QtNoMatchType option;

        // Each listed UI constant has a same-named QtNoMatchType. A UI constant added without a
        // case here falls to default, which logs and yields null, so the analyze item's no-match
        // action would be stored as null.
        switch (noMatchOptionUI) {
        case COPY_ALL_TAGS:
            option = QtNoMatchType.COPY_ALL_TAGS;
            break;
        case COPY_SOURCE:
            option = QtNoMatchType.COPY_SOURCE;
            break;
        case PRIMARY_MT:
            option = QtNoMatchType.PRIMARY_MT;
            break;
        case MAINTAIN_EXISTING_TARGET:
            option = QtNoMatchType.MAINTAIN_EXISTING_TARGET;
            break;
        case CLEAR_EXISTING_TARGET:
            option = QtNoMatchType.CLEAR_EXISTING_TARGET;
            break;
        default:
            option = null;
            LOG.error("error converting QtNoMatchType to QtNoMatchOption");
        }
        return option;
    }

    /**
     * Maps the UI report-location choice onto the stored type; shared by the analyze and segment
     * changes sections.
     */
    private QtReportLocationType prepareReportLocationOption(String reportLocationOption) {
        QtReportLocationUIType reportLocationUIType = QtReportLocationUIType.parse(reportLocationOption);

        QtReportLocationType option;

        switch (reportLocationUIType) {
        case NEXT_TO_ORIGINAL:
            option = QtReportLocationType.NEXT_TO_ORIGINAL;
            break;
        case CUSTOM:
            option = QtReportLocationType.CUSTOM;
            break;
        // Any report-location UI constant other than NEXT_TO_ORIGINAL or CUSTOM is logged and
        // becomes null in the item.
        default:
            option = null;
            LOG.error("error converting QtReportLocationUIType to QtReportLocationType");
        }
        return option;
    }

    /**
     * Maps the UI storing choice onto QtStoringType; shared by the analyze and cleanup sections,
     * both of which checkParameter has already validated with QtStoringUIType.isValid.
     */
    private QtStoringType prepareStoringOption(String storingType) {
        QtStoringUIType storingOption = QtStoringUIType.parse(storingType);

        QtStoringType option;

        switch (storingOption) {
        case DO_NOT_CREATE:
            option = QtStoringType.DO_NOT_CREATE;
            break;
        case NEXT_TO_SOURCE:
            option = QtStoringType.NEXT_TO_SOURCE;
            break;
        case STRUCTURE_INSIDE_SUBFOLDER:
            option = QtStoringType.STRUCTURE_INSIDE_SUBFOLDER;
            break;
        // A UI storing constant without a case here ends up as a null storing option in the item,
        // with only a log line to show for it.
        default:
            option = null;
            LOG.error("error converting QtTxlfStoringType to QtTxlfStoringOption");
        }
        return option;
    }

    /**
     * Copies the lock, clear, remove and split or merge settings into the advanced item. The item
     * is written back even when the section is null, so the holder then receives it unchanged.
     */
    private void saveQtAdvancedConfiguration(UpdatableConfigurationItemHolder itemHolder,
        SaveQtConfigurationParameter param) {
        QtAdvancedConfigurationItem advancedItem = itemHolder
            .getProjectConfigurationItem(QtAdvancedConfigurationItem.class);

        QtAdvancedOptions advancedOptions = param.getAdvancedOptions();
        if (advancedOptions != null) {
            advancedItem.setLock100Matches(advancedOptions.isLock100Matches());
            advancedItem.setLockContextMatches(advancedOptions.isLockContextMatches());
            advancedItem.setClearTarget(advancedOptions.isClearTarget());
            advancedItem.setRemoveNotes(advancedOptions.isRemoveNotes());

            // Each enum is parsed in its own try block, so one bad value skips only its own setter
            // and leaves that field at its previous value while the rest are still saved.
            try {
                advancedItem.setSplitFileOption(getSplitFileEnumParser().parse(advancedOptions.getSplitFileOption()));
            } catch (EnumParserException e) {
                LOG.error("Error occurred when saving Split File Option for Qt item", e);
            }
            try {
                advancedItem
                    .setSplitLocationOption(getSplitLocationParser().parse(advancedOptions.getSplitLocationOption()));
            } catch (EnumParserException e) {
                LOG.error("Error occurred when saving Split Location Option for Qt item", e);
            }
            // The three numeric split values are copied as given, with no range check in this
            // controller.
            advancedItem.setSplitTUsValue(advancedOptions.getSplitTUsValue());
            advancedItem.setSplitToPartsValue(advancedOptions.getSplitToPartsValue());
            advancedItem.setSplitWordsValue(advancedOptions.getSplitWordsValue());

            try {
                advancedItem.setMergeFileOption(getMergeFileEnumParser().parse(advancedOptions.getMergeFileOption()));
            } catch (EnumParserException e) {
                LOG.error("Error occurred when saving Merge File Option for Qt item", e);
            }
            try {
                advancedItem
                    .setMergeLocationOption(getMergeLocationParser().parse(advancedOptions.getMergeLocationOption()));
            } catch (EnumParserException e) {
                LOG.error("Error occurred when saving Merge Location Option for Qt item", e);
            }
        }

        // Written back outside the null check, like most save methods here; bilingual import and
        // pseudo translate are the exceptions and update only when their section is present.
        itemHolder.updateProjectConfigurationItem(advancedItem);
    }

    /**
     * Copies the analysis options into the analyze item, converting string choices through the
     * prepare helpers, ReportFileType.parse and the analyze-by conversion.
     */
    private void saveQtAnalyzeConfiguration(UpdatableConfigurationItemHolder itemHolder,
        SaveQtConfigurationParameter param) {

        QtAnalyzeConfigurationItem analyzeItem = itemHolder
            .getProjectConfigurationItem(QtAnalyzeConfigurationItem.class);

        QtAnalyzeOptions analyzeOptions = param.getAnalysisOptions();
        if (analyzeOptions != null) {
            // The request's pretranslate flag and value are stored as the item's fuzzy threshold
            // flag and value.
            analyzeItem.setFuzzyTreshold(analyzeOptions.isPretranslate());

            analyzeItem.setFuzzyTresholdValue(analyzeOptions.getPretranslateValue());

            analyzeItem.setLockLeveragedExactMatches(analyzeOptions.isLockLeveragedExactMatches());
            analyzeItem.setLockLeveragedContextMatches(analyzeOptions.isLockLeveragedContextMatches());
            analyzeItem.setIgnoreLocked(analyzeOptions.isIgnoreLocked());
            analyzeItem.setIgnoreTranslated(analyzeOptions.isIgnoreTranslated());
            analyzeItem.setIgnoreTranslatedExacts(analyzeOptions.isIgnoreTranslatedExacts());
            // Both helpers return null for an unmapped UI constant, and that null is stored as is.
            analyzeItem.setActionOnNoTmMatch(prepareNoMatchOption(analyzeOptions.getActionOnNoTmMatch()));
            analyzeItem.setTxlfStoringOption(prepareStoringOption(analyzeOptions.getStoringType()));
            analyzeItem.setCalculateInternalFuzzy(analyzeOptions.isCalculateInternalFuzzy());
            analyzeItem.setInternalFuzzyValue(analyzeOptions.getInternalFuzzyValue());
            analyzeItem.setIncludeFuzzyAsTm(analyzeOptions.isIncludeFuzzyAsTm());
            analyzeItem
                .setIncludeWhitespacesInTotalCharacterCount(analyzeOptions.isIncludeWhitespacesInTotalCharacterCount());
            // Safe to parse directly because checkParameter already required
            // ReportFileType.isValid for this string.
            analyzeItem.setReportType(ReportFileType.parse(analyzeOptions.getReportType()));
            analyzeItem.setReportLocationOption(prepareReportLocationOption(analyzeOptions.getReportLocationOption()));
            analyzeItem.setExactMatchesAsTranslated(analyzeOptions.isExactMatchesAsTranslated());
            analyzeItem.setContextMatchesAsTranslated(analyzeOptions.isContextMatchesAsTranslated());

            // Two steps: the string becomes the UI enum, then AnalyzeByUITypeUtils converts it to
            // the stored AnalyzeByType.
            AnalyzeByUIType analyzeByUIType = AnalyzeByUIType.parse(analyzeOptions.getAnalyzeBy());
            AnalyzeByType analyzeByType = AnalyzeByUITypeUtils.convertToStoreAnalyzeByType(analyzeByUIType);

            // store analyze by type
            analyzeItem.setAnalyzeBy(analyzeByType);

            // store locale
            analyzeItem.setTmLessSourceLocale(Locale.makeLocale(analyzeOptions.getTmLessSourceLocale()));
            analyzeItem.setTmLessTargetLocale(Locale.makeLocale(analyzeOptions.getTmLessTargetLocale()));
        }
        itemHolder.updateProjectConfigurationItem(analyzeItem);
    }

    /**
     * Copies bilingual export flags and choices into the item; both enum fields parsed here were
     * checked in checkParameter, but the export location was not.
     */
    private void saveQtBilingualExportConfiguration(UpdatableConfigurationItemHolder itemHolder,
        SaveQtConfigurationParameter param) {
        QtBilingualExportConfigurationItem bilingualExportItem = itemHolder
            .getProjectConfigurationItem(QtBilingualExportConfigurationItem.class);

        QtBilingualExportOptions bilingualExportOptions = param.getBilingualExportOptions();
        if (bilingualExportOptions != null) {
            bilingualExportItem.setOpenReportAfterExport(bilingualExportOptions.isOpenReportAfterExport());
            bilingualExportItem.setExcludeNotes(bilingualExportOptions.isExcludeNotes());
            bilingualExportItem.setTrackChanges(bilingualExportOptions.isTrackChanges());
            bilingualExportItem.setProtectDocument(bilingualExportOptions.isProtectDocument());
            bilingualExportItem.setExportAsOneBilingualFile(bilingualExportOptions.isExportAsOneBilingualFile());
            // The flag picks between the two extensions: true gives DOCX, false gives DOC, with no
            // other value possible.
            bilingualExportItem.setOutputExtension(bilingualExportOptions.isExportAsDocx()
                ? BilingualReviewExtensionType.DOCX
                : BilingualReviewExtensionType.DOC);
            bilingualExportItem.setSelectedWFCExportOption(
                WFCExportTagType.parse(bilingualExportOptions.getSelectedWFCExportOption()));
            bilingualExportItem.setSelectedOption(BilingualExportType.parse(bilingualExportOptions.getSelectedOption()));
            bilingualExportItem.setAppName(bilingualExportOptions.isAppName());
            bilingualExportItem.setLegend(bilingualExportOptions.isLegend());
            bilingualExportItem.setInstructions(bilingualExportOptions.isInstructions());
            bilingualExportItem.setThisDocument(bilingualExportOptions.isThisDocument());

            // A bad export location is logged and that field keeps its previous value, while every
            // other field above is already set.
            try {
                bilingualExportItem.setBilingualExportLocationOption(
                    getExportLocationEnumParser().parse(bilingualExportOptions.getBilingualExportLocationOption()));
            } catch (EnumParserException e) {
                LOG.error("Error occurred when saving Export Location Option for Qt item", e);
            }
        }

        itemHolder.updateProjectConfigurationItem(bilingualExportItem);
    }

    /**
     * Unlike most sections, the item is fetched and written back only when bilingual import
     * options are present; a null section touches nothing.
     */
    private void saveQtBilingualImportConfiguration(UpdatableConfigurationItemHolder itemHolder,
        SaveQtConfigurationParameter param) {

        QtBilingualImportOptions bilingualImportOptions = param.getBilingualImportOptions();
        if (bilingualImportOptions != null) {
            QtBilingualImportConfigurationItem bilingualImportItem = itemHolder
                .getProjectConfigurationItem(QtBilingualImportConfigurationItem.class);

            bilingualImportItem.setAcceptTrackedChanges(bilingualImportOptions.isAcceptTrackedChanges());
            bilingualImportItem.setOpenReportAfterImport(bilingualImportOptions.isOpenReportAfterImport());
            bilingualImportItem.setCreateMergedFile(bilingualImportOptions.isCreateMergedFile());

            itemHolder.updateProjectConfigurationItem(bilingualImportItem);
        }
    }

    /**
     * Reads the blacklist item from the current application holder fetched afresh from the project
     * manager, then hands that item to the holder passed in. No request data is involved.
     */
    private void saveQtBlacklistList(UpdatableConfigurationItemHolder itemHolder) {
        QtBlacklistConfigurationItem blacklistConfigItem = getProjectManager()
            .getCurrentApplicationConfigurationItemHolder()
            .getProjectConfigurationItem(QtBlacklistConfigurationItem.class);

        itemHolder.updateProjectConfigurationItem(blacklistConfigItem);
    }

    /**
     * Copies cleanup flags and choices into the item; the storing type, report type and update
     * option strings were validated in checkParameter before they are parsed here.
     */
    private void saveQtCleanUpConfiguration(UpdatableConfigurationItemHolder itemHolder,
        SaveQtConfigurationParameter param) {

        QtCleanupConfigurationItem cleanupItem = itemHolder
            .getProjectConfigurationItem(QtCleanupConfigurationItem.class);

        QtCleanupOptions cleanupOptions = param.getCleanupOptions();

        if (cleanupOptions != null) {
            cleanupItem.setAddAttribute(cleanupOptions.isAddAttribute());
            // The attribute value is passed through as received, with no check in this controller.
            cleanupItem.setAttributes(cleanupOptions.getAttributes());
            cleanupItem.setAddFileNameAsAttribute(cleanupOptions.isAddFileNameAsAttribute());
            cleanupItem.setWriteFuzzyMatches(cleanupOptions.isWriteFuzzyMatches());
            cleanupItem.setWriteExactMatches(cleanupOptions.isWriteExactMatches());
            cleanupItem.setWriteContextMatches(cleanupOptions.isWriteContextMatches());
            cleanupItem.setWriteUneditedAutopropagatedFuzzy(cleanupOptions.isWriteUneditedAutopropagatedFuzzy());
            cleanupItem.setWriteUneditedMt(cleanupOptions.isWriteUneditedMt());
            cleanupItem.setPurgePrivateTUs(cleanupOptions.isPurgePrivateTUs());
            cleanupItem.setTxlfStoringOption(prepareStoringOption(cleanupOptions.getStoringType()));
            cleanupItem.setReportType(ReportFileType.parse(cleanupOptions.getReportType()));
            cleanupItem.setUpdateOption(TmCleanupOptionEnum.parse(cleanupOptions.getUpdateOption()));
        }

        itemHolder.updateProjectConfigurationItem(cleanupItem);
    }

    /**
     * Copies extract uniques settings; the request's isNextToTxlf becomes the item's uniques-file
     * placement flag, and getSegmentsNumber becomes the segment count per new TXLF.
     */
    private void saveQtExtractUniquesConfiguration(UpdatableConfigurationItemHolder itemHolder,
        SaveQtConfigurationParameter param) {
        QtExtractUniquesConfigurationItem extractUniquesItem = itemHolder
            .getProjectConfigurationItem(QtExtractUniquesConfigurationItem.class);

        QtExtractUniquesOptions options = param.getExtractUniquesOptions();
        if (options != null) {
            extractUniquesItem.setExcludeContextTmMatches(options.isExcludeContextTmMatches());
            extractUniquesItem.setExcludeExactTmMatches(options.isExcludeExactTmMatches());
            extractUniquesItem.setExcludeLockedSegments(options.isExcludeLockedSegments());
            extractUniquesItem.setOneUniquesFilePerTxlf(options.isOneUniquesFilePerTxlf());
            extractUniquesItem.setPlaceUniquesFileNextToTxlf(options.isNextToTxlf());

            // Threshold and segment count are copied without a range check.
            extractUniquesItem.setRepetitionsThreshold(options.getRepetitionsThreshold());
            extractUniquesItem.setSegmentsNumberForNewTxlf(options.getSegmentsNumber());

            extractUniquesItem.setPlaceUniquesReportNextToTxlf(options.isReportLocationNextToTxlf());
        }

        itemHolder.updateProjectConfigurationItem(extractUniquesItem);
    }

    /**
     * Same pattern as saveQtBlacklistList: the glossary item read from the project manager's
     * current holder is written into the given holder, with no request data.
     */
    private void saveQtGlossaryList(UpdatableConfigurationItemHolder itemHolder) {
        QtGlossaryConfigurationItem glossaryConfigItem = getProjectManager()
            .getCurrentApplicationConfigurationItemHolder()
            .getProjectConfigurationItem(QtGlossaryConfigurationItem.class);

        itemHolder.updateProjectConfigurationItem(glossaryConfigItem);
    }

    /**
     * Copies the three populate uniques flags, then writes the item back whether or not the
     * section was present.
     */
    private void saveQtPopulateUniquesConfiguration(UpdatableConfigurationItemHolder itemHolder,
        SaveQtConfigurationParameter param) {
        QtPopulateUniquesConfigurationItem populateUniquesItem = itemHolder
            .getProjectConfigurationItem(QtPopulateUniquesConfigurationItem.class);

        QtPopulateUniquesOptions populateOptions = param.getPopulateUniquesOptions();
        if (populateOptions != null) {
            populateUniquesItem.setPopulateTxlfInNewFolder(populateOptions.isPopulateTxlfInNewFolder());
            populateUniquesItem.setReportNonPopulatedSegments(populateOptions.isReportNonPopulatedSegments());
            populateUniquesItem.setPlaceReportFileNextToTxlf(populateOptions.isPlaceReportFileNextToTxlf());
        }

        itemHolder.updateProjectConfigurationItem(populateUniquesItem);
    }

    /**
     * Writes the pseudo translate item only when the section is present, turning each locale
     * string into a Locale or into null.
     */
    private void saveQtPseudoTranslateConfiguration(UpdatableConfigurationItemHolder itemHolder,
        SaveQtConfigurationParameter param) {
        QtPseudoTranslateOptions pseudoTranslateOptions = param.getPseudoTranslateOptions();

        if (pseudoTranslateOptions != null) {
            QtPseudoTranslateConfigurationItem pseudoItem = itemHolder
                .getProjectConfigurationItem(QtPseudoTranslateConfigurationItem.class);

            pseudoItem.setAddPseudoSuffix(pseudoTranslateOptions.isAddPseudoSuffix());
            pseudoItem.setChooseOtherLocation(pseudoTranslateOptions.isChooseOtherLocation());
            pseudoItem.setCreatePseudotranslatedFile(pseudoTranslateOptions.isCreatePseudotranslatedFile());

            // When StringUtils.isEmpty reports the string empty the locale is cleared to null;
            // otherwise Locale.makeLocale parses a value that checkParameter has already accepted.
            String sourceLocale = pseudoTranslateOptions.getSource();
            if (StringUtils.isEmpty(sourceLocale)) {
                pseudoItem.setSourceLocale(null);
            } else {
                pseudoItem.setSourceLocale(Locale.makeLocale(sourceLocale));
            }

            String targetLocale = pseudoTranslateOptions.getTarget();

            if (StringUtils.isEmpty(targetLocale)) {
                pseudoItem.setTargetLocale(null);
            } else {
                pseudoItem.setTargetLocale(Locale.makeLocale(targetLocale));
            }

            itemHolder.updateProjectConfigurationItem(pseudoItem);
        }
    }

    /**
     * Copies the segment changes options into the item's descriptor and the report prefix and
     * location into the item itself, then writes the item back.
     */
    private void saveQtSegmentChangesConfiguration(UpdatableConfigurationItemHolder itemHolder,
        SaveQtConfigurationParameter param) {

        QtSegmentChangesConfigurationItem segmentChangesItem = itemHolder
            .getProjectConfigurationItem(QtSegmentChangesConfigurationItem.class);

        QtSegmentChangesOptions segmentChangesOptions = param.getSegmentChangesOptions();
        if (segmentChangesOptions != null) {
            // The descriptor is fetched anew for each setter, so these writes land on whatever
            // object getSegmentChangesDescriptor returns each time.
            segmentChangesItem.getSegmentChangesDescriptor()
                .setIncludeAllPhasesBefore(segmentChangesOptions.isIncludeAllPhasesBefore());
            segmentChangesItem.getSegmentChangesDescriptor().setOpenReport(segmentChangesOptions.isOpenReport());
            segmentChangesItem.getSegmentChangesDescriptor().setShowComments(segmentChangesOptions.isShowComments());
            segmentChangesItem.getSegmentChangesDescriptor()
                .setEnableDiffHighlight(segmentChangesOptions.isEnableDiffHighlight());

            // The highlight option is written only while this feature switch is on; with it off,
            // the stored option stays as it was, whatever the request sent.
            if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
                segmentChangesItem.getSegmentChangesDescriptor()
                    .setDiffHighlightOpiton(parseToSegmentChangesDiffHighlightOption(segmentChangesOptions));
            }

            segmentChangesItem.getSegmentChangesDescriptor()
                .setShowEditDistance(segmentChangesOptions.isShowEditDistance());
            segmentChangesItem.getSegmentChangesDescriptor()
                .setShowLatestRevision(segmentChangesOptions.isShowLatestRevision());
            segmentChangesItem.getSegmentChangesDescriptor().setShowNotes(segmentChangesOptions.isShowNotes());
            segmentChangesItem.getSegmentChangesDescriptor().setShowRatings(segmentChangesOptions.isShowRatings());
            segmentChangesItem.getSegmentChangesDescriptor()
                .setShowAllSegments(segmentChangesOptions.isShowAllSegments());
            segmentChangesItem.getSegmentChangesDescriptor()
                .setIncludeStateOnlyChanges(segmentChangesOptions.isIncludeStateOnlyChanges());
            // Prefix and location live on the item rather than on the descriptor; the location
            // goes through prepareReportLocationOption and can end up null.
            segmentChangesItem.setReportNamePrefix(segmentChangesOptions.getReportNamePrefix());
            segmentChangesItem
                .setReportLocationOption(prepareReportLocationOption(segmentChangesOptions.getReportLocationOption()));
        }

        itemHolder.updateProjectConfigurationItem(segmentChangesItem);
    }

    /**
     * Reads the TM list item and writes it straight back to the same holder.
     */
    private void saveQtTmList(UpdatableConfigurationItemHolder itemHolder) {
        //Qt Tm List does not contain options
        QtTmConfigurationItem tmConfigItem = itemHolder
            .getProjectConfigurationItem(QtTmConfigurationItem.class);

        itemHolder.updateProjectConfigurationItem(tmConfigItem);
    }

    /**
     * Applies transcheck test settings sent as raw JSON. The converter runs only when both the
     * card options and their JSON element are non-null, and the item is written back in every
     * case.
     */
    private void saveQtTranscheckConfiguration(UpdatableConfigurationItemHolder itemHolder,
        SaveQtConfigurationParameter param) {
        QtTranscheckConfigurationItem transcheckItem = itemHolder
            .getProjectConfigurationItem(QtTranscheckConfigurationItem.class);

        QtTranscheckCardOptions transcheckCardOptions = param.getTranscheckCardOptions();
        if (transcheckCardOptions != null) {
            JsonElement transcheckOptionsElement = transcheckCardOptions.getTranscheckOptions();
            if (transcheckOptionsElement != null) {
                getTranscheckTestsUIConverter().updateItem(transcheckItem, transcheckOptionsElement);
            }
        }

        itemHolder.updateProjectConfigurationItem(transcheckItem);
    }

    /**
     * Runs once per request: validate, fetch the holder once, then save every section into that
     * same holder.
     */
    protected ModelAndView internalHandle(Object parameter) {
        SaveQtConfigurationParameter param = (SaveQtConfigurationParameter) parameter;

        // Must stay first: it throws before any update, so a rejected request leaves every
        // configuration item unchanged.
        checkParameter(param);

        // This holder receives every item update below, and the glossary and blacklist methods
        // read their source items from the same project manager call.
        UpdatableConfigurationItemHolder itemHolder = getProjectManager()
            .getCurrentApplicationConfigurationItemHolder();

        // The TM, glossary and blacklist items are written back without any request data, before
        // the option sections are saved.
        saveQtTmList(itemHolder);
        saveQtGlossaryList(itemHolder);
        saveQtBlacklistList(itemHolder);

        // Each section method handles its own null section, so a request may carry any subset of
        // the options.
        saveQtAnalyzeConfiguration(itemHolder, param);
        saveQtCleanUpConfiguration(itemHolder, param);
        saveQtExtractUniquesConfiguration(itemHolder, param);
        saveQtPopulateUniquesConfiguration(itemHolder, param);
        saveQtPseudoTranslateConfiguration(itemHolder, param);
        saveQtBilingualExportConfiguration(itemHolder, param);
        saveQtBilingualImportConfiguration(itemHolder, param);
        saveQtAdvancedConfiguration(itemHolder, param);
        saveQtTranscheckConfiguration(itemHolder, param);

        // Segment changes is saved last, after the advanced and transcheck items.
        saveQtSegmentChangesConfiguration(itemHolder, param);

        // Returns an empty model with the simpleWuiView view; nothing is reported back about
        // fields that were only logged as errors.
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }
}
