// Stand-in for the maker's foundation library: counts gathered while an import file is validated.
package org.brarimex.foundation3.importer;

public class ImportStatistics {

	private int _itemsToImportCount;

	public int getItemsToImportCount() {
		return _itemsToImportCount;
	}

	public void setItemsToImportCount(int itemsToImportCount) {
		_itemsToImportCount = itemsToImportCount;
	}

	public void incrementItemsToImportCount() {
		_itemsToImportCount++;
	}
}
