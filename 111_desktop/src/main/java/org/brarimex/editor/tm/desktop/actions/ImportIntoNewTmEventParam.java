/*
 * Immutable sequencer event parameter holding the TM descriptor that CreateLocalTmAction sets,
 * either the created TM or, when a dialog stopped the run, the uncreated one.
 */
package org.brarimex.editor.tm.desktop.actions;

import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;

public class ImportIntoNewTmEventParam implements EventParameter {

	private final TmConnectionDescriptor _descriptor;

	public ImportIntoNewTmEventParam(TmConnectionDescriptor descriptor) {
		_descriptor = descriptor;
	}

	public TmConnectionDescriptor getDescriptor() {
		return _descriptor;
	}
}
