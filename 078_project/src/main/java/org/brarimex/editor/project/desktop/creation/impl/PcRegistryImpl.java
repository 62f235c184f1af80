/*
 * Keeps a scratch registry, per context, of the items picked while setting up a project: source
 * and reference files, TM, glossary and blacklist connections, and filter configurations. Each add
 * method files an item under a fresh id and returns it; the get, modify and remove methods then
 * address the item by that id. All maps live in one PcData object, which getPcData creates lazily
 * in the context's temporary context, and clear discards it. The modify methods check the new
 * descriptor and copy its fields into the stored one in place, so ids stay stable. TMs also keep a
 * URL-to-id index, which addTm and modifyTm update.
 */
package org.brarimex.editor.project.desktop.creation.impl;

import java.util.Map;
import java.util.Set;

import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.brarimex.editor.filters.services.config.FilterTypeData;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.foundation.locale.Locale;

public class PcRegistryImpl implements PcRegistryService {

    /**
     * Exception messages; the ones ending in "Id might be incorrect" go with lookups by id that
     * returned null.
     */
    protected static final String BLACKLIST_DESCRIPTOR_IS_NULL = "Blacklist descriptor is null. Id might be incorrect.";

    protected static final String FILTER_DATA_NOT_FOUND = "Filter data is null. Id might be incorrect.";

    protected static final String FILTER_DESCRIPTOR_IS_NULL = "Filter descriptor is null!";

    protected static final String FILTER_TYPE_NAME_UNKNOWN = "Filter type data is null. Specified filter type name is unknown.";

    protected static final String GLOSSARY_DESCRIPTOR_IS_NULL = "Glossary descriptor is null. Id might be incorrect.";

    protected static final String NEW_BLACKLIST_DESCRIPTOR_IS_NOT_VALID = "New Blacklist descriptor is not valid!";

    protected static final String NEW_GLOSSARY_DESCRIPTOR_IS_NOT_VALID = "New Glossary descriptor is not valid!";

    protected static final String NEW_TM_DESCRIPTOR_IS_NOT_VALID = "New TM descriptor is not valid!";

    protected static final String REFERENCE_FILE_DESCRIPTOR_IS_NULL = "Reference file descriptor is null. Id might be incorrect.";

    protected static final String SOURCE_FILE_DESCRIPTOR_IS_NULL = "Source file descriptor is null. Id might be incorrect.";

    protected static final String TM_DESCRIPTOR_IS_NULL = "Tm descriptor is null. Id might be incorrect.";

    /**
     * Stores the descriptor under a new id from the blacklist generator and returns that id;
     * nothing checks for duplicates, so adding the same descriptor twice yields two ids.
     */
    @Override
    public String addBlacklistTempData(BlacklistConnectionDescriptor blacklistDescriptor) {

        Map<String, BlacklistConnectionDescriptor> blacklistTempData = getPcData().getBlacklistTempData();

        String id = getUniqueBlacklistIdGenerator().getNextId();
        blacklistTempData.put(id, blacklistDescriptor);

        return id;
    }

    /**
     * Looks up the filter type by its pretty name and throws IllegalArgumentException before
     * changing anything if the name is unknown. It then adds the configuration to that type and
     * files a name-based descriptor under a new filter id.
     */
    @Override
    public String addFilter(FilterConfigurationData filterConfiguration) {

        String filterTypePrettyName = filterConfiguration.getFilterTypePrettyName();

        FiltersProjectConfigurationItem filterItem = getPcData().getFilterItem();

        FilterTypeData filterTypeData = filterItem.getFilterTypeData(filterTypePrettyName);

        if (filterTypeData == null) {
            throw new IllegalArgumentException(FILTER_TYPE_NAME_UNKNOWN);
        }

        // Placeholder configurations of this type (isFakeFilter true) are dropped before the new
        // one is added, so they do not remain beside it.
        removeNotFillupedFilterConfiguration(filterTypeData);

        filterTypeData.addFilterConfigurationData(filterConfiguration);

        String id = getUniqueFilterIdGenerator().getNextId();

        // The descriptor holds only the two names, not the configuration object;
        // getFilterConfiguration resolves the names again on each call, and getFilterId relies on
        // descriptors with equal names being equal.
        FilterDescriptor filterDescriptor = new FilterDescriptor(filterTypePrettyName,
                filterConfiguration.getFilterConfigurationPrettyName());
        getPcData().getFilterTempData().put(id, filterDescriptor);

        return id;
    }

