package org.brarimex.editor.os.services;

/**
 * Callers obtain the service through this interface rather than choosing an implementation
 * themselves.
 */
public interface NativeSupportServiceProvider
{
	/**
	 * Get implementation of {@link NativeSupportService}
	 * 
	 * @return instance of {@link NativeSupportService}
	 */
	public NativeSupportService getNativeSupportService();
}
