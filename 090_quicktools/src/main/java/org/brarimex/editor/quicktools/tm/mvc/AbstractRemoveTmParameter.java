/*
 * Holds the ids of the TMs to remove; the remove controller rejects a null or empty list.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public abstract class AbstractRemoveTmParameter extends AbstractWuiControllerParameter {

	private List<String> _tmIds;

	public List<String> getTmIds() {
		return _tmIds;
	}

	public void setTmIds(List<String> tmIds) {
		this._tmIds = tmIds;
	}
}
