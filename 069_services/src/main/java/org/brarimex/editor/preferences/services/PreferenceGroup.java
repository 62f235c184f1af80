/*
 * Fixed set of preference groups. Each has an English group name, a display name and help text
 * looked up through Messages, a flag marking section labels, and an order number. The static block
 * copies values() once and sorts the copy by that number, so sortedValues() gives the display
 * order while values() keeps declaration order. parseName maps a group name back to its constant,
 * and because toString returns the same name, the two round-trip.
 */
package org.brarimex.editor.preferences.services;

import java.util.Arrays;

import org.brarimex.editor.commons.utils.StringUtils;

public enum PreferenceGroup {
	/**
	 * The last argument is the sort position. The 24 constants use each number from 0 to 23
	 * exactly once, so the sorted order has no ties.
	 */
	ADVANCED_SETTINGS("Advanced Settings", Messages.getString("PreferenceGroup.89"), Messages.getString("PreferenceGroup.30"), 23), //$NON-NLS-1$
	AUTO_PROPAGATION("Auto Propagation", Messages.getString("PreferenceGroup.11"), Messages.getString("PreferenceGroup.15"), 10), //$NON-NLS-1$ //$NON-NLS-3$
	AUTOSUGGESTION("Auto-Suggestion", Messages.getString("PreferenceGroup.40"), Messages.getString("PreferenceGroup.41"), 11), //$NON-NLS-1$
	COLORS("Colors", Messages.getString("PreferenceGroup.34"), Messages.getString("PreferenceGroup.3"), 1), //$NON-NLS-1$ //$NON-NLS-3$
	FILTERS("Filters", Messages.getString("PreferenceGroup.83"), Messages.getString("PreferenceGroup.26"), 21), //$NON-NLS-1$
	FONTS("Fonts", Messages.getString("PreferenceGroup.1"), Messages.getString("PreferenceGroup.2"), 3), //$NON-NLS-1$
	GENERAL("General", Messages.getString("PreferenceGroup.37"), Messages.getString("PreferenceGroup.38"), 2), //$NON-NLS-1$
	/**
	 * Label entries pass true and start a section in sorted order. GENERAL_LABEL at 0 comes first,
	 * then COLORS (1), GENERAL (2) and so on, with PROJECT_LABEL at 14, USER_LABEL at 22 and
	 * ADVANCED_SETTINGS last at 23.
	 */
	GENERAL_LABEL("General Preferences", Messages.getString("PreferenceGroup.32"), Messages.getString("PreferenceGroup.0"), true, 0), //$NON-NLS-1$
	ICONS("Icons", Messages.getString("PreferenceGroup.35"), Messages.getString("PreferenceGroup.5"), 4), //$NON-NLS-1$
	LAYOUT("Layout", Messages.getString("PreferenceGroup.4"), Messages.getString("PreferenceGroup.6"), 5), //$NON-NLS-1$
	MACHINE_TRANSLATION("Machine Translation", Messages.getString("PreferenceGroup.16"), Messages.getString("PreferenceGroup.21"), 13), //$NON-NLS-1$ //$NON-NLS-3$
	PENALTIES("Penalties", Messages.getString("PreferenceGroup.74"), Messages.getString("PreferenceGroup.27"), 18), //$NON-NLS-1$ //$NON-NLS-3$
	PLACEABLES("Placeables", Messages.getString("PreferenceGroup.10"), Messages.getString("PreferenceGroup.13"), 9), //$NON-NLS-1$ //$NON-NLS-3$
	PROJECT_LABEL("New Project Preferences", Messages.getString("PreferenceGroup.68"), Messages.getString("PreferenceGroup.18"), true, 14), //$NON-NLS-1$
	REPLACEMENT("Replacement", Messages.getString("PreferenceGroup.33"), Messages.getString("PreferenceGroup.39"), 15), //$NON-NLS-1$ //$NON-NLS-3$
	SEGMENT("Segment", Messages.getString("PreferenceGroup.42"), Messages.getString("PreferenceGroup.43"), 6), //$NON-NLS-1$ //$NON-NLS-3$
	SEGMENTATION("Segmentation", Messages.getString("PreferenceGroup.24"), Messages.getString("PreferenceGroup.31"), 20), //$NON-NLS-1$ //$NON-NLS-3$
	SHORTCUTS("Shortcuts", Messages.getString("PreferenceGroup.36"), Messages.getString("PreferenceGroup.9"), 7), //$NON-NLS-1$ //$NON-NLS-3$
	SPELLCHECKER("Spellchecker", Messages.getString("PreferenceGroup.62"), Messages.getString("PreferenceGroup.19"), 12), //$NON-NLS-1$ //$NON-NLS-3$
	TERMINOLOGY("Terminology", Messages.getString("PreferenceGroup.7"), Messages.getString("PreferenceGroup.23"), 17), //$NON-NLS-1$ //$NON-NLS-3$
	TRANSCHECK("Transcheck", Messages.getString("PreferenceGroup.77"), Messages.getString("PreferenceGroup.29"), 19), //$NON-NLS-1$ //$NON-NLS-3$
	TRANSLATION_MEMORY("Translation Memory", Messages.getString("PreferenceGroup.20"), Messages.getString("PreferenceGroup.25"), 16), //$NON-NLS-1$ //$NON-NLS-3$
	USER_LABEL("User Preferences", Messages.getString("PreferenceGroup.86"), Messages.getString("PreferenceGroup.28"), true, 22), //$NON-NLS-1$ //$NON-NLS-2$
	WARNINGS("Warnings", Messages.getString("PreferenceGroup.14"), Messages.getString("PreferenceGroup.22"), 8); //$NON-NLS-1$ //$NON-NLS-3$

