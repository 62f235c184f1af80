// Stand-in for the maker's native browser-window framework (bbdaf): the dialog for opening several
// files.
package org.brarimex.bbdaf.api;

public class OpenMultiFileConfiguration extends FileDialogConfiguration {
}
