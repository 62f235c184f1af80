// Stand-in for the maker's MS Office filter library (filters3): gives the path each sheet's preview
// is written to.
package org.brarimex.filters3.msoffice.excel.htmlpreview;

public interface FilePathProviderCallback {

	String provideFilePath(int sheetNumber, String sheetName);
}
