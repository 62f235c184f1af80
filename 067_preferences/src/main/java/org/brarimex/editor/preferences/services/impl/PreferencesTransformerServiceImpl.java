/*
 * Builds and applies editor preferences through per-key transformers obtained from a holder
 * service. On read, each requested transformer's settings are wrapped in a block, blocks are
 * grouped by preference group and ordered by ordinal number, and label entries are placed between
 * the groups, dropping any label that no group follows. On update, the JSON "result" array of
 * families and their "blocks" is walked, and each non-empty settings object whose blockType is
 * requested goes to its transformer, while updated keys and non-null errors are collected. The
 * holder service is bound and cleared through synchronized methods, and every public method reads
 * it, so it must be bound before use.
 */
package org.brarimex.editor.preferences.services.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.osgi.ServiceData;
import org.brarimex.editor.preferences.services.PreferenceGroup;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesTransformerService;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.PreferencesUpdateResult;
import org.brarimex.editor.preferences.services.SinglePreferenceTransformer;
import org.brarimex.editor.preferences.services.SinglePreferenceTransformersHolderService;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.preferences.strategy.PreferenceStrategy;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferencesTransformerServiceImpl implements PreferencesTransformerService {

    private static final Logger LOG = LoggerFactory.getLogger(PreferencesTransformerServiceImpl.class);

    /**
     * These names are the keys of the maps built on read and of the JSON read on update;
     * BLOCK_TYPE, BLOCKS and SETTINGS are used on both sides, so changing one affects reading and
     * updating alike.
     */
    protected static final String BLOCK_TYPE = "blockType";

    protected static final String BLOCKS = "blocks";

    protected static final String DESCRIPTION = "description";

    protected static final String ERROR_DURING_UPDATE = "Error updating preferences:";

    protected static final String GROUP_NAME = "groupName";

    protected static final String HIDE_BLOCK = "hideBlock";

    protected static final String HIDE_FAMILY = "hideFamily";

    protected static final String LABEL = "label";

    /**
     * Group name shown for the project label group when user preferences are requested, instead of
     * that group's own display name.
     */
    protected static final String LABEL_CURRENT_PROJECT_VIEWABLE = Messages.getString("PreferencesTransformerServiceImpl.15");

    protected static final String RESULT = "result";

    protected static final String SETTINGS = "settings";

    /**
     * Null until a holder service is added and again after the bound one is removed; read and
     * written only through the synchronized accessors.
     */
    private SinglePreferenceTransformersHolderService _singlePrefTransServiceHolder;

    @Override
    public List<Object> getPreferences(final TransformerGetPreferencesConfiguration config, final PreferencesType preferenceType) throws PreferencesTransformerException {
        // The holder is validated before the holder service is touched.
        check(config.getItemHolder());
        // Every registered transformer key is requested, so every block is built; labels are
        // always included, and the current-project label text is used only for the USER type.
        final List<String> preferenceItemKeys = getSinglePreferencesTransformersHolderService().getTransformersPropertiesKeys();
        return getPreferences(config, preferenceItemKeys, true, preferenceType == PreferencesType.USER);
    }

    @Override
    public List<Object> getPreferencesWithoutLabels(final TransformerGetPreferencesConfiguration config, final List<String> preferenceItemKeys)
            throws PreferencesTransformerException {
        check(config.getItemHolder());
        check(preferenceItemKeys);
        // Labels are turned off, which makes the current-project flag irrelevant inside
        // packBlocks.
        return getPreferences(config, preferenceItemKeys, false, false);
    }

    @Override
    public List<String> provideSettingsSuppliedBlockNames() {
        List<String> availableBlockNames = new ArrayList<String>();
        // Each transformer is probed with a dummy holder and the DUMMY type, so no opened project
        // is needed; a key is kept only if its transformer returns a non-null, non-empty map.
        UpdatableConfigurationItemHolder dummyItemHolder = getProjectManager().getDummyConfigurationItemHolder();

        Set<Map.Entry<String, SinglePreferenceTransformer>> transformers = getSinglePreferencesTransformersHolderService().getTransformers().entrySet();
        for (Map.Entry<String, SinglePreferenceTransformer> entry : transformers) {

            SinglePreferenceTransformer transformer = entry.getValue();
            Map<String, Object> settings = transformer
                    .getPreferences(
                            TransformerGetPreferencesConfiguration.prepareConfigWithoutOpenedProjectData(PreferencesType.DUMMY, dummyItemHolder));
            if (MapUtils.isNotEmpty(settings)) {
                String blockName = entry.getKey();
                availableBlockNames.add(blockName);
            }
        }

        // Names come back in natural string order, not in ordinal order.
        Collections.sort(availableBlockNames);
        return availableBlockNames;
    }

    public List<String> provideSortedSettingsSuppliedBlockNames(TransformerUpdatePreferencesConfiguration config) {
        // Unlike the method above, this one really applies the JSON update for all registered
        // keys, and then returns the names of the blocks it updated, sorted; the errors gathered
        // during the update are dropped.
        checkConfig(config);
        PreferencesUpdateResult preferenceUpdateResult = internalUpdatePreferences(config,
                getSinglePreferencesTransformersHolderService().getTransformersPropertiesKeys());
        List<String> preferenceBlockNames = preferenceUpdateResult.getPreferenceBlockNames();
        Collections.sort(preferenceBlockNames);
        return preferenceBlockNames;
    }

    @Override
    public PreferencesUpdateResult updatePreferences(final TransformerUpdatePreferencesConfiguration config) throws PreferencesTransformerException {
        // Validation runs before any transformer is called, so a bad config changes nothing.
        checkConfig(config);
        return internalUpdatePreferences(config, getSinglePreferencesTransformersHolderService().getTransformersPropertiesKeys());
    }

    @Override
    public PreferencesUpdateResult updatePreferences(final TransformerUpdatePreferencesConfiguration config, final List<String> preferenceItemKeys)
            throws PreferencesTransformerException {
        checkConfig(config);
        check(preferenceItemKeys);
        return internalUpdatePreferences(config, preferenceItemKeys);
    }

    private void check(final ConfigurationItemHolder itemHolder) {
        if (itemHolder == null) {
            throw new IllegalArgumentException("item holder must be specified");
        }
    }

    private void check(final List<String> preferenceItemKeys) {
        // CollectionUtils.isEmpty treats null and an empty list alike, so both are rejected.
        if (CollectionUtils.isEmpty(preferenceItemKeys)) {
            throw new IllegalArgumentException("At least one preferenceItemKey must be specified");
        }
    }

    private void checkConfig(final TransformerUpdatePreferencesConfiguration config) {
        // Checks run in order: the config, then its JSON preferences, then its item holder; the
        // first failure is the one reported.
        if (config == null) {
            throw new IllegalArgumentException("config must be specified");
        }
        Object jsonPreferences = config.getJsonPreferences();
        if (jsonPreferences == null) {
            throw new IllegalArgumentException("jsonPreferences must be specified");
        }
        check(config.getItemHolder());
    }

    private PreferencesBlock createBlock(final TransformerGetPreferencesConfiguration config, final SinglePreferenceTransformer singlePrefTrans) {
        PreferencesBlock block = new PreferencesBlock();
        // Blocks start visible; the read path here never sets HIDE_BLOCK to true.
        block.put(HIDE_BLOCK, Boolean.FALSE);
        block.put(BLOCK_TYPE, singlePrefTrans.getPreferenceKey());
        // Settings are whatever the transformer returns for this config, stored unchanged, and may
        // be null or empty.
        block.put(SETTINGS, singlePrefTrans.getPreferences(config));
        return block;
    }

    private List<Object> getPreferences(final TransformerGetPreferencesConfiguration config, final List<String> preferenceItemKeys, final boolean withLabels,
            final boolean useCurrentProjectLabel) throws PreferencesTransformerException {
        ConfigurationItemHolder itemHolder = config.getItemHolder();
        MlSharedDataConfigurationItem mlSharedDataConfigurationItem = itemHolder.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
        // The preference strategy comes from the project's shared-data item; when present,
        // hideBlocks receives the key list before the loop below reads it.
        PreferenceStrategy preferenceStrategy = mlSharedDataConfigurationItem.getFeatureStrategy(PreferenceStrategy.class);
        if (preferenceStrategy != null) {
            preferenceStrategy.hideBlocks(preferenceItemKeys);
        }

        Map<PreferenceGroup, List<PreferencesBlock>> bloksMap = new HashMap<PreferenceGroup, List<PreferencesBlock>>();
        // Records each block's ordinal number so packBlocks can sort the blocks within each group.
        Map<PreferencesBlock, Double> ordinalityMap = new HashMap<PreferencesBlock, Double>();

        for (String key : preferenceItemKeys) {
            ServiceData<SinglePreferenceTransformer> servicePropertyObject = getSinglePreferencesTransformersHolderService().getPreferenceTransformerData(key);
            SinglePreferenceTransformer singlePrefTrans = servicePropertyObject.getService();
            PreferencesBlock block = createBlock(config, singlePrefTrans);
            String preferenceGroup = singlePrefTrans.getPreferenceGroup();
            // The transformer's group string is turned into a PreferenceGroup, which decides which
            // family the block lands in.
            PreferenceGroup realPreferenceGroup = PreferenceGroup.parseName(preferenceGroup);
            putBlockInMap(bloksMap, block, realPreferenceGroup);
            double ordinalNumber = getSinglePreferencesTransformersHolderService().getPreferenceTransformerOrdinalNumber(servicePropertyObject);
            ordinalityMap.put(block, Double.valueOf(ordinalNumber));
        }

        return packBlocks(bloksMap, ordinalityMap, withLabels, useCurrentProjectLabel);
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();

    }

    private synchronized SinglePreferenceTransformersHolderService getSinglePreferencesTransformersHolderService() {
        return _singlePrefTransServiceHolder;
    }

    /**
     * Applies each requested, non-empty settings object to its transformer in the order the JSON
     * lists them, returning updated keys plus the non-null errors that transformers report.
     */
    private PreferencesUpdateResult internalUpdatePreferences(final TransformerUpdatePreferencesConfiguration config, final List<String> preferenceItemKeys) {
        List<String> updatedPreferenceItemKeys = new ArrayList<String>();
        List<TransformerErrorMessageHolder> errors = new ArrayList<TransformerErrorMessageHolder>();
        JsonObject jsonPreferences = (JsonObject) config.getJsonPreferences();
        // The input is expected to be an object whose "result" array holds family objects, each of
        // which may carry a "blocks" array.
        JsonArray resultArray = jsonPreferences.getAsJsonArray(RESULT);
        for (int i = 0; i < resultArray.size(); i++) {
            JsonObject preferencesFamily = resultArray.get(i).getAsJsonObject();
            JsonArray listOfPreferences = (JsonArray) preferencesFamily.get(BLOCKS);
            // A family without a blocks array is skipped rather than treated as an error.
            if (listOfPreferences != null) {
                for (int j = 0; j < listOfPreferences.size(); j++) {
                    JsonObject singlePreference = listOfPreferences.get(j).getAsJsonObject();
                    String internalBlockName = singlePreference.get(BLOCK_TYPE).getAsString();
                    if (preferenceItemKeys.contains(internalBlockName)) {
                        JsonObject settingsObject = singlePreference.get(SETTINGS).getAsJsonObject();
                        // An empty settings object is skipped and is not reported as updated.
                        if (settingsObject.entrySet().isEmpty()) {
                            continue;
                        }
                        ServiceData<SinglePreferenceTransformer> servicePropertyObject = getSinglePreferencesTransformersHolderService()
                                .getPreferenceTransformerData(internalBlockName);
                        // A requested key without a registered transformer aborts the whole
                        // update; blocks already applied earlier in the loop stay applied.
                        if (servicePropertyObject == null) {
                            throw new PreferencesTransformerException("No SinglePreferenceTransformer found for key=" + internalBlockName);
                        }
                        SinglePreferenceTransformer transformer = servicePropertyObject.getService();
                        // Each block gets its own config that carries only its settings object,
                        // plus the caller's type, holder, opened project and active projects.
                        TransformerUpdatePreferencesConfiguration singleUpdateConfig = TransformerUpdatePreferencesConfiguration
                                .prepareConfigWithOpenedProjectData(settingsObject, config.getType(), config.getItemHolder(), config.getOpenedMlProject(),
                                        config.getActiveBlProjects());
                        try {
                            List<TransformerErrorMessageHolder> errorsOccured = transformer.updatePreferences(singleUpdateConfig);
                            errors.addAll(prepareTransformerErrors(errorsOccured));
                        } catch (JsonParseException e) {
                            throw new PreferencesTransformerException(ERROR_DURING_UPDATE, e);
                        }
                        // The key is recorded only after the transformer returns, so a block
                        // listed twice in the JSON is applied and reported twice.
                        updatedPreferenceItemKeys.add(internalBlockName);
                    } else {
                        // Blocks whose key was not requested are logged and ignored, so a filtered
                        // update skips them silently apart from the warning.
                        if (LOG.isWarnEnabled()) {
                            LOG.warn("Block with the specifed name doesn't exist");
                        }
                    }
                }
            }
        }
        return new PreferencesUpdateResult(updatedPreferenceItemKeys, errors);
    }

    /**
     * Walks the groups in sortedValues order, emitting label entries and block families; a label
     * survives only if a non-empty group follows it before the next label or the end. Example:
     * label A, group 1 with no blocks, label B, group 2 with blocks gives A added, group 1
     * skipped, B added and A removed, group 2 added, so the result is [B, group 2].
     */
    private List<Object> packBlocks(final Map<PreferenceGroup, List<PreferencesBlock>> bloksMap, final Map<PreferencesBlock, Double> ordinalityMap,
            final boolean withLabels, final boolean useCurrentProjectLabel) {
        List<Object> result = new ArrayList<Object>();

        // Set when the last emitted entry is a label, so the next label or the end of the walk
        // removes it.
        boolean removePrevious = false;
        Map<String, Object> lastLabelTab = null;

        for (PreferenceGroup group : PreferenceGroup.sortedValues()) {
            if (group.isLabel()) {
                if (withLabels) {
                    Map<String, Object> labelTab = new HashMap<String, Object>();

                    if (group == PreferenceGroup.PROJECT_LABEL) {
                        // Only the project label group switches its text; every other label uses
                        // its own display name.
                        String groupName = (useCurrentProjectLabel ? LABEL_CURRENT_PROJECT_VIEWABLE : group.getDisplayName());
                        labelTab.put(GROUP_NAME, groupName);
                    } else {
                        labelTab.put(GROUP_NAME, group.getDisplayName());
                    }

                    labelTab.put(HIDE_FAMILY, Boolean.FALSE);
                    labelTab.put(LABEL, Boolean.TRUE);

                    result.add(labelTab);
                    if (removePrevious) {
                        result.remove(lastLabelTab);
                    }
                    removePrevious = true;
                    lastLabelTab = labelTab;
                }
            } else {
                List<PreferencesBlock> blockList = bloksMap.get(group);
                // Groups with no built blocks emit nothing and do not clear removePrevious.
                if (blockList != null) {
                    Map<String, Object> sorted = new HashMap<String, Object>();
                    sorted.put(GROUP_NAME, group.getDisplayName());
                    sorted.put(DESCRIPTION, group.getHelpText());

                    // Sorts ascending by ordinal number; Collections.sort is stable, so blocks
                    // with equal ordinals keep the order of the requested keys.
                    Collections.sort(blockList, new Comparator<PreferencesBlock>() {

                        @Override
                        public int compare(final PreferencesBlock block0, final PreferencesBlock block1) {
                            return Double.compare(ordinalityMap.get(block0), ordinalityMap.get(block1));
                        }

                    });

                    sorted.put(BLOCKS, blockList);
                    // A non-empty group keeps the label before it.
                    removePrevious = false;
                    sorted.put(HIDE_FAMILY, Boolean.FALSE);
                    result.add(sorted);
                }
            }
        }

        // A label at the very end, with no group after it, is dropped here.
        if (removePrevious) {
            result.remove(lastLabelTab);
        }

        return result;
    }

    private List<TransformerErrorMessageHolder> prepareTransformerErrors(final List<TransformerErrorMessageHolder> errorsOccured) {
        // Removes null entries before they are merged into the overall error list.
        return errorsOccured.stream().filter(Objects::nonNull).toList();
    }

    private void putBlockInMap(final Map<PreferenceGroup, List<PreferencesBlock>> masterMap, final PreferencesBlock block,
            final PreferenceGroup preferenceGroup) {
        // A group's list is created on its first block, so only groups that actually hold blocks
        // appear in the map.
        List<PreferencesBlock> blockList = masterMap.computeIfAbsent(preferenceGroup, k -> new ArrayList<>());
        blockList.add(block);
    }

    private synchronized void setSinglePreferenceTransformersHolderService(final SinglePreferenceTransformersHolderService service) {
        _singlePrefTransServiceHolder = service;
    }

    protected void addSinglePreferenceTransformersHolderService(final SinglePreferenceTransformersHolderService service) {
        setSinglePreferenceTransformersHolderService(service);
    }

    protected void removeSinglePreferenceTransformersHolderService(final SinglePreferenceTransformersHolderService service) {
        // Clears the field only when the service being removed is the bound one, so removing an
        // older service after a replacement keeps the new one.
        if (service.equals(getSinglePreferencesTransformersHolderService())) {
            setSinglePreferenceTransformersHolderService(null);
        }
    }
}
