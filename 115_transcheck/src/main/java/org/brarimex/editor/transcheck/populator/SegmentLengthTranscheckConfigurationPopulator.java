/*
 * Moves the segment length check settings between editor properties and a TransCheckConfig in both
 * directions. The two methods copy the same twelve settings field for field, each method the
 * mirror of the other. They differ only in how the enabled state travels: it is written as a
 * WARNING entry and read back as the presence of any entry.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.SegmentLengthTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

/**
 * Copies the segment length check settings (length bounds, expansion bounds and their switches)
 * between the properties and the config.
 */
public class SegmentLengthTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

	@Override
	public void populateTransCheckConfig(TransCheckConfig transcheckConfig, TranscheckTestProperties property) {
		SegmentLengthTranscheckProperties properties = (SegmentLengthTranscheckProperties) property;

		// Disabling adds nothing and does not clear an entry already in the map.
		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKSEGMENTLENGTH,
					ValidationResultType.WARNING);
		}

		transcheckConfig.setSegmentlengthCheckExludeContextMatches(properties.isExcludeContextMatches());
		transcheckConfig.setSegmentlengthCheckExludeExactMatches(properties.isExcludeExactMatches());
		// Length and expansion bounds are copied unchanged in both directions; neither method
		// compares a minimum with its maximum.
		transcheckConfig.setSegmentlengthCheckMinLength(properties.getMinLength());
		transcheckConfig.setSegmentlengthCheckMaxLength(properties.getMaxLength());
		// Each expansion switch is copied alongside its bounds, and the bounds are passed even
		// when the switch is false.
		transcheckConfig.setSegmentlengthCheckCharExpansion(properties.isCharExpansion());
		transcheckConfig.setSegmentlengthCheckMinPartialCharExpansion(properties.getMinPartialCharExpansion());
		transcheckConfig.setSegmentlengthCheckMaxPartialCharExpansion(properties.getMaxPartialCharExpansion());
		transcheckConfig.setSegmentlengthCheckWordExpansion(properties.isWordExpansion());
		transcheckConfig.setSegmentlengthCheckMinPartialWordExpansion(properties.getMinPartialWordExpansion());
		transcheckConfig.setSegmentlengthCheckMaxPartialWordExpansion(properties.getMaxPartialWordExpansion());
		transcheckConfig.setSegmentlengthCheckMaxLenAttribute(properties.isMaxLenAttribute());
		transcheckConfig.setSegmentlengthCheckStrictCharLen(properties.isStrictCharLen());
	}

	@Override
	public void populateTranscheckItem(TranscheckTestProperties property, TransCheckConfig transcheckConfig,
			String fileName) {
		SegmentLengthTranscheckProperties properties = (SegmentLengthTranscheckProperties) property;

		// Enabled reads true for any result type, so a config holding another type under
		// CHECKSEGMENTLENGTH comes back enabled, and writing it again stores WARNING in its place.
		properties.setEnabled(
				transcheckConfig.getValidationChecks().get(ValidationCheckType.CHECKSEGMENTLENGTH) != null);
		properties.setExcludeContextMatches(transcheckConfig.isSegmentlengthCheckExludeContextMatches());
		properties.setExcludeExactMatches(transcheckConfig.isSegmentlengthCheckExludeExactMatches());
		// Every value is copied without a null check, so the properties end up equal to the
		// config, field by field.
		properties.setMinLength(transcheckConfig.getSegmentlengthCheckMinLength());
		properties.setMaxLength(transcheckConfig.getSegmentlengthCheckMaxLength());
		properties.setCharExpansion(transcheckConfig.isSegmentlengthCheckCharExpansion());
		properties.setMinPartialCharExpansion(transcheckConfig.getSegmentlengthCheckMinPartialCharExpansion());
		properties.setMaxPartialCharExpansion(transcheckConfig.getSegmentlengthCheckMaxPartialCharExpansion());
		properties.setWordExpansion(transcheckConfig.isSegmentlengthCheckWordExpansion());
		properties.setMinPartialWordExpansion(transcheckConfig.getSegmentlengthCheckMinPartialWordExpansion());
		properties.setMaxPartialWordExpansion(transcheckConfig.getSegmentlengthCheckMaxPartialWordExpansion());
		properties.setMaxLenAttribute(transcheckConfig.isSegmentlengthCheckMaxLenAttribute());
		properties.setStrictCharLen(transcheckConfig.isSegmentlengthCheckStrictCharLen());
	}
}
