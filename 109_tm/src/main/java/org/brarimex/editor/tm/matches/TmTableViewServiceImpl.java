/*
 * Builds the row lists for the TM lookup table and the concordance table. Each call first checks
 * its input and returns a new empty list when there is nothing to show. Otherwise it fills a
 * TmTableTransformConfiguration with an engine-name-to-id map, taken from the configuration's TM
 * item. It also adds two custom attribute lists, sort order and hiding, read from master settings.
 * It then hands the segments to the SegmentTransformerService. Both services arrive and leave
 * through the add and remove methods and are read through synchronized accessors.
 */
package org.brarimex.editor.tm.matches;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.brarimex.editor.mastersettings.constants.TmLookupCustomAttributeConfig;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmRepositoriesProviderHolder;
import org.brarimex.editor.tm.services.TmTableServiceConfiguration;
import org.brarimex.editor.tm.services.TranslationEngineInfo;
import org.brarimex.editor.tm.services.matches.TmTableViewService;
import org.brarimex.editor.transform.services.SegmentTransformerService;
import org.brarimex.editor.transform.services.TmTableTransformConfiguration;
import org.brarimex.tm3.api.XliffTmSegment;

public class TmTableViewServiceImpl implements TmTableViewService {

    /**
     * Regex for a comma followed by any amount of whitespace, so "a, b,c" splits into a, b and c.
     */
    private static final String VALUE_SEPARATOR = ",\\s*";

    private SegmentTransformerService _segmentTransformerService;

    private MasterSettingsService _masterSettingsService;

    @Override
    public List<Object> createTableList(List<XliffTmSegment> segments,
            TmTableServiceConfiguration tmTableConfiguration,
            String differenceHighlightOption) {
        List<Object> list;

        // Lookup mode needs an active segment to compare matches against; without one the table is
        // empty even when segments exist.
        if (segments == null || segments.isEmpty()
                || tmTableConfiguration.getActiveSegment() == null) {
            list = new ArrayList<>();
        } else {
            TmTableTransformConfiguration configuration = new TmTableTransformConfiguration();
            // Only lookup mode sets this; the concordance configuration never calls setAllowScore.
            configuration.setAllowScore(true);
            // Throws IllegalArgumentException or IllegalStateException when the TM item or its
            // repositories holder is missing, and that exception leaves createTableList unhandled.
            configuration.setEngineIdPerEngineName(getEngineIdPerEngineName(tmTableConfiguration));
            configuration.setActiveXliffSegment(tmTableConfiguration.getActiveSegment());

            String orderString = getMasterSettingsService()
                    .getConfiguration(TmLookupCustomAttributeConfig.SORT_ORDER_CUSTOM_ATTRIBUTE);
            configuration.setCustomAttributesOrder(extractAttributesFromString(orderString));

            String removalAttrString = getMasterSettingsService()
                    .getConfiguration(TmLookupCustomAttributeConfig.REMOVE_CUSTOM_ATTRIBUTE);
            configuration.setCustomAttributesForHiding(extractAttributesFromString(removalAttrString));

            list = getSegmentTransformerService().transformTmLookupData(segments, configuration,
                    differenceHighlightOption);
        }

        return list;
    }

    @Override
    public List<Object> createTableListConcordanceMode(List<XliffTmSegment> segments,
            TmTableServiceConfiguration tmTableConfiguration) {
        List<Object> list;

        // Unlike lookup mode, no active segment is required here or passed to the configuration.
        if (CollectionUtils.isEmpty(segments)) {
            list = new ArrayList<>();
        } else {
            TmTableTransformConfiguration configuration = new TmTableTransformConfiguration();
            configuration.setEngineIdPerEngineName(getEngineIdPerEngineName(tmTableConfiguration));

            String orderString = getMasterSettingsService()
                    .getConfiguration(TmLookupCustomAttributeConfig.SORT_ORDER_CUSTOM_ATTRIBUTE);
            configuration.setCustomAttributesOrder(extractAttributesFromString(orderString));

            String removalAttrString = getMasterSettingsService()
                    .getConfiguration(TmLookupCustomAttributeConfig.REMOVE_CUSTOM_ATTRIBUTE);
            configuration.setCustomAttributesForHiding(extractAttributesFromString(removalAttrString));

            // Concordance data goes through a separate transformer method and takes no
            // difference-highlight option.
            list = getSegmentTransformerService().transformTmConcordanceData(segments,
                    configuration);
        }

        return list;
    }