	private final String _displayName;
	private final String _groupName;
	private static final PreferenceGroup[] sortedValues;

	/**
	 * Matches the exact, case-sensitive group name, not the constant name or the display name, so
	 * "Auto-Suggestion" gives AUTOSUGGESTION while "AUTOSUGGESTION" throws. Empty input, as
	 * StringUtils.isEmpty judges it, is rejected before the scan.
	 */
	public static PreferenceGroup parseName(String groupName) {
		if (StringUtils.isEmpty(groupName)) {
			throw new IllegalArgumentException("Empty name");
		}

		for (PreferenceGroup group : values()) {
			if (group.getGroupName().equals(groupName)) {
				return group;
			}
		}
		throw new IllegalArgumentException("Unknown name " + groupName);
	}
	
	static {
		// Runs after every constant is built, so values() is complete, and the copy leaves the
		// array returned by values() unchanged. The comparator subtracts order numbers: for COLORS
		// (1) and FONTS (3), 1 - 3 = -2, so COLORS sorts first.
		sortedValues = Arrays.copyOf(values(), values().length);
		Arrays.sort(sortedValues, (PreferenceGroup gr1, PreferenceGroup gr2) -> gr1.getOrderOrdinal() - gr2.getOrderOrdinal());
	}
	
	public static PreferenceGroup[] sortedValues () {
		return sortedValues;
	}
	
	private final String _helpText;
	private final boolean _label;
	private final int _orderOrdinal;

	PreferenceGroup(String groupName, String displayName, String helpText, boolean label, int orderOrdinal) {
		_groupName = groupName;
		_displayName = displayName;
		_helpText = helpText;
		_label = label;
		_orderOrdinal = orderOrdinal;
	}

	/**
	 * Non-label groups use this form, which passes false for the label flag.
	 */
	PreferenceGroup(String groupName, String displayName, String helpText, int orderOrdinal) {
		this(groupName, displayName, helpText, false, orderOrdinal);
	}

	public String getDisplayName() {
		return _displayName;
	}

	public String getGroupName() {
		return _groupName;
	}

	public String getHelpText() {
		return _helpText;
	}

	public boolean isLabel() {
		return _label;
	}

	@Override
	public String toString() {
		return getGroupName();
	}
	
	/**
	 * Private, so outside code sees the order only through sortedValues().
	 */
	private int getOrderOrdinal() {
		return _orderOrdinal;
	}
	
}
