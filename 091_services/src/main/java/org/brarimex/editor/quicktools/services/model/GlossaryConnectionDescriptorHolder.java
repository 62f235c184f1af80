/*
 * Pairs a project name with a glossary connection descriptor. Every getter except getProjectName
 * and getDescriptor reads straight from the descriptor on each call, so the location, symbolic
 * name and locales always reflect the descriptor's current values.
 */
package org.brarimex.editor.quicktools.services.model;

import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.foundation.locale.Locale;

public class GlossaryConnectionDescriptorHolder {

	private final GlossaryConnectionDescriptor _descriptor;
	private final String _projectName;

	/**
	 * descriptor must not be null, because the delegating getters dereference it.
	 */
	public GlossaryConnectionDescriptorHolder(String projectName, GlossaryConnectionDescriptor descriptor) {
		_projectName = projectName;
		_descriptor = descriptor;
	}

	public GlossaryConnectionDescriptor getDescriptor() {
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
