/*
 * Gives segment processors shared tools for filling target text from TM search results. It holds
 * the TmService passed to the constructor. copySource writes a copied-source target through the
 * SegmentUpdaterService and marks the segment MODIFIED. getEngineId resolves a TM match's engine
 * through the project's name-to-engine map. prepareTmErrorMessage turns a search result's errors
 * into HTML text separated by "<br/>". Subclasses supply updateSegment to apply matches.
 */
package org.brarimex.editor.xliff.actions.translate;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.commons.error.ErrorMessageHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceErrorHolder;
import org.brarimex.editor.tm.services.TmServiceResult;
import org.brarimex.editor.tm.services.TranslationEngineInfo;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;
import org.brarimex.editor.xliff.segment.XliffTmSegmentWrapper;
import org.brarimex.editor.xliff.services.CopySourceServiceType;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.TranslatableContentScope;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.tm3.api.XliffTmSegment;

public abstract class AbstractTmTranslateProcessor extends
		AbstractSegmentsProcessor {

	private static final String TM_ERRORS_VIEWABLE = org.brarimex.editor.xliff.iteration.Messages
			.getString("AbstractTmTranslateProcessor.0");

	private TmService _tmService;

	protected AbstractTmTranslateProcessor(
			SegmentUpdaterService segmentUpdaterService, TmService tmService) {
		super(segmentUpdaterService);
		setTmService(tmService);
	}

	/**
	 * Appends something only when a general message exists: that message, then each error's causer
	 * signature, each followed by "<br/>".
	 */
	private void prepareGeneralTmErrorMessage(
			List<TmServiceErrorHolder> tmErrors,
			String generalTranslationErrorMessage, StringBuilder builder) {
		if (StringUtils.isNotEmpty(generalTranslationErrorMessage)) {
			builder.append(generalTranslationErrorMessage);
			builder.append("<br/>"); //$NON-NLS-1$
			for (ErrorMessageHolder e : tmErrors) {
				builder.append(e.getCauserSignature());
				builder.append("<br/>"); //$NON-NLS-1$
			}
		}
	}

	private void setTmService(TmService tmService) {
		_tmService = tmService;
	}

	/**
	 * Builds target content from the segment's source using the given copy option and stores it as
	 * a MODIFIED target update. It returns true every time, so callers count the segment as
	 * changed.
	 */
	protected boolean copySource(DocumentSegmentHolder segmentHolder,
			XliffDocumentHolder xliffHolder, CopySourceServiceType copySourceOption) {
		TranslatableContentBuilder.TranslatableContent translatableContent = getSegmentUpdaterService()
				.createTranslatableContent(xliffHolder,
						segmentHolder.getSegment(), copySourceOption);
		DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(
				segmentHolder, xliffHolder);
		updateParameter.setContent(translatableContent);
		updateParameter.setEditStatus(XliffSegmentEditStatus.MODIFIED);
		updateParameter.setContentScope(TranslatableContentScope.TARGET);

		getSegmentUpdaterService().updateDocumentSegment(updateParameter);
		return true;
	}

	/**
	 * Reads the engine map from the document's project configuration on each call and lets the
	 * wrapper match the TM segment against it.
	 */
	protected Integer getEngineId(XliffTmSegment tmSegment,
			XliffDocumentHolder xliffHolder) {
		TmProjectConfigurationItem tmItem = xliffHolder.getBlProject()
				.getProjectConfigurationItem(
						TmProjectConfigurationItem.class);

		Map<String, TranslationEngineInfo> engineMap = tmItem
				.getTmRepositoriesProviderHolder().getNameToEngineMap();

		XliffTmSegmentWrapper tmSegmentWrapper = new XliffTmSegmentWrapper(
				tmSegment);

		return tmSegmentWrapper.getEngineId(engineMap);
	}

	protected TmService getTmService() {
		return _tmService;
	}

	/**
	 * Returns an empty string when there are no TM errors, even if a general message is present.
	 * With general message "G" and two errors A and B the result is "G<br/>sigA<br/>sigB<br/>" +
	 * TM_ERRORS_VIEWABLE + "<br/>msgA<br/>msgB<br/>".
	 */
	protected String prepareTmErrorMessage(
			TmServiceResult<List<XliffTmSegment>> tmSearchResult) {
		StringBuilder builder = new StringBuilder();
		List<TmServiceErrorHolder> tmErrors = tmSearchResult.getTmErrors();
		String generalErrorMessage = tmSearchResult.getGeneralErrorMessage();

		if (CollectionUtils.isNotEmpty(tmErrors)) {
			prepareGeneralTmErrorMessage(tmErrors, generalErrorMessage, builder);
			builder.append(TM_ERRORS_VIEWABLE);
			builder.append("<br/>"); //$NON-NLS-1$
			for (ErrorMessageHolder e : tmErrors) {
				builder.append(e.getErrorMessage());
				builder.append("<br/>"); //$NON-NLS-1$
			}
		}

		return builder.toString();
	}

	protected abstract boolean updateSegment(
			DocumentSegmentHolder segmentHolder,
			List<XliffTmSegment> tmSegments,
			XliffDocumentHolder xliffDocumentHolder);
}
