/*
 * Passes a list of translation memory segments and a table configuration to one shared
 * TmTableConcordanceTransformCommon and returns the list it builds for the concordance table.
 */
package org.brarimex.editor.transform.transformers;

import java.util.List;

import org.brarimex.editor.transform.commons.TmTableConcordanceTransformCommon;
import org.brarimex.editor.transform.services.TmTableTransformConfiguration;
import org.brarimex.tm3.api.XliffTmSegment;

public class TmTableConcordanceTransformer
{

    /**
     * Static, so all instances of this class share this one commons object.
     */
    private static final TmTableConcordanceTransformCommon _tmTableConcordanceTransformCommon = new TmTableConcordanceTransformCommon();

    public List<Object> transformTmConcordanceData( List<XliffTmSegment> tmSegments,
                                                    TmTableTransformConfiguration configuration )
    {
        return getTmTableConcordanceTransformCommon().transformTmConcordanceData( tmSegments, configuration );

    }

    private TmTableConcordanceTransformCommon getTmTableConcordanceTransformCommon()
    {
        return _tmTableConcordanceTransformCommon;
    }
}
