/*
 * Builds the data for the analyze-project dialog and opens that dialog. internalHandle checks the
 * parameter, reads the opened project's TM leverage options and the application's report
 * directory, and merges them with fixed defaults into one options map. The converter service then
 * writes TM and file grid data into a dialog map, and the options map goes under a single key
 * beside them. openDialog pushes that map into the dialog element; the returned model is empty.
 * The converter service lives in a synchronized field set by the add and remove methods, and it
 * must be set before a request is handled because internalHandle calls it directly.
 */
package org.brarimex.editor.project.file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.report.services.commons.ProjectAnalyzeReportType;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tm.services.LeverageOptions;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.services.ui.converter.ProjectUIConverterService;

/**
 * Controller to load data for analyze project dialog.
 *
 */
public class LoadAnalyzeProjectDialogDataController extends AbstractWuiController {

    /**
     * Key strings for the options map. The string values, not the constant names, are what end up
     * in the map, so changing a value changes the key the dialog data is stored under.
     */
    protected static final String COPY_NO_MATCH_OPTIONS = "copyNoMatchOptions"; //$NON-NLS-1$
    protected static final String ANALYZE_BY_OPTIONS = "analyzeByOptions"; //$NON-NLS-1$
    protected static final String SELECTED_ANALYZE_OPTION = "selectedAnalyzeOption"; //$NON-NLS-1$

    /**
     * Appended to the project name to form the default report name; a project named Demo gives
     * "Demo analysis report".
     */
    private static final String ANALYZE_REPORT_NAME_SUFIX = " analysis report"; //$NON-NLS-1$

    protected static final String BLOCK_EDITING_SOURCE = "blockEditingSource"; //$NON-NLS-1$
    protected static final String BLOCK_MERGING_SEGMENTS = "blockMergingSegments"; //$NON-NLS-1$
    protected static final String CALCULATE_INCONTEXT_MATCHES = "calculateIncontextMatches"; //$NON-NLS-1$
    protected static final String CALCULATE_INTERANL_FUZZY = "calculateInteranlFuzzy"; //$NON-NLS-1$
    protected static final String SELECTED_COPY_NO_MATCH_OPTION = "selectedCopyNoMatchOption"; //$NON-NLS-1$
    protected static final String INCLUDE_FUZZY_AS_TM = "includeFuzzyAsTm"; //$NON-NLS-1$
    protected static final String INTERNAL_FUZZY_VALUE = "internalFuzzyValue"; //$NON-NLS-1$
    protected static final String LOCK_GOLDEN_MATCHES_FROM_EDITING = "lockGoldenMatchesFromEditing"; //$NON-NLS-1$
    protected static final String IGNORE_TRANSLATED = "ignoreTranslated"; //$NON-NLS-1$
    protected static final String IGNORE_TRANSLATED_EXACTS = "ignoreTranslatedExacts"; //$NON-NLS-1$
    protected static final String OPTIONS = "options"; //$NON-NLS-1$
    protected static final String PRETRANSLATE = "pretranslate"; //$NON-NLS-1$
    protected static final String USE_PRIMARY_MT_NO_MATCH = "usePrimaryMtNoMatch"; //$NON-NLS-1$
    protected static final String PRETRANSLATE_VALUE = "pretranslateValue"; //$NON-NLS-1$

    /**
     * Keys of the report entries: prepareReportSettings fills four of them and internalHandle adds
     * the location.
     */
    protected static final String REPORT_LOCATION = "reportLocation"; //$NON-NLS-1$
    protected static final String REPORT_NAME = "reportName"; //$NON-NLS-1$
    protected static final String REPORT_SETTINGS = "reportSettings"; //$NON-NLS-1$
    protected static final String REPORT_TYPES = "reportTypes"; //$NON-NLS-1$
    protected static final String SELECTED_REPORT_TYPE = "selectedReportType"; //$NON-NLS-1$

    /**
     * Keys used in every entry of the analyze-by and copy-no-match choice lists: DISPLAY holds the
     * type's description and VALUE holds its value.
     */
    protected static final String DISPLAY = "display"; //$NON-NLS-1$
    protected static final String VALUE = "value"; //$NON-NLS-1$

