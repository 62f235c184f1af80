/*
 * Holds, immutably, a recovery action and a glossary id together with an error holder built from a
 * message and causer signature. The action says how to react, and the holder carries what is
 * reported.
 */
package org.brarimex.editor.glossary.services.impl;

import org.brarimex.editor.glossary.services.GlossaryServiceErrorHolder;

public class GlossaryServiceErrorInternal {

	private final GlossaryServiceErrorActionType _action;

	private final String _glossaryId;

	private final GlossaryServiceErrorHolder _glossaryServiceErrorHolder;

	/**
	 * The holder is built here, so callers pass plain strings, and all three fields are fixed for
	 * the life of the object.
	 */
	public GlossaryServiceErrorInternal(GlossaryServiceErrorActionType action, String glossaryId, String message,
			String causerSignature) {
		this._action = action;
		this._glossaryId = glossaryId;
		this._glossaryServiceErrorHolder = new GlossaryServiceErrorHolder(message, causerSignature);
	}

	public GlossaryServiceErrorActionType getAction() {
		return _action;
	}

	public String getGlossaryId() {
		return _glossaryId;
	}

	public GlossaryServiceErrorHolder getGlossaryServiceErrorHolder() {
		return _glossaryServiceErrorHolder;
	}

}
