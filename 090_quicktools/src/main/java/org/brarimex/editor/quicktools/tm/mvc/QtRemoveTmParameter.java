/*
 * Carries the ids of TMs to remove; QtRemoveTmController treats a null list as an error and an
 * empty list as having nothing to remove.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class QtRemoveTmParameter extends AbstractWuiControllerParameter {

	private List<String> _tmIds;

	public List<String> getTmIds() {
		return _tmIds;
	}

	public void setTmIds(final List<String> tmIds) {
		_tmIds = tmIds;
	}
}
