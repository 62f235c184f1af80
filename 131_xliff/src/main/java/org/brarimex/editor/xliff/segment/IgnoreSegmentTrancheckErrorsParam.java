/*
 * Request parameters for ignoring transcheck errors, adding to the inherited segment parameters
 * only an array of error codes, which the controller requires to be non-empty.
 */
package org.brarimex.editor.xliff.segment;

import org.brarimex.editor.xliff.commons.mvc.AbstactXliffSegmentControllerParameters;

public class IgnoreSegmentTrancheckErrorsParam extends AbstactXliffSegmentControllerParameters {

	private String[] _transcheckErrors;

	public String[] getTranscheckErrors() {
		return _transcheckErrors;
	}

	public void setTranscheckErrors(String[] transcheckErrors) {
		_transcheckErrors = transcheckErrors;
	}
}
