/*
 * Builds the data for the project cleanup dialog and opens it. internalHandle first validates the
 * request through checkParameter. It then gathers every language pair (BlProject) of the
 * MlProject, together with their TMs that are not read-only, and marks the pairs named in the
 * request as selected. From that it picks a cleanup mode and assembles nested string-keyed maps
 * and lists with the key constants below, through small converter helpers. openDialog opens the
 * WuiDialog, pushes that map into it and records its state. The returned ModelAndView carries an
 * empty model.
 */
package org.brarimex.editor.project.edit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.analyzer.services.TmCleanupOptionEnum;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.CleanupProjectConfigurationItem;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.WfaTmConnectionDescriptor;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;

public class ProjCleanupProjectLoadDialogController extends ProjEditAbstractController {

    /**
     * The private constants key entries inside the nested maps built here; the protected ones mix
     * dialog-map keys with exception message texts.
     */
    private static final String CLEANUP_OPTION = "option";

    private static final String DISPLAY = "display";

    private static final String FILE = "file";

    private static final String FILES = "files";

    private static final String SELECTED = "selected";

    private static final String SELECTED_FILES = "selectedFiles";

    private static final String SELECTED_PAIRS = "selectedPairs";

    private static final String TM_NAME = "tmName";

    private static final String TM_PATH = "tmPath";

    private static final String TM_SOURCE = "source";

    private static final String TM_TARGET = "target";

    private static final String TM_TYPE = "type";

    private static final String TRANSLATED_FILES_OPTIONS = "translatedFilesOptions";

    private static final String VALUE = "value";

    private static final String XLIFF_ID = "xliffId";

    protected static final String ADD_ATTRIBUTE = "addAttribute";

    protected static final String ADD_FILE_NAME_AS_ATTRIBUTE = "addFileNameAsAttribute";

    protected static final String ADD_SUFFIX = "addSuffix";

    protected static final String ATTRIBUTES = "attributes";

    /**
     * The two %s are filled with the project id and then the target language of the single
     * selected pair.
     */
    protected static final String BAD_IDS_OF_SELECTED_FILES_PARAM = "Xliff file with xliffId is not registered in %s - %s";

    protected static final String CLEANUP_SETTINGS = "cleanupSettings";

    protected static final String CREATE_SUBDIR = "createSubdir";

    protected static final String DIRECTORY_TYPE = "directoryType";

    protected static final String EMPTY_ML_PROJECT_ID = "Empty mlProjectId";

    protected static final String FILE_SETTINGS = "fileSettings";

    protected static final String LANG_PAIRS = "languagePairs";

    protected static final String ML_PROJECT_DOES_NOT_HAVE_LANGUAGE = "MlProject does not have specified language";

    protected static final String NO_ML_PROJECT_FOUND = "No MlProject found";

    protected static final String NULL_INIT_DIALOG_DATA_PARAM = "null initDialogData param";

    protected static final String PROJECT_LANG = "sourceLanguage";

    protected static final String PROJECT_LOC = "projectLocation";

    protected static final String PROJECT_NAME = "projectName";

    protected static final String PURGE_PRIVATE_TUS = "purgePrivateTUs";

    protected static final String TM_CLEANUP_OPTIONS = "tmCleanupOptions";

    protected static final String TM_SETTINGS = "tmSettings";

    protected static final String TMS = "tm";

    protected static final String TRANSLATED_FILE_LOCATION = "translatedFileLocation";

    protected static final String UNKNOWN_LANGUAGE_PARAM = "Unknown language specified";

    @Override
    public Class<?> getParameterClass() {
        return ProjCleanupProjectLoadDialogControllerParameter.class;
    }

