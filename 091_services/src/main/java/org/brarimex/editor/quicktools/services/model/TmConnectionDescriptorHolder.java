/*
 * Pairs a project name with a TmConnectionDescriptor and reads the location, symbolic name and
 * locales from that descriptor on each call. getCorrectedUrl passes the whole descriptor to
 * TmUrlHelper.correct instead of storing a URL, so the value is computed again on every call.
 */
package org.brarimex.editor.quicktools.services.model;

import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmUrlHelper;
import org.brarimex.foundation.locale.Locale;

public class TmConnectionDescriptorHolder {

	private final TmConnectionDescriptor _descriptor;
	private final String _projectName;

	/**
	 * descriptor must not be null, because every delegating getter dereferences it.
	 */
	public TmConnectionDescriptorHolder(String projectName, TmConnectionDescriptor descriptor) {
		_projectName = projectName;
		_descriptor = descriptor;
	}
	
	public String getCorrectedUrl() {
		return TmUrlHelper.correct(_descriptor);
	}

	public TmConnectionDescriptor getDescriptor() {
		return _descriptor;
	}

	public String getLocation() {
		return _descriptor.getDescriptiveLocation();
	}

	public String getProjectName() {
		return _projectName;
	}

	public Locale getSourceLocale() {
		return _descriptor.getSourceLocale();
	}

	public String getSymbolicName() {
		return _descriptor.getSymbolicName();
	}

	public Locale getTargetLocale() {
		return _descriptor.getTargetLocale();
	}
}
