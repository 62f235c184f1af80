/*
 * Holds the 1-based position of a placeable within a segment's target, shared by the prepare and
 * perform parameter classes for placeable editing.
 */
package org.brarimex.editor.xliff.mvc.edit.placeable;

import org.brarimex.editor.xliff.commons.mvc.AbstactXliffSegmentControllerParameters;

public abstract class AbstractEditPlaceableParameter extends AbstactXliffSegmentControllerParameters {

	private int _placeablePosition;

	public int getPlaceablePosition() {
		return _placeablePosition;
	}

	public void setPlaceablePosition(int placeablePosition) {
		_placeablePosition = placeablePosition;
	}
}
