// Stand-in for the maker's native browser-window framework (bbdaf): the dialog for opening one
// file.
package org.brarimex.bbdaf.api;

public class OpenSingleFileConfiguration extends FileDialogConfiguration {
}
