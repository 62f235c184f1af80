/*
 * Request data for the local glossary dialog: the glossary id to show, ids already added to the
 * project, dialog init data, project source and target locale codes, and a readOnly flag. Values
 * are stored and returned as given. PcLoadModifyLocalGlossaryController checks every field except
 * readOnly, which it only copies into the model.
 */
package org.brarimex.editor.project.desktop.creation.glossary.modify;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class PcLoadModifyLocalGlossaryParameter extends AbstractWuiControllerParameter {

	private List<String> _alreadyAddedGlossaryIds;

	private String _glossaryId;

	private InitDialogData _initDialogData;

	private String _projectSourceLocale;

	private List<String> _projectTargetLocales;

	/**
	 * A primitive, so a request that never sets it yields false rather than null; the controller
	 * boxes it when putting it into the model.
	 */
	private boolean _readOnly;

	public List<String> getAlreadyAddedGlossaryIds() {
		return _alreadyAddedGlossaryIds;
	}

	public String getGlossaryId() {
		return _glossaryId;
	}

	public InitDialogData getInitDialogData() {
		return _initDialogData;
	}

	public String getProjectSourceLocale() {
		return _projectSourceLocale;
	}

	public List<String> getProjectTargetLocales() {
		return _projectTargetLocales;
	}

	public boolean isReadOnly() {
		return _readOnly;
	}

	public void setAlreadyAddedGlossaryIds(List<String> alreadyAddedGlossaryIds) {
		_alreadyAddedGlossaryIds = alreadyAddedGlossaryIds;
	}

	public void setGlossaryId(String glossaryId) {
		_glossaryId = glossaryId;
	}

	public void setInitDialogData(InitDialogData initDialogData) {
		_initDialogData = initDialogData;
	}

	public void setProjectSourceLocale(String projectSourceLocale) {
		_projectSourceLocale = projectSourceLocale;
	}

	public void setProjectTargetLocales(List<String> projectTargetLocales) {
		_projectTargetLocales = projectTargetLocales;
	}

	public void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
	}
}
