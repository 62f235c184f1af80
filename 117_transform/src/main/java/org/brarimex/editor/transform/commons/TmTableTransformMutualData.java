/*
 * Turns XliffTmSegment data into plain maps and lists for a TM table row. providePrimaryTmData
 * collects the index, MT flag, TM name, workgroup, users, dates, engine ID and auto-correction
 * codes. provideTmAttributesData gives the segment's attributes in the configured order, leaving
 * out the hidden names. The content helpers and getRangeData build source/target content lists and
 * length/offset maps. One static SegmentsElementTransformer is shared by every instance and by
 * TmTableLookupTransformCommons, which calls these helpers for each segment. From the
 * TmTableTransformConfiguration it reads the engine name→ID map, the attribute order and the
 * hidden attribute names.
 */
package org.brarimex.editor.transform.commons;

import static org.brarimex.editor.transform.constants.MutualTransformUIConstants.LENGTH;
import static org.brarimex.editor.transform.constants.MutualTransformUIConstants.MODIFICATION_DATE;
import static org.brarimex.editor.transform.constants.MutualTransformUIConstants.MODIFICATION_USER;
import static org.brarimex.editor.transform.constants.MutualTransformUIConstants.OFFSET;
import static org.brarimex.editor.transform.constants.MutualTransformUIConstants.SOURCE;
import static org.brarimex.editor.transform.constants.MutualTransformUIConstants.TARGET;
import static org.brarimex.editor.transform.constants.TmSegmentsTransformUIConstants.CREATION_DATE;
import static org.brarimex.editor.transform.constants.TmSegmentsTransformUIConstants.CREATION_USER;
import static org.brarimex.editor.transform.constants.TmSegmentsTransformUIConstants.ENGINE_ID;
import static org.brarimex.editor.transform.constants.TmSegmentsTransformUIConstants.MACHINE_TRANSLATION;
import static org.brarimex.editor.transform.constants.TmSegmentsTransformUIConstants.REPLACEMENT_TYPES;
import static org.brarimex.editor.transform.constants.TmSegmentsTransformUIConstants.SEGMENT_INDEX;
import static org.brarimex.editor.transform.constants.TmSegmentsTransformUIConstants.TM_NAME;
import static org.brarimex.editor.transform.constants.TmSegmentsTransformUIConstants.WORKGROUP;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.transform.mutual.SegmentsElementTransformer;
import org.brarimex.editor.transform.mutual.TransformUtil;
import org.brarimex.editor.transform.services.TmTableTransformConfiguration;
import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.tm3.api.XliffTmSegment;

/**
 * Has no instance fields, so each helper depends only on its arguments, the configuration and the
 * static transformer.
 */
public class TmTableTransformMutualData {

    /**
     * A single static instance shared by all instances and subclasses; code reaches it only
     * through getSegmentsElementTransformer.
     */
    private static final SegmentsElementTransformer _segmentsElementTransformer = new SegmentsElementTransformer();

    /**
     * Retrieves engine ID
     *
     * @param tmSegment
     *            TmSegment
     * @param configuration
     *            Configuration data
     * @return Found engine ID
     */
    private Integer getEngineId(XliffTmSegment tmSegment, TmTableTransformConfiguration configuration) {
        // Stays null unless a match is found; providePrimaryTmData then stores null under
        // ENGINE_ID, which HashMap allows.
        Integer engineId = null;

        Map<String, Integer> engineIdPerEngineName = configuration.getEngineIdPerEngineName();
        // The segment's TM name is used as the key into the engine name→ID map.
        String engineName = tmSegment.getTmName();

        // Apache MapUtils.isNotEmpty is false for a null map, so a missing engine map gives a null
        // ID instead of an exception.
        if (StringUtils.isNotEmpty(engineName) && MapUtils.isNotEmpty(engineIdPerEngineName)) {
            Integer foundEngineId = engineIdPerEngineName.get(engineName);

            if (foundEngineId != null) {
                engineId = foundEngineId;
            }
        }

        return engineId;
    }

    /**
     * Reorders attributes
     *
     * @param originalAttributesMap
     *            Original attributes map
     * @param order
     *            Specific order
     * @return Reordered attributes map
     */
    private Map<String, String> reorderAttributes(Map<String, String> originalAttributesMap, String[] order) {
        // LinkedHashMap keeps insertion order, which is the whole point of the result. Example:
        // the original map iterates b, a, c and order is ["c","x","a"]; the result is c, a, b. "x"
        // is skipped because it is absent. A name repeated in order keeps its first position. A
        // null order array throws NullPointerException in the for-each.
        Map<String, String> reorderedAttributesMap = new LinkedHashMap<>();

        for (String attributeName : order) {
            if (originalAttributesMap.containsKey(attributeName)) {
                reorderedAttributesMap.put(attributeName, originalAttributesMap.get(attributeName));
            }
        }

        // Second pass appends attributes not named in order, in the original map's iteration
        // order, so no attribute is lost by reordering.
        for (Map.Entry<String, String> attribute : originalAttributesMap.entrySet()) {
            if (!reorderedAttributesMap.containsKey(attribute.getKey())) {
                reorderedAttributesMap.put(attribute.getKey(), attribute.getValue());
            }
        }

        return reorderedAttributesMap;
    }

    /**
     * Adds source and target content to the map
     *
     * @param xliffSource
     *            {@link XliffSource}
     * @param xliffTarget
     *            {@link XliffTarget}
     * @return Map with source and target content
     */
    protected Map<String, Object> addSourceAndTargetContent(XliffSource xliffSource, XliffTarget xliffTarget) {
        Map<String, Object> contentData = new HashMap<>();

        // The source is passed as both arguments, the same pattern provideSourceContent uses.
        List<Object> sourceContent = getSegmentsElementTransformer().provideContent(xliffSource, xliffSource);
        contentData.put(SOURCE, sourceContent);

        // The target is paired with the source as second argument, matching provideTargetContent.
        List<Object> targetContent = getSegmentsElementTransformer().provideContent(xliffTarget, xliffSource);
        contentData.put(TARGET, targetContent);

        return contentData;
    }

