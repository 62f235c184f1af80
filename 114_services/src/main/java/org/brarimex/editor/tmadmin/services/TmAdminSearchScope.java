package org.brarimex.editor.tmadmin.services;

/**
 * Specifies scope of searching for concordance query
 */
public enum TmAdminSearchScope {

	/**
	 * Search in source only
	 */
	SOURCE,

	/**
	 * Search in source and target both
	 */
	SOURCE_AND_TARGET,

	/**
	 * Search in target only
	 */
	TARGET
}