    /**
     * Set through addProjectUIConverterService and cleared through
     * removeProjectUIConverterService; it is read and written only through the synchronized
     * accessors below.
     */
    private ProjectUIConverterService _projectUIConverterService;

    /**
     * Names the parameter class; checkParams and internalHandle cast the incoming parameter object
     * to this type.
     */
    @Override
    public Class<?> getParameterClass() {
        return LoadAnalyzeProjectDialogDataControllerParameters.class;
    }

    /**
     * Rejects a request whose InitDialogData is null before any project or settings lookup runs. A
     * parameter of another type fails at the cast with ClassCastException instead.
     */
    private void checkParams(Object parameter) {
        LoadAnalyzeProjectDialogDataControllerParameters param = (LoadAnalyzeProjectDialogDataControllerParameters) parameter;
        if (param.getInitDialogData() == null) {
            throw new ControllerServiceException(
                    "null initDialogData parameter", false); //$NON-NLS-1$
        }
    }

    /**
     * Resolves the project manager from the shared context on each call rather than caching it, so
     * it reflects the current context.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Reads the paths item from the application-wide configuration holder, not from the opened
     * project.
     */
    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        return currentApplicationItemHolder
                .getProjectConfigurationItem(
                        ProjectPathsConfigurationItem.class);
    }

    /**
     * Synchronized together with the setter, so a handling thread sees the service most recently
     * injected or removed.
     */
    private synchronized ProjectUIConverterService getProjectUIConverterService() {
        return _projectUIConverterService;
    }

    /**
     * The steps run in a fixed order: open the dialog with the init data, fill it with the
     * response map, and only then create its state.
     */
    private void openDialog(InitDialogData initDialogData,
            Map<String, Object> response) {

        WuiDialog dialog = getWuiElementHolder()
                .getElement(WuiDialog.class);

        openDialog(dialog, initDialogData);
        updateDialog(dialog, response, initDialogData);
        createState(dialog);
    }

    /**
     * Returns two entries that internalHandle flattens into the options map: the list of
     * analyze-by choices and the value to preselect.
     */
    private Map<String, Object> prepareAnalyzeBySettings(
            String analyzeByValue) {

        Map<String, Object> analyzeByOptions = new HashMap<String, Object>();

        analyzeByOptions.put(ANALYZE_BY_OPTIONS, prepareAnalyzeTypes());
        analyzeByOptions.put(SELECTED_ANALYZE_OPTION, analyzeByValue);

        return analyzeByOptions;
    }

    /**
     * Builds one display/value map per choice, words first and segments second, and the list keeps
     * that order.
     */
    private Object prepareAnalyzeTypes() {

        List<Map<String, String>> result = new ArrayList<Map<String, String>>();

        AnalyzeByUIType[] analyzeTypes = new AnalyzeByUIType[] {
                AnalyzeByUIType.WORDS, AnalyzeByUIType.SEGMENTS };

        for (AnalyzeByUIType analyzeType : analyzeTypes) {
            Map<String, String> analyzeTypeMap = new HashMap<String, String>();
            analyzeTypeMap.put(DISPLAY, analyzeType.getDescription());
            analyzeTypeMap.put(VALUE, analyzeType.getValue());

            result.add(analyzeTypeMap);
        }

        return result;
    }

    /**
     * The preselected value is COPY_SOURCE when the leverage option to copy source on no match is
     * set, and COPY_TAGS otherwise. DO_NOTHING appears in the list but is never preselected by
     * this controller.
     */
    private Map<String, Object> prepareCopyNoMatchSettings(
            boolean isCopySourceOnNoMatch) {

        Map<String, Object> copyNoMatchOptions = new HashMap<String, Object>();

        String copyTagsOrSourceValue = prepareCopyTagsOrSourceOnNoMatch(
                isCopySourceOnNoMatch);

        copyNoMatchOptions.put(COPY_NO_MATCH_OPTIONS,
                prepareCopyNoMatchTypes());
        copyNoMatchOptions.put(SELECTED_COPY_NO_MATCH_OPTION,
                copyTagsOrSourceValue);

        return copyNoMatchOptions;
    }

    /**
     * Offers three choices in a fixed order: copy tags, copy source, do nothing.
     */
    private Object prepareCopyNoMatchTypes() {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();

        CopyNoMatchUIType[] copyNoMatchTypes = new CopyNoMatchUIType[] {
                CopyNoMatchUIType.COPY_TAGS, CopyNoMatchUIType.COPY_SOURCE,
                CopyNoMatchUIType.DO_NOTHING };

        for (CopyNoMatchUIType copyNoMatchType : copyNoMatchTypes) {

            Map<String, String> copyNoMatchTypeMap = new HashMap<String, String>();
            copyNoMatchTypeMap.put(DISPLAY, copyNoMatchType.getDescription());
            copyNoMatchTypeMap.put(VALUE, copyNoMatchType.getValue());

            result.add(copyNoMatchTypeMap);
        }

        return result;
    }

    private String prepareCopyTagsOrSourceOnNoMatch(
            boolean isCopySourceOnNoMatch) {
        String result;

        if (isCopySourceOnNoMatch) {

            result = CopyNoMatchUIType.COPY_SOURCE.getValue();

        } else {
            result = CopyNoMatchUIType.COPY_TAGS.getValue();
        }

        return result;
    }

    private String prepareReportName(MlProject openedMlProject) {

        return openedMlProject.getProjectName() + ANALYZE_REPORT_NAME_SUFIX;
    }

    /**
     * Report defaults: the summary report settings name, HTML as the selected file type, the four
     * offered file types, and a name derived from the project.
     */
    private Map<String, Object> prepareReportSettings(
            MlProject openedMlProject) {

        Map<String, Object> reportOptions = new HashMap<String, Object>();

        String reportSettings = ProjectAnalyzeReportType.REPORT_SUMMARY
                .getName();
        String selectedReportType = ReportFileType.HTML.getName();
        Object reportTypes = prepareReportTypes();
        String reportName = prepareReportName(openedMlProject);

        reportOptions.put(REPORT_NAME, reportName);
        reportOptions.put(REPORT_SETTINGS, reportSettings);
        reportOptions.put(REPORT_TYPES, reportTypes);
        reportOptions.put(SELECTED_REPORT_TYPE, selectedReportType);

        return reportOptions;
    }

    /**
     * Each entry puts the same getName() result under both reportExtension and reportDisplayType,
     * in the order HTML, CSV, PDF, XLS.
     */
    private Object prepareReportTypes() {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();

        ReportFileType[] reportTypes = new ReportFileType[] {
                ReportFileType.HTML, ReportFileType.CSV, ReportFileType.PDF,
                ReportFileType.XLS };

        for (ReportFileType reportType : reportTypes) {
            Map<String, String> reportTypeMap = new HashMap<String, String>();
            reportTypeMap.put("reportExtension", reportType.getName()); //$NON-NLS-1$
            reportTypeMap.put("reportDisplayType", reportType.getName()); //$NON-NLS-1$

            result.add(reportTypeMap);
        }

        return result;
    }

    private synchronized void setProjectUIConverterService(
            ProjectUIConverterService projectUIConverterService) {
        _projectUIConverterService = projectUIConverterService;
    }

    /**
     * Injects the converter service and replaces any service held before.
     */
    protected void addProjectUIConverterService(
            ProjectUIConverterService service) {
        setProjectUIConverterService(service);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {

        checkParams(parameter);
        LoadAnalyzeProjectDialogDataControllerParameters param = (LoadAnalyzeProjectDialogDataControllerParameters) parameter;

        // These options are fixed defaults and are not read from settings: pretranslate is off
        // with a value of 100, and the primary MT, in-context match, golden-match locking,
        // blocking and ignore-translated flags are all off.
        boolean pretranslate = false;
        int pretranslateValue = 100;
        boolean usePrimaryMtOnNoTmMatch = false;

        boolean calculateContextMatches = false;

        boolean lockGoldenMatchesFromEditing = false;
        boolean blockMergingSegments = false;
        boolean blockEditingSource = false;
        boolean ignoreTranslated = false;
        boolean ignoreTranslatedExacts = false;

        // The currently opened project supplies both the leverage options and the report name.
        MlProject openedMlProject = getProjectManager().getOpenedMlProject();

        TmOptionsConfigurationItem tmOptionsItem = openedMlProject
                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);

        LeverageOptions leverageOptions = tmOptionsItem.getLeverageOptions();

        // Only the internal fuzzy settings, copy-on-no-match and analyze-by come from the
        // project's leverage options.
        boolean calculateInteranlFuzzy = leverageOptions
                .isCalculateInternalFuzzy();
        int internalFuzzyValue = leverageOptions.getInternalFuzzyValue();
        boolean includeInternalMatchesAsTmMatches = leverageOptions
                .isIncludeInternalMatchesAsTmMatches();

        Map<String, Object> optionsMap = new HashMap<String, Object>();

        optionsMap.put(PRETRANSLATE, pretranslate);
        optionsMap.put(PRETRANSLATE_VALUE, pretranslateValue);
        optionsMap.put(USE_PRIMARY_MT_NO_MATCH, usePrimaryMtOnNoTmMatch);

        // putAll flattens the copy-no-match list and its selection into optionsMap as top-level
        // entries instead of nesting them.
        optionsMap.putAll(
                prepareCopyNoMatchSettings(leverageOptions.isCopySourceOnNoMatch()));

        // Converts the stored analyze-by preference into the UI type; that type's value becomes
        // the preselected option.
        AnalyzeByUIType analyzeByUIType = AnalyzeByUITypeUtils
                .convertToPrefAnalyzeByType(leverageOptions.getAnalyzeBy());

        optionsMap.putAll(prepareAnalyzeBySettings(analyzeByUIType.getValue()));

        optionsMap.put(CALCULATE_INCONTEXT_MATCHES, calculateContextMatches);

        optionsMap.put(CALCULATE_INTERANL_FUZZY, calculateInteranlFuzzy);
        optionsMap.put(INTERNAL_FUZZY_VALUE, internalFuzzyValue);
        optionsMap.put(INCLUDE_FUZZY_AS_TM, includeInternalMatchesAsTmMatches);
        optionsMap.put(IGNORE_TRANSLATED, ignoreTranslated);
        optionsMap.put(IGNORE_TRANSLATED_EXACTS, ignoreTranslatedExacts);

        optionsMap.put(LOCK_GOLDEN_MATCHES_FROM_EDITING,
                lockGoldenMatchesFromEditing);
        optionsMap.put(BLOCK_MERGING_SEGMENTS, blockMergingSegments);
        optionsMap.put(BLOCK_EDITING_SOURCE, blockEditingSource);

        optionsMap.putAll(prepareReportSettings(openedMlProject));

        // The report location comes from the application-wide paths item, not from the project's
        // own configuration.
        String reportLocation = getProjectPathsConfigurationItem()
                .getProjAnalyzeReportDirPath();
        optionsMap.put(REPORT_LOCATION, reportLocation);

        ProjectUIConverterService projectUIConverterService = getProjectUIConverterService();

        Map<String, Object> dialogMap = new HashMap<String, Object>();

        // The converter writes the TM grid and file grid entries straight into dialogMap. The
        // options map is added after them under OPTIONS.
        projectUIConverterService.insertTmGridDataIntoMap(dialogMap,
                openedMlProject);

        projectUIConverterService.insertFileGridDataIntoMap(dialogMap,
                openedMlProject);

        dialogMap.put(OPTIONS, optionsMap);

        // The dialog data reach the client through the dialog element here, not through the
        // returned model.
        openDialog(param.getInitDialogData(), dialogMap);

        // Returns an empty model with the simpleWuiView view name.
        return new ModelAndView(new HashMap<String, Object>(),
                "simpleWuiView"); //$NON-NLS-1$
    }

    /**
     * Clears the field only when the given service equals the one held, so removing an older
     * service leaves a newer one in place.
     */
    protected void removeProjectUIConverterService(
            ProjectUIConverterService service) {

        if (getProjectUIConverterService().equals(service)) {
            setProjectUIConverterService(null);
        }
    }

}