    /**
     * Same pattern as the blacklist add, using the glossary generator.
     */
    @Override
    public String addGlossaryTempData(GlossaryConnectionDescriptor glossaryDescriptor) {

        Map<String, GlossaryConnectionDescriptor> glossaryTempData = getPcData().getGlossaryTempData();

        String id = getUniqueGlossaryIdGenerator().getNextId();
        glossaryTempData.put(id, glossaryDescriptor);

        return id;
    }

    /**
     * Same pattern, with a generator used only for reference files.
     */
    @Override
    public String addReferenceFileTempData(ReferenceFileDescriptor referenceFileDescriptor) {

        Map<String, ReferenceFileDescriptor> referenceFileTempData = getPcData().getReferenceFileTempData();

        String id = getUniqueReferenceFileIdGenerator().getNextId();
        referenceFileTempData.put(id, referenceFileDescriptor);

        return id;
    }

    /**
     * Same pattern, with a generator used only for source files.
     */
    @Override
    public String addSourceFileTempData(SourceFileDescriptor sourceFileDescriptor) {

        Map<String, SourceFileDescriptor> sourceFilesTempData = getPcData().getSourceFileTempData();

        String id = getUniqueSourceFileIdGenerator().getNextId();
        sourceFilesTempData.put(id, sourceFileDescriptor);

        return id;
    }

    /**
     * Besides the id-to-descriptor entry, records URL to id so that getTmId can find a TM by its
     * address.
     */
    @Override
    public String addTmTempData(TmConnectionDescriptor tmDescriptor) {

        Map<String, TmConnectionDescriptor> tmTempData = getPcData().getTmTempData();
        Map<String, String> tmUrlData = getPcData().getTmUrlData();

        String id = getUniqueTmIdGenerator().getNextId();
        tmTempData.put(id, tmDescriptor);
        // A second TM with the same URL overwrites this entry, so getTmId then returns the newer
        // id.
        tmUrlData.put(tmDescriptor.getUrl(), id);

        return id;
    }

    /**
     * Drops the whole PcData, and the next access through getPcData builds an empty one. The id
     * generators are fields of this object, not of PcData, so clear does not reset them.
     */
    @Override
    public void clear() {

        TemporaryContext temp = ContextHolder.getContext().getTemporaryContext();

        temp.setItem(PcRegistryImpl.class, null);
    }

    /**
     * Returns null for an unknown id; the modify methods use that null to reject bad ids.
     */
    @Override
    public BlacklistConnectionDescriptor getBlacklistDescriptor(String id) {

        return getPcData().getBlacklistTempData().get(id);
    }

    @Override
    public FilterDescriptor getFilter(String id) {

        return getPcData().getFilterTempData().get(id);
    }

    /**
     * Unlike getFilter, an unknown id throws IllegalStateException here rather than returning
     * null.
     */
    @Override
    public FilterConfigurationData getFilterConfiguration(String id) {

        FilterDescriptor filterDescriptor = getPcData().getFilterTempData().get(id);

        if (filterDescriptor == null) {
            throw new IllegalStateException(FILTER_DATA_NOT_FOUND);
        }

        // The type and configuration are looked up by name in the current filter item, so after
        // setFilterItem the result comes from the new item.
        FilterTypeData filterTypeData = getFilterItem().getFilterTypeData(filterDescriptor.getFilterTypePrettyName());
        return filterTypeData.getFilter(filterDescriptor.getFilterConfigurationPrettyName());
    }

    /**
     * Reverse lookup: builds a descriptor from the two names and finds the id mapped to an equal
     * descriptor through the map's inverse view; it returns null when no id matches.
     */
    @Override
    public String getFilterId(String filterTypePrettyName, String filterConfigurationPrettyName) {

        return getPcData().getFilterTempData().inverse()
                .get(new FilterDescriptor(filterTypePrettyName, filterConfigurationPrettyName));
    }

