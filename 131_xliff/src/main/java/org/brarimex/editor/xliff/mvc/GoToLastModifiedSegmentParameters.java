/*
 * Request parameters for moving to the last edited segment; adds no fields.
 */
package org.brarimex.editor.xliff.mvc;

import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;

public class GoToLastModifiedSegmentParameters extends AbstractXliffControllerParameters {

}