    /**
     * Provides length and offset data for each range
     *
     * @param ranges
     *            Collection of ranges
     * @return Provided ranges data
     */
    protected List<Object> getRangeData(List<Range> ranges) {
        // Output keeps the order of the input ranges, one map per range. An empty list gives an
        // empty list, and a null list throws NullPointerException.
        List<Object> rangesValue = new ArrayList<>();

        for (Range range : ranges) {
            Map<String, Object> singleRangeData = new HashMap<>();

            singleRangeData.put(LENGTH, range.getLength());
            singleRangeData.put(OFFSET, range.getOffset());

            rangesValue.add(singleRangeData);
        }

        return rangesValue;
    }

    /**
     * Retrieves Segments Element Transformer
     *
     * @return Segments Element Transformer
     */
    protected SegmentsElementTransformer getSegmentsElementTransformer() {
        return _segmentsElementTransformer;
    }

    /**
     * Provides is Secondary TM flag
     *
     * @param tmSegment
     *            TmSegment
     * @return Is Secondary TM flag
     */
    protected boolean isSecondaryTm(XliffTmSegment tmSegment) {
        // A machine-translation segment is never reported as secondary, even when isSecondary()
        // returns true.
        return tmSegment.isSecondary() && !tmSegment.isMt();
    }

    /**
     * Retrieves TM Lookup primary data
     *
     * @param tmSegment
     *            TmSegment
     * @param configuration
     *            Configuration data
     * @param segmentIndex
     *            Segment index
     * @return Found primary data
     */
    protected Map<String, Object> providePrimaryTmData(XliffTmSegment tmSegment, TmTableTransformConfiguration configuration, int segmentIndex) {
        // A HashMap, so key order is not kept. getTmLookupPrimaryData later merges the additional
        // TM data into this same map.
        Map<String, Object> data = new HashMap<>();

        // The index comes from the caller; transformTmLookupData numbers segments from 1 in list
        // order.
        data.put(SEGMENT_INDEX, segmentIndex);

        data.put(MACHINE_TRANSLATION, tmSegment.isMt());
        TransformUtil.addStringToMap(data, TM_NAME, tmSegment.getTmName());
        TransformUtil.addStringToMap(data, WORKGROUP, tmSegment.getWorkgroup());

        TransformUtil.addStringToMap(data, CREATION_USER, tmSegment.getCreationUser(), "");
        TransformUtil.addStringToMap(data, MODIFICATION_USER, tmSegment.getModificationUser(), "");
        TransformUtil.addDateToMap(data, MODIFICATION_DATE, tmSegment.getModificationDate());
        TransformUtil.addDateToMap(data, CREATION_DATE, tmSegment.getCreationDate());

        // May be null; see getEngineId for when.
        Integer engineId = getEngineId(tmSegment, configuration);
        data.put(ENGINE_ID, engineId);

        List<Object> replacementTypes = new ArrayList<>();
        // Each auto-correction type's code is boxed as a Long and the list keeps the segment's
        // order. An empty collection gives an empty list, which is still handed to addListToMap.
        tmSegment.getAutoCorrectionTypes().forEach(replacement -> replacementTypes.add(Long.valueOf(replacement.getCode())));
        TransformUtil.addListToMap(data, REPLACEMENT_TYPES, replacementTypes);

        return data;
    }

    /**
     * Provides source content
     *
     * @param xliffSource
     *            {@link XliffSource}
     * @return Provided source content
     */
    protected List<Object> provideSourceContent(XliffSource xliffSource) {
        return getSegmentsElementTransformer().provideContent(xliffSource, xliffSource);
    }

    /**
     * Provides target content
     *
     * @param xliffSource
     *            {@link XliffSource}
     * @param xliffTarget
     *            {@link XliffTarget}
     * @return Provided target content
     */
    protected List<Object> provideTargetContent(XliffSource xliffSource, XliffTarget xliffTarget) {
        return getSegmentsElementTransformer().provideContent(xliffTarget, xliffSource);
    }

    /**
     * Provides TM Attributes data
     *
     * @param tmSegment
     *            TmSegment
     * @param configuration
     *            Configuration data
     * @return TM Attributes data
     */
    protected Map<String, Object> provideTmAttributesData(XliffTmSegment tmSegment, TmTableTransformConfiguration configuration) {
        // A null attribute map leaves attributesData empty, so the caller always gets a map back.
        Map<String, String> attributes = tmSegment.getAttributeMap();
        // LinkedHashMap keeps the order produced by reorderAttributes in the output.
        Map<String, Object> attributesData = new LinkedHashMap<>();

        if (attributes != null) {
            // Reordering happens before filtering, so hidden names may appear in the order array
            // without affecting the remaining order. The configured order array must be non-null.
            attributes = reorderAttributes(attributes, configuration.getCustomAttributesOrder());

            for (Map.Entry<String, String> attributeEntry : attributes.entrySet()) {
                // Exact, case-sensitive String.equals match, found by scanning the hidden-name
                // array for every entry. A null hidden array throws NullPointerException once any
                // attribute exists.
                boolean attributeShouldBeHidden = Arrays.stream(configuration.getCustomAttributesForHiding()).anyMatch(attributeEntry.getKey()::equals);

                if (!attributeShouldBeHidden) {
                    TransformUtil.addStringToMap(attributesData, attributeEntry.getKey(), attributeEntry.getValue());
                }
            }
        }
        return attributesData;
    }
}
