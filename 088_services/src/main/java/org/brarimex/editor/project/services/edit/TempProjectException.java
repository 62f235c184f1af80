/*
 * Declares a checked error type for temporary project data; every constructor passes its arguments
 * unchanged to the matching ViewableException constructor.
 */
package org.brarimex.editor.project.services.edit;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * Subtypes ViewableException so a handler for that base type also catches this error.
 */
public class TempProjectException extends ViewableException {

	/**
	 * Fixed serial version so serialized instances stay compatible while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = -8288290655990129189L;

	public TempProjectException() {
		super();
	}

	public TempProjectException(boolean viewable) {
		super(viewable);
	}

	public TempProjectException(String msg) {
		super(msg);
	}

	public TempProjectException(String msg, boolean viewable) {
		super(msg, viewable);
	}

	public TempProjectException(String msg, Throwable e) {
		super(msg, e);
	}

	public TempProjectException(String msg, Throwable e, boolean viewable) {
		super(msg, e, viewable);
	}

	public TempProjectException(Throwable e) {
		super(e);
	}

	public TempProjectException(Throwable e, boolean viewable) {
		super(e, viewable);
	}

	public TempProjectException(ViewableException e) {
		super(e);
	}

}
