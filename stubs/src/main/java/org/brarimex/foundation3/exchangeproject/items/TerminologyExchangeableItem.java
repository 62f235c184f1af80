// Stand-in for the maker's foundation library (project packages): the glossaries of one target language.
package org.brarimex.foundation3.exchangeproject.items;

import java.util.List;

public class TerminologyExchangeableItem {

	private List<TerminologyDescription> _terminologyList;

	/** Null until set. */
	public List<TerminologyDescription> getTerminologyList() {
		return _terminologyList;
	}

	public void setTerminologyList(List<TerminologyDescription> list) {
		_terminologyList = list;
	}
}
