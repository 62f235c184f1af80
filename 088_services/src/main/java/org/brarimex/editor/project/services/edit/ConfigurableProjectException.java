/*
 * Defines the checked error type for the configuration item containers in this package; each
 * constructor passes its arguments unchanged to the matching ViewableException constructor.
 * ItemContainer.setProjectConfigurationItem throws it when given a null item.
 */
package org.brarimex.editor.project.services.edit;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * Subtypes ViewableException so callers that handle that base type also catch configuration item
 * failures.
 */
public class ConfigurableProjectException extends ViewableException {

	/**
	 * Fixed serial version so serialized instances stay compatible while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = -5428821909825040392L;

	public ConfigurableProjectException() {
		super();
	}

	public ConfigurableProjectException(boolean viewable) {
		super(viewable);
	}

	public ConfigurableProjectException(String msg) {
		super(msg);
	}

	public ConfigurableProjectException(String msg, boolean viewable) {
		super(msg, viewable);
	}

	public ConfigurableProjectException(String msg, Throwable e) {
		super(msg, e);
	}

	public ConfigurableProjectException(String msg, Throwable e,
			boolean viewable) {
		super(msg, e, viewable);
	}

	public ConfigurableProjectException(Throwable e) {
		super(e);
	}

	public ConfigurableProjectException(Throwable e, boolean viewable) {
		super(e, viewable);
	}

	public ConfigurableProjectException(ViewableException e) {
		super(e);
	}

}
