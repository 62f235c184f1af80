/*
 * Base for find/replace actions that ask the user to confirm before they run, and then search from
 * a fresh start. openAreYouSureDialog puts the action parameter into the pending pool together
 * with a yes/no preprocessor. The dialog carries the pending id, which routes the pressed button
 * back to that parameter. After a run, prepareEditorIfItIsNewDocument chooses which UI element
 * gets new state. provideFindReplaceConfig builds the search settings from plain flags.
 */
package org.brarimex.editor.xliff.actions.findreplace;

import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam.DialogType;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.mvc.TabActivatedParameter;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig.Direction;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig.SearchScope;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceServiceConfig;

public abstract class AbstractFullFRAction extends AbstractFRAction {

    @Deprecated
    protected final static boolean BACKGROUND = false;

    /**
     * Turns the answer from the confirmation dialog into state. Button 0 marks the parameter as
     * confirmed, button 1 tells the pending service to skip further handling, and any other key
     * throws a PendingException. The close flag is set before the switch, so both handled answers
     * close the dialog. The parameter must be an AbstractFRActionParameter, or the cast fails.
     */
    private final static class AreYouSurePreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse) throws PendingException {
            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            preprocessorResponse.setCloseMessageDialog(true);
            AbstractFRActionParameter param = (AbstractFRActionParameter) parameter;

            // 0 = "yes" button, 1 = "no" button
            switch (dialogResponse.getPressedKey()) {
                case 0:
                    param.setActionConfirmed(true);
                    break;
                case 1:
                    preprocessorResponse.setSkipFuther(true);
                    break;
                default:
                    throw new PendingException(String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
            }
            return preprocessorResponse;
        }
    }

    /**
     * Records the command id from the request map; openAreYouSureDialog later registers its
     * pending item under getCommandId().
     */
    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
    }

    /**
     * The order of the button array gives Yes index 0 and No index 1, which are the keys
     * AreYouSurePreprocessor switches on. Reordering the buttons would invert the answer.
     */
    protected void openAreYouSureDialog(ProgressActionData data, AbstractFullFRActionParameter param, String message) {
        PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param, new AreYouSurePreprocessor());
        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
        displayMessage(data,
            new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, DialogType.INFO, WuiMessageDialogParam.INFO_TITLE_VIEWABLE,
                message, new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
    }

    /**
     * Does nothing when there is no last document or it has no editor. If the last editor shows a
     * different document than the initial one, a tab activation is queued through WuiExecutor,
     * using a pending item with a no-op preprocessor, and state is created for the executor. For
     * the same document, only the XliffEditor state is created. initialSingleXliffEditor must be
     * non-null whenever a last editor exists, because its doc id is read.
     */
    protected void prepareEditorIfItIsNewDocument(LastProcessesDocument lastProcessesDocument, SingleXliffEditor initialSingleXliffEditor) {
        if (lastProcessesDocument != null) {
            SingleXliffEditor lastSingleXliffEditor = lastProcessesDocument.singleXliffEditor;
            if (lastSingleXliffEditor != null) {
                if (!lastSingleXliffEditor.getDocId().equals(initialSingleXliffEditor.getDocId())) {
                    WuiExecutor wuiExecutor = getWuiElementHolder().getElement(WuiExecutor.class);
                    TabActivatedParameter tabActivateParam = new TabActivatedParameter();

                    String pendingId = getPendingPoolService()
                        .addPendingItem(new PendingItemHolder("commandId", tabActivateParam, new NullPreprocessor()));
                    wuiExecutor.execute(pendingId, ExecutorCallType.CONTROLLER);
                    createState(wuiExecutor);
                } else {
                    createState(getWuiElementHolder().getElement(XliffEditor.class));
                }
            }
        }
    }

    /**
     * Every config built here is a new, unrestarted operation that searches downward, so it never
     * continues an earlier search. ignoreCase is inverted into the case-sensitive flag. The index
     * result comes from getIndexResult for the same holder.
     */
    protected FindReplaceServiceConfig provideFindReplaceConfig(XliffDocumentHolder holder, boolean ignoreCase,
        boolean ignoreNonBreakingSpace, boolean wholeWordsOnly, boolean useRegex, SearchScope searchScope, ProcessMonitor processMonitor) {
        FindReplaceServiceConfig findReplaceConfig = new FindReplaceServiceConfig(holder);

        findReplaceConfig.setCaseSensitive(!ignoreCase);
        findReplaceConfig.setDirection(Direction.DOWN);
        findReplaceConfig.setWholeWordsOnly(wholeWordsOnly);
        findReplaceConfig.setUseRegex(useRegex);
        findReplaceConfig.setSearchScope(searchScope);
        findReplaceConfig.setMonitor(processMonitor);

        findReplaceConfig.setNewOperation(true);
        findReplaceConfig.setRestartedOperation(false);
        findReplaceConfig.setIgnoreNbsp(ignoreNonBreakingSpace);

        IndexResult indexResult = getIndexResult(holder);
        findReplaceConfig.setIndexResult(indexResult);
        return findReplaceConfig;
    }
}
