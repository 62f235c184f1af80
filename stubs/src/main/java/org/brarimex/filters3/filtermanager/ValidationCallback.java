// Stand-in for the maker's file filter library (filters3): lets a caller limit detection to the
// filters it accepts.
package org.brarimex.filters3.filtermanager;

import org.brarimex.filters3.filterservice.ContentDetector;

public interface ValidationCallback<T> {

	boolean validate(ContentDetector<T> contentDetector);
}
