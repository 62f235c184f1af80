/*
 * Runs a spellcheck over the whole document open in the active XLIFF editor as a long, monitored
 * action. longProcess finds the document from the active sub-editor and connects to the dictionary
 * for the project. If that works, it runs the continuous spellcheck service; if not, it shows a
 * warning naming the target language. It then prepares the editor, marks the monitor finished and,
 * only when the service reports the end of the search, shows a closing message.
 */
package org.brarimex.editor.xliff.actions.spellcheck;

import java.io.IOException;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckResult;
import org.brarimex.editor.xliff.spellcheck.AbstractSpellcheckAction;

public class SpellcheckAllAction extends AbstractSpellcheckAction {

	/**
	 * Used as the conversion message when connecting to the spellcheck dictionary throws
	 * IOException.
	 */
	protected static final String ERROR_IGNORED_LIST_VIEWABLE = Messages.getString("SpellcheckAllAction.4"); //$NON-NLS-1$

	@Override
	public Class<?> getParameterClass() {
		// longProcess never reads this parameter, because the document id comes from the active
		// editor.
		return SpellcheckAllParametar.class;
	}

	/**
	 * The display name of the project's target language is formatted into the warning text.
	 */
	private void openSpelcheckUnavailableWarning(ProgressActionData data, BlProject blProject) {
		String language = LocaleUtils.getDisplayName(blProject.getTargetLanguage());
		String message = String.format(Messages.getString("SpellcheckAllAction.1"), language); //$NON-NLS-1$
		displaySimpleMessage(data, WuiMessageDialogParam.DialogType.WARNING,
				Messages.getString("SpellcheckAllAction.2"), message); //$NON-NLS-1$
	}

	/**
	 * Applies the inherited overload with fixed arguments; called after a normal run, after
	 * cancellation and after an abort.
	 */
	private void prepareTxlfEditor(XliffDocumentHolder xliffHolder) {
		prepareTxlfEditor(xliffHolder, null, null, false, true);
	}

	private void showEndOfActionMessage(ProgressActionData data) {
		String message = Messages.getString("SpellcheckAllAction.3"); //$NON-NLS-1$
		String messageDialogTitle = Messages.getString("SpellcheckAllAction.0"); //$NON-NLS-1$
		displaySimpleMessage(data, WuiMessageDialogParam.DialogType.INFO, messageDialogTitle, message);
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		// nothing needs to be checked
	}

	@Override
	protected void longProcess(ProgressActionData data) throws ActionServiceException {
		// The monitor is created before notifyStart and handed to the service, which uses it for
		// progress and cancellation.
		ProcessMonitor processMonitor = createDefaultProcessMonitor(data);

		notifyStart(data);

		XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);

		SingleXliffEditor singleXliffEditor = xliffEditor.getActiveSubElement();

		String docId = singleXliffEditor.getDocId();

		XliffDocumentHolder holder = getXliffRegistry().getDocument(docId);

		BlProject blProject = holder.getBlProject();

		boolean connectedToDictionary;

		try {
			// An IOException is converted and thrown at once, so neither the editor update nor
			// monitor.finished runs on that path.
			connectedToDictionary = connectToSpellcheck(blProject);
		} catch (IOException e) {
			throw getExceptionConverterService().convert(e, ERROR_IGNORED_LIST_VIEWABLE, ActionServiceException.class,
					true);
		}

		// Stays false when no dictionary is available or the run is cancelled, so the closing
		// message is skipped.
		boolean endOfSearch = false;

		if (connectedToDictionary) {

			try {

				IteratableSpellcheckResult result = getIteratableSpellcheckService().spellcheckContinious(holder,
						processMonitor);

				endOfSearch = result.isEndOfSearch();

			} catch (ProcessCancelledException e) {
				// The editor gets the same update as on a normal finish before the cancellation is
				// wrapped and rethrown.
				prepareTxlfEditor(holder);

				// pass exception further
				throw new ActionServiceException(e);
			}

			prepareTxlfEditor(holder);
		} else {
			openSpelcheckUnavailableWarning(data, blProject);
		}

		// On an aborted monitor the editor is prepared again, even after the call above.
		if (processMonitor.isAborted()) {
			prepareTxlfEditor(holder);
		}

		processMonitor.finished();

		if (endOfSearch) {
			showEndOfActionMessage(data);
		}
	}

}
