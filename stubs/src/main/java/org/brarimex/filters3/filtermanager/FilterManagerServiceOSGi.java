// Stand-in for the maker's file filter library (filters3): the filter manager service: the
// registered filters (the built-in ones and the configured clones), looked up by file, name or
// datatype.
package org.brarimex.filters3.filtermanager;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.brarimex.filters3.filterservice.ContentDetector;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;

public interface FilterManagerServiceOSGi<T> extends FilterManagerService<T> {

	/** Like getContentDetector(File, List), among the filters the callback accepts. */
	ContentDetectorInfo<T> getContentDetector(File file, List<?> additionalFiles, ValidationCallback<T> callback);

	/** The original (not cloned) filter writing XLIFF files of this datatype, or null. */
	T getContentDetectorByDatatype(String datatype);

	/** The original (not cloned) filter of this name, or null. */
	T getContentDetectorByPrettyName(String prettyName);

	/** Pretty name to extension patterns ("*.txt;*.text"), for file dialogs. */
	Map<String, String> getPrettyNameExtensionPairs();

	List<T> getRegisteredContentDetectors();

	/** All extensions the filters convert, without the dot. */
	List<String> getSupportedExtensions();

	void registerContentDetectorService(ContentDetector<T> contentDetector);

	void unregisterContentDetectorService(ContentDetector<T> contentDetector);
}
