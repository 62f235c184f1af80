// Stand-in for the maker's native browser-window framework (bbdaf): what the file dialogs share.
package org.brarimex.bbdaf.api;

import java.io.File;

public abstract class FileDialogConfiguration {

	private FilteredFileExtension[] _filteredFileExtension = new FilteredFileExtension[0];

	private File _initalDirectory;

	private int _selectedFilter;

	private String _title;

	public void setFilteredFileExtension(FilteredFileExtension[] filteredFileExtension) {
		_filteredFileExtension = filteredFileExtension;
	}

	public void setInitalDirectory(File initalDirectory) {
		_initalDirectory = initalDirectory;
	}

	public void setSelectedFilter(int selectedFilter) {
		_selectedFilter = selectedFilter;
	}

	public void setTitle(String title) {
		_title = title;
	}

	@Override
	public String toString() {
		return "\"" + _title + "\" in " + _initalDirectory + ", filter " + _selectedFilter + " of "
				+ _filteredFileExtension.length;
	}
}
