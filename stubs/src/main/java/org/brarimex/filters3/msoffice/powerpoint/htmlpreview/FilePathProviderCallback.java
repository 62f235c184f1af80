// Stand-in for the maker's MS Office filter library (filters3): gives the path each slide's preview
// is written to.
package org.brarimex.filters3.msoffice.powerpoint.htmlpreview;

public interface FilePathProviderCallback {

	String provideFilePath(int slideNumber);
}
