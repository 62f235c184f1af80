/*
 * Mutable holder for one EventParameter, null until setEventParam; ProgressActionData keeps an
 * instance of it as a final field.
 */
package org.brarimex.editor.actions.services;

import org.brarimex.editor.actions.services.sequence.EventParameter;

public class SequencerData {

	private EventParameter _eventParam;

	public EventParameter getEventParam() {
		return _eventParam;
	}

	public void setEventParam(EventParameter eventParam) {
		_eventParam = eventParam;
	}
}
