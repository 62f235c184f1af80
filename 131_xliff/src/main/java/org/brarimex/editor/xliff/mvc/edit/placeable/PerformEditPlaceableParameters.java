/*
 * Request data for applying a placeable edit: the new placeable text and the id of the dialog to
 * close once the segment is updated.
 */
package org.brarimex.editor.xliff.mvc.edit.placeable;

public class PerformEditPlaceableParameters extends AbstractEditPlaceableParameter {

	private String _dialogId;

	private String _placeable;

	public String getDialogId() {
		return _dialogId;
	}

	public String getPlaceable() {
		return _placeable;
	}

	public void setDialogId(String dialogId) {
		_dialogId = dialogId;
	}

	public void setPlaceable(String placeable) {
		_placeable = placeable;
	}
}
