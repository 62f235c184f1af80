/*
 * Handles the answer to the missing-dictionary dialog. The dialog is always closed. If its check
 * box was ticked, the application's missing-dictionary warning is switched off and saved. The
 * pressed button then decides whether the parameter is marked to go on without the dictionaries or
 * further processing is skipped.
 */
package org.brarimex.editor.xliff.spellcheck;

import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;

public class MissingDictionaryPreprocessor implements ParameterPreprocessor {

	@Override
	public ParameterPreprocessorResponse processParameter(final Object parameter, final DialogResponse dialogResponse)
			throws PendingException {
		// The parameter must implement MissingSpellcheckDictionaryParameter, or the cast throws
		// ClassCastException.
		final MissingSpellcheckDictionaryParameter param = (MissingSpellcheckDictionaryParameter) parameter;
		final ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();

		preprocessorResponse.setCloseMessageDialog(true);

		// The setting is saved before the button is examined, so it persists even when an unknown
		// button makes the method throw.
		if (dialogResponse.isCheckBoxChecked()) {
			final UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
					.getCurrentApplicationConfigurationItemHolder();
			final WarningsConfigurationItem warningsItem = currentApplicationItemHolder
					.getProjectConfigurationItem(WarningsConfigurationItem.class);
			warningsItem.setShowMissingSpellcheckDictionaryWarn(false);
			currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
		}

		// 0: continue without the missing dictionaries, 1: stop further processing
		switch (dialogResponse.getPressedKey()) {
		case 0:
			param.setSkipMissingDictionaries(true);
			break;

		case 1:
			preprocessorResponse.setSkipFuther(true);
			break;

		// Any other key value is reported as a PendingException.
		default:
			throw new PendingException(
					String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
		}

		return preprocessorResponse;
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}
}
