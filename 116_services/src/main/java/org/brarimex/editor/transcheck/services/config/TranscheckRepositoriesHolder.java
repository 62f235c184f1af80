/*
 * Mutable holder that bundles the glossary, blacklist and spellcheck repository holders into one
 * object, which ProjectTranscheckData carries. Each field starts null and is assigned only by its
 * own setter, so a getter returns null until its matching setter has run.
 */
package org.brarimex.editor.transcheck.services.config;

import org.brarimex.editor.blacklist.services.BlacklistRepositoryHolder;
import org.brarimex.editor.glossary.services.GlossaryRepositoryHolder;
import org.brarimex.editor.spellcheck.services.SpellcheckRepositoryHolder;

/**
 * Wrapper class for all Transcheck data provider holder.
 */
public class TranscheckRepositoriesHolder {

	/**
	 * The three holders are set independently, so an instance may be partly filled; callers must
	 * set every holder they later read.
	 */
	private GlossaryRepositoryHolder _glossaryRepositoryHolder;
	private BlacklistRepositoryHolder _blacklistRepositoryHolder;
	private SpellcheckRepositoryHolder _spellcheckRepositoryHolder;

	public BlacklistRepositoryHolder getBlacklistRepositoryHolder() {
		return _blacklistRepositoryHolder;
	}

	public GlossaryRepositoryHolder getGlossaryRepositoryHolder() {
		return _glossaryRepositoryHolder;
	}

	public SpellcheckRepositoryHolder getSpellcheckRepositoryHolder() {
		return _spellcheckRepositoryHolder;
	}

	public void setBlacklistRepositoryHolder(BlacklistRepositoryHolder blacklistRepositoryHolder) {
		_blacklistRepositoryHolder = blacklistRepositoryHolder;
	}

	public void setGlossaryRepositoryHolder(GlossaryRepositoryHolder glossaryRepositoryHolder) {
		_glossaryRepositoryHolder = glossaryRepositoryHolder;
	}

	public void setSpellcheckRepositoryHolder(SpellcheckRepositoryHolder spellcheckRepositoryHolder) {
		_spellcheckRepositoryHolder = spellcheckRepositoryHolder;
	}
}
