// Stand-in for the maker's foundation library (project packages): the translation memories of one target language.
package org.brarimex.foundation3.exchangeproject.items;

import java.util.List;

public class TmExchangeableItem {

	private List<TmDescription> _tmList;

	/** Null until set. */
	public List<TmDescription> getTmList() {
		return _tmList;
	}

	public void setTmList(List<TmDescription> list) {
		_tmList = list;
	}
}