    /**
     * Copies the current keys into a new array, so later add or remove calls do not change what
     * was returned; the order follows the key set's iteration.
     */
    @Override
    public String[] getFilterIds() {

        Set<String> filterIdsSet = getPcData().getFilterTempData().keySet();

        String[] filterIds = new String[filterIdsSet.size()];
        return filterIdsSet.toArray(filterIds);
    }

    @Override
    public FiltersProjectConfigurationItem getFilterItem() {

        return getPcData().getFilterItem();
    }

    @Override
    public GlossaryConnectionDescriptor getGlossaryDescriptor(String id) {

        return getPcData().getGlossaryTempData().get(id);
    }

    @Override
    public ReferenceFileDescriptor getReferenceFileDescriptor(String id) {

        return getPcData().getReferenceFileTempData().get(id);
    }

    @Override
    public SourceFileDescriptor getSourceFileDescriptor(String id) {

        return getPcData().getSourceFileTempData().get(id);
    }

    @Override
    public TmConnectionDescriptor getTmDescriptor(String id) {

        return getPcData().getTmTempData().get(id);
    }

    /**
     * Returns the id that addTm or modifyTm last recorded for this URL, or null if none was
     * recorded.
     */
    @Override
    public String getTmId(String url) {

        return getPcData().getTmUrlData().get(url);
    }

    /**
     * Updates the stored descriptor in place, so its id is kept. An unknown id throws
     * IllegalArgumentException. An empty symbolic name or a different concrete class throws
     * IllegalStateException and leaves the stored descriptor unchanged.
     */
    @Override
    public void modifyBlacklist(String id, BlacklistConnectionDescriptor blacklistDescriptor) {

        BlacklistConnectionDescriptor oldBlacklistDescriptor = getBlacklistDescriptor(id);

        if (oldBlacklistDescriptor == null) {
            throw new IllegalArgumentException(BLACKLIST_DESCRIPTOR_IS_NULL);
        }

        String symbolicName = blacklistDescriptor.getSymbolicName();
        boolean valid = isBlacklistValid(symbolicName, blacklistDescriptor, oldBlacklistDescriptor);

        if (valid) {
            updateBlacklist(blacklistDescriptor, oldBlacklistDescriptor, symbolicName);
        } else {
            throw new IllegalStateException(NEW_BLACKLIST_DESCRIPTOR_IS_NOT_VALID);
        }
    }

    /**
     * Same flow as modifyBlacklist; validation also requires both locales on the new descriptor to
     * be non-null.
     */
    @Override
    public void modifyGlossary(String id, GlossaryConnectionDescriptor glossaryDescriptor) {

        GlossaryConnectionDescriptor oldGlossaryDescriptor = getGlossaryDescriptor(id);

        if (oldGlossaryDescriptor == null) {
            throw new IllegalArgumentException(GLOSSARY_DESCRIPTOR_IS_NULL);
        }

        boolean valid = isGlossaryValid(glossaryDescriptor, oldGlossaryDescriptor);

        if (valid) {
            updateGlossary(glossaryDescriptor, oldGlossaryDescriptor);
        } else {
            throw new IllegalStateException(NEW_GLOSSARY_DESCRIPTOR_IS_NOT_VALID);
        }
    }

    /**
     * Only the filter id is taken from the given descriptor; the stored path, supported flag and
     * error message stay as they are.
     */
    @Override
    public void modifySourceFile(String id, SourceFileDescriptor sourceFile) {

        SourceFileDescriptor oldSourceFile = getSourceFileDescriptor(id);

        if (oldSourceFile == null) {
            throw new IllegalArgumentException(SOURCE_FILE_DESCRIPTOR_IS_NULL);
        }

        // The new filter id must already be registered. For example, an id never returned by
        // addFilter or setFilterItem makes getFilter return null and throws IllegalStateException.
        String filterId = sourceFile.getFilterId();

        if (getFilter(filterId) != null) {
            oldSourceFile.setFilterId(filterId);
        } else {
            throw new IllegalStateException(FILTER_DESCRIPTOR_IS_NULL);

        }
    }

