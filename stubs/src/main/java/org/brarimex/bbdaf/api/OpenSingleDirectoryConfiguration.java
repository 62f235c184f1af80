// Stand-in for the maker's native browser-window framework (bbdaf): the dialog for choosing a
// folder.
package org.brarimex.bbdaf.api;

public class OpenSingleDirectoryConfiguration extends FileDialogConfiguration {
}
