// Stand-in for the maker's foundation library (project packages): a source file of the project.
package org.brarimex.foundation3.exchangeproject.items;

import org.apache.commons.io.FilenameUtils;

public class SourceFileDescription {

	private String _sourceFileId;

	private LocationType _location;

	private boolean _accessibleByUser;

	private StorableFile _storable;

	private String _fileName;

	public SourceFileDescription(String sourceFileId, LocationType location, boolean accessibleByUser,
			StorableFile storable) {
		_sourceFileId = sourceFileId;
		_location = location;
		_accessibleByUser = accessibleByUser;
		_storable = storable;
		_fileName = storable == null ? null : FilenameUtils.getName(storable.getArchivePath());
	}

	public String getSourceFileId() {
		return _sourceFileId;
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
