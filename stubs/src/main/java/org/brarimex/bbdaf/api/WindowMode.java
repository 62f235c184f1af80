// Stand-in for the maker's native browser-window framework (bbdaf): how a window is sized.
package org.brarimex.bbdaf.api;

public enum WindowMode {
	NORMAL, MAXIMIZED
}
