/*
 * Mutable request bean for the terms panel action: document and glossary ids, the command type
 * string resolved to add, edit or remove, and term data. Not every field is required for every
 * command. The action writes dialogId itself before showing a delete warning. The confirmation
 * flag starts false and is set by the delete preprocessor.
 */
package org.brarimex.editor.xliff.glossary;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class UpdateTermsPanelParameters extends AbstractXliffActionParameter {
	private String _commandType;

	private String _description;

	private String _dialogId;

	private String _docId;

	private String _glossaryId;

	/**
	 * Id of the existing term in the glossary, required for edit and remove.
	 */
	private String _realTermId;

	private String _source;

	private String _target;

	/**
	 * Set true only after the user pressed Yes on the delete warning, so the rerun removes without
	 * asking again.
	 */
	private boolean _userConfirmedDeleteTerm;

	public String getCommandType() {
		return _commandType;
	}

	public String getDescription() {
		return _description;
	}

	public String getDialogId() {
		return _dialogId;
	}

	public String getDocId() {
		return _docId;
	}

	public String getGlossaryId() {
		return _glossaryId;
	}

	public String getRealTermId() {
		return _realTermId;
	}

	public String getSource() {
		return _source;
	}

	public String getTarget() {
		return _target;
	}

	public boolean isUserConfirmedDeleteTerm() {
		return _userConfirmedDeleteTerm;
	}

	public void setCommandType(String commandType) {
		_commandType = commandType;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public void setDialogId(String dialogId) {
		_dialogId = dialogId;
	}

	public void setDocId(String docId) {
		_docId = docId;
	}

	public void setGlossaryId(String glossaryId) {
		_glossaryId = glossaryId;
	}

	public void setRealTermId(String realTermId) {
		_realTermId = realTermId;
	}

	public void setSource(String source) {
		_source = source;
	}

	public void setTarget(String target) {
		_target = target;
	}

	public void setUserConfirmedDeleteTerm(boolean userConfirmedDeleteTerm) {
		_userConfirmedDeleteTerm = userConfirmedDeleteTerm;
	}

}
