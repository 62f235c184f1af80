/*
 * Checks that SegmentationPreviewController.internalHandle refuses a request, by the message of a
 * ControllerServiceException, one invalid field at a time. Each case starts from valid(), an
 * APPLICATION request in en-US with two sentences, and breaks a single value.
 */
package org.brarimex.editor.xliff.desktop.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.junit.jupiter.api.Test;

/**
 * The preview refuses a request before segmenting when the text, the segmentation type, the SRX
 * file (for SRX) or the abbreviations language is missing or invalid.
 */
class SegmentationPreviewControllerTest {

	private static SegmentationPreviewParameters valid() {
		SegmentationPreviewParameters param = new SegmentationPreviewParameters();
		param.setText("One. Two.");
		param.setSegmentationType("APPLICATION");
		param.setLanguage("en-US");
		return param;
	}

	private static String refusal(SegmentationPreviewParameters param) {
		return assertThrows(ControllerServiceException.class,
				() -> new SegmentationPreviewController().internalHandle(param)).getMessage();
	}

	@Test
	void refusesIncompleteOrInvalidRequests() {
		SegmentationPreviewParameters param = valid();
		param.setText("");
		assertEquals(SegmentationPreviewController.NO_SAMPLE_TEXT, refusal(param));

		param = valid();
		param.setSegmentationType(null);
		assertEquals(SegmentationPreviewController.SEGMENTATION_TYPE_NOT_SPECIFIED, refusal(param));

		// The type is matched case-sensitively: "srx" is invalid, while "SRX" is accepted as a
		// type and then refused because no rules file is given.
		param = valid();
		param.setSegmentationType("srx");
		assertEquals(SegmentationPreviewController.INVALID_SEGMENTATION_TYPE, refusal(param));

		param = valid();
		param.setSegmentationType("SRX");
		assertEquals(SegmentationPreviewController.SPECIFY_SEGMENTATION_RULES_VIEWABLE, refusal(param));

		param = valid();
		param.setLanguage("");
		assertEquals(SegmentationPreviewController.LANGUAGE_NOT_SPECIFIED, refusal(param));

		param = valid();
		// "qq-ZZ" is shaped like a locale tag but must be rejected as an unknown language.
		param.setLanguage("qq-ZZ");
		assertEquals(SegmentationPreviewController.INVALID_LOCALE_LANGUAGE, refusal(param));
	}
}
