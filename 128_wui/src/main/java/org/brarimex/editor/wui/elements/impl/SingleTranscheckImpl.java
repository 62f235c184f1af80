/*
 * Holds the translation-check errors and fonts for one element and renders them into a state map.
 * setErrors, and setFonts when the fonts actually change, call invalidateState, and createState
 * always writes both the numbered error list and the font definition. The source and target
 * locales are only stored and returned; they do not enter the state.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.wui.commons.elements.FontHolder;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.commons.services.impl.SimpleCacheableElement;
import org.brarimex.editor.wui.elements.SingleTranscheck;
import org.brarimex.editor.wui.elements.WuiTranscheckError;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.foundation.locale.Locale;

public class SingleTranscheckImpl extends SimpleCacheableElement implements
		SingleTranscheck {

	private static final String CAUSE = "cause";

	private static final String EXPLANATION = "explanation";

	private static final String ID = "id";

	private static final String WARNING = "warning";

	protected static final String VIEW_TRANSCHECK_ERRORS = "transcheckErrors";

	private List<WuiTranscheckError> _errors;

	private FontHolder _fontHolder;

	private String _id;

	private Locale _sourceLocale;

	private Locale _targetLocale;

	public SingleTranscheckImpl(String id) {
		setId(id);
		// Key order source, target, otherColumns gives indices 0, 1 and 2, read by the font
		// getters and written by setFonts.
		setFontHolder(new FontHolder(new String[] { "source", "target", "otherColumns" }));
	}

	@Override
	public String getElementName() {
		return null;
	}

	@Override
	public List<WuiTranscheckError> getErrors() {
		return _errors;
	}

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public FontDescriptor getMetadataFont() {
		return getFontHolder().getFonts()[2];
	}

	@Override
	public FontDescriptor getSourceFont() {
		return getFontHolder().getFonts()[0];
	}

	@Override
	public Locale getSourceLocale() {
		return _sourceLocale;
	}

	@Override
	public FontDescriptor getTargetFont() {
		return getFontHolder().getFonts()[1];
	}

	@Override
	public Locale getTargetLocale() {
		return _targetLocale;
	}

	@Override
	public void setErrors(List<WuiTranscheckError> errors) {
		_errors = errors;
		invalidateState();
	}

	@Override
	public void setFonts(FontDescriptor sourceFont, FontDescriptor targetFont,
			FontDescriptor metadataFont) throws WuiException {
		// invalidateState runs only when updateFonts reports a change, so passing identical fonts
		// does not invalidate.
		if (getFontHolder().updateFonts(new FontDescriptor[] { sourceFont, targetFont, metadataFont })) {
			invalidateState();
		}
	}

	@Override
	public void setSourceLocale(Locale locale) {
		_sourceLocale = locale;
	}

	@Override
	public void setTargetLocale(Locale locale) {
		_targetLocale = locale;
	}

	private FontHolder getFontHolder() {
		return _fontHolder;
	}

	private void processFonts(Map<String, Object> stateView) {
		stateView.put("fontDefinition", getFontHolder().getState());
	}

	/**
	 * Each error becomes a map with a 1-based id in list order plus warning, explanation and
	 * cause, e.g. three errors get ids 1, 2 and 3. A null or empty error list yields an empty
	 * list, so the key is always present.
	 */
	private void processTranscheckErrors(Map<String, Object> stateView) {
		List<Object> transcheckErrors = new ArrayList<Object>();
		List<WuiTranscheckError> errors = getErrors();

		if (errors != null) {
			int i = 1;
			for (WuiTranscheckError error : errors) {
				Map<String, Object> errorInfo = new HashMap<String, Object>();
				errorInfo.put(ID, i);
				errorInfo.put(WARNING, error.getWarning());
				errorInfo.put(EXPLANATION, error.getExplanation());
				errorInfo.put(CAUSE, error.getCause());
				transcheckErrors.add(errorInfo);
				i++;
			}
		}

		stateView.put(VIEW_TRANSCHECK_ERRORS, transcheckErrors);
	}

	private void setFontHolder(FontHolder fontHolder) {
		_fontHolder = fontHolder;
	}

	private void setId(String id) {
		_id = id;
	}

	@Override
	protected WuiStateImpl createState() {
		Map<String, Object> stateView = new HashMap<String, Object>();
		processTranscheckErrors(stateView);
		processFonts(stateView);

		return new WuiStateImpl(getElementName(), stateView);
	}

	@Override
	protected boolean postProcessReading() {
		// Always reports false and clears nothing; unlike the lookup element, this element has no
		// groups with modified marks to reset.
		return false;
	}
}
