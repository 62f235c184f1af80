/*
 * Turns glossary connection descriptors into string-keyed maps for a view layer, either one by
 * one, as a flat list, as a list flattened from per-locale groups, or wrapped under an expanded
 * tree root. Every variant funnels into createViewObjectInternal, which copies the descriptor's
 * name, id, flags, locales and location, and derives a type tag and icon from the descriptor's
 * concrete class. The only shared state is the master settings service, bound and unbound through
 * the add/remove methods. It is read on every conversion to decide whether an HTTP glossary also
 * gets a direct-view link.
 */
package org.brarimex.editor.glossary.services.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryJsonConvertorService;
import org.brarimex.editor.mastersettings.constants.TmgrGlossaryConfig;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;

/**
 * Stateless apart from the master settings reference, so one instance can serve all callers.
 */
public class GlossaryJsonConvertorServiceImpl implements GlossaryJsonConvertorService {

	/**
	 * Each constant below is a key or value written into the produced maps; renaming one changes
	 * what every produced map carries.
	 */
	private static final String BL_PROJECT_TARGET_LOCALE = "blProjectTargetLocale";

	private static final String CHILDREN = "children";

	private static final String ERROR_DESCRIPTION = "errorDescription";

	private static final String EXPANDED = "expanded";

	private static final String GLOSSARY_ID = "glossaryId";

	private static final String GLOSSARY_NAME = "glossaryName";

	private static final String GLOSSARY_PATH = "glossaryPath";

	private static final String GLOSSARY_TYPE = "glossaryType";

	private static final String ICON = "iconCls";

	/**
	 * Icon class names picked by provideGlossaryIcon: local glossaries get the first, every other
	 * type the second.
	 */
	private static final String ICON_LOCAL = "createTerminologyIcon_menu";

	private static final String ICON_REMOTE = "connectToRemoteTerminologyIcon_menu";

	private static final String IS_SELECTED = "isSelected";

	private static final String IS_VALID = "isValid";

	private static final String LEAF = "leaf";

	private static final String READ_ONLY = "readOnly";

	private static final String SOURCE_LOCALE = "sourceLocale";

	private static final String TARGET_LOCALE = "targetLocale";

	private static final String TMGR_DIRECT_VIEW_LINK = "tmgrDirectViewLink";

	private static final String URL = "url";

	/**
	 * Read on each conversion; when no service is bound, the direct-view check in
	 * createViewObjectInternal has nothing to query.
	 */
	private MasterSettingsService _masterSettingsService;

	/**
	 * Single-descriptor form that always includes the selection flag and never the tree leaf
	 * marker.
	 */
	@Override
	public Object createViewObject(GlossaryConnectionDescriptor connectionDescriptor) {
		boolean addIsSelected = true;
		return createViewObject(connectionDescriptor, addIsSelected);
	}

	public Object createViewObject(GlossaryConnectionDescriptor connectionDescriptor, boolean addIsSelected) {
		boolean prepareForTree = false;
		return createViewObjectInternal(connectionDescriptor, addIsSelected, prepareForTree);
	}

	/**
	 * Converts each descriptor in list order; a null element yields an empty map at its position.
	 */
	public Object createViewObject(List<GlossaryConnectionDescriptor> descriptors) {
		boolean addIsSelected = true;
		boolean prepareForTree = false;

		List<Object> result = new ArrayList<>();
		for (GlossaryConnectionDescriptor descriptor : descriptors) {
			result.add(createViewObjectInternal(descriptor, addIsSelected, prepareForTree));
		}

		return result;
	}

	/**
	 * Flattens locale-keyed groups into one list and stamps each map with its group key, e.g.
	 * {"de-DE": [a, b]} gives two maps, each with blProjectTargetLocale "de-DE"; list order
	 * follows the map's own entry order.
	 */
	public Object createViewObject(Map<String, List<GlossaryConnectionDescriptor>> descriptors, boolean addIsSelected) {
		boolean prepareForTree = false;

		List<Object> result = new ArrayList<>();
		for (Map.Entry<String, List<GlossaryConnectionDescriptor>> descriptorEntry : descriptors.entrySet()) {
			List<GlossaryConnectionDescriptor> descriptorsList = descriptorEntry.getValue();
			for (GlossaryConnectionDescriptor descriptor : descriptorsList) {
				Map<String, Object> descriptorElements = createViewObjectInternal(descriptor, addIsSelected, prepareForTree);
				descriptorElements.put(BL_PROJECT_TARGET_LOCALE, descriptorEntry.getKey());
				result.add(descriptorElements);
			}
		}

		return result;
	}

	/**
	 * Builds a tree root: an always-expanded node whose children are the converted descriptors,
	 * each marked as a leaf.
	 */
	@Override
	public Map<String, Object> createViewTreeObject(Collection<GlossaryConnectionDescriptor> descriptors) {
		boolean addIsSelected = true;
		boolean prepareForTree = true;

		List<Object> glossaryList = new ArrayList<>();
		for (GlossaryConnectionDescriptor descriptor : descriptors) {
			glossaryList.add(createViewObjectInternal(descriptor, addIsSelected, prepareForTree));
		}

		Map<String, Object> result = new HashMap<>();
		result.put(EXPANDED, Boolean.TRUE);
		result.put(CHILDREN, glossaryList);

		return result;
	}

