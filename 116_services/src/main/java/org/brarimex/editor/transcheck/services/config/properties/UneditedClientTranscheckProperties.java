/*
 * Carries only the inherited enabled and modified flags and adds no options.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public class UneditedClientTranscheckProperties extends TranscheckTestProperties {

	public UneditedClientTranscheckProperties() {
		super();
	}

}
