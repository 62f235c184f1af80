/*
 * Serves the request that opens the segment filters configuration dialog. checkParam rejects
 * parameters whose InitDialogData is null. extendedHandle then returns the "simpleWuiView" view
 * with a model holding that init data and the short-segment maximum word count from the current
 * project's SegmentFiltersProjectConfigurationItem. getParameterClass names
 * LoadSegmentFiltersConfigurationDialogDataParameters, and both overrides cast the incoming
 * parameter to that type.
 */
package org.brarimex.editor.xliff.filter;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;

public class LoadSegmentFiltersConfigurationDialogDataController extends AbstractXliffController
{
    /**
     * Model key under which the configured maximum word count reaches the view.
     */
    private static final String SHORT_SEGMENT_FILTER_MAX_WORD_COUNT = "shortSegmentFilterMaxWordCount";

    @Override
    public Class<?> getParameterClass()
    {
        return LoadSegmentFiltersConfigurationDialogDataParameters.class;
    }

    /**
     * Looks the item up from the current application configuration holder on each call, so the
     * dialog gets the values in force when it opens.
     */
    private SegmentFiltersProjectConfigurationItem getSegmentFiltersItem()
    {
        return getProjectManager().getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(SegmentFiltersProjectConfigurationItem.class);
    }

    @Override
    protected void checkParam(AbstractXliffControllerParameters parameter, Bilingment document)
            throws ControllerServiceException
    {
        LoadSegmentFiltersConfigurationDialogDataParameters param = (LoadSegmentFiltersConfigurationDialogDataParameters) parameter;

        if (null == param.getInitDialogData())
        {
            throw new ControllerServiceException("initDialogData is null");
        }
    }

    @Override
    protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameter,
            XliffDocumentHolderExtended xliffContainer) throws ControllerServiceException
    {
        LoadSegmentFiltersConfigurationDialogDataParameters param = (LoadSegmentFiltersConfigurationDialogDataParameters) parameter;

        // A fresh map per request, holding exactly two entries.
        Map<String, Object> map = new HashMap<>();

        SegmentFiltersProjectConfigurationItem segmentFiltersItem = getSegmentFiltersItem();

        map.put(SHORT_SEGMENT_FILTER_MAX_WORD_COUNT, segmentFiltersItem.getShortSegmentFilterMaxWordCount());
        // The dialog's InitDialogData goes into the model unchanged; checkParam has already
        // ensured it is non-null.
        map.put("simpleWuiOpenDialogData", param.getInitDialogData());

        return new ModelAndView(map, "simpleWuiView");
    }
}
