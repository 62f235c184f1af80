// Stand-in for the maker's foundation library (project packages): a reference file of the project.
package org.brarimex.foundation3.exchangeproject.items;

import org.apache.commons.io.FilenameUtils;

public class ReferenceFileDescription {

	private LocationType _location;

	private boolean _accessibleByUser;

	private StorableFile _storable;

	private String _fileName;

	public ReferenceFileDescription(LocationType location, boolean accessibleByUser, StorableFile storable) {
		_location = location;
		_accessibleByUser = accessibleByUser;
		_storable = storable;
		_fileName = storable == null ? null : FilenameUtils.getName(storable.getArchivePath());
	}

	public LocationType getLocation() {
		return _location;
	}

	public boolean isAccessibleByUser() {
		return _accessibleByUser;
	}

	/** Null for a remote file. */
	public StorableFile getStorable() {
		return _storable;
	}

	public String getFileName() {
		return _fileName;
	}
}
