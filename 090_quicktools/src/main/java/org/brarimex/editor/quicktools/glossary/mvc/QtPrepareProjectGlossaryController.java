/*
 * Builds the data for a dialog that offers the glossaries of open projects. It takes the valid
 * multilingual projects and, for each one, collects the glossary connection descriptors of its
 * bilingual projects that the application-level quick tools glossary item accepts. It packs each
 * project that has at least one such glossary into a map of id, name, locales and glossary names.
 * If no project qualifies it throws a localized error before any dialog is shown. Otherwise it
 * opens the dialog, loads the list into it and records its state, then returns an empty model.
 */
package org.brarimex.editor.quicktools.glossary.mvc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prepares open project glossary dialog.
 *
 */
public class QtPrepareProjectGlossaryController extends AbstractWuiController {

    private static final Logger LOG = LoggerFactory.getLogger(QtPrepareProjectGlossaryController.class);

    /**
     * Keys of the maps placed in the dialog data; only "mlProjectId" is written as a literal
     * instead of a constant.
     */
    protected static final String GLOSSARY_LIST = "glossaryList";
    protected static final String GLOSSARY_NAME = "glossaryName";
    /**
     * Resolved once, when the class loads, from the message bundle; used when no valid project
     * offers an acceptable glossary.
     */
    protected static final String NO_GLOSSARIES_VIEWABLE = Messages.getString("QtPrepareProjectGlossaryController.0");
    protected static final String PARAM_INIT_DIALOG_DATA_NULL = "Parameter initDialogData is null.";
    protected static final String PROJECT_LIST = "projectList";
    protected static final String PROJECT_NAME = "projectName";
    protected static final String SOURCE_LOCALE = "sourceLocale";
    protected static final String TARGET_LOCALES = "targetLocales";

    @Override
    public Class<?> getParameterClass() {
        return QtPrepareProjectGlossaryParameter.class;
    }

    /**
     * Only initDialogData is checked, so a missing value fails before any project is read.
     */
    private void checkParams(QtPrepareProjectGlossaryParameter param) {
        if (param.getInitDialogData() == null) {
            throw new ControllerServiceException(PARAM_INIT_DIALOG_DATA_NULL);
        }
    }

    /**
     * Turns projects into one map each and skips any project whose filtered glossary list is
     * empty. For example, two projects where one has two accepted descriptors and the other has
     * none give a one-element list whose glossaryList holds two entries. A null input is only
     * logged and returns an empty list, which the caller then reports as having no glossaries.
     */
    private List<Object> extractAndPackInternal(List<MlProject> mlProjects) {
        List<Object> projectList = new ArrayList<Object>();

        if (mlProjects == null) {
            LOG.error("List mlProjects must be specified");
        } else {
            // Fetched once before the loop because the same application-level item filters the
            // descriptors of every project.
            QtGlossaryConfigurationItem qtGlossaryItem = getProjectManager()
                    .getCurrentApplicationConfigurationItemHolder()
                    .getProjectConfigurationItem(QtGlossaryConfigurationItem.class);

            for (MlProject mlProject : mlProjects) {
                // The map is built on each pass but is added only when the glossary list is not
                // empty.
                Map<String,Object> project = new HashMap<String,Object>();
                List<BlProject> blProjects = mlProject.getBlProjects();
                List<Object> glossaryList = packGlossaryList(blProjects, qtGlossaryItem);

                if (!glossaryList.isEmpty()) {
                    String mlProjectId = mlProject.getProjectId();
                    String projectName = mlProject.getProjectName();

                    Locale projectSourceLocale = mlProject.getSourceLocale();
                    List<Locale> projectTargetLocales = mlProject.getTargetLocales();

                    project.put("mlProjectId", mlProjectId);
                    project.put(PROJECT_NAME, projectName);
                    // The single source locale is wrapped in a one-element array, so both locale
                    // entries come out of createLocaleList in the same list form.
                    project.put(SOURCE_LOCALE, LocaleUtils.createLocaleList(new Locale[] { projectSourceLocale }));
                    project.put(TARGET_LOCALES, LocaleUtils.createLocaleList(projectTargetLocales));
                    project.put(GLOSSARY_LIST, glossaryList);

                    projectList.add(project);
                }
            }
        }
        return projectList;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Opens and initializes dialog window appropriately.
     */
    private void openAndUpdateDialog(InitDialogData initDialogData, Map<String, Object> response) {
        // The dialog expects the packed project list nested under a "data" key.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("data", response);

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        // The dialog is opened first, then filled with the data, and only then is its state
        // created.
        openDialog(dialog, initDialogData);
        updateDialog(dialog, map, initDialogData);
        createState(dialog);
    }

    /**
     * Walks each bilingual project's glossary configuration item and keeps a descriptor only if
     * canAddDescriptor accepts it; the descriptor is passed as both arguments. Order follows
     * project order, then descriptor order.
     */
    private List<Object> packGlossaryList(List<BlProject> blProjects, QtGlossaryConfigurationItem qtGlossaryItem) {
        List<Object> glossaryList = new ArrayList<Object>();

        for (BlProject blProject : blProjects) {
            GlossaryProjectConfigurationItem item = blProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
            Collection<GlossaryConnectionDescriptor> descriptors = item.getGlossaryConnectionDescriptors();

            for (GlossaryConnectionDescriptor descriptor : descriptors) {
                if (qtGlossaryItem.canAddDescriptor(descriptor, descriptor)) {
                    glossaryList.add(packSingleGlossaryInfo(descriptor));
                }
            }
        }

        return glossaryList;
    }

    /**
     * Only the symbolic name of each glossary reaches the dialog.
     */
    private Map<String, Object> packSingleGlossaryInfo(GlossaryConnectionDescriptor descriptor) {
        Map<String, Object> singleGlossaryInfo = new HashMap<String, Object>();

        singleGlossaryInfo.put(GLOSSARY_NAME, descriptor.getSymbolicName());

        return singleGlossaryInfo;
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) throws ControllerServiceException {
        QtPrepareProjectGlossaryParameter param = (QtPrepareProjectGlossaryParameter) parameter;
        checkParams(param);

        // Projects that are not in the VALID state never appear in the dialog.
        List<MlProject> validMlProjects = getProjectManager().getMlProjects(MlProjectsValidity.VALID);

        String view = "simpleWuiView";
        Map<String, Object> responseMap = new HashMap<String, Object>();

        List<Object> projectList = extractAndPackInternal(validMlProjects);

        // Throwing here keeps an empty dialog from being opened.
        if (projectList.isEmpty()) {
            throw new ControllerServiceException(NO_GLOSSARIES_VIEWABLE, true);
        }

        responseMap.put(PROJECT_LIST, projectList);

        openAndUpdateDialog(param.getInitDialogData(), responseMap);

        // The model is empty because the data has already reached the client through the dialog
        // update.
        return new ModelAndView(new HashMap<String, Object>(), view);
    }

}
