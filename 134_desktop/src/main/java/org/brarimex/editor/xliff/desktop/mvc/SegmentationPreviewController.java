/*
 * Segments a sample text using segmentation settings from the preferences form and shows the
 * resulting segments in the preferences dialog. internalHandle validates the parameters, builds a
 * SegmentationConfigurationItem from them, and turns it into a segmenter configuration through
 * SegmentationConfigurationPreparator. It then segments the text, writes the segments into the
 * dialog and records the dialog state; the returned view has an empty model. checkParameters must
 * run first, because provideSegmentedText parses the type and locale again without catching parse
 * failures.
 */
package org.brarimex.editor.xliff.desktop.mvc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.xliff.desktop.project.SegmentationUIType;
import org.brarimex.editor.xliff.desktop.project.SegmentationUITypeUtils;
import org.brarimex.editor.xliff.project.config.SegmentationConfigurationItem;
import org.brarimex.editor.xliff.project.config.SegmentationConfigurationPreparator;
import org.brarimex.editor.xliff.project.config.SegmentationType;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.brarimex.tm3.segmenter.Segmenter;
import org.brarimex.tm3.segmenter.SegmenterFactory;

public class SegmentationPreviewController extends AbstractWuiController {

	/**
	 * These keys give the dialog content the layout {segmentationPreviewResult: {segments:
	 * [{segment: text}, ...]}}.
	 */
	private static final String SEGMENT = "segment"; //$NON-NLS-1$

	private static final String SEGMENTATION_PREVIEW_RESULT = "segmentationPreviewResult"; //$NON-NLS-1$

	private static final String SEGMENTS = "segments"; //$NON-NLS-1$

	protected static final String INVALID_LOCALE_LANGUAGE = "couldn't create abbreviations Locale from specified code"; //$NON-NLS-1$

	protected static final String INVALID_SEGMENTATION_TYPE = "invalid Segmentation Type"; //$NON-NLS-1$

	protected static final String LANGUAGE_NOT_SPECIFIED = "language for abbreviations not specified"; //$NON-NLS-1$

	protected static final String NO_SAMPLE_TEXT = "there is no sample text to be segmented"; //$NON-NLS-1$

	protected static final String SEGMENTATION_TYPE_NOT_SPECIFIED = "Segmentation Type isn't specified"; //$NON-NLS-1$

	/**
	 * Unlike the other messages, this one is read from the localized message bundle.
	 */
	protected static final String SPECIFY_SEGMENTATION_RULES_VIEWABLE = Messages
			.getString("SegmentationPreviewController.0"); //$NON-NLS-1$

	private final SegmentationConfigurationPreparator _segmentationPreparator = new SegmentationConfigurationPreparator();

	public Class<?> getParameterClass() {
		return SegmentationPreviewParameters.class;
	}

	/**
	 * The checks run in a fixed order (text, segmentation type, SRX path, language), and the first
	 * failure is thrown.
	 */
	private void checkParameters(SegmentationPreviewParameters param)
			throws ControllerServiceException {
		// Sample text should be specified
		if (StringUtils.isEmpty(param.getText())) {
			throw new ControllerServiceException(NO_SAMPLE_TEXT);
		}

		// Segmentation type should be specified
		String segmentationTypeString = param.getSegmentationType();
		if (StringUtils.isEmpty(segmentationTypeString)) {
			throw new ControllerServiceException(
					SEGMENTATION_TYPE_NOT_SPECIFIED);
		} else {
			// Segmentation type should have known value
			SegmentationUIType segmentationUIType;
			try {
				segmentationUIType = SegmentationUIType
						.parse(segmentationTypeString);
			} catch (IllegalArgumentException e) {
				throw new ControllerServiceException(
						INVALID_SEGMENTATION_TYPE, e);
			}

			// The path to the document, used to specify segmentation rules,
			// should be set in case of SRX segmentation
			if (segmentationUIType == SegmentationUIType.SRX
					&& StringUtils.isEmpty(param.getSrxFilePath())) {
				throw new ControllerServiceException(
						SPECIFY_SEGMENTATION_RULES_VIEWABLE, true);
			}
		}

		// Language should be specified to create segmentation abbreviation
		String language = param.getLanguage();
		if (StringUtils.isEmpty(language)) {
			throw new ControllerServiceException(LANGUAGE_NOT_SPECIFIED);
		} else {
			// Check Locale
			try {
				// The created Locale is discarded; only whether makeLocale throws matters here.
				Locale.makeLocale(language);
			} catch (LocaleException e) {
				throw new ControllerServiceException(
						INVALID_LOCALE_LANGUAGE);
			}
		}
	}

