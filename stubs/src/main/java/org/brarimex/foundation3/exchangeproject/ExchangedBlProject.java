// Stand-in for the maker's foundation library (project packages): what the package holds for one target language.
package org.brarimex.foundation3.exchangeproject;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.exchangeproject.items.BlacklistExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.TerminologyExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.TmExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.XliffFilesExchangeableItem;

public class ExchangedBlProject {

	private Locale _targetLanguage;

	private XliffFilesExchangeableItem _xliffFiles;

	private TmExchangeableItem _tm;

	private TerminologyExchangeableItem _terminology;

	private BlacklistExchangeableItem _blacklist;

	public ExchangedBlProject(Locale targetLanguage) {
		_targetLanguage = targetLanguage;
	}

	public Locale getTargetLanguage() {
		return _targetLanguage;
	}

	/** Null when the package holds none. */
	public XliffFilesExchangeableItem getXliffFiles() {
		return _xliffFiles;
	}

	public void setXliffFiles(XliffFilesExchangeableItem xliffFiles) {
		_xliffFiles = xliffFiles;
	}

	/** Null when the package holds none. */
	public TmExchangeableItem getTm() {
		return _tm;
	}

	public void setTm(TmExchangeableItem tm) {
		_tm = tm;
	}

	/** Null when the package holds none. */
	public TerminologyExchangeableItem getTerminology() {
		return _terminology;
	}

	public void setTerminology(TerminologyExchangeableItem terminology) {
		_terminology = terminology;
	}

	/** Null when the package holds none. */
	public BlacklistExchangeableItem getBlacklist() {
		return _blacklist;
	}

	public void setBlacklist(BlacklistExchangeableItem blacklist) {
		_blacklist = blacklist;
	}
}