    /**
     * Validation runs in order: project id and project existence first, so mlProject is non-null
     * below. Then each requested language must parse and exist as a pair. Then, for a single
     * language, each file id must be registered in that pair.
     */
    private void checkParameter(ProjCleanupProjectLoadDialogControllerParameter parameter) {
        checkProjEditAbstractControllerParameter(parameter);
        if (parameter.getInitDialogData() == null) {
            throw new ControllerServiceException(NULL_INIT_DIALOG_DATA_PARAM);
        }
        MlProject mlProject = getMlProject(parameter);
        String[] languages = parameter.getSelectedLanguages();
        if (languages != null) {
            // Declared outside the loop so that afterwards it holds the pair of the last language;
            // with exactly one language, that is the one pair that the file ids are checked
            // against.
            BlProject bl = null;
            for (String language : languages) {
                Locale localeCode;
                try {
                    localeCode = Locale.makeLocale(language);
                    bl = mlProject.getBlProject(localeCode);
                    if (bl == null) {
                        throw new ControllerServiceException(ML_PROJECT_DOES_NOT_HAVE_LANGUAGE);
                    }
                } catch (IllegalArgumentException | LocaleException e) {
                    // Parse failures from Locale.makeLocale, whether IllegalArgumentException or
                    // LocaleException, are rethrown as UNKNOWN_LANGUAGE_PARAM with the cause kept.
                    throw new ControllerServiceException(UNKNOWN_LANGUAGE_PARAM, e);
                }
            }
            // File ids are checked only when exactly one language is given, matching
            // internalHandle, which ignores them otherwise.
            if (languages.length == 1 && parameter.getIdsOfSelectedFiles() != null && bl != null) {
                XliffFilesProjectConfigurationItem xliffItem = bl
                    .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
                for (String xliffId : parameter.getIdsOfSelectedFiles()) {
                    // For example, languages ["de"] with ids ["a","b"] fails on "b" if the de
                    // pair's xliff configuration has no descriptor with that id.
                    if (xliffItem.getXliffDescriptorById(xliffId) == null) {
                        throw new ControllerServiceException(String
                            .format(BAD_IDS_OF_SELECTED_FILES_PARAM, mlProject.getProjectId(), bl.getTargetLanguage()));
                    }
                }
            }
        }
    }

    /**
     * The empty-id check comes first, so the project manager is never asked to look up an empty
     * id; a non-empty id that resolves to nothing fails with NO_ML_PROJECT_FOUND.
     */
    private void checkProjEditAbstractControllerParameter(ProjCleanupProjectLoadDialogControllerParameter parameter)
        throws ControllerServiceException {
        String mlProjectId = parameter.getMlProjectId();
        if (StringUtils.isEmpty(mlProjectId)) {
            throw new ControllerServiceException(EMPTY_ML_PROJECT_ID);
        }
        MlProject project = getMlProject(parameter);
        if (project == null) {
            throw new ControllerServiceException(NO_ML_PROJECT_FOUND);
        }
    }

    /**
     * Entry for the per-pair file list shown in the dialog: display name, absolute path resolved
     * against the given pair, and the xliff id.
     */
    private Map<String, Object> convertFile(BlProject blProject, XliffDocumentDescriptor documentDescriptor) {
        Map<String, Object> map = new HashMap<>();
        map.put(DISPLAY, documentDescriptor.getXliffName());
        map.put(VALUE, documentDescriptor.getAbsoluteXliffPath(blProject));
        map.put(XLIFF_ID, documentDescriptor.getXliffId());
        return map;
    }

    /**
     * Entry for the cleanup-settings file list: absolute path plus a selected flag, with no id or
     * display name.
     */
    private Map<String, Object> convertFile(String xliffPath, boolean selected) {
        Map<String, Object> map = new HashMap<>();
        map.put(FILE, xliffPath);
        map.put(SELECTED, selected);
        return map;
    }

    /**
     * Lists only the descriptors that getValidXliffDescs returns for this pair, in that
     * collection's iteration order.
     */
    private List<Object> convertFiles(BlProject blProject) {
        XliffFilesProjectConfigurationItem xliffItem = blProject
            .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
        Collection<XliffDocumentDescriptor> descs = xliffItem.getValidXliffDescs();
        List<Object> list = new ArrayList<>();
        for (XliffDocumentDescriptor desc : descs) {
            list.add(convertFile(blProject, desc));
        }
        return list;
    }

    private Map<String, Object> convertLocale(Locale locale) {
        Map<String, Object> map = new HashMap<>();
        map.put(DISPLAY, locale.getDisplayName());
        map.put(VALUE, locale.toString());
        return map;
    }

