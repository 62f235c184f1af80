// Stand-in for the maker's native browser-window framework (bbdaf): the kind of a message dialog.
package org.brarimex.bbdaf.api;

public enum MessageDialogType {
	ERROR
}
