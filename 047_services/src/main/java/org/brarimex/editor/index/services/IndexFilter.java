package org.brarimex.editor.index.services;

/**
 * Filters content in index
 * 
 */
public interface IndexFilter {
    /**
     * Tells whether the filter needs a configuration item
     * @return true or false
     */
    boolean isConfigItemNeeded();

    /**
     * Tells whether the filter is mandatory
     * 
     * {@link #filter(SegmentContent, SegmentFiltersProjectConfigurationItem, SegmentFiltersProjectConfig)}
     * 
     * @return true or false
     */
    boolean isMandatory();

    /**
     * If no required field requested then returns empty array
     * 
     * @return Required fields to filter
     */
    SegmentField[] getRequiredFields();

    /**
     * Filters record
     * 
     * @param content We are checking whether content should be filtered
     * @param configItem Filter configuration
     * @param projectConfig Project filter configuration
     * 
     * @return True if record is included
     */
    boolean filter(SegmentContent content, SegmentFiltersProjectConfigurationItem configItem,
            SegmentFiltersProjectConfig projectConfig);
}
