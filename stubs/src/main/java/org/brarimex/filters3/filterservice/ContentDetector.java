// Stand-in for the maker's file filter library (filters3): a filter as the filter manager knows it,
// which recognises the files it can convert and can be cloned with its own settings.
package org.brarimex.filters3.filterservice;

import java.io.File;
import java.util.List;

import org.apache.commons.configuration.Configuration;

public interface ContentDetector<T> {

	/** The settings a clone was initialised with; null for an unconfigured filter. */
	Configuration getContentDetectionConfiguration();

	/** A new, unconfigured clone of this filter. */
	T getNewInstance();

	List<String> getPrettyNames();

	/** Extensions without the dot, e.g. "txt". */
	List<String> getSupportedExtensions();

	void initializeContentDetection(Configuration configuration);

	boolean isClonable();

	boolean isClone();

	/**
	 * Returns what was detected when this filter can convert the file, else null.
	 */
	ContentDetectorInfo<T> supports(File file, List<?> additionalFiles);
}
