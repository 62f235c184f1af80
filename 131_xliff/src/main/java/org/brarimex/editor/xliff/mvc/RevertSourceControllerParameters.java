/*
 * Request parameters for reverting a source; adds nothing to its base class.
 */
package org.brarimex.editor.xliff.mvc;

import org.brarimex.editor.xliff.commons.mvc.AbstactXliffSegmentControllerParameters;

public class RevertSourceControllerParameters extends AbstactXliffSegmentControllerParameters {

}
