// Stand-in for the maker's native browser-window framework (bbdaf): the dialog for saving a file.
package org.brarimex.bbdaf.api;

public class SaveSingleFileConfiguration extends FileDialogConfiguration {

	private String _initialFilename;

	public void setInitialFilename(String initialFilename) {
		_initialFilename = initialFilename;
	}

	@Override
	public String toString() {
		return super.toString() + ", name " + _initialFilename;
	}
}
