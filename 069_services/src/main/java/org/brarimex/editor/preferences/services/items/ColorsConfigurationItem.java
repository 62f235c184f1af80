/*
 * Holds the editor's segment and term highlight colors as a map from setting name to
 * ColorDescriptor, filled with eighteen defaults, all tagged with the editor view. setColors
 * merges incoming descriptors into the existing entries, matching them by value, so the set of
 * keys never changes. The item counts as modified if its own flag or any descriptor's flag is set,
 * and clearModified resets both levels.
 */
package org.brarimex.editor.preferences.services.items;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class ColorsConfigurationItem implements ApplicationConfigurationItem {

	/**
	 * Each *_NAME string is both a map key and the matching descriptor's value. Each *_VIEWABLE
	 * text is looked up through Messages once, when the class initializes.
	 */
	public static final String ACTIVE_SEGMENT_NAME = "activeSegment";
	public static final String ACTIVE_SEGMENT_VIEWABLE = Messages.getString("ColorsConfigurationItem.15");
	public static final String ALIGNED_NAME = "aligned";
	public static final String ALIGNED_VIEWABLE = Messages.getString("ColorsConfigurationItem.16");
	public static final String AUTO_PROPAGATED_NAME = "autoPropagated";
	public static final String AUTO_PROPAGATED_VIEWABLE = Messages.getString("ColorsConfigurationItem.5");
	public static final String CLIENT_PROVIDED_0_NAME = "clientProvided0";
	public static final String CLIENT_PROVIDED_0_VIEWABLE = Messages.getString("ColorsConfigurationItem.17");
	public static final String CLIENT_PROVIDED_75_NAME = "clientProvided75";
	public static final String CLIENT_PROVIDED_75_VIEWABLE = Messages.getString("ColorsConfigurationItem.18");
	public static final String CLIENT_PROVIDED_100_NAME = "clientProvided100";
	public static final String CLIENT_PROVIDED_100_VIEWABLE = Messages.getString("ColorsConfigurationItem.19");
	public static final String COMMITED_NAME = "commitToTM";
	public static final String COMMITED_VIEWABLE = Messages.getString("ColorsConfigurationItem.0");
	public static final String CONTEXT_MATCH_NAME = "contextMatch";
	public static final String CONTEXT_MATCH_VIEWABLE = Messages.getString("ColorsConfigurationItem.13");
	/**
	 * View tag given to every default descriptor.
	 */
	public static final String EDITOR_VIEW = "editorview";
	public static final String EXACT_TERM_MATCH_NAME = "exactTerminologyMatch";
	public static final String EXACT_TERM_MATCH_VIEWABLE = Messages.getString("ColorsConfigurationItem.9");
	public static final String EXACT_TM_MATCH_NAME = "localGolden";
	public static final String EXACT_TM_MATCH_VIEWABLE = Messages.getString("ColorsConfigurationItem.1");
	public static final String FUZZY_TERM_MATCH_VIEWABLE = Messages.getString("ColorsConfigurationItem.10");
	public static final String FUZZY_TERMINOLOGY_MATCH_NAME = "fuzzyTerminologyMatch";
	public static final String FUZZY_TM_MATCH_NAME = "localFuzzy";
	public static final String FUZZY_TM_MATCH_VIEWABLE = Messages.getString("ColorsConfigurationItem.3");
	public static final String MACHINE_TRANLSATED_VIEWABLE = Messages.getString("ColorsConfigurationItem.8");
	public static final String MACHINE_TRANSLATED_NAME = "machineTranslated";
	public static final String MISSING_EXACT_TERM_MATCH_NAME = "exactNoMatchTerminology";
	public static final String MISSING_EXACT_TERM_MATCH_VIEWABLE = Messages.getString("ColorsConfigurationItem.11");
	public static final String MISSING_FUZZY_TERM_MATCH_NAME = "fuzzyNoMatchTerminology";
	public static final String MISSING_FUZZY_TERM_MATCH_VIEWABLE = Messages.getString("ColorsConfigurationItem.14");
	public static final String MODIFIED_TARGET_NAME = "targetChanged";
	public static final String MODIFIED_TARGET_VIEWABLE = Messages.getString("ColorsConfigurationItem.4");
	public static final String NO_TM_MATCH_NAME = "noMatch";
	public static final String NO_TM_MATCH_VIEWABLE = Messages.getString("ColorsConfigurationItem.2");
	public static final String SELECTED_TERM_NAME = "selectedTermColor";
	public static final String SELECTED_TERM_VIEWABLE = Messages.getString("ColorsConfigurationItem.12");

	/**
	 * Each of these two is shared by three defaults: LIGHT_GREEN by clientProvided100,
	 * exactTerminologyMatch and localGolden, and LIGHT_YELLOW by clientProvided75,
	 * fuzzyTerminologyMatch and localFuzzy.
	 */
	private static final String LIGHT_GREEN = "D1FFD1";
	private static final String LIGHT_YELLOW = "FFFFB4";

	private boolean _modified;
	private final Map<String, ColorDescriptor> _colors;

	/**
	 * Every entry is stored under the same string it passes as the descriptor value. setColors
	 * depends on this, because it looks entries up by value.
	 */
	public ColorsConfigurationItem() {
		Map<String, ColorDescriptor> colors = new HashMap<>();

		colors.put(ACTIVE_SEGMENT_NAME,
				new ColorDescriptor(ACTIVE_SEGMENT_NAME, "002D6A", ACTIVE_SEGMENT_VIEWABLE, EDITOR_VIEW));
		colors.put(ALIGNED_NAME, new ColorDescriptor(ALIGNED_NAME, "BFC8CF", ALIGNED_VIEWABLE, EDITOR_VIEW));
		colors.put(AUTO_PROPAGATED_NAME,
				new ColorDescriptor(AUTO_PROPAGATED_NAME, "D1DAFF", AUTO_PROPAGATED_VIEWABLE, EDITOR_VIEW));
		colors.put(CLIENT_PROVIDED_0_NAME,
				new ColorDescriptor(CLIENT_PROVIDED_0_NAME, "EBEBEB", CLIENT_PROVIDED_0_VIEWABLE, EDITOR_VIEW));
		colors.put(CLIENT_PROVIDED_75_NAME,
				new ColorDescriptor(CLIENT_PROVIDED_75_NAME, LIGHT_YELLOW, CLIENT_PROVIDED_75_VIEWABLE, EDITOR_VIEW));
		colors.put(CLIENT_PROVIDED_100_NAME,
				new ColorDescriptor(CLIENT_PROVIDED_100_NAME, LIGHT_GREEN, CLIENT_PROVIDED_100_VIEWABLE, EDITOR_VIEW));
		colors.put(COMMITED_NAME, new ColorDescriptor(COMMITED_NAME, "E4D1FF", COMMITED_VIEWABLE, EDITOR_VIEW));
		colors.put(CONTEXT_MATCH_NAME,
				new ColorDescriptor(CONTEXT_MATCH_NAME, "82F9D2", CONTEXT_MATCH_VIEWABLE, EDITOR_VIEW));
		colors.put(EXACT_TERM_MATCH_NAME,
				new ColorDescriptor(EXACT_TERM_MATCH_NAME, LIGHT_GREEN, EXACT_TERM_MATCH_VIEWABLE, EDITOR_VIEW));
		colors.put(EXACT_TM_MATCH_NAME,
				new ColorDescriptor(EXACT_TM_MATCH_NAME, LIGHT_GREEN, EXACT_TM_MATCH_VIEWABLE, EDITOR_VIEW));
		colors.put(FUZZY_TERMINOLOGY_MATCH_NAME, new ColorDescriptor(FUZZY_TERMINOLOGY_MATCH_NAME, LIGHT_YELLOW,
				FUZZY_TERM_MATCH_VIEWABLE, EDITOR_VIEW));
		colors.put(FUZZY_TM_MATCH_NAME,
				new ColorDescriptor(FUZZY_TM_MATCH_NAME, LIGHT_YELLOW, FUZZY_TM_MATCH_VIEWABLE, EDITOR_VIEW));
		colors.put(MACHINE_TRANSLATED_NAME, new ColorDescriptor(MACHINE_TRANSLATED_NAME, "FFE8D1",
				MACHINE_TRANLSATED_VIEWABLE, EDITOR_VIEW));
		colors.put(MISSING_EXACT_TERM_MATCH_NAME, new ColorDescriptor(MISSING_EXACT_TERM_MATCH_NAME, "F9B7BD",
				MISSING_EXACT_TERM_MATCH_VIEWABLE, EDITOR_VIEW));
		colors.put(MISSING_FUZZY_TERM_MATCH_NAME, new ColorDescriptor(MISSING_FUZZY_TERM_MATCH_NAME, "E1BFE1",
				MISSING_FUZZY_TERM_MATCH_VIEWABLE, EDITOR_VIEW));
		colors.put(MODIFIED_TARGET_NAME,
				new ColorDescriptor(MODIFIED_TARGET_NAME, "FFD1E9", MODIFIED_TARGET_VIEWABLE, EDITOR_VIEW));
		colors.put(NO_TM_MATCH_NAME,
				new ColorDescriptor(NO_TM_MATCH_NAME, "EBEBEB", NO_TM_MATCH_VIEWABLE, EDITOR_VIEW));
		colors.put(SELECTED_TERM_NAME,
				new ColorDescriptor(SELECTED_TERM_NAME, "A3C8ED", SELECTED_TERM_VIEWABLE, EDITOR_VIEW));

		_colors = colors;
	}

	@Override
	public void clearModified() {
		setModified(false);
		clearDescriptorsModified();
	}

	/**
	 * Returns the field itself. Putting or removing entries through it changes the item's colors
	 * without raising any modified flag.
	 */
	public Map<String, ColorDescriptor> getColors() {
		return _colors;
	}

	@Override
	public boolean isModified() {
		// Descriptor changes count too, so after setColors alters one color this returns true.
		return _modified || isAnyDescriptorModified();
	}

	/**
	 * The incoming map's keys are ignored, and each descriptor is matched by getValue. Values not
	 * already present are skipped and never added. Because the match is by equal value,
	 * modifyDescriptor can only change color and view here. For example, a descriptor with value
	 * "noMatch" and a new color updates that entry and makes isModified true.
	 */
	public void setColors(Map<String, ColorDescriptor> colors) {
		for (ColorDescriptor colorDescriptor : colors.values()) {
			if (getColors().containsKey(colorDescriptor.getValue())) {
				getColors().get(colorDescriptor.getValue()).modifyDescriptor(colorDescriptor);
			}
		}
	}

	/**
	 * Needed alongside the own-flag reset, because otherwise isModified would still report
	 * descriptor changes after clearModified.
	 */
	private void clearDescriptorsModified() {
		getColors().values().forEach(desc -> desc.clearModified());
	}

	private boolean isAnyDescriptorModified() {
		return getColors().values().stream().anyMatch(ColorDescriptor::isModified);
	}

	private void setModified(boolean modified) {
		_modified = modified;
	}
}
