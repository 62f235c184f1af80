/*
 * Holds a single flag saying whether new locales should be added, which
 * AddBilingualProjectController wraps in a ProjModifyProjectEventParam.
 */
package org.brarimex.editor.project.edit;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class AddBilingualProjectParameter extends AbstractWuiControllerParameter {
	
	/**
	 * False until setAddNewLocales is called.
	 */
	private boolean _addNewLocales;

	/**
	 * @return the addNewLocales
	 */
	public boolean isAddNewLocales() {
		return _addNewLocales;
	}

	/**
	 * @param addNewLocales the addNewLocales to set
	 */
	public void setAddNewLocales(boolean addNewLocales) {
		_addNewLocales = addNewLocales;
	}
	
	

}
