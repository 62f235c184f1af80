/*
 * Creates a new SplitMerger for the given configuration on every call.
 */
package org.brarimex.editor.xliff.segment.splitmerge;

import org.apache.commons.configuration.Configuration;
import org.brarimex.tm3.segmenter.splitmerge.SplitMerger;

public class SplitMergeFactory {

	public SplitMerger getSplitMerger(Configuration configuration) {
		return new SplitMerger(configuration);
	}

}
