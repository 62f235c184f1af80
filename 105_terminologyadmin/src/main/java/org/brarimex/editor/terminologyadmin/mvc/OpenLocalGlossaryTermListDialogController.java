/*
 * Switches from the terminology list to the terminology admin for a local glossary. internalHandle
 * validates the glossary id and the target locale. It finds the BlProject for that locale inside
 * the opened MlProject and looks up the glossary descriptor by id, refusing anything that is not a
 * local glossary connection. It then closes the terminology list dialog if it is open, queues a
 * "prepareTerminologyAdmin" pending action describing the glossary, and asks the WUI executor to
 * run it. Both steps record element state, and the HTTP reply is an empty simpleWuiView model.
 */
package org.brarimex.editor.terminologyadmin.mvc;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.foundation.locale.Locale;

public class OpenLocalGlossaryTermListDialogController extends AbstractWuiController {

    /**
     * Formatted with the locale code, so the message names the unmatched locale inside the quotes.
     */
    protected static final String CANT_FIND_BL_PROJECT = "Can't find blProject by \"%s\" targetLocale.";

    protected static final String CANT_OPEN_GLOSSARY_TERMINOLOGY_EDITOR_VIEWABLE = Messages
            .getString("OpenLocalGlossaryTermListDialogController.0"); //$NON-NLS-1$

    protected static final String PARAM_GLOSSARY_ID_EMPTY = "Param glossaryId is empty.";

    protected static final String PARAM_GLOSSARY_ID_NULL = "Param glossaryId is null.";

    protected static final String PARAM_TARGET_LOCALE_INVALID = "Param targetLocale is invalid.";

    protected static final String PARAM_TARGET_LOCALE_NULL = "Param targetLocale is null.";

    @Override
    public Class<?> getParameterClass() {
        return OpenLocalGlossaryTermListDialogParameter.class;
    }

    /**
     * Checks run in this order: null glossary id, empty glossary id, null target locale, then a
     * locale string that Locale.checkLocale rejects. The first failing check throws, so only one
     * message is reported.
     */
    private void checkParameter(OpenLocalGlossaryTermListDialogParameter param) {
        String glossaryId = param.getGlossaryId();
        if (glossaryId == null) {
            throw new ControllerServiceException(PARAM_GLOSSARY_ID_NULL);
        }
        if (StringUtils.isEmpty(glossaryId)) {
            throw new ControllerServiceException(PARAM_GLOSSARY_ID_EMPTY);
        }

        String targetLocale = param.getTargetLocale();
        if (targetLocale == null) {
            throw new ControllerServiceException(PARAM_TARGET_LOCALE_NULL);
        }
        if (!org.brarimex.foundation.locale.Locale.checkLocale(targetLocale)) {
            throw new ControllerServiceException(PARAM_TARGET_LOCALE_INVALID);
        }
    }

    /**
     * Touches the dialog only when the terminology list dialog is open; otherwise neither the
     * close nor the state creation happens.
     */
    private void closeListTerminologiesDialog() {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.TERMINOLOGY_LIST);
        String dialogId = initDialogData.getDialogId();

        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);

            createState(dialog);
        }
    }

    /**
     * Fetched from the global context on each call rather than kept in a field.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * The data map carries the opened project id, the glossary id, the locale code, and the
     * glossary's symbolic name and location. It also carries the fixed type "local" and the
     * PROJECT ancestor type.
     */
    private void openTerminologyAdmin(String glossaryId, Locale targetLocale, MlProject mlProject,
            GlossaryConnectionDescriptor glossaryDesc) {
        WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);

        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("mlProjectId", mlProject.getProjectId()); //$NON-NLS-1$
        dataMap.put("glossaryId", glossaryId); //$NON-NLS-1$
        dataMap.put("targetLocale", targetLocale.getCode()); //$NON-NLS-1$
        dataMap.put("terminologyName", glossaryDesc.getSymbolicName()); //$NON-NLS-1$
        dataMap.put("terminologyType", "local"); //$NON-NLS-1$ //$NON-NLS-2$
        dataMap.put("terminologyLocation", glossaryDesc.getDescriptiveLocation()); //$NON-NLS-1$
        dataMap.put("terminologyAncestorType", ResourceAncestorsEnum.PROJECT.getName()); //$NON-NLS-1$
        // The action parameter is created first and then wrapped with a NullPreprocessor in a
        // pending item; the id returned by the pool is what the executor receives.
        Object pendingParameter = getPendingPoolService().createActionParameter("prepareTerminologyAdmin", dataMap); //$NON-NLS-1$
        String pendingId = getPendingPoolService().addPendingItem(
                new PendingItemHolder("prepareTerminologyAdmin", pendingParameter, new NullPreprocessor())); //$NON-NLS-1$

        // The executor runs the pending item as an ACTION call, and its state is created
        // afterwards.
        executor.execute(pendingId, ExecutorCallType.ACTION);

        createState(executor);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        OpenLocalGlossaryTermListDialogParameter param = (OpenLocalGlossaryTermListDialogParameter) parameter;

        checkParameter(param);

        String glossaryId = param.getGlossaryId();
        // Built only after checkParameter has accepted the code string.
        Locale targetLocale = Locale.makeLocale(param.getTargetLocale());

        MlProject mlProject = getProjectManager().getOpenedMlProject();

        // The locale selects the BlProject of the opened project; a null result means that project
        // has none for this locale.
        BlProject blProject = mlProject.getBlProject(targetLocale);

        if (blProject == null) {
            throw new ControllerServiceException(String.format(CANT_FIND_BL_PROJECT, targetLocale.getCode()));
        }

        GlossaryProjectConfigurationItem glossaryItem = blProject
                .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
        GlossaryConnectionDescriptor glossaryDesc = glossaryItem.getGlossaryConnectionDescriptorById(glossaryId);

        // A null descriptor, when no glossary has this id, also fails the instanceof test and ends
        // in the same exception.
        if (!(glossaryDesc instanceof LocalGlossaryConnectionDescriptor)) {
            throw new ControllerServiceException(CANT_OPEN_GLOSSARY_TERMINOLOGY_EDITOR_VIEWABLE, true);
        }

        // The list dialog is closed before the admin action is queued.
        closeListTerminologiesDialog();

        openTerminologyAdmin(glossaryId, targetLocale, mlProject, glossaryDesc);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
    }
}
