/*
 * Checks whether a glossary can be added to a project configuration, and whether a glossary
 * connection is remote. The add check looks for the location first and then for the symbolic name.
 * Each check asks the configuration item and throws GlossaryValidatorException, marked viewable,
 * if the value is already in use. The glossaryId goes to both lookups unchanged, and the
 * four-argument overload passes null.
 */
package org.brarimex.editor.glossary.validation;

import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;

/**
 * It has methods for checks: are glossaryName and pathToGloss already used? is
 * glossary remote or local?.
 * 
 */

public class GlossaryValidator {
	/**
	 * Format strings from Messages, each filled by String.format with one argument: the
	 * descriptive location or the glossary name.
	 */
	protected static final String ALREADY_ADDED_GLOSS_WITH_LOCATION_VIEWABLE = Messages
			.getString("GlossaryValidator.0");
	protected static final String ALREADY_ADDED_GLOSS_WITH_NAME_VIEWABLE = Messages
			.getString("GlossaryValidator.1");

	public void checkAddingGlossary(
			GlossaryProjectConfigurationItem glossTransConf,
			String pathToGloss, String descriptiveLocation,
			String glossaryName) {
		String glossaryId = null;
		// The null id is passed on as is, so the lookups decide what a missing id means.
		this.checkAddingGlossary(glossTransConf, pathToGloss,
				descriptiveLocation, glossaryName, glossaryId);
	}

	public void checkAddingGlossary(
			GlossaryProjectConfigurationItem glossTransConf,
			String pathToGloss, String descriptiveLocation,
			String glossaryName, String glossaryId) {
		// The location is checked before the name, so a glossary that clashes on both reports only
		// the location.
		this.checkLocation(glossTransConf, pathToGloss, descriptiveLocation,
				glossaryId);
		this.checkSymbName(glossTransConf, glossaryName, glossaryId);
	}

	public boolean isRemote(GlossaryConnectionDescriptor glossaryConnDescription) {
		// Only these three descriptor types count as remote, and a null descriptor gives false
		// because instanceof is false for null.
		return glossaryConnDescription instanceof HttpGlossaryConnectionDescriptor
				|| glossaryConnDescription instanceof WfaGlossaryConnectionDescriptor
				|| glossaryConnDescription instanceof GlGlossaryConnectionDescriptor;
	}
	
	public boolean isRemote(String glossaryType) {
		// The match is exact and case-sensitive, so "HTTP" gives false; null also gives false
		// because equals is called on the literal.
		return "http".equals(glossaryType)
				|| "wfa".equals(glossaryType)
				|| "gl".equals(glossaryType);
	}
	
	private void checkLocation(
			GlossaryProjectConfigurationItem glossTransConf,
			String pathToGloss, String descriptiveLocation, String glossaryId) {
		if (glossTransConf.containsGlossaryWithUrl(pathToGloss, glossaryId)) {
			throw new GlossaryValidatorException(String.format(
					ALREADY_ADDED_GLOSS_WITH_LOCATION_VIEWABLE,
					new Object[] { descriptiveLocation }), true);
		}
	}

	private void checkSymbName(
			GlossaryProjectConfigurationItem glossTransConf,
			String glossaryName, String glossaryId) {
		if (glossTransConf.containsGlossaryWithSimbolicName(glossaryName,
				glossaryId)) {
			throw new GlossaryValidatorException(String.format(
					ALREADY_ADDED_GLOSS_WITH_NAME_VIEWABLE,
					new Object[] { glossaryName }), true);
		}
	}

}
