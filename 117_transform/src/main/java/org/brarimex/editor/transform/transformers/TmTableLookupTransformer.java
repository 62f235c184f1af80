/*
 * Passes translation memory segments, a table configuration and a difference-highlight option
 * unchanged to one shared TmTableLookupTransformCommons and returns its list for the lookup table.
 */
package org.brarimex.editor.transform.transformers;

import java.util.List;

import org.brarimex.editor.transform.commons.TmTableLookupTransformCommons;
import org.brarimex.editor.transform.services.DifferenceHighlightTransformType;
import org.brarimex.editor.transform.services.TmTableTransformConfiguration;
import org.brarimex.tm3.api.XliffTmSegment;

public class TmTableLookupTransformer
{

    /**
     * Static and shared by every instance of this class; only the private getter below reads it.
     */
    private static final TmTableLookupTransformCommons _tmTableLookupTransformCommons = new TmTableLookupTransformCommons();

    public List<Object> transformTmLookupData( List<XliffTmSegment> tmSegments,
                                               TmTableTransformConfiguration configuration,
                                               DifferenceHighlightTransformType differenceHighlightOption )
    {
        return getTmTableLookupTransformCommons().transformTmLookupData( tmSegments, configuration,
                                                                         differenceHighlightOption );

    }

    private TmTableLookupTransformCommons getTmTableLookupTransformCommons()
    {
        return _tmTableLookupTransformCommons;
    }

}
