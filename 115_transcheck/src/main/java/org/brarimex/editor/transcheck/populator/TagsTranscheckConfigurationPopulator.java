/*
 * Copies the tag-check settings between a TagsTranscheckProperties object and a TransCheckConfig,
 * in both directions. populateTransCheckConfig writes the properties into the config, and
 * populateTranscheckItem reads the config back into the properties, so the two methods must stay
 * mirror images of each other.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.TagsTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class TagsTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {
	@Override
	public void populateTransCheckConfig(final TransCheckConfig transcheckConfig,
			final TranscheckTestProperties property) {
		// The cast requires the tag-specific properties subtype; any other subtype fails with
		// ClassCastException.
		final TagsTranscheckProperties properties = (TagsTranscheckProperties) property;

		// The check is registered at warning level only when enabled; a disabled property adds
		// nothing to the map.
		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKTAGS, ValidationResultType.WARNING);
		}

		transcheckConfig.setTagsCheckExludeContextMatches(properties.isExcludeContextMatches());

		transcheckConfig.setTagsCheckExludeExactMatches(properties.isExcludeExactMatches());

		transcheckConfig.setTagCheckNonFormatting(properties.isNonFormattingTags());
		transcheckConfig.setTagCheckSourceFormatting(properties.isSourceFormattingMissingInTarget());
		transcheckConfig.setTagCheckTargetFormatting(properties.isFormattingExistsInTargetButNotInSource());
	}

	@Override
	public void populateTranscheckItem(final TranscheckTestProperties property,
			final TransCheckConfig transcheckConfig, final String filePath) {
		final TagsTranscheckProperties properties = (TagsTranscheckProperties) property;

		// Enabled is derived from whether the map holds a non-null result for the tag check,
		// whatever its level, so this mirrors the put in the other method.
		final boolean enabled = transcheckConfig.getValidationChecks().get(ValidationCheckType.CHECKTAGS) != null;

		properties.setEnabled(enabled);
		properties.setExcludeContextMatches(transcheckConfig.isTagsCheckExludeContextMatches());
		properties.setExcludeExactMatches(transcheckConfig.isTagsCheckExludeExactMatches());

		properties.setNonFormattingTags(transcheckConfig.isTagCheckNonFormatting());
		properties.setSourceFormattingMissingInTarget(transcheckConfig.isTagCheckSourceFormatting());
		properties.setFormattingExistsInTargetButNotInSource(transcheckConfig.isTagCheckTargetFormatting());
	}
}