    /**
     * Same flow as the other modify methods, plus a rebuild of the URL index entry for this TM
     * after the update.
     */
    @Override
    public void modifyTm(String id, TmConnectionDescriptor tmDescriptor) {

        TmConnectionDescriptor oldTmDescriptor = getTmDescriptor(id);

        if (oldTmDescriptor == null) {
            throw new IllegalArgumentException(TM_DESCRIPTOR_IS_NULL);
        }

        // The new descriptor's name and locales are read once and passed to both the check and the
        // update.
        String symbolicName = tmDescriptor.getSymbolicName();
        Locale targetLocale = tmDescriptor.getTargetLocale();
        Locale sourceLocale = tmDescriptor.getSourceLocale();
        boolean valid = isTmValid(tmDescriptor, oldTmDescriptor, symbolicName, targetLocale, sourceLocale);

        if (valid) {
            updateTm(tmDescriptor, oldTmDescriptor, symbolicName, targetLocale, sourceLocale);
            // Remove comes before put: when the URL is unchanged, the entry is dropped and then
            // restored with the same id, whereas the reverse order would delete the new entry.
            getPcData().getTmUrlData().remove(oldTmDescriptor.getUrl());
            getPcData().getTmUrlData().put(tmDescriptor.getUrl(), id);
        } else {
            throw new IllegalStateException(NEW_TM_DESCRIPTOR_IS_NOT_VALID);
        }
    }

    /**
     * Removing an id that is not present leaves the map unchanged.
     */
    @Override
    public void removeBlacklistTempData(String id) {

        getPcData().getBlacklistTempData().remove(id);
    }

    @Override
    public void removeFilter(String id) {

        getPcData().getFilterTempData().remove(id);
    }

    @Override
    public void removeGlossaryTempData(String id) {

        getPcData().getGlossaryTempData().remove(id);
    }

    @Override
    public void removeTmTempData(String id) {

        getPcData().getTmTempData().remove(id);
    }

    /**
     * Replaces the filter item and files a descriptor, under a new id, for each configuration of
     * each type. Existing filter entries are not cleared first.
     */
    @Override
    public void setFilterItem(FiltersProjectConfigurationItem filterItem) {

        getPcData().setFilterItem(filterItem);

        Set<String> filterTypeNames = filterItem.getFilterTypeNames();

        for (String filterTypeName : filterTypeNames) {

            FilterTypeData filterTypeData = filterItem.getFilterTypeData(filterTypeName);

            Set<Long> configurationIds = filterTypeData.getKeysSet();

            for (Long configurationId : configurationIds) {
                // The id is drawn before the skip check, so a skipped configuration still uses up
                // one id from the generator.
                String id = getUniqueFilterIdGenerator().getNextId();

                FilterConfigurationData filterConfigurationData = filterTypeData.getFilter(configurationId);

                boolean cloneableFilter = filterConfigurationData.isCloneable();

                boolean configuredFilter = !filterConfigurationData.isFakeFilter();

                // Only configurations that are both cloneable and fake are skipped. For example,
                // cloneable and fake is skipped; cloneable and not fake is filed; not cloneable is
                // filed whatever its fake flag.
                if (cloneableFilter && !configuredFilter) {
                    continue;
                }

                String filterConfigurationPrettyName = filterConfigurationData.getFilterConfigurationPrettyName();
                FilterDescriptor filterDescriptor = new FilterDescriptor(filterTypeName, filterConfigurationPrettyName);
                getPcData().getFilterTempData().put(id, filterDescriptor);
            }
        }
    }

