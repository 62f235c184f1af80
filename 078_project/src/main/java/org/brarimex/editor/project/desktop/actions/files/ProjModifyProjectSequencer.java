/*
 * Drives a short chain of UI actions as a state machine in which each call to event advances one
 * step. The first event opens the add-BlProjects dialog listing the additional locales. The next
 * event either runs projModifyProject with the original and additional locale codes, when an
 * addBilingualProject event asks for a new locale, or goes straight to re-running the original
 * command. A run of projModifyProject is always followed on the next event by that re-run, after
 * which the sequencer is finished and ignores further events. Both queued actions go into the
 * pending pool and are started through the WuiExecutor.
 */
package org.brarimex.editor.project.desktop.actions.files;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.edit.ProjModifyProjectEventParam;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjModifyProjectSequencer implements Sequencer {

    /**
     * States only move forward from START to FINISHED, and FINISHED is never left.
     */
    private static enum State {
        START, LOAD_MODIFY_REQUESTED, PROJECT_MODIFY_REQUESTED, FINISHED
    };

    private static final Logger LOG = LoggerFactory.getLogger(ProjModifyProjectSequencer.class);

    private static final String PROJECT_NAME = "projectName";

    private static final String TARGET_LANGUAGES = "targetLanguages";

    protected static final String LOCALE_DISPLAY_NAME = "displayName";

    protected static final String MISSING_LOCALES = "missingLocales";

    /**
     * Listed by display name in the dialog, and appended after the original locales when the
     * project is modified.
     */
    private final List<Locale> _additionalLocales;

    /**
     * Passed unchanged to the re-run of the original command, along with the open-files flag.
     */
    private final String[] _filePaths;

    private final boolean _openFiles;

    /**
     * Command that is re-run at the end of the chain, with a parameter built from a data map.
     */
    private final String _originalCallerCommandId;

    private final List<Locale> _originalLocales;

    private final AbstractProjectActionParameter _originalParameter;

    /**
     * Read once from the original parameter's additional server data. The re-run of the original
     * command carries this id, not the sequencer's own.
     */
    private final String _parentSequencerId;

    private final String _projectName;

    /**
     * Read when the dialog is filled and when the project is modified, so both carry whatever id
     * setSequencerId has stored by then.
     */
    private String _sequencerId;

    /**
     * Starts false and is set to true on the second event before either branch runs, so every
     * re-run of the original command sends true.
     */
    private boolean _skipAddingBlProjects;

    private State _state = State.START;

    public ProjModifyProjectSequencer(String originalCallerCommandId, AbstractProjectActionParameter originalParameter,
            String projectName, String[] filePaths, List<Locale> additionalLocales, List<Locale> originalLocales,
            boolean openFiles) {

        _originalCallerCommandId = originalCallerCommandId;
        _originalParameter = originalParameter;
        _parentSequencerId = AdditionalServerDataHelper
                .getSequencerId(originalParameter.getAdditionalServerData());
        _projectName = projectName;
        _additionalLocales = additionalLocales;
        _originalLocales = originalLocales;
        _filePaths = filePaths;
        _openFiles = openFiles;
    }

    /**
     * Only an addBilingualProject event can choose the locale-modifying branch, and its parameter
     * must then be a ProjModifyProjectEventParam. The other two known callers always pass false.
     * Any other caller id throws IllegalArgumentException.
     */
    @Override
    public void event(String callerCommandId, IWuiContext sequencerContext, EventParameter eventParameter) {

        switch (callerCommandId) {
        case "addSourceFiles":
        case "projModifyProject":
            fsm(sequencerContext, false);
            break;
        case "addBilingualProject":
            ProjModifyProjectEventParam eventParam = (ProjModifyProjectEventParam) eventParameter;
            fsm(sequencerContext, eventParam.isAddNewLocale());
            break;
        default:
            throw new IllegalArgumentException(String.format("Unsupported caller commandId: %s", callerCommandId));
        }
    }

    @Override
    public String getParentSequencerId() {
        return _parentSequencerId;
    }

    @Override
    public synchronized String getSequencerId() {
        return _sequencerId;
    }

    @Override
    public boolean isFinished() {
        return getState() == State.FINISHED;
    }

    @Override
    public synchronized void setSequencerId(String sequencerId) {
        _sequencerId = sequencerId;
    }

    /**
     * Queues the original command with the parent's sequencer id, the file paths, the skip flag,
     * the MlProject id and the open-files flag. It then has the WuiExecutor run the pending item
     * as an action and records the executor's state.
     */
    private void addSourceFiles(IWuiContext sequencerContext) {

        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("additionalServerData",
                AdditionalServerDataHelper.stringifySequencerId(getParentSequencerId()));
        dataMap.put("filePaths", getFilePaths());
        dataMap.put("skipAddingBlProjects", isSkipAddingBlProjects());
        dataMap.put("mlProjectId", getOriginalParameter().getMlProjectId());
        dataMap.put("openFiles", isOpenFiles());

        Object pendingParameter = sequencerContext.getPendingPoolService()
                .createActionParameter(getOriginalCallerCommandId(), dataMap);

        PendingItemHolder pendingItemHolder = new PendingItemHolder(getOriginalCallerCommandId(), pendingParameter,
                new NullPreprocessor());

        String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItemHolder);

        WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.ACTION);
        sequencerContext.createState(executor);
    }

    /**
     * Example trace: START opens the dialog; an addBilingualProject event with a new locale then
     * queues projModifyProject; the next event queues the original command and finishes. Without a
     * new locale, the second event queues the original command at once.
     */
    private void fsm(IWuiContext sequencerContext, boolean addNewLocale) {

        switch (getState()) {
        case START:
            loadModifyDialog(sequencerContext);
            setState(State.LOAD_MODIFY_REQUESTED);
            break;
        case LOAD_MODIFY_REQUESTED:
            setSkipAddingBlProjects(true);
            if (addNewLocale) {
                modifyProject(sequencerContext);
                setState(State.PROJECT_MODIFY_REQUESTED);
            } else {
                addSourceFiles(sequencerContext);
                setState(State.FINISHED);
            }
            break;
        case PROJECT_MODIFY_REQUESTED:
            addSourceFiles(sequencerContext);
            setState(State.FINISHED);
            break;
        case FINISHED:
            break;
        default:
            LOG.error("Unexpected event/state combination");
        }
    }

    private List<Locale> getAdditionalLocales() {
        return _additionalLocales;
    }

    private String[] getFilePaths() {
        return _filePaths;
    }

    private String getOriginalCallerCommandId() {
        return _originalCallerCommandId;
    }

    private List<Locale> getOriginalLocales() {
        return _originalLocales;
    }

    private AbstractProjectActionParameter getOriginalParameter() {
        return _originalParameter;
    }

    private String getProjectName() {
        return _projectName;
    }

    private State getState() {
        return _state;
    }

    private boolean isOpenFiles() {
        return _openFiles;
    }

    private boolean isSkipAddingBlProjects() {
        return _skipAddingBlProjects;
    }

    private void loadModifyDialog(IWuiContext sequencerContext) {
        // Open the MODIFY_PROJECT_ADD_BLPROJECTS dialog and fill it with the
        // missing locales.

        InitDialogData initDialogData = sequencerContext.getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.MODIFY_PROJECT_ADD_BLPROJECTS);
        WuiDialog dialog = sequencerContext.getWuiElementHolder().getElement(WuiDialog.class);
        sequencerContext.openDialog(dialog, initDialogData);

        // The dialog carries this sequencer's own id, unlike the re-run of the original command,
        // which carries the parent's.
        Map<String, Object> dialogState = new HashMap<String, Object>();
        dialogState.put("additionalServerData",
                AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));

        // Only each locale's display name goes to the dialog, as one small map per locale.
        List<Map<String, String>> missingLocales = new ArrayList<Map<String, String>>();
        for (Locale locale : getAdditionalLocales()) {
            Map<String, String> localeMap = new HashMap<String, String>();
            localeMap.put(LOCALE_DISPLAY_NAME, locale.getDisplayName());
            missingLocales.add(localeMap);
        }
        dialogState.put(MISSING_LOCALES, missingLocales);
        sequencerContext.updateDialog(dialog, dialogState, initDialogData);
    }

    /**
     * Sends all target languages as codes, originals first: originals with codes x and y plus an
     * additional z give [x, y, z]. Duplicates are not removed.
     */
    private void modifyProject(IWuiContext sequencerContext) {

        List<String> allLocales = new ArrayList<String>();
        for (Locale locale : getOriginalLocales()) {
            allLocales.add(locale.getCode());
        }
        for (Locale locale : getAdditionalLocales()) {
            allLocales.add(locale.getCode());
        }

        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("additionalServerData",
                AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));
        dataMap.put("mlProjectId", getOriginalParameter().getMlProjectId());
        dataMap.put(PROJECT_NAME, getProjectName());
        dataMap.put(TARGET_LANGUAGES, allLocales);

        Object pendingParameter = sequencerContext.getPendingPoolService()
                .createActionParameter("projModifyProject", dataMap);

        PendingItemHolder pendingItemHolder = new PendingItemHolder("projModifyProject",
                pendingParameter, new NullPreprocessor());

        String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItemHolder);

        WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.ACTION);
        sequencerContext.createState(executor);
    }

    private void setSkipAddingBlProjects(boolean skipAddingBlProjects) {
        _skipAddingBlProjects = skipAddingBlProjects;
    }

    private void setState(State state) {
        _state = state;
    }

}
