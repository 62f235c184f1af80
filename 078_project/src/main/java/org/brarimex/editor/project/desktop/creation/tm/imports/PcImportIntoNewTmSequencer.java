/*
 * Drives the import-into-new-TM flow as a four-state machine that moves one step forward for each
 * incoming event. On the first event it closes the import dialog and asks the controller to open
 * the new-TM dialog. That dialog is tagged with this sequencer's id so its events come back here.
 * The next event only moves the state on; the one after that takes the created TM id and resubmits
 * the original import parameter as a plain import into that TM, under the original command,
 * handing control back to the parent sequencer. Once FINISHED, further events change nothing.
 */
package org.brarimex.editor.project.desktop.creation.tm.imports;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.tm3.api.UpdateOption;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcImportIntoNewTmSequencer implements Sequencer {

	private static final Logger LOG = LoggerFactory.getLogger(PcImportIntoNewTmSequencer.class);

	/**
	 * Not final: it is assigned through setSequencerId after construction and must be in place
	 * before the first event, because showCreateTmDialog embeds it in the dialog's server data.
	 */
	private String _sequencerId;
	private final String _originalCallerCommandId;
	private final PcImportTmParameter _originalParameter;
	private final String _parentSequencerId;
	private State _state;

	public PcImportIntoNewTmSequencer(String originalCallerCommandId, PcImportTmParameter originalParameter) {
		setState(State.START);
		_originalCallerCommandId = originalCallerCommandId;
		_originalParameter = originalParameter;
		// Read now, before tmCreatedEvent overwrites the same parameter's server data, so the
		// resubmitted import can be routed back to the sequencer that started this one.
		_parentSequencerId = AdditionalServerDataHelper.getSequencerId(originalParameter.getAdditionalServerData());
	}

	@Override
	public void event(String callerCommandId, IWuiContext sequencerContext, EventParameter eventParameter) {
		// The command that arrives does not pick the transition; fsm advances by state alone. Only
		// pcCreateLocalTm supplies a TM id, so any other supported command reaching the TM_CREATED
		// step passes a null tmId.
		switch (callerCommandId) {
		case "pcImportTm":
		case "pcLoadCreateLocalTm":
			fsm(sequencerContext, null);
			break;
		case "pcCreateLocalTm":
			// The cast assumes this command always carries a PcImportIntoNewTmEventParam; any
			// other payload type throws ClassCastException.
			PcImportIntoNewTmEventParam eventParam = (PcImportIntoNewTmEventParam) eventParameter;
			fsm(sequencerContext, eventParam.getTmId());
			break;
		default:
			throw new IllegalArgumentException(String.format("Unsupported caller commandId: %s", callerCommandId));
		}
	}

	@Override
	public String getParentSequencerId() {
		return _parentSequencerId;
	}

	public String getSequencerId() {
		return _sequencerId;
	}

	@Override
	public boolean isFinished() {
		return getState() == State.FINISHED;
	}

	public void setSequencerId(String sequencerId) {
		_sequencerId = sequencerId;
	}

	private void closeImportDialog(IWuiContext sequencerContext) {
		WuiDialog dialog = sequencerContext.getWuiElementHolder()
				.getElement(WuiDialog.class);
		String dialogId = getOriginalParameter().getDialogId();
		// Closing only when the dialog is open skips the state update when it is already gone;
		// createState records the changed dialog element in the context.
		if (dialog.isDialogOpened(dialogId)) {
			dialog.closeDialog(dialogId);
			sequencerContext.createState(dialog);
		}
	}

	private void fsm(IWuiContext sequencerContext, String tmId) {
		switch (getState()) {
		case START:
			closeImportDialog(sequencerContext);
			showCreateTmDialog(sequencerContext);
			// Each state is set after its side effects, so if closing or opening a dialog throws,
			// the machine stays in START.
			setState(State.OPENING_CREATION_TM_DIALOG);
			break;
		case OPENING_CREATION_TM_DIALOG:
			// This step does no work; it only shifts the machine so that the following event is
			// handled as the TM-creation result.
			setState(State.TM_CREATED);
			break;
		case TM_CREATED:
			tmCreatedEvent(sequencerContext, tmId);
			// FINISHED makes isFinished report true, and later events fall into the no-op FINISHED
			// case.
			setState(State.FINISHED);
			break;
		case FINISHED:
			break;
		default:
			LOG.error("Unexpected event/state combination");
			break;
		}
	}

	private String getOriginalCallerCommandId() {
		return _originalCallerCommandId;
	}

	private PcImportTmParameter getOriginalParameter() {
		return _originalParameter;
	}

	private State getState() {
		return _state;
	}

	private void setState(State state) {
		_state = state;
	}

	private void showCreateTmDialog(IWuiContext sequencerContext) {
		InitDialogData createTmDialog = sequencerContext.getInitDialogDataCollector()
				.getInitDialogData(FrequentDialog.PC_NEW_TM);
		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("initDialogData", createTmDialog);
		dataMap.put("projectTargetLocales", getOriginalParameter().getProjectTargetLocales());
		dataMap.put("projectSourceLocale", getOriginalParameter().getProjectSourceLocale());
		dataMap.put("alreadyAddedTmIds", getOriginalParameter().getAlreadyAddedTmIds());
		dataMap.put("primaryTmIds", getOriginalParameter().getPrimaryTmIds());
		// Carries this sequencer's id rather than the parent's, so events raised from the new-TM
		// dialog are routed to this instance.
		dataMap.put("additionalServerData", AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));
		Object pendingParameter = sequencerContext.getPendingPoolService()
				.createControllerParameter("pcLoadCreateLocalTm", dataMap);
		PendingItemHolder pendingItemHolder = new PendingItemHolder("pcLoadCreateLocalTm",
				pendingParameter, new NullPreprocessor());
		String pendingId = sequencerContext.getPendingPoolService()
				.addPendingItem(pendingItemHolder);
		WuiExecutor executor = sequencerContext.getWuiElementHolder()
				.getElement(WuiExecutor.class);
		executor.execute(pendingId, ExecutorCallType.CONTROLLER);
		sequencerContext.createState(executor);
	}

	private void tmCreatedEvent(IWuiContext sequencerContext, String tmId) {
		PcImportTmParameter param = getOriginalParameter();
		// Clearing importIntoNewTm makes PcImportTmAction take its direct-import branch instead of
		// starting another sequence; APPEND supplies the import policy that checkParameter
		// requires once that flag is false.
		param.setImportIntoNewTm(false);
		param.setImportPolicy(UpdateOption.APPEND.toString());
		param.setTmId(tmId);
		// Lets the import temporarily lift a read-only flag on the new TM's descriptor.
		param.setAllowImportToReadonlyTm(true);
		// Pointing the server data back at the parent sequencer takes this sequencer out of the
		// routing for the resubmitted action.
		param.setAdditionalServerData(AdditionalServerDataHelper.stringifySequencerId(getParentSequencerId()));

		// The same parameter object, now changed, is queued under the original caller command id
		// and run as an ACTION, so the import action runs a second time.
		PendingItemHolder pendingItem = new PendingItemHolder(getOriginalCallerCommandId(), param,
				new NullPreprocessor());
		String pendingId = sequencerContext.getPendingPoolService()
				.addPendingItem(pendingItem);
		WuiExecutor executor = sequencerContext.getWuiElementHolder()
				.getElement(WuiExecutor.class);
		executor.execute(pendingId, ExecutorCallType.ACTION);
		sequencerContext.createState(executor);
	}

	private enum State {
		START, OPENING_CREATION_TM_DIALOG, TM_CREATED, FINISHED
	}
}
