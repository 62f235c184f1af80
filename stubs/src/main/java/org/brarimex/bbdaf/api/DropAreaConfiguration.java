// Stand-in for the maker's native browser-window framework (bbdaf): an area of the drag-and-drop
// mask, read from the page's JSON.
package org.brarimex.bbdaf.api;

public class DropAreaConfiguration {
}