	/**
	 * Copies each form flag one-to-one into a new configuration item, converting the UI
	 * segmentation type into the stored SegmentationType.
	 */
	private SegmentationConfigurationItem createConfigurationItem(
			SegmentationPreviewParameters param, Locale language) {
		SegmentationConfigurationItem configurationItem = new SegmentationConfigurationItem();

		SegmentationUIType segmentationUIType = SegmentationUIType
				.parse(param.getSegmentationType());
		SegmentationType segmentationType = SegmentationUITypeUtils
				.convertToStoreSegmentationType(segmentationUIType);
		configurationItem.setSegmentationType(segmentationType);

		configurationItem
				.setSegmentationOnBreak(param.isSegmentationOnBreak());
		configurationItem
				.setCarriageReturnEsm(param.isCarriageReturnEsm());
		configurationItem.setLineFeedEsm(param.isLineFeedEsm());
		configurationItem.setNbspEsm(param.isNbspEsm());
		configurationItem.setSpaceEsm(param.isSpaceEsm());
		configurationItem.setTabEsm(param.isTabEsm());
		configurationItem.setRule1Enabled(param.isRule_1_enabled());
		configurationItem.setRule2Enabled(param.isRule_2_enabled());
		configurationItem.setRule3Enabled(param.isRule_3_enabled());
		configurationItem.setSrxFilePath(param.getSrxFilePath());

		// Abbreviations are split on commas and stored under the single preview language, so the
		// map always has exactly one entry.
		List<String> splited = org.brarimex.editor.commons.utils.StringUtils
				.split(param.getAbbreviations(), ","); //$NON-NLS-1$
		Map<Locale, List<String>> abbMap = new LinkedHashMap<>();
		abbMap.put(language, splited);

		configurationItem.setAbbreviationsMap(abbMap);
		// ESM characters are split with the project's StringUtils.split using an empty separator.
		configurationItem.setEsmCharacters(
				org.brarimex.editor.commons.utils.StringUtils
						.split(param.getEsmCharacters(), "")); //$NON-NLS-1$

		return configurationItem;
	}

	private SegmentationConfigurationPreparator getSegmentationPreparator() {
		return _segmentationPreparator;
	}

	/**
	 * Wraps each segment in a single-entry map keyed by segment, so ["A.", "B."] becomes
	 * [{segment: "A."}, {segment: "B."}]. A null list yields an empty list.
	 */
	private List<Object> prepareSegments(List<String> segments) {
		List<Object> list = new ArrayList<>();

		if (segments != null) {
			segments.forEach(
					s -> list.add(Collections.singletonMap(SEGMENT, s)));
		}

		return list;
	}

	/**
	 * The language is parsed again here, relying on checkParameters having already accepted it.
	 * The same Configuration is passed both to the factory and to getSegmenter, together with the
	 * locale.
	 */
	private List<String> provideSegmentedText(
			SegmentationPreviewParameters param) {
		Locale language = Locale.makeLocale(param.getLanguage());
		SegmentationConfigurationItem configurationItem = createConfigurationItem(
				param, language);
		Configuration configuration = getSegmentationPreparator()
				.createSegmenterConfiguration(configurationItem, language);

		SegmenterFactory factory = new SegmenterFactory(configuration);
		Segmenter segmenter = factory.getSegmenter(null, language,
				configuration);
		return segmenter.segment(param.getText());
	}

	/**
	 * Writes the result into the dialog registered for FrequentDialog.PREFERENCES, under that
	 * dialog's id, and then records the dialog state.
	 */
	private void wuiProcessing(List<String> segmentedText) {
		WuiDialog dialog = getWuiElementHolder()
				.getElement(WuiDialog.class);

		InitDialogData initDialogData = getInitDialogDataCollector()
				.getInitDialogData(FrequentDialog.PREFERENCES);

		String dialogId = initDialogData.getDialogId();

		Map<String, Object> dialogContentMap = new HashMap<>();
		Map<String, Object> segmentsMap = Collections
				.singletonMap(SEGMENTS, prepareSegments(segmentedText));
		dialogContentMap.put(SEGMENTATION_PREVIEW_RESULT, segmentsMap);

		dialog.updateDialog(dialogId, dialogContentMap, true);

		createState(dialog);
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) {
		SegmentationPreviewParameters param = (SegmentationPreviewParameters) parameter;

		checkParameters(param);

		List<String> segmentedText = provideSegmentedText(param);

		wuiProcessing(segmentedText);

		return new ModelAndView(new HashMap<String, Object>(), //
				"simpleWuiView"); //$NON-NLS-1$
	}

}
