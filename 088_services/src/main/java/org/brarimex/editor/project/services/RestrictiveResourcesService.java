/*
 * Registers resource files and answers queries about their names, paths and availability. Each
 * query wraps its answer in a RestrictiveServiceResult, so a caller checks isErrorOccured before
 * trusting getResult. Lookups filter by ResourceFileType and take locales and user or course
 * details as plain arguments, with no session state in the interface itself.
 */
package org.brarimex.editor.project.services;

import java.util.List;
import java.util.Map;

import org.brarimex.foundation.locale.Locale;

public interface RestrictiveResourcesService
{

    public void addResource( AbstractResourceFile resource );

    public RestrictiveServiceResult<Map<String, String>>
        getAccessibleResourceNamesByType( ResourceFileType type, String username );

    /**
     * Resolves several resource names in one call. Target locales come in as Locale objects, but
     * the source locale comes in as a plain String.
     */
    public RestrictiveServiceResult<Map<String, String>> getAccessibleResourcePaths( List<String> resourceNames,
                                                                                     List<Locale> targetLocales,
                                                                                     String sourceLocale, ResourceFileType type,
                                                                                     String courseNumber,
                                                                                     String coordinator );

    public RestrictiveServiceResult<String> getResourcePathById( String resourceId, boolean realFile,
                                                                 String srcLocale, String fallbackLocale );

    public RestrictiveServiceResult<Boolean> isAnyResourceAvailable( ResourceFileType type, boolean reference );

    public RestrictiveServiceResult<Boolean> isResourceAvailable( String name, boolean realFile, String path );
}