    /**
     * Expects a bracketed list and drops the first and last characters without checking them: "[a,
     * b]" becomes "a, b" and then {"a", "b"}. "[]" leaves "", and splitting "" gives {""}, a
     * one-element array, whereas null or "" input gives an empty array.
     */
    private String[] extractAttributesFromString(String attributes) {
        String[] customAttributes = new String[] {};

        if (attributes != null && !attributes.isEmpty()) {
            String attrbValuesWithoutBrackets = attributes.substring(1, attributes.length() - 1);
            customAttributes = attrbValuesWithoutBrackets.split(VALUE_SEPARATOR);
        }

        return customAttributes;
    }

    /**
     * Maps each engine name to its XLIFF engine id, for example {"engineA" -> 3}; the map is empty
     * when the holder has no engines.
     */
    private Map<String,Integer> getEngineIdPerEngineName(TmTableServiceConfiguration tmHolder) {
        Map<String,Integer> engineIdPerEngineName = new HashMap<>();
        TmProjectConfigurationItem tmItem = tmHolder.getTmItem();
        if (tmItem == null) {
            throw new IllegalArgumentException("tmItem should be specified to the holder");
        }

        TmRepositoriesProviderHolder tmRepositoriesProviderHolder = tmItem
                .getTmRepositoriesProviderHolder();
        if (tmRepositoriesProviderHolder == null) {
            throw new IllegalStateException("tmRepositoriesProviderHolder should be specified in the item");
        }

        Map<String, TranslationEngineInfo> nameToEngineMap = tmRepositoriesProviderHolder
                .getNameToEngineMap();

        // MapUtils.isNotEmpty treats a null map as empty, so a holder without an engine map yields
        // an empty result instead of failing.
        if (MapUtils.isNotEmpty(nameToEngineMap)) {
            nameToEngineMap.forEach(
                    (engineName, engineInfo) -> engineIdPerEngineName.put(engineName, engineInfo.getXliffEngineId()));
        }

        return engineIdPerEngineName;
    }

    /**
     * The accessors are synchronized so that a service set or cleared on one thread is seen by
     * callers on another.
     */
    private synchronized MasterSettingsService getMasterSettingsService() {
        return this._masterSettingsService;
    }

    private synchronized SegmentTransformerService getSegmentTransformerService() {
        return this._segmentTransformerService;
    }

    private synchronized void setMasterSettingsService(
            MasterSettingsService masterSettingsService) {
        this._masterSettingsService = masterSettingsService;
    }

    private synchronized void setSegmentTransformerService(
            SegmentTransformerService segmentTransformerService) {
        this._segmentTransformerService = segmentTransformerService;
    }

    protected void addMasterSettingsService(MasterSettingsService service) {
        setMasterSettingsService(service);
    }

    protected void addSegmentTransformerService(SegmentTransformerService service) {
        setSegmentTransformerService(service);
    }

    /**
     * Clears the field only when the removed service equals the current one, so removing a service
     * that has already been replaced keeps its replacement.
     */
    protected void removeMasterSettingsService(MasterSettingsService service) {
        if (service.equals(getMasterSettingsService())) {
            setMasterSettingsService(null);
        }
    }

    protected void removeSegmentTransformerService(SegmentTransformerService service) {
        if (service.equals(getSegmentTransformerService())) {
            setSegmentTransformerService(null);
        }
    }
}