    /**
     * Reads the URL flag from the old descriptor, choosing the cast by the new descriptor's type.
     * This cast is sound only because isTmValid has already required both descriptors to be the
     * same class. Other TM kinds get false.
     */
    private boolean doesTmUseObfuscatedUrl(TmConnectionDescriptor oldDesc, TmConnectionDescriptor tmDescriptor) {

        boolean useObfuscatedUrl;

        if (tmDescriptor instanceof HttpTmConnectionDescriptor) {
            useObfuscatedUrl = ((HttpTmConnectionDescriptor) oldDesc).isUseObfuscatedUrl();
        } else if (tmDescriptor instanceof GlTmConnectionDescriptor) {
            useObfuscatedUrl = ((GlTmConnectionDescriptor) oldDesc).isUseObfuscatedUrl();
        } else {
            useObfuscatedUrl = false;
        }

        return useObfuscatedUrl;
    }

    /**
     * All maps of the registry come through here, so every public method works on the same PcData
     * while the context holds it.
     */
    private PcData getPcData() {

        TemporaryContext temp = ContextHolder.getContext().getTemporaryContext();

        Object item = temp.getItem(PcRegistryImpl.class);
        PcData data;

        // Anything that is not a PcData, including the null left by clear, is replaced by a new
        // empty PcData. That object is stored back so later calls see the same maps.
        if (item instanceof PcData) {
            data = (PcData) item;
        } else {
            data = new PcData();

            temp.setItem(PcRegistryImpl.class, data);
        }

        return data;
    }

    /**
     * One generator per item kind, held by this instance rather than in PcData.
     */
    private final UniqueIdGenerator _uniqueBlacklistIdGenerator = new UniqueIdGenerator();

    private UniqueIdGenerator getUniqueBlacklistIdGenerator() {

        return _uniqueBlacklistIdGenerator;
    }

    private final UniqueIdGenerator _uniqueFilterIdGenerator = new UniqueIdGenerator();

    private UniqueIdGenerator getUniqueFilterIdGenerator() {

        return _uniqueFilterIdGenerator;
    }

    private final UniqueIdGenerator _uniqueGlossaryIdGenerator = new UniqueIdGenerator();

    private UniqueIdGenerator getUniqueGlossaryIdGenerator() {

        return _uniqueGlossaryIdGenerator;
    }

    private final UniqueIdGenerator _uniqueReferenceFileIdGenerator = new UniqueIdGenerator();

    private UniqueIdGenerator getUniqueReferenceFileIdGenerator() {

        return _uniqueReferenceFileIdGenerator;
    }

    private final UniqueIdGenerator _uniqueSourceFileIdGenerator = new UniqueIdGenerator();

    private UniqueIdGenerator getUniqueSourceFileIdGenerator() {

        return _uniqueSourceFileIdGenerator;
    }

    private final UniqueIdGenerator _uniqueTmIdGenerator = new UniqueIdGenerator();

    private UniqueIdGenerator getUniqueTmIdGenerator() {

        return _uniqueTmIdGenerator;
    }

    /**
     * Class equality is exact, so an instance of a subclass does not count as the same kind.
     */
    private boolean isBlacklistValid(String symbolicName, BlacklistConnectionDescriptor blacklistDescriptor,
            BlacklistConnectionDescriptor oldBlacklistDescriptor) {

        return StringUtils.isNotEmpty(symbolicName) && oldBlacklistDescriptor.getClass()
                .equals(blacklistDescriptor.getClass());
    }

    /**
     * Requires a non-empty name, exactly the same class as the stored descriptor, and both locales
     * set.
     */
    private boolean isGlossaryValid(GlossaryConnectionDescriptor glossaryDescriptor,
            GlossaryConnectionDescriptor oldGlossaryDescriptor) {

        String name = glossaryDescriptor.getSymbolicName();

        return StringUtils.isNotEmpty(name) && oldGlossaryDescriptor.getClass()
                .equals(glossaryDescriptor.getClass()) && glossaryDescriptor.getTargetLocale() != null
                && glossaryDescriptor.getSourceLocale() != null;
    }

    private boolean isTmValid(TmConnectionDescriptor tmDescriptor, TmConnectionDescriptor oldTmDescriptor,
            String symbolicName, Locale targetLocale, Locale sourceLocale) {

        return targetLocale != null && sourceLocale != null && StringUtils.isNotEmpty(symbolicName)
                && oldTmDescriptor.getClass().equals(tmDescriptor.getClass());
    }

