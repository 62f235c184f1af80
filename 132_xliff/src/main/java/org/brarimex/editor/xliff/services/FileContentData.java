/*
 * Bundles a filter service and a configuration, both fixed at construction, with an XLIFF file
 * name that can be set or replaced later.
 */
package org.brarimex.editor.xliff.services;

import org.apache.commons.configuration.Configuration;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.filters3.filterservice.FilterService;

public class FileContentData {

    private final Configuration _configuration;
    private final FilterService _filterService;
    /**
     * Not final, unlike the other two fields, so setXliff can replace it.
     */
    private FileNameString      _xliff;

    public FileContentData(FilterService filterService, Configuration configuration) {
        // The two-argument form leaves the XLIFF name null until setXliff is called.
        this(filterService, configuration, null);
    }

    public FileContentData(FilterService filterService, Configuration configuration, FileNameString xliff) {
        _filterService = filterService;
        _configuration = configuration;
        _xliff = xliff;
    }

    public Configuration getConfiguration() {
        return _configuration;
    }

    public FilterService getFilterService() {
        return _filterService;
    }

    public FileNameString getXliff() {
        return _xliff;
    }

    public void setXliff(FileNameString xliff) {
        _xliff = xliff;
    }
}
