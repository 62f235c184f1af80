/*
 * Handles a request to change how a running process is executed and stores the user's choice as a
 * general preference. The process is fetched by id from a registry service bound at runtime
 * through add and remove. It is rejected if it is missing or its dispatcher type is already
 * BACKGROUND. The actionsStartAsBackground preference is then written through the current project
 * configuration holder. A process that supports a queue gets its execution-type-changed event; any
 * other process is registered with the afterward action executor, and the run-in-background button
 * of the progress dialog is disabled.
 */
package org.brarimex.editor.actions.process;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.commons.AfterwardActionExecutor;
import org.brarimex.editor.actions.commons.DefaultActionExecutorFactory;
import org.brarimex.editor.actions.services.ProcessItem;
import org.brarimex.editor.actions.services.ProcessRegistryService;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.services.JsDispatcherType;

public class ChangeProcessTypeController extends AbstractWuiController {

    protected static final String NULL_PROCESS_ID = "processId cannot be empty"; //$NON-NLS-1$

    protected static final String PROCESS_ALREADY_RUNNING_IN_BGND = "Process is already running in background"; //$NON-NLS-1$

    protected static final String PROCESS_ITEM_CANNOT_BE_FOUND = "Process item for processId cannot be found."; //$NON-NLS-1$

    /**
     * Set once at construction; a null argument is replaced by the executor from
     * DefaultActionExecutorFactory.
     */
    private final AfterwardActionExecutor _afterwardActionExecutor;
    private ProcessRegistryService _processRegistryService;

    public ChangeProcessTypeController() {
        this(null);
    }

    /**
     * Lets a caller supply its own executor; the public constructor passes null, which selects the
     * factory's default.
     */
    protected ChangeProcessTypeController(AfterwardActionExecutor afterwardActionExecutor) {
        if (afterwardActionExecutor == null) {
            afterwardActionExecutor = DefaultActionExecutorFactory.getInstance().getAfterwardActionExecutor();
        }
        _afterwardActionExecutor = afterwardActionExecutor;
    }

    public AfterwardActionExecutor getAfterwardActionExecutor() {
        return _afterwardActionExecutor;
    }

    @Override
    public Class<?> getParameterClass() {
        return ChangeProcessTypeParameter.class;
    }

    @Override
    public ModelAndView internalHandle(Object parameter) throws ControllerServiceException {
        ChangeProcessTypeParameter param = (ChangeProcessTypeParameter) parameter;
        // Validation runs before any registry or preference access, so a bad id changes no stored
        // setting.
        checkParameter(param);

        ProcessItem processItem = getProcessRegistryService().getProcess(param.getProcessId());
        // The item checks come before the preference write, so a missing or already-background
        // process leaves the preference unchanged.
        checkProcessItem(processItem);

        UpdatableConfigurationItemHolder itemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        GeneralPreferencesConfigurationItem genPrefItem = itemHolder
                .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);

        // The flag is stored whichever branch runs below, so every call that passes the checks
        // updates the saved preference.
        genPrefItem.setActionsStartAsBackground(param.isAllwaysRunInBackground());

        itemHolder.updateProjectConfigurationItem(genPrefItem);

        // A queue-supporting process is told through its own notifier; any other process is handed
        // to the afterward executor, and the dialog is updated in its place.
        if (processItem.isQueueSupported()) {
            processItem.getProcessStatusNotifier().getExecutionTypeChangedHandler().sendEvent();
        } else {
            getAfterwardActionExecutor().registerNewTask(processItem.getProcessStatusNotifier());

            disableRunInBackgroundButton();
        }

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
    }

    private void checkParameter(ChangeProcessTypeParameter param) {
        if (StringUtils.isEmpty(param.getProcessId())) {
            throw new ControllerServiceException(NULL_PROCESS_ID);
        }
    }

    private void checkProcessItem(ProcessItem processItem) {
        if (processItem == null) {
            throw new ControllerServiceException(PROCESS_ITEM_CANNOT_BE_FOUND);
        }

        // A process whose dispatcher type is already BACKGROUND is refused before anything is
        // changed.
        if (processItem.getJsDispatcherType() == JsDispatcherType.BACKGROUND) {
            throw new ControllerServiceException(PROCESS_ALREADY_RUNNING_IN_BGND);
        }
    }

    /**
     * Builds the progress-bar dialog state with disableRunInBackground and
     * showRunInBackgroundOptions both set to true, applies it with the PROGRESSBAR init data and
     * creates the dialog's state.
     */
    private void disableRunInBackgroundButton() {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.PROGRESSBAR);

        Map<String, Object> dialogState = new HashMap<>();

        dialogState.put("disableRunInBackground", Boolean.TRUE); //$NON-NLS-1$
        dialogState.put("showRunInBackgroundOptions", Boolean.TRUE); //$NON-NLS-1$

        updateDialog(dialog, dialogState, initDialogData);

        createState(dialog);
    }

    private synchronized ProcessRegistryService getProcessRegistryService() {
        return _processRegistryService;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized void setProcessRegistryService(ProcessRegistryService processRegistryService) {
        _processRegistryService = processRegistryService;
    }

    protected void addProcessRegistryService(ProcessRegistryService service) {
        setProcessRegistryService(service);
    }

    protected void removeProcessRegistryService(ProcessRegistryService service) {
        // Clears the reference only when the departing service equals the current one.
        if (service.equals(getProcessRegistryService())) {
            setProcessRegistryService(null);
        }
    }

}