    /**
     * Removes every configuration of this type whose isFakeFilter returns true; real
     * configurations are left in place.
     */
    private void removeNotFillupedFilterConfiguration(FilterTypeData filterTypeData) {

        for (Long filterConfigurationId : filterTypeData.getKeysSet()) {
            FilterConfigurationData filterConfigurationData = filterTypeData.getFilter(filterConfigurationId);
            if (filterConfigurationData.isFakeFilter()) {
                filterTypeData.removeFilterConfigurationData(filterConfigurationId);
            }
        }
    }

    /**
     * The URL flag passed to update is true exactly when the new descriptor is an
     * HttpBlacklistConnectionDescriptor; it is not read from either descriptor.
     */
    private void updateBlacklist(BlacklistConnectionDescriptor newDesc, BlacklistConnectionDescriptor oldDesc,
            String symbolicName) {

        boolean useObfuscatedUrl = newDesc instanceof HttpBlacklistConnectionDescriptor;
        oldDesc.update(newDesc.getUrl(), symbolicName, newDesc.isReadOnly(), newDesc.isSelected(),
                useObfuscatedUrl);
    }

    /**
     * Copies the new fields into the stored descriptor. Note that update takes the source locale
     * before the target locale.
     */
    private void updateGlossary(GlossaryConnectionDescriptor newDesc, GlossaryConnectionDescriptor oldDesc) {

        String symbolicName = newDesc.getSymbolicName();
        Locale targetLocale = newDesc.getTargetLocale();
        Locale sourceLocale = newDesc.getSourceLocale();
        // The flag comes from the new descriptor when it is an HTTP glossary, and is false for any
        // other kind.
        boolean useObfuscatedUrl = newDesc instanceof HttpGlossaryConnectionDescriptor
                ? ((HttpGlossaryConnectionDescriptor) newDesc).isUseObfuscatedUrl() : false;
        oldDesc.update(newDesc.getUrl(), symbolicName, sourceLocale, targetLocale, newDesc.isReadOnly(),
                newDesc.isSelected(), useObfuscatedUrl);
    }

    /**
     * Dispatches on the new descriptor's type to the matching update overload, so GL TMs also take
     * the cleanup password and the encryption flag, and HTTP TMs take the cleanup password.
     */
    private void updateTm(TmConnectionDescriptor newDesc, TmConnectionDescriptor oldDesc, String symbolicName,
            Locale targetLocale, Locale sourceLocale) {

        // Unlike the glossary and blacklist updates, the URL flag is kept from the old descriptor
        // rather than taken from the new one.
        boolean useObfuscatedUrl = doesTmUseObfuscatedUrl(oldDesc, newDesc);

        if (newDesc instanceof GlTmConnectionDescriptor) {
            GlTmConnectionDescriptor newGltmDesc = (GlTmConnectionDescriptor) newDesc;
            ((GlTmConnectionDescriptor) oldDesc).update(newDesc.getUrl(), symbolicName, sourceLocale, targetLocale,
                    newDesc.isReadOnly(), newDesc.isSelected(), newGltmDesc.getCleanupPassword(), useObfuscatedUrl,
                    newGltmDesc.isEncryptConnection());
        } else if (newDesc instanceof HttpTmConnectionDescriptor) {
            HttpTmConnectionDescriptor newHttpDesc = (HttpTmConnectionDescriptor) newDesc;
            ((HttpTmConnectionDescriptor) oldDesc)
                    .update(newDesc.getUrl(), symbolicName, sourceLocale, targetLocale,
                            newDesc.isReadOnly(), newDesc.isSelected(),
                            newHttpDesc.getCleanupPassword(), useObfuscatedUrl);
        } else {
            oldDesc.update(newDesc.getUrl(), symbolicName, sourceLocale, targetLocale, newDesc.isReadOnly(),
                    newDesc.isSelected(), useObfuscatedUrl);
        }

        // The primary flag is not part of any update overload, so it is copied separately for
        // every TM kind.
        oldDesc.setPrimary(newDesc.isPrimary());
    }

}