	/**
	 * A null descriptor yields an empty map instead of failing; an unrecognised descriptor class
	 * makes prepareGlossaryType throw IllegalArgumentException, which aborts the whole list or
	 * tree being built.
	 */
	private Map<String, Object> createViewObjectInternal(GlossaryConnectionDescriptor connectionDescriptor,
														 boolean addIsSelected, boolean prepareForTree) {
		HashMap<String, Object> objectMap = new HashMap<>();

		if (connectionDescriptor != null) {

			objectMap.put(GLOSSARY_NAME, connectionDescriptor.getSymbolicName());

			objectMap.put(GLOSSARY_ID, connectionDescriptor.getGlossaryId());

			if (addIsSelected) {
				objectMap.put(IS_SELECTED, connectionDescriptor.isSelected());
			}

			objectMap.put(READ_ONLY, connectionDescriptor.isReadOnly());

			objectMap.put(ERROR_DESCRIPTION, connectionDescriptor.getErrorMessage());

			// Both locales must be non-null, since toString is called on them directly.
			objectMap.put(SOURCE_LOCALE, connectionDescriptor.getSourceLocale().toString());

			objectMap.put(TARGET_LOCALE, connectionDescriptor.getTargetLocale().toString());

			// The same descriptive location is published under both glossaryPath and url.
			objectMap.put(GLOSSARY_PATH, connectionDescriptor.getDescriptiveLocation());

			objectMap.put(URL, connectionDescriptor.getDescriptiveLocation());

			// The type is computed once and reused to choose the icon.
			String type = prepareGlossaryType(connectionDescriptor);
			objectMap.put(GLOSSARY_TYPE, type);

			objectMap.put(ICON, provideGlossaryIcon(type));

			objectMap.put(IS_VALID, connectionDescriptor.isValid());

			if (prepareForTree) {
				objectMap.put(LEAF, Boolean.TRUE);
			}

			// A direct-view link is added only when the setting is on, the descriptor is an HTTP
			// one, and that descriptor reports direct view as available; otherwise the key is
			// absent rather than null.
			if (getMasterSettingsService().getConfiguration(TmgrGlossaryConfig.ENABLE_DIRECT_VIEW)
					&& connectionDescriptor instanceof HttpGlossaryConnectionDescriptor) {
				HttpGlossaryConnectionDescriptor httpConnectionDescriptor = (HttpGlossaryConnectionDescriptor) connectionDescriptor;
				if (httpConnectionDescriptor.isDirectViewAvailable()) {
					objectMap.put(TMGR_DIRECT_VIEW_LINK, httpConnectionDescriptor.getDirectViewUrl());
				}
			}
		}

		return objectMap;
	}

	/**
	 * Synchronized together with the setter so a service bound on one thread is visible to
	 * conversions on another.
	 */
	private synchronized MasterSettingsService getMasterSettingsService() {
		return _masterSettingsService;
	}

	/**
	 * Checks classes in a fixed order and the first match wins, so a descriptor that is an
	 * instance of more than one listed class gets the earlier tag.
	 */
	private String prepareGlossaryType(GlossaryConnectionDescriptor glossaryConnectionDescriptor) {

		String glossaryType = null;
		if (glossaryConnectionDescriptor instanceof LocalGlossaryConnectionDescriptor) {
			glossaryType = "local";
		} else if (glossaryConnectionDescriptor instanceof GlGlossaryConnectionDescriptor) {
			glossaryType = "gl";
		} else if (glossaryConnectionDescriptor instanceof HttpGlossaryConnectionDescriptor) {
			glossaryType = "http";
		} else if (glossaryConnectionDescriptor instanceof WfaGlossaryConnectionDescriptor) {
			glossaryType = "wfa";
		} else {
			throw new IllegalArgumentException(
					String.format("Unknown glossaryType for GlossaryConnectionDescriptor: %s",
							glossaryConnectionDescriptor.getClass().getName())
			);
		}

		return glossaryType;
	}

	/**
	 * Anything other than "local" ("gl", "http", "wfa") gets the remote icon.
	 */
	private String provideGlossaryIcon(String glossaryType) {
		String icon;

		if ("local".equals(glossaryType)) {
			icon = ICON_LOCAL;
		} else {
			icon = ICON_REMOTE;
		}

		return icon;
	}

	private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
		_masterSettingsService = masterSettingsService;
	}

	protected void addMasterSettingsService(MasterSettingsService service) {
		setMasterSettingsService(service);
	}

	/**
	 * Clears the field only if the departing service equals the bound one, so removing a stale
	 * service leaves a newer binding intact.
	 */
	protected void removeMasterSettingsService(MasterSettingsService service) {
		if (service.equals(getMasterSettingsService()))
			setMasterSettingsService(null);
	}
}
