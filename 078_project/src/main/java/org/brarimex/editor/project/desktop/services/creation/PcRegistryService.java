package org.brarimex.editor.project.desktop.services.creation;

import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.project.desktop.creation.impl.FilterDescriptor;
import org.brarimex.editor.project.desktop.creation.impl.ReferenceFileDescriptor;
import org.brarimex.editor.project.desktop.creation.impl.SourceFileDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;

/**
 * Temporary registry holding the descriptors collected while a project is being created; entries
 * are added, looked up and removed by the string returned from the add methods.
 */
public interface PcRegistryService {

	/**
	 * Adds {@link BlacklistConnectionDescriptor} to internal list
	 */
	public String addBlacklistTempData(BlacklistConnectionDescriptor descriptor);

	/**
	 * Adds {@link FilterConfigurationData} to internal list
	 */
	public String addFilter(FilterConfigurationData filterData);

	/**
	 * Adds {@link GlossaryConnectionDescriptor} to internal list
	 */
	public String addGlossaryTempData(GlossaryConnectionDescriptor descriptor);

	/**
	 * Adds {@link ReferenceFileDescriptor} to internal list
	 */
	public String addReferenceFileTempData(ReferenceFileDescriptor descriptor);

	/**
	 * Adds {@link SourceFileDescriptor} to internal list
	 */
	public String addSourceFileTempData(SourceFileDescriptor descriptor);

	/**
	 * Adds {@link TmConnectionDescriptor} to internal list
	 */
	public String addTmTempData(TmConnectionDescriptor descriptor);

	/**
	 * Cleans {@link PcRegistryService}
	 */
	public void clear();

	/**
	 * Returns blacklist params from temporary storage
	 */
	public BlacklistConnectionDescriptor getBlacklistDescriptor(String path);

	/**
	 * Returns the filters configuration item last set through setFilterItem.
	 */
	public FiltersProjectConfigurationItem getFilterItem();

	/**
	 * Returns the filter configuration data from the internal structure
	 */
	public FilterDescriptor getFilter(String id);

	/**
	 * Returns data needed to create filter from external site
	 */
	public FilterConfigurationData getFilterConfiguration(String id);

	/**
	 * Returns filter id by provided filter and external id
	 */
	public String getFilterId(String systemName, String externalId);

	/**
	 * Returns array of registered filters id's
	 */
	public String[] getFilterIds();

	/**
	 * Returns glossary params from temporary storage
	 */
	public GlossaryConnectionDescriptor getGlossaryDescriptor(String path);

	/**
	 * Returns referenceFile params from temporary storage
	 */
	public ReferenceFileDescriptor getReferenceFileDescriptor(String path);

	/**
	 * Returns sourceFile params from temporary storage
	 */
	public SourceFileDescriptor getSourceFileDescriptor(String path);

	/**
	 * Returns tm params from temporary storage
	 */
	public TmConnectionDescriptor getTmDescriptor(String path);

	/**
	 * Returns tm id by {@link TmConnectionDescriptor#getName()}
	 */
	public String getTmId(String name);

	/**
	 * Modifies data in {@link BlacklistConnectionDescriptor} by provided id
	 */
	public void modifyBlacklist(String id, BlacklistConnectionDescriptor data);

	/**
	 * Modifies data in {@link GlossaryConnectionDescriptor} by provided id
	 */
	public void modifyGlossary(String id, GlossaryConnectionDescriptor data);

	/**
	 * Modifies data in {@link SourceFileDescriptor} by provided id
	 */
	public void modifySourceFile(String id, SourceFileDescriptor data);

	/**
	 * Modifies data in {@link TmConnectionDescriptor} by provided id
	 */
	public void modifyTm(String tmId, TmConnectionDescriptor data);

	/**
	 * Removes {@link BlacklistConnectionDescriptor} from temporary registry
	 */
	public void removeBlacklistTempData(String path);

	/**
	 * Removes {@link FilterConfigurationData} from temporary registry by
	 * provided id
	 */
	public void removeFilter(String id);

	/**
	 * Removes {@link GlossaryConnectionDescriptor} from temporary registry
	 */
	public void removeGlossaryTempData(String path);

	/**
	 * Removes {@link TmConnectionDescriptor} from temporary registry
	 */
	public void removeTmTempData(String path);

	/**
	 * Replaces the filters configuration item that getFilterItem returns.
	 */
	public void setFilterItem(FiltersProjectConfigurationItem filterList);
}
