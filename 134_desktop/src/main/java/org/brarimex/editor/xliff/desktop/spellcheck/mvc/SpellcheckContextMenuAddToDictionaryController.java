/*
 * Adds the word a user picked from the spellcheck context menu to the whitelist dictionary of the
 * project that owns a given XLIFF document. internalHandle validates the parameter, looks up the
 * document through the registry service, and reads the project's spellcheck configuration item.
 * The registry service is set and cleared by the add/remove methods and read through synchronized
 * accessors. A word already in the whitelist counts as success. A failure raises a
 * ControllerServiceException, and success returns an empty model with the "simpleWuiView" view.
 */
package org.brarimex.editor.xliff.desktop.spellcheck.mvc;

import java.util.HashMap;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.brarimex.editor.spellcheck.services.whitelist.SpellcheckWhitelistDictionaryManipulator;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;

public class SpellcheckContextMenuAddToDictionaryController extends
		AbstractWuiController {

	/**
	 * Format template that receives the selected word through String.format when the word could
	 * not be added.
	 */
	protected static final String COULD_NOT_ADD_TO_DICTIONARY_VIEWABLE = Messages
			.getString("SpellcheckContextMenuAddToDictionaryController.0");
	protected static final String EMPTY_DOC_ID = "parameter docId must be specified";
	protected static final String EMPTY_SELECTED_MISSPELLED_WORD = "parameter selectedMisspelledWord must be specified";

	private XliffRegistryService _xliffRegistryService;

	@Override
	public Class<?> getParameterClass() {
		return SpellcheckContextMenuAddToDictionaryParameter.class;
	}

	/**
	 * Rejects, in this order, an empty word, a word that is only whitespace (for example "  "
	 * trims to ""), and an empty docId, each with its own message.
	 */
	private void checkParameters(
			SpellcheckContextMenuAddToDictionaryParameter param) {
		String selectedMisspelledWord = param.getSelectedMisspelledWord();
		if (StringUtils.isEmpty(selectedMisspelledWord)) {
			throw new ControllerServiceException(EMPTY_SELECTED_MISSPELLED_WORD);
		}

		// Runs only after the emptiness check above, so trim is never reached for a word that
		// failed it.
		if (StringUtils.isEmpty(selectedMisspelledWord.trim())) {
			throw new ControllerServiceException(EMPTY_SELECTED_MISSPELLED_WORD);
		}

		String docId = param.getDocId();
		if (StringUtils.isEmpty(docId)) {
			throw new ControllerServiceException(EMPTY_DOC_ID);
		}
	}

	/**
	 * Synchronized so a service set or cleared by the add/remove methods is seen by the thread
	 * handling the request.
	 */
	private synchronized XliffRegistryService getXliffRegistryService() {
		return _xliffRegistryService;
	}

	private synchronized void setXliffRegistryService(
			XliffRegistryService xliffRegistryService) {
		_xliffRegistryService = xliffRegistryService;
	}

	protected void addXliffRegistryService(XliffRegistryService service) {
		setXliffRegistryService(service);
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) {

		SpellcheckContextMenuAddToDictionaryParameter param = (SpellcheckContextMenuAddToDictionaryParameter) parameter;
		checkParameters(param);

		// The result is used directly, so the docId must name a document known to the registry.
		XliffDocumentHolderExtended holder = getXliffRegistryService()
				.getDocument(param.getDocId());
		BlProject blProject = holder.getBlProject();

		SpellcheckConfigurationItem spellcheckItem = blProject
				.getProjectConfigurationItem(SpellcheckConfigurationItem.class);

		String selectedWord = param.getSelectedMisspelledWord();
		boolean addedToDictionary = false;

		// When the item is not connected, addedToDictionary stays false and the request ends in
		// the error below.
		if (spellcheckItem.isConnected()) {

			SpellcheckWhitelistDictionaryManipulator dictionaryManipulator = spellcheckItem
					.getWhitelistDictionaryManipulator();

			// A word already in the whitelist is treated as added, so it is not added a second
			// time.
			if (dictionaryManipulator.containsMisspelledWord(selectedWord)) {
				addedToDictionary = true;
			} else {
				addedToDictionary = dictionaryManipulator
						.addToDictionary(selectedWord);
			}
		}

		if (!addedToDictionary) {
			String errorMessage = String.format(
					COULD_NOT_ADD_TO_DICTIONARY_VIEWABLE, selectedWord);
			throw new ControllerServiceException(errorMessage, true);
		}

		return new ModelAndView(new HashMap<String, Object>(),
				"simpleWuiView");
	}

	/**
	 * Clears the field only if the removed service equals the current one; removing any other
	 * service leaves the current one in place.
	 */
	protected void removeXliffRegistryService(XliffRegistryService service) {
		if (service.equals(getXliffRegistryService())) {
			setXliffRegistryService(null);
		}
	}
}