    /**
     * Unlike convertLocale, this yields bare target-locale strings, not display/value maps, and
     * their order follows the HashSet passed in.
     */
    private List<Object> convertLocales(Set<BlProject> selectedBl) {
        List<Object> list = new ArrayList<>();
        for (BlProject blProject : selectedBl) {
            list.add(blProject.getTargetLanguage().toString());
        }
        return list;
    }

    /**
     * Marks each file as selected by comparing its xliffId against selectedFiles.
     * internalHandle passes the request's xliff ids here.
     */
    private List<Object> convertSelectedFiles(BlProject blProject, Set<String> selectedFiles) {
        XliffFilesProjectConfigurationItem xliffItem = blProject
            .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
        Collection<XliffDocumentDescriptor> descs = xliffItem.getValidXliffDescs();
        List<Object> list = new ArrayList<>();
        for (XliffDocumentDescriptor desc : descs) {
            String xliffPath = desc.getAbsoluteXliffPath(blProject);
            list.add(convertFile(xliffPath, selectedFiles.contains(desc.getXliffId())));
        }
        return list;
    }

    /**
     * prepareTmType throws for a descriptor class it does not recognise, which aborts the whole
     * dialog load.
     */
    private Map<String, Object> convertTm(TmConnectionDescriptor tm, boolean selected) {
        Map<String, Object> map = new HashMap<>();
        map.put(TM_NAME, tm.getSymbolicName());
        map.put(TM_PATH, tm.getDescriptiveLocation());
        map.put(TM_TYPE, prepareTmType(tm));
        map.put(TM_SOURCE, tm.getSourceLocale().toString());
        map.put(TM_TARGET, tm.getTargetLocale().toString());
        map.put(SELECTED, selected);
        return map;
    }

    /**
     * Iteration over a HashSet gives no fixed order. The selected flag relies on the descriptors'
     * equals and hashCode, because selectedTm is filled from separate getTms calls.
     */
    private List<Object> convertTms(Set<TmConnectionDescriptor> allTm, Set<TmConnectionDescriptor> selectedTm) {
        List<Object> list = new ArrayList<>();
        for (TmConnectionDescriptor tm : allTm) {
            list.add(convertTm(tm, selectedTm.contains(tm)));
        }
        return list;
    }

    /**
     * The map always holds the option. PAIRS adds the selected target locales. SINGLE_PAIR also
     * adds the file list of the one selected pair with per-file selection. ALL adds nothing more.
     */
    private Map<String, Object> createCleanupSettings(CleanupOption cleanupOption, Set<BlProject> selectedBl,
        Set<String> selectedFiles) {
        Map<String, Object> map = new HashMap<>();
        map.put(CLEANUP_OPTION, cleanupOption);
        switch (cleanupOption) {
            case PAIRS:
                map.put(SELECTED_PAIRS, convertLocales(selectedBl));
                break;
            case SINGLE_PAIR:
                // internalHandle picks SINGLE_PAIR only when file ids were taken, which happens
                // only for exactly one language, so selectedBl has one element here.
                BlProject bl = selectedBl.iterator().next();
                map.put(SELECTED_PAIRS, convertLocales(selectedBl));
                map.put(SELECTED_FILES, convertSelectedFiles(bl, selectedFiles));
                break;
            default:
                // Nothing to do with that
                break;
        }
        return map;
    }

    private Map<String, Object> createFileSettings(List<Object> fileOption, String directoryType, String fileLocation,
        boolean addSuffix, boolean createSubdirectory) {
        Map<String, Object> map = new HashMap<>();
        map.put(TRANSLATED_FILES_OPTIONS, fileOption);
        map.put(DIRECTORY_TYPE, directoryType);
        map.put(TRANSLATED_FILE_LOCATION, fileLocation);
        map.put(ADD_SUFFIX, addSuffix);
        map.put(CREATE_SUBDIR, createSubdirectory);
        return map;
    }

    /**
     * Each entry is the pair's target-locale map (display, value) extended with its file list
     * under FILES.
     */
    private List<Object> createLangPairs(Set<BlProject> allBl) {
        List<Object> list = new ArrayList<>();
        for (BlProject bl : allBl) {
            Map<String, Object> langMap = convertLocale(bl.getTargetLanguage());
            langMap.put(FILES, convertFiles(bl));
            list.add(langMap);
        }
        return list;
    }

