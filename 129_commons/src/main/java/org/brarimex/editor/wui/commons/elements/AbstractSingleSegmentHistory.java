/*
 * Turns one XLIFF segment and its history option into a view state for the editor UI, together
 * with the fonts for the source, target and other columns. The segment and option are stored in
 * elements attached to the segment group, and changed fonts mark the font group modified.
 * createState adds the transformed history only when the segment group reports a valid state, and
 * the font definition only when the font group does, so a state may carry either part, both or
 * neither. postProcessReading then clears the modified flags and the refresh flag. Subclasses
 * supply the state key for the history and the transformer provider.
 */
package org.brarimex.editor.wui.commons.elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.preferences.services.items.DifferenceHighlightOption;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.transform.services.DifferenceHighlightTransformType;
import org.brarimex.editor.transform.services.SegmentTransformerServiceProvider;
import org.brarimex.editor.wui.commons.services.impl.SimpleCacheableElement;
import org.brarimex.editor.wui.elements.SingleSegmentHistory;
import org.brarimex.editor.wui.elements.UWuiElement;
import org.brarimex.editor.wui.elements.UWuiGroup;
import org.brarimex.editor.wui.elements.UWuiSingleElementGroup;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.xliff.standalone.SegmentHistoryOption;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public abstract class AbstractSingleSegmentHistory extends SimpleCacheableElement implements SingleSegmentHistory {

	protected static final String VIEW_SEGMENTS = "segments";

	private EditorLayoutConfigurationItem _editorLayoutItem;

	/**
	 * Both groups also count as valid while a refresh is requested, so after setRefreshNeeded the
	 * next createState emits fonts and segments even if nothing changed.
	 */
	@SuppressWarnings("serial")
	private final UWuiSingleElementGroup<FontHolder> _fontHolder = new UWuiSingleElementGroup<FontHolder>() {

		@Override
		public boolean isValidState() {
			return super.isValidState() || isRefreshNeeded();
		}
	};

	private final UWuiElement<SegmentHistoryOption> _historyOption;

	private String _id;

	/**
	 * Set by setRefreshNeeded and cleared only in postProcessReading, so it lasts until the next
	 * read.
	 */
	private boolean _refreshNeeded;

	private final UWuiElement<XliffSegment> _segment;

	/**
	 * Has the same refresh override as the font group; the segment and history option elements are
	 * attached to this group in the constructor.
	 */
	@SuppressWarnings("serial")
	private final UWuiGroup _segmentGroup = new UWuiGroup() {

		@Override
		public boolean isValidState() {
			return super.isValidState() || isRefreshNeeded();
		}
	};

	private Locale _sourceLocale;

	private Locale _targetLocale;

	private SegmentTransformerServiceProvider _transformerParent;

	protected AbstractSingleSegmentHistory(String id) {

		// Both elements join the segment group here, and the group is then marked modified so the
		// first state built already carries the history, which is an empty list while no segment
		// is set.
		_segment = new UWuiElement<XliffSegment>(getSegmentGroup());
		_historyOption = new UWuiElement<SegmentHistoryOption>(getSegmentGroup());
		getSegmentGroup().setModified(true);
		setId(id);
		// Labels are given in source, target, other-columns order, and that is the index order
		// getSourceFont, getTargetFont and getMetadataFont read (0, 1, 2).
		setFontHolderValue(new FontHolder(
				FontHolder.LABEL_FONT_SOURCE,
				FontHolder.LABEL_FONT_TARGET,
				FontHolder.LABEL_FONT_OTHER_COLUMNS));
	}

	public EditorLayoutConfigurationItem getEditorLayoutItem() {

		return _editorLayoutItem;
	}

	public String getElementName() {

		return null;
	}

	public String getId() {

		return _id;
	}

	public FontDescriptor getMetadataFont() {

		return getFontHolderValue().getFonts()[2];
	}

	public FontDescriptor getSourceFont() {

		return getFontHolderValue().getFonts()[0];
	}

	public Locale getSourceLocale() {

		return _sourceLocale;
	}

	public FontDescriptor getTargetFont() {

		return getFontHolderValue().getFonts()[1];
	}

	public Locale getTargetLocale() {

		return _targetLocale;
	}

	public XliffSegment getXliffSegment() {

		return getSegmentValue();
	}

	public boolean isRefreshNeeded() {

		return _refreshNeeded;
	}

	public void setEditorLayoutItem(EditorLayoutConfigurationItem layoutItem) {

		_editorLayoutItem = layoutItem;
	}

	public void setFonts(FontDescriptor sourceFont,
			FontDescriptor targetFont,
			FontDescriptor otherColumnsFont) throws WuiException {

		// updateFonts reports a change only if some column got a different name or size, or was
		// set or cleared; passing the current fonts again leaves the group unmodified.
		if (getFontHolderValue().updateFonts(sourceFont, targetFont, otherColumnsFont)) {
			getFontHolder().setModified(true);
		}
	}

	public void setRefreshNeeded() {

		_refreshNeeded = true;
	}

	public void setSourceLocale(Locale locale) {

		_sourceLocale = locale;
	}

	public void setTargetLocale(Locale locale) {

		_targetLocale = locale;
	}

	/**
	 * The option is checked before anything is stored, so a rejected call keeps the previous
	 * segment and option. A null segment is accepted with any option, including null.
	 */
	public void setXliffSegment(XliffSegment segment, SegmentHistoryOption historyOption) {

		checkParameters(segment, historyOption);
		setSegmentValue(segment);
		setHistoryOptionValue(historyOption);
	}

	@Deprecated
	private void checkParameters(XliffSegment segment, SegmentHistoryOption historyOption) {

		if (historyOption == null && segment != null) {
			throw new IllegalArgumentException("historyOption is null for a non-null segment");
		}
	}

	private UWuiSingleElementGroup<FontHolder> getFontHolder() {

		return _fontHolder;
	}

	private FontHolder getFontHolderValue() {

		return getFontHolder().getValue();
	}

	private UWuiElement<SegmentHistoryOption> getHistoryOption() {

		return _historyOption;
	}

	private SegmentHistoryOption getHistoryOptionValue() {

		return getHistoryOption().getValue();
	}

	private UWuiElement<XliffSegment> getSegment() {

		return _segment;
	}

	private UWuiGroup getSegmentGroup() {

		return _segmentGroup;
	}

	private XliffSegment getSegmentValue() {

		return getSegment().getValue();
	}

	private DifferenceHighlightTransformType parseDifferenceHighlightEnum() {

		// A null option fails at the switch with a NullPointerException, and the layout item must
		// be set before this runs.
		DifferenceHighlightOption differenceHighlightOption = getEditorLayoutItem().getDifferenceHighlightOption();

		DifferenceHighlightTransformType diffType;
		switch (differenceHighlightOption) {
		case WORDS_BASED:
			diffType = DifferenceHighlightTransformType.WORDS;
			break;
		case CHARACTERS_BASED:
			diffType = DifferenceHighlightTransformType.CHARACTERS;
			break;
		// Any other preference value cannot be mapped and aborts the whole state creation.
		default:
			throw new IllegalArgumentException(String.format("Can't convert diffHighlightOption type %s to Transformer diffHighlight type.", differenceHighlightOption));
		}

		return diffType;
	}

	private void setHistoryOptionValue(SegmentHistoryOption historyOption) {

		getHistoryOption().setValue(historyOption);
	}

	private void setSegmentValue(XliffSegment segment) {

		getSegment().setValue(segment);
	}

	@Override
	protected WuiStateImpl createState() {

		Map<String, Object> stateMap = new HashMap<String, Object>();

		if (getSegmentGroup().isValidState()) {
			XliffSegment segment = getSegmentValue();
			List<Object> segmentHistoryData;
			// With no segment the history key is still written, holding an empty array.
			if (segment == null) {
				segmentHistoryData = new ArrayList<Object>();
			} else {
				DifferenceHighlightTransformType differenceHighlightOption;
				// Far-east locales on either side force character-based highlighting over the
				// layout preference: a far-east target with a WORDS_BASED preference still gets
				// CHARACTERS. Both locales must be set once a segment is present.
				if (getSourceLocale().isFarEast() || getTargetLocale().isFarEast()) {
					differenceHighlightOption = DifferenceHighlightTransformType.CHARACTERS;
				} else {
					differenceHighlightOption = parseDifferenceHighlightEnum();
				}
				segmentHistoryData = getTransformerParent().provideSegmentTransformerService().transformSegmentHistory(getSegmentValue(), getHistoryOptionValue(), differenceHighlightOption);
			}
			// The history list becomes a JSON array stored under the subclass's key.
			stateMap.put(getTransformationResultKey(), JSONUtils.jsonArrayFromObject(JSONUtils.putAll(segmentHistoryData)));
		}

		if (getFontHolder().isValidState()) {
			stateMap.put(FontHolder.VIEW_FONT_DEFINITION, getFontHolderValue().getState());
		}

		return new WuiStateImpl(getElementName(), stateMap);
	}

	/**
	 * Key under which createState stores the JSON history array; each subclass names its own.
	 */
	protected abstract String getTransformationResultKey();

	protected SegmentTransformerServiceProvider getTransformerParent() {

		return _transformerParent;
	}

	@Override
	protected boolean postProcessReading() {

		// A group is reset only if it reports a valid state, the same test createState used to
		// include it.
		if (getFontHolder().isValidState()) {
			getFontHolder().setModified(false);
		}

		if (getSegmentGroup().isValidState()) {
			getSegmentGroup().setModified(false);
		}
		// Cleared after the group checks above, because those checks read it through the
		// overridden isValidState.
		_refreshNeeded = false;

		// Returning true makes readStateView mark both read and peek invalid and skip caching, so
		// every read calls createState again.
		return true; // always re-read last valid state
	}

	protected void setFontHolderValue(FontHolder fontHolder) {

		getFontHolder().setValue(fontHolder);
	}

	protected void setId(String id) {

		_id = id;
	}

	protected void setTransformerParent(SegmentTransformerServiceProvider trasformerParent) {

		_transformerParent = trasformerParent;
	}
}
