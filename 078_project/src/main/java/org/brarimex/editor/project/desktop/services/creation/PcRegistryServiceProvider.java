package org.brarimex.editor.project.desktop.services.creation;

/**
 * Provides temporary registry for creation of parameters needed to create
 * project.
 */
public interface PcRegistryServiceProvider {

	/**
	 * Returns the registry used to collect project creation parameters.
	 */
	public PcRegistryService providePcRegistryService();
}
