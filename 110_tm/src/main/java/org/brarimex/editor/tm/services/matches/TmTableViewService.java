package org.brarimex.editor.tm.services.matches;

import java.util.List;

import org.brarimex.editor.tm.services.TmTableServiceConfiguration;
import org.brarimex.tm3.api.XliffTmSegment;

public interface TmTableViewService {
    
    /**
     * Kept only for callers that still refer to these names.
     */
    @Deprecated
    public static final String CHARACTERS = "characters";

    @Deprecated
    public static final String WORDS = "words";

    /**
     * Creates table representation meant for viewing TM search results.
     * 
     * @param matches
     *        list of TM matches
     * @return table rows
     */
    List<Object> createTableList(List<XliffTmSegment> matches, TmTableServiceConfiguration configuration, String differenceHighlightOption);
    
    /**
     * Unlike createTableList, this takes no difference highlight option.
     */
    List<Object> createTableListConcordanceMode(List<XliffTmSegment> matches, TmTableServiceConfiguration configuration);
}
