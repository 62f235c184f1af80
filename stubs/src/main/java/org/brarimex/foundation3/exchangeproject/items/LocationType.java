// Stand-in for the maker's foundation library (project packages): where a file of the package lives.
package org.brarimex.foundation3.exchangeproject.items;

public enum LocationType {
	/** The file is stored in the package. */
	LOCAL,
	/** The file stays on a server; the package only names it. */
	REMOTE
}
