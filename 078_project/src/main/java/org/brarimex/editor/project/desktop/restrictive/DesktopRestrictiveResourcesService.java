/*
 * Answers every restrictive-resources request for the desktop with a fixed result and never reads
 * its arguments. addResource keeps nothing, so earlier calls never change later answers. Both map
 * lookups return a new empty HashMap, the path lookup returns an empty string, and both
 * availability checks return Boolean.FALSE, each wrapped in a RestrictiveServiceResult.
 */
package org.brarimex.editor.project.desktop.restrictive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.project.services.AbstractResourceFile;
import org.brarimex.editor.project.services.ResourceFileType;
import org.brarimex.editor.project.services.RestrictiveResourcesService;
import org.brarimex.editor.project.services.RestrictiveServiceResult;
import org.brarimex.foundation.locale.Locale;

public class DesktopRestrictiveResourcesService implements RestrictiveResourcesService {

	@Override
	public void addResource(AbstractResourceFile fileInfo) {
		// stub
	}

	@Override
	public RestrictiveServiceResult<Map<String, String>> getAccessibleResourceNamesByType(ResourceFileType type, String commandId) {
		// A new map is built on every call, so a caller that fills the returned map leaves later
		// results empty.
		return new RestrictiveServiceResult<>(new HashMap<>());
	}

	@Override
	public RestrictiveServiceResult<Map<String, String>> getAccessibleResourcePaths(List<String> resourceIds, List<Locale> languages,
	        String phaseName, ResourceFileType type, String token, String commandId) {
		return new RestrictiveServiceResult<>(new HashMap<>());
	}

	@Override
	public RestrictiveServiceResult<String> getResourcePathById(String resourceId, boolean checkAccessibility, String token, String commandId) {
		return new RestrictiveServiceResult<>("");
	}

	@Override
	public RestrictiveServiceResult<Boolean> isAnyResourceAvailable(ResourceFileType type, boolean checkAccessibility) {
		// The result is FALSE whatever the type and whether or not checkAccessibility is set.
		return new RestrictiveServiceResult<>(Boolean.FALSE);
	}

	@Override
	public RestrictiveServiceResult<Boolean> isResourceAvailable(String sourceId, boolean checkAccessibility, String commandId) {
		return new RestrictiveServiceResult<>(Boolean.FALSE);
	}

}
