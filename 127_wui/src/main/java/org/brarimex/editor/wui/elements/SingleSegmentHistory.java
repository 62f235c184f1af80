/*
 * Declares a sub-element holding the state for one XliffSegment's history. Callers set the segment
 * together with a SegmentHistoryOption, plus the source and target locales, the source, target and
 * metadata fonts and the editor layout item. Each of these can be read back except the history
 * option. A refresh-needed flag is raised through a no-argument setter.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.wui.services.WuiSubElement;
import org.brarimex.editor.xliff.standalone.SegmentHistoryOption;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public interface SingleSegmentHistory extends WuiSubElement {

    EditorLayoutConfigurationItem getEditorLayoutItem();

    FontDescriptor getMetadataFont();

    FontDescriptor getSourceFont();

    Locale getSourceLocale();

    FontDescriptor getTargetFont();

    Locale getTargetLocale();

    XliffSegment getXliffSegment();

    boolean isRefreshNeeded();

    void setEditorLayoutItem(EditorLayoutConfigurationItem editorLayoutItem);

    /**
     * The only setter here declared to throw WuiException, so callers must handle that checked
     * exception.
     */
    void setFonts(FontDescriptor sourceFont, FontDescriptor targetFont,
        FontDescriptor metadataFont) throws WuiException;

    void setRefreshNeeded();

    void setSourceLocale(Locale sourceLocale);

    void setTargetLocale(Locale targetLocale);

    void setXliffSegment(XliffSegment xliffSegment,
        SegmentHistoryOption historyOption);
}
