/*
 * Event payload that hands the id of a freshly created TM to PcImportIntoNewTmSequencer for its
 * pcCreateLocalTm event.
 */
package org.brarimex.editor.project.desktop.creation.tm.imports;

import org.brarimex.editor.actions.services.sequence.EventParameter;

public class PcImportIntoNewTmEventParam implements EventParameter {

	private final String _tmId;

	public PcImportIntoNewTmEventParam(String tmId) {
		_tmId = tmId;
	}

	public String getTmId() {
		return _tmId;
	}
}
