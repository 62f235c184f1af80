// Stand-in for the maker's file filter library (filters3): finds the filter that can convert a
// file.
package org.brarimex.filters3.filtermanager;

import java.io.File;
import java.util.List;

import org.brarimex.filters3.filterservice.ContentDetectorInfo;

public interface FilterManagerService<T> {

	/** The first registered filter that can convert the file, or null. */
	ContentDetectorInfo<T> getContentDetector(File file, List<?> additionalFiles);
}
