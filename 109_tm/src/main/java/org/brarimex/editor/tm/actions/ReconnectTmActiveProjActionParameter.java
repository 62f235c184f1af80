/*
 * Input for reconnecting a single TM: the id of the open document, which selects the project, and
 * the TM id.
 */
package org.brarimex.editor.tm.actions;

public class ReconnectTmActiveProjActionParameter extends
		AbstractTmActionParameter {

	private String _docId;
	private String _tmId;

	public String getDocId() {
		return _docId;
	}

	public String getTmId() {
		return _tmId;
	}

	public void setDocId(final String docId) {
		_docId = docId;
	}

	public void setTmId(final String tmId) {
		_tmId = tmId;
	}
}
