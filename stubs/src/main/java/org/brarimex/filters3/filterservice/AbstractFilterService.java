// Stand-in for the maker's file filter library (filters3): what the built-in filters share: name,
// datatype and extensions, the settings a clone was made with, detection by extension; each is also
// the reader the analyzer asks for (XliffParagraphReader).
package org.brarimex.filters3.filterservice;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation3.xliff.filters.XliffParagraphReader;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.notification.XliffNotificationException;
import org.brarimex.foundation3.xliff.notification.XliffNotificationInfo;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;
import org.brarimex.foundation3.xliff.notification.XliffNotificationTypeEnum;

public abstract class AbstractFilterService implements FilterService, XliffParagraphReader {

	private boolean _clone;

	private Configuration _contentDetectionConfiguration;

	private final String _datatype;

	private final List<String> _extensions;

	private final String _prettyName;

	protected AbstractFilterService(String prettyName, String datatype, String... extensions) {
		_prettyName = prettyName;
		_datatype = datatype;
		_extensions = List.of(extensions);
	}

	@Override
	public void createPdfPreview(File sourceFile, XliffDocument document, File previewFile,
			Configuration configuration, XliffNotificationListener listener) throws FilterServiceException {
		throw new FilterServiceException(_prettyName + " files have no PDF preview.");
	}

	@Override
	public Configuration getContentDetectionConfiguration() {
		return _contentDetectionConfiguration;
	}

	/** The datatype of the XLIFF files this filter writes. */
	public String getDatatype() {
		return _datatype;
	}

	@Override
	public FilterService getNewInstance() {
		AbstractFilterService instance = newInstance();
		instance._clone = true;
		return instance;
	}

	@Override
	public List<String> getPrettyNames() {
		return List.of(_prettyName);
	}

	@Override
	public List<String> getSupportedExtensions() {
		return _extensions;
	}

	@Override
	public void initializeContentDetection(Configuration configuration) {
		_contentDetectionConfiguration = configuration;
	}

	@Override
	public boolean isClonable() {
		return false;
	}

	@Override
	public boolean isClone() {
		return _clone;
	}

	@Override
	public ContentDetectorInfo<FilterService> supports(File file, List<?> additionalFiles) {
		if (file == null || !file.isFile()) {
			return null;
		}
		String name = file.getName();
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		return name.contains(".") && _extensions.contains(extension) && accepts(file)
				? new ContentDetectorInfo<>(_prettyName, file, this)
				: null;
	}

	@Override
	public boolean supportsPdfPreview() {
		return false;
	}

	/** Whether the content of a file with a supported extension is one this filter reads. */
	protected boolean accepts(File file) {
		return true;
	}

	/** A new unconfigured filter of this kind. */
	protected abstract AbstractFilterService newInstance();

	/**
	 * The value of a setting: from the configuration given, else from the settings this filter
	 * was made with, else the default.
	 */
	protected String setting(Configuration configuration, String key, String defaultValue) {
		for (Configuration source : new Configuration[] { configuration, _contentDetectionConfiguration }) {
			String value = source == null ? null : source.getString(key);
			if (value != null && !value.isEmpty()) {
				return value;
			}
		}
		return defaultValue;
	}

	/**
	 * Tells the listener how far the work is; throws XliffNotificationException when it asks to
	 * stop.
	 */
	protected static void notifyProgress(XliffNotificationListener listener, XliffNotificationTypeEnum type,
			float percentage) {
		if (listener != null && !listener.handleEvent(
				new XliffNotificationInfo(type, System.currentTimeMillis(), percentage, null))) {
			throw new XliffNotificationException("Cancelled by the user");
		}
	}
}
