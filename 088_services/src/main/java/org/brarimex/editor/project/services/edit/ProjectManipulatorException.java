/*
 * Declares the checked error for ProjectManipulatorService operations; every constructor passes
 * its arguments unchanged to the matching ViewableException constructor.
 */
package org.brarimex.editor.project.services.edit;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * Subtypes ViewableException so a handler for that base type also catches project manipulation
 * failures.
 */
public class ProjectManipulatorException extends ViewableException {

	/**
	 * Fixed serial version so serialized instances stay compatible while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = 6381488263258402333L;

	public ProjectManipulatorException() {
		super();
	}

	public ProjectManipulatorException(boolean viewable) {
		super(viewable);
	}

	public ProjectManipulatorException(String msg) {
		super(msg);
	}

	public ProjectManipulatorException(String msg, boolean viewable) {
		super(msg, viewable);
	}

	public ProjectManipulatorException(String msg, Throwable e) {
		super(msg, e);
	}

	public ProjectManipulatorException(String msg, Throwable e, boolean viewable) {
		super(msg, e, viewable);
	}

	public ProjectManipulatorException(Throwable e) {
		super(e);
	}

	public ProjectManipulatorException(Throwable e, boolean viewable) {
		super(e, viewable);
	}

	public ProjectManipulatorException(ViewableException e) {
		super(e);
	}

}
