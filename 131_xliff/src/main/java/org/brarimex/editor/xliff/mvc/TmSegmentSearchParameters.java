/*
 * Request parameters for the TM segment search; adds nothing to its base class.
 */
package org.brarimex.editor.xliff.mvc;

import org.brarimex.editor.xliff.commons.mvc.AbstactXliffSegmentControllerParameters;

public class TmSegmentSearchParameters extends AbstactXliffSegmentControllerParameters {
}
