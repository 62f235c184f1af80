// Stand-in for the maker's foundation library (project packages): which tool wrote the package, and when.
package org.brarimex.foundation3.exchangeproject.items;

import java.util.Date;

public class MiscItem {

	private String _creationToolName;

	private String _creationToolVersion;

	private Date _modificationDate;

	public String getCreationToolName() {
		return _creationToolName;
	}

	public void setCreationToolName(String creationToolName) {
		_creationToolName = creationToolName;
	}

	public String getCreationToolVersion() {
		return _creationToolVersion;
	}

	public void setCreationToolVersion(String creationToolVersion) {
		_creationToolVersion = creationToolVersion;
	}

	public Date getModificationDate() {
		return _modificationDate;
	}

	public void setModificationDate(Date modificationDate) {
		_modificationDate = modificationDate;
	}
}
