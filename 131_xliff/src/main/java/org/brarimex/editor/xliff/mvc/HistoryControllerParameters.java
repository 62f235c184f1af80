/*
 * Request parameters for HistoryController: a history type matched against the three constants, an
 * additionalRedo flag, and the index ordinal of the current segment, which is read only when
 * additionalRedo is set on an undo request.
 */
package org.brarimex.editor.xliff.mvc;

import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;

public class HistoryControllerParameters extends AbstractXliffControllerParameters {

	public static final String REDO = "redo"; //$NON-NLS-1$
	public static final String STATUS = "status"; //$NON-NLS-1$

	public static final String UNDO = "undo"; //$NON-NLS-1$
	/**
	 * These primitive fields default to false and 0 when the request omits them.
	 */
	private boolean _additionalRedo;
	private String _historyType;

	/** Index ordinal of the current segment  */
	private int _indexOrdinal;

	public String getHistoryType() {
		return _historyType;
	}

	public int getIndexOrdinal() {
		return _indexOrdinal;
	}

	public boolean isAdditionalRedo() {
		return _additionalRedo;
	}

	public void setAdditionalRedo(final boolean additionalRedo) {
		_additionalRedo = additionalRedo;
	}

	public void setHistoryType(final String historyType) {
		_historyType = historyType;
	}

	public void setIndexOrdinal(final int indexOrdinal) {
		_indexOrdinal = indexOrdinal;
	}

}
