package org.brarimex.editor.project.analyzer.services;

/**
 * Entry point for extracting unique segments and then populating their translations back.
 */
public interface ExtractPopulateUniquesService {

	/**
	 * Extracts unique segments from bilingments on certain parameters.
	 *
	 * @param extractConfiguration
	 */
	ExtractUniquesResult extract(ExtractUniquesConfiguration extractConfiguration);

	/**
	 * Populates translated unique segments and produces report if needed.
	 *
	 * @param populateConfig
	 */
	String populate(PopulateUniquesConfiguration populateConfig);

}
