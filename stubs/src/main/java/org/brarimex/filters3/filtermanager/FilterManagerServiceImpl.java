// Stand-in for the maker's file filter library (filters3): the filter manager, registered as
// FilterManagerServiceOSGi (OSGI-INF/FilterManagerServiceImpl.xml). It starts with the built-in
// filters (XLIFF, plain text) and holds the clones that projects register.
package org.brarimex.filters3.filtermanager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brarimex.filters3.filterservice.AbstractFilterService;
import org.brarimex.filters3.filterservice.ContentDetector;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.text.TextFilterServiceImpl;
import org.brarimex.filters3.filterservice.xliff.osgi.services.impl.XliffFilterServiceImpl;

public class FilterManagerServiceImpl implements FilterManagerServiceOSGi<FilterService> {

	private final List<FilterService> _filters = new CopyOnWriteArrayList<>();

	public FilterManagerServiceImpl() {
		_filters.add(new XliffFilterServiceImpl());
		_filters.add(new TextFilterServiceImpl());
	}

	@Override
	public ContentDetectorInfo<FilterService> getContentDetector(File file, List<?> additionalFiles) {
		return getContentDetector(file, additionalFiles, null);
	}

	@Override
	public ContentDetectorInfo<FilterService> getContentDetector(File file, List<?> additionalFiles,
			ValidationCallback<FilterService> callback) {
		for (FilterService filter : _filters) {
			if (callback == null || callback.validate(filter)) {
				ContentDetectorInfo<FilterService> info = filter.supports(file, additionalFiles);
				if (info != null) {
					return info;
				}
			}
		}
		return null;
	}

	@Override
	public FilterService getContentDetectorByDatatype(String datatype) {
		for (FilterService filter : _filters) {
			if (!filter.isClone() && filter instanceof AbstractFilterService
					&& ((AbstractFilterService) filter).getDatatype().equalsIgnoreCase(String.valueOf(datatype))) {
				return filter;
			}
		}
		return null;
	}

	@Override
	public FilterService getContentDetectorByPrettyName(String prettyName) {
		for (FilterService filter : _filters) {
			if (!filter.isClone() && filter.getPrettyNames().contains(prettyName)) {
				return filter;
			}
		}
		return null;
	}

	@Override
	public Map<String, String> getPrettyNameExtensionPairs() {
		Map<String, String> pairs = new LinkedHashMap<>();
		for (FilterService filter : _filters) {
			if (!filter.isClone()) {
				List<String> patterns = new ArrayList<>();
				for (String extension : filter.getSupportedExtensions()) {
					patterns.add("*." + extension);
				}
				for (String prettyName : filter.getPrettyNames()) {
					pairs.put(prettyName, String.join(";", patterns));
				}
			}
		}
		return pairs;
	}

	@Override
	public List<FilterService> getRegisteredContentDetectors() {
		return new ArrayList<>(_filters);
	}

	@Override
	public List<String> getSupportedExtensions() {
		List<String> extensions = new ArrayList<>();
		for (FilterService filter : _filters) {
			for (String extension : filter.getSupportedExtensions()) {
				if (!extensions.contains(extension)) {
					extensions.add(extension);
				}
			}
		}
		return extensions;
	}

	@Override
	public void registerContentDetectorService(ContentDetector<FilterService> contentDetector) {
		_filters.add((FilterService) contentDetector);
	}

	@Override
	public void unregisterContentDetectorService(ContentDetector<FilterService> contentDetector) {
		_filters.remove(contentDetector);
	}
}
