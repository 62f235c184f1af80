/*
 * Parameter object for checking one XLIFF segment, as TranscheckService.checkSegment takes it. It
 * holds the segment, the project-level configuration item, one repositories holder and the
 * hide-MT-score flag. It also keeps four deprecated fields: separate blacklist, glossary and
 * spellcheck holders and a mistranslation config, each with deprecated accessors. Every accessor
 * is a plain field read or write with no checks.
 */
package org.brarimex.editor.transcheck.services;

import org.brarimex.editor.blacklist.services.BlacklistRepositoryHolder;
import org.brarimex.editor.glossary.services.GlossaryRepositoryHolder;
import org.brarimex.editor.spellcheck.services.SpellcheckRepositoryHolder;
import org.brarimex.editor.transcheck.services.config.TranscheckRepositoriesHolder;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.transcheck.MistranslationConfig;

public class TranscheckSegmentServiceConfiguration {

    /**
     * A single holder object, kept apart from the three per-kind deprecated holders below; null
     * until setRepositoriesHolder is called.
     */
    private TranscheckRepositoriesHolder _repositoriesHolder;

    /**
     * Typed as the project-level item, whereas TranscheckFilesServiceConfiguration holds a
     * TranscheckConfigurationItem.
     */
    private TranscheckProjectConfigurationItem _transcheckItem;

    private XliffSegment _segment;

    /**
     * Defaults to false when never set.
     */
    private boolean _hideMtScore;

    /**
     * Each deprecated field stays null unless its own deprecated setter is called. These fields
     * are independent of _repositoriesHolder, so setting one leaves the others unchanged.
     */
    @Deprecated
    private BlacklistRepositoryHolder _blacklistRepositoryHolder;

    @Deprecated
    private GlossaryRepositoryHolder _glossaryRepositoryHolder;

    @Deprecated
    private MistranslationConfig _mistranslationConfig;

    @Deprecated
    private SpellcheckRepositoryHolder _spellcheckRepositoryHolder;

    @Deprecated
    public BlacklistRepositoryHolder getBlacklistRepositoryHolder() {
        return _blacklistRepositoryHolder;
    }

    @Deprecated
    public GlossaryRepositoryHolder getGlossaryRepositoryHolder() {
        return _glossaryRepositoryHolder;
    }

    @Deprecated
    public MistranslationConfig getMistranslationConfig() {
        return _mistranslationConfig;
    }

    public TranscheckRepositoriesHolder getRepositoriesHolder() {
        return _repositoriesHolder;
    }

    public XliffSegment getSegment() {
        return _segment;
    }

    @Deprecated
    public SpellcheckRepositoryHolder getSpellcheckRepositoryHolder() {
        return _spellcheckRepositoryHolder;
    }

    public TranscheckProjectConfigurationItem getTranscheckItem() {
        return _transcheckItem;
    }

    public boolean isHideMtScore() {
        return _hideMtScore;
    }

    @Deprecated
    public void setBlacklistRepositoryHolder(final BlacklistRepositoryHolder blacklistRepositoryHolder) {
        _blacklistRepositoryHolder = blacklistRepositoryHolder;
    }

    @Deprecated
    public void setGlossaryRepositoryHolder(final GlossaryRepositoryHolder glossaryRepositoryHolder) {
        _glossaryRepositoryHolder = glossaryRepositoryHolder;
    }

    public void setHideMtScore(final boolean hideMtScore) {
        _hideMtScore = hideMtScore;
    }

    @Deprecated
    public void setMistranslationConfig(final MistranslationConfig mistranslationConfig) {
        _mistranslationConfig = mistranslationConfig;
    }

    public void setRepositoriesHolder(final TranscheckRepositoriesHolder repositoriesHolder) {
        _repositoriesHolder = repositoriesHolder;
    }

    public void setSegment(final XliffSegment segment) {
        _segment = segment;
    }

    @Deprecated
    public void setSpellcheckRepositoryHolder(final SpellcheckRepositoryHolder spellcheckRepositoryHolder) {
        _spellcheckRepositoryHolder = spellcheckRepositoryHolder;
    }

    public void setTranscheckItem(final TranscheckProjectConfigurationItem transcheckItem) {
        _transcheckItem = transcheckItem;
    }
}
