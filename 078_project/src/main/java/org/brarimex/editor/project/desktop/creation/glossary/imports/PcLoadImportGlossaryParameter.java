/*
 * Carries the request data for the glossary import dialog: ids of glossaries already added to the
 * project, the dialog's init data, the project source locale code and the target locale codes. The
 * getters and setters store and return values without checks. PcLoadImportGlossaryController
 * rejects null init data or ids, invalid locale codes and a null or empty target list.
 */
package org.brarimex.editor.project.desktop.creation.glossary.imports;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class PcLoadImportGlossaryParameter extends AbstractWuiControllerParameter {

	private List<String> _alreadyAddedGlossaryIds;

	private InitDialogData _initDialogData;

	private String _projectSourceLocale;

	private List<String> _projectTargetLocales;

	public List<String> getAlreadyAddedGlossaryIds() {
		return _alreadyAddedGlossaryIds;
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

	public void setAlreadyAddedGlossaryIds(List<String> alreadyAddedGlossaryIds) {
		_alreadyAddedGlossaryIds = alreadyAddedGlossaryIds;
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

}
