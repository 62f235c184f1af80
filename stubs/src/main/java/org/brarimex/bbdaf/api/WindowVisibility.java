// Stand-in for the maker's native browser-window framework (bbdaf): whether a window is shown.
package org.brarimex.bbdaf.api;

public enum WindowVisibility {
	SHOWN, HIDDEN
}
