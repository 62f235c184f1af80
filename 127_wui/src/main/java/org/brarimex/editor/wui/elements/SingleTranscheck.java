/*
 * Declares one translation-check view inside TranscheckTable: a list of WuiTranscheckError values,
 * source and target locales and three fonts, each readable back through a getter.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.wui.services.WuiSubElement;
import org.brarimex.foundation.locale.Locale;

public interface SingleTranscheck extends WuiSubElement {

    List<WuiTranscheckError> getErrors();

    FontDescriptor getMetadataFont();

    FontDescriptor getSourceFont();

    Locale getSourceLocale();

    FontDescriptor getTargetFont();

    Locale getTargetLocale();

    void setErrors(List<WuiTranscheckError> errors);

    void setSourceLocale(Locale sourceLocale);

    void setTargetLocale(Locale targetLocale);

    /**
     * Fonts come in one call, metadata first, and may be rejected with WuiException.
     */
    void setFonts(FontDescriptor metadataFont, FontDescriptor sourceFont, FontDescriptor targetFont)
            throws WuiException;

}