    /**
     * Options come in sortedValues order. PROJECT is dropped unless the shared project options
     * allow using the project location; for example, when that is disallowed every option except
     * PROJECT is offered.
     */
    private List<Object> getCleanupFileOption(MlProject mlProject) {
        List<Object> result = new ArrayList<>();
        MlSharedDataConfigurationItem mlSharedItem = mlProject
            .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
        for (CleanupFileOption cleanupFileOptions : CleanupFileOption.sortedValues()) {
            if (mlSharedItem.getMlProjectOptions().isUseProjectLocationAllowed()
                || cleanupFileOptions != CleanupFileOption.PROJECT) {
                Map<String, Object> map = new HashMap<>();
                map.put(DISPLAY, cleanupFileOptions.getDescription());
                map.put(VALUE, cleanupFileOptions.getValue());
                result.add(map);
            }
        }
        return result;
    }

    private MlProject getMlProject(ProjCleanupProjectLoadDialogControllerParameter parameter) {
        return getProjectManager().getMlProject(parameter.getMlProjectId());
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Offers every TmCleanupOptionEnum constant in declaration order, as display/value maps.
     */
    private List<Object> getTmCleanupOptions() {
        List<Object> result = new ArrayList<>();
        for (TmCleanupOptionEnum termAddingPolicy : TmCleanupOptionEnum.values()) {
            Map<String, Object> map = new HashMap<>();
            map.put(DISPLAY, termAddingPolicy.getDescription());
            map.put(VALUE, termAddingPolicy.getValue());
            result.add(map);
        }
        return result;
    }

    /**
     * Each TM id of the pair is looked up and kept only if its descriptor is not read-only. The
     * HashSet removes duplicates, and later the callers' sets merge TMs shared by several pairs.
     */
    private Collection<? extends TmConnectionDescriptor> getTms(BlProject bl) {
        Collection<TmConnectionDescriptor> tms = new HashSet<>();
        TmProjectConfigurationItem tmItem = bl
            .getProjectConfigurationItem(TmProjectConfigurationItem.class);
        for (String key : tmItem.getTmIds()) {
            TmConnectionDescriptor desc = tmItem.getTmConnectionDescriptorById(key);
            if (!desc.isReadOnly()) {
                tms.add(desc);
            }
        }
        return tms;
    }

    /**
     * The dialog is opened before the model is pushed into it with updateDialog, and createState
     * is called last, after the dialog holds the data.
     */
    private void openDialog(InitDialogData initDialogData, Map<String, Object> response) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        openDialog(dialog, initDialogData);
        updateDialog(dialog, response, initDialogData);
        createState(dialog);
    }

