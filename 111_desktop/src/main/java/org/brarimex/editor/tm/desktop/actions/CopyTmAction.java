/*
 * Copies one local TM of a bilingual project to a new name and location as a progress action.
 * checkParameter requires the TM id, project id, name and location. longProcess then resolves the
 * multilingual project, the bilingual project for the target locale and the descriptor by id,
 * builds a connector, and calls copyLocalTm with a listener bound to the progress monitor. A copy
 * error is logged and reported to the user, while success finishes the monitor and closes the
 * dialog. The TmService comes from a field that addTmService sets and removeTmService clears.
 */
package org.brarimex.editor.tm.desktop.actions;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.MonitoredProcessStatusListener;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.TmException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopyTmAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(CopyTmAction.class);

    protected static final String TM_ID = "tmId"; //$NON-NLS-1$

    /**
     * Accessed only through the synchronized getter and setter below.
     */
    private TmService _tmService;

    @Override
    public Class<?> getParameterClass() {
        return CopyTmParameter.class;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    private void removeDialog(CopyTmParameter parameter) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        String dialogId = parameter.getDialogId();
        atomicCloseDialog(dialog, dialogId);
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    protected void addTmService(TmService tmService) {
        setTmService(tmService);
    }

    /**
     * A null bilingual project means the multilingual project has none for the requested target
     * locale, and the copy stops here.
     */
    protected void checkBlProject(BlProject blProject) {
        if (blProject == null) {
            throw new ActionServiceException(Messages.getString("CopyTmAction.0"), true); //$NON-NLS-1$
        }
    }

    /**
     * The name and location messages are formatted with the offending empty or null value itself.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        CopyTmParameter param = (CopyTmParameter) parameter;
        if (StringUtils.isEmpty(param.getTmId())) {
            throw new ActionServiceException("tmId should be specified.", false); //$NON-NLS-1$
        }
        if (StringUtils.isEmpty(param.getMlProjectId())) {
            throw new ActionServiceException("bad mlProjectId parameter", false); //$NON-NLS-1$
        }
        String tmName = param.getTmName();
        if (StringUtils.isEmpty(tmName)) {
            throw new ActionServiceException(String.format(Messages.getString("CopyTmAction.1"), tmName), true); //$NON-NLS-1$
        }

        String tmLocation = param.getTmLocation();
        if (StringUtils.isEmpty(tmLocation)) {
            throw new ActionServiceException(String.format(Messages.getString("CopyTmAction.2"), tmLocation), true); //$NON-NLS-1$
        }
    }

    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        // Progress is announced before any lookup, so the exceptions below are thrown after the
        // action has started.
        notifyStart(data);

        ProcessMonitor monitor = createDefaultProcessMonitor(data);

        CopyTmParameter param = (CopyTmParameter) data.getActionParam();

        String mlProjectId = param.getMlProjectId();
        ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();
        MlProject mlProject = provideMlProject(mlProjectId, projectManagerService);

        // The target locale is not checked in checkParameter; makeLocale receives the raw string.
        Locale targetLocale = Locale.makeLocale(param.getTargetLocale());
        BlProject currentBlProject = mlProject.getBlProject(targetLocale);
        checkBlProject(currentBlProject);

        TmProjectConfigurationItem tmConfigurationItem = currentBlProject
                .getProjectConfigurationItem(TmProjectConfigurationItem.class);

        if (tmConfigurationItem == null) {
            throw new ActionServiceException("TmConfiguration item is null");
        }

        String tmId = param.getTmId();
        TmConnectionDescriptor descriptor = tmConfigurationItem.getTmConnectionDescriptorById(tmId);
        // instanceof is false for null, so an unknown tmId gets the same rejection as a TM that is
        // not local.
        if (!(descriptor instanceof LocalTmConnectionDescriptor)) {
            throw new ActionServiceException("Only local TMs can be copied");
        }

        TmOptionsConfigurationItem tmOptionsItem = currentBlProject.getMlProject()
                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
        // The connector is built from the same descriptor and options item that copyLocalTm
        // receives next.
        TmConnector connector = getTmService().createConnector(descriptor, tmOptionsItem);

        MonitoredProcessStatusListener listener = new MonitoredProcessStatusListener(monitor);
        BatchProcessResult processResult = getTmService().copyLocalTm(connector, param.getTmName(),
                param.getTmLocation(), param.isInvertLanguages(), listener, monitor, tmOptionsItem, descriptor);

        // On error the dialog stays open and the monitor is not finished.
        TmException copyError = processResult.getError();
        if (copyError != null) {
            LOG.error(copyError.getMessage(), copyError);
            throw new ActionServiceException(Messages.getString("CopyTmAction.3"), true); //$NON-NLS-1$
        }

        monitor.finished();

        removeDialog(param);
    }

    protected MlProject provideMlProject(String mlProjectId, ProjectManagerService projectManagerService) {
        MlProject mlProject = projectManagerService.getMlProject(mlProjectId);
        if (mlProject == null) {
            throw new ActionServiceException(
                    String.format("MlProject for specified mlProjectId (%s) is null", mlProjectId));
        }
        return mlProject;
    }

    /**
     * Clears the field only when the removed service equals the current one, so unbinding some
     * other instance keeps the current binding.
     */
    protected void removeTmService(TmService tmService) {
        if (tmService.equals(getTmService())) {
            setTmService(null);
        }
    }
}