    /**
     * Maps the descriptor's runtime class to the type string the dialog uses: "local", "gltm",
     * "http" or "wfa"; any other class throws IllegalArgumentException.
     */
    private String prepareTmType(TmConnectionDescriptor tmConnectionDescriptor) {
        String tmType;
        if (tmConnectionDescriptor instanceof LocalTmConnectionDescriptor) {
            tmType = "local";
        } else if (tmConnectionDescriptor instanceof GlTmConnectionDescriptor) {
            tmType = "gltm";
        } else if (tmConnectionDescriptor instanceof HttpTmConnectionDescriptor) {
            tmType = "http";
        } else if (tmConnectionDescriptor instanceof WfaTmConnectionDescriptor) {
            tmType = "wfa";
        } else {
            throw new IllegalArgumentException(String.format("Unknown tmType for TmConnectionDescriptor: %s",
                tmConnectionDescriptor.getClass().getName()));
        }
        return tmType;
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        ProjCleanupProjectLoadDialogControllerParameter param = (ProjCleanupProjectLoadDialogControllerParameter) parameter;
        // Must precede the lookups below: it guarantees the project exists and each language
        // parses and names an existing pair, so makeLocale and getBlProject there do not fail.
        checkParameter(param);
        MlProject mlProject = getMlProject(param);
        String[] languages = param.getSelectedLanguages();

        Set<TmConnectionDescriptor> allTm = new HashSet<>();
        Set<TmConnectionDescriptor> selectedTm = new HashSet<>();
        Set<String> idsOfSelectedFiles = new HashSet<>();

        Set<BlProject> allBl = new HashSet<>();
        Set<BlProject> selectedBl = new HashSet<>();

        // allTm and allBl cover every pair of the project; the selected sets below are subsets
        // built from the requested languages only.
        for (BlProject bl : mlProject.getBlProjects()) {
            allTm.addAll(getTms(bl));
            allBl.add(bl);
        }

        // A null or empty language array leaves every selection empty, which leads to the ALL
        // option.
        if (languages != null && languages.length > 0) {
            BlProject blProject = null;
            for (String language : languages) {
                blProject = mlProject.getBlProject(Locale.makeLocale(language));
                selectedTm.addAll(getTms(blProject));
                selectedBl.add(blProject);
            }
            // File ids are taken only when exactly one language is requested; with several
            // languages any ids are ignored.
            if (languages.length == 1) {
                if (param.getIdsOfSelectedFiles() != null) {
                    idsOfSelectedFiles.addAll(Arrays.asList(param.getIdsOfSelectedFiles()));
                }
            }
        }
        CleanupOption cleanupOption;
        // Worked cases: languages ["fr"] with ids ["x"] gives SINGLE_PAIR. ["fr","de"] with ids
        // ignores them and gives PAIRS. ["fr"] with no ids or an empty id array also gives PAIRS.
        // No languages gives ALL.
        if (!idsOfSelectedFiles.isEmpty()) {
            cleanupOption = CleanupOption.SINGLE_PAIR;
        } else {
            if (selectedBl.isEmpty()) {
                cleanupOption = CleanupOption.ALL;
            } else {
                cleanupOption = CleanupOption.PAIRS;
            }
        }

        Map<String, Object> dialogMap = new HashMap<>();

        CleanupProjectConfigurationItem item = mlProject
            .getProjectConfigurationItem(CleanupProjectConfigurationItem.class);

        dialogMap.put(PROJECT_NAME, mlProject.getProjectName());
        dialogMap.put(PROJECT_LOC, mlProject.getLocation());
        dialogMap.put(PROJECT_LANG, convertLocale(mlProject.getSourceLocale()));
        dialogMap.put("mlProjectId", mlProject.getProjectId());
        dialogMap.put(LANG_PAIRS, createLangPairs(allBl));
        dialogMap.put(TMS, convertTms(allTm, selectedTm));
        dialogMap.put(CLEANUP_SETTINGS, createCleanupSettings(cleanupOption, selectedBl, idsOfSelectedFiles));
        List<Object> fileOption = getCleanupFileOption(mlProject);
        // The stored location option is converted to its UI enum, and only that enum's value
        // string goes to the dialog; the TM overwrite option below is handled the same way.
        String directoryType = CleanupEnumUtils.convertToUIEnum(item.getLocationOption()).getValue();
        String translatedFilePath = item.getTranslatedFileLocation();
        boolean addSuffix = item.isAddLanguageSuffix();
        boolean createSubdir = item.isCreateSubfoldersByLanguage();
        dialogMap.put(FILE_SETTINGS,
            createFileSettings(fileOption, directoryType, translatedFilePath, addSuffix, createSubdir));
        dialogMap.put(TM_SETTINGS, CleanupEnumUtils.convertToUIEnum(item.getTmOverwriteOption()).getValue());
        dialogMap.put(TM_CLEANUP_OPTIONS, getTmCleanupOptions());
        dialogMap.put(ADD_ATTRIBUTE, item.isAddAttribute());
        dialogMap.put(ATTRIBUTES, item.getAttributeName());
        dialogMap.put(ADD_FILE_NAME_AS_ATTRIBUTE, item.isAddFileNameAsAttribute());
        dialogMap.put(PURGE_PRIVATE_TUS, item.isOverwritePrivateTUs());

        // All dialog data travels through the WuiDialog, not through the HTTP model.
        openDialog(param.getInitDialogData(), dialogMap);

        // The view is rendered with an empty model, since the dialog already holds the data.
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }
}
