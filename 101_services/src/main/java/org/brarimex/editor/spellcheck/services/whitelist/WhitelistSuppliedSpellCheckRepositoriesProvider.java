/*
 * Wraps another spellcheck repositories provider and forwards every overridden call to it
 * unchanged, including equals, hashCode and toString. The only added behaviour is in the two
 * segment-suggestion methods, which pass the delegate's hit list and the checked text to an
 * abstract hook. Subclasses implement that hook to drop misspellings they treat as whitelisted.
 * Since each override reaches the wrapped provider through getRepositoriesProvider, a subclass can
 * change the target of all forwarding in one place.
 */
package org.brarimex.editor.spellcheck.services.whitelist;

import java.util.List;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.LocaleAcceptanceLevel;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmIoException;
import org.brarimex.tm3.api.spellcheck.ISpellChecker;
import org.brarimex.tm3.api.spellcheck.ISpellCheckerProvider;
import org.brarimex.tm3.api.spellcheck.SegmentSuggestionHit;
import org.brarimex.tm3.api.spellcheck.SuggestionInfo;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.SpellCheckRepositoriesProvider;

public abstract class WhitelistSuppliedSpellCheckRepositoriesProvider extends SpellCheckRepositoriesProvider {

    /**
     * The wrapped provider that receives every forwarded call. It is set once in the constructor
     * and is not checked for null, so a null value fails only when the first forwarded call is
     * made.
     */
    private final SpellCheckRepositoriesProvider _repositoriesProvider;

    /**
     * The base class is still built from the connector provider and connection infos, but every
     * override below reads from the wrapped provider instead.
     */
    protected WhitelistSuppliedSpellCheckRepositoriesProvider(final ConnectorProvider provider,
            final List<ConnectionInfo> connectionInfos, final SpellCheckRepositoriesProvider repositoriesProvider) throws TmException {
        super(provider, connectionInfos);

        _repositoriesProvider = repositoriesProvider;
    }

    @Override
    public boolean addConnector(final ConnectionInfo connectionInfo) throws TmException {
        return getRepositoriesProvider().addConnector(connectionInfo);
    }

    @Override
    public void assertConnection() throws TmIoException {
        getRepositoriesProvider().assertConnection();
    }

    @Override
    public void connect() throws TmException {
        getRepositoriesProvider().connect();
    }

    @Override
    public void disconnect() {
        getRepositoriesProvider().disconnect();
    }

    /**
     * Equality is decided by the wrapped provider against obj, and hashCode forwards in the same
     * way, so the wrapper hashes the same as its delegate.
     */
    @Override
    public boolean equals(final Object obj) {
        return getRepositoriesProvider().equals(obj);
    }

    @Override
    public ISpellChecker getChecker() {
        return getRepositoriesProvider().getChecker();
    }

    @Override
    public ISpellCheckerProvider getComponentProvider(final ConnectionInfo info) {
        return getRepositoriesProvider().getComponentProvider(info);
    }

    @Override
    public ISpellCheckerProvider getComponentProvider(final ServerInfo info) {
        return getRepositoriesProvider().getComponentProvider(info);
    }

    @Override
    public List<ConnectionInfo> getConnectionInfos() throws TmException {
        return getRepositoriesProvider().getConnectionInfos();
    }

    /**
     * The method returns the same list reference it passed to the hook. Any filtering must
     * therefore change that list in place, and the delegate must return a list that can be
     * modified.
     */
    @Override
    public List<SegmentSuggestionHit> getSegmentSuggestions(String segment, final Locale locale) throws TmException {
        final List<SegmentSuggestionHit> misspells = getRepositoriesProvider().getSegmentSuggestions(segment, locale);

        // The raw segment string is the text given to the hook for matching hits against words.
        ignoreWhitelistedMispells(misspells, segment);

        return misspells;
    }

    /**
     * Only the target text, with its whitespace, is filtered. If the segment has no target, the
     * hook is skipped and every hit from the delegate is returned as is.
     */
    @Override
    public List<SegmentSuggestionHit> getSegmentSuggestions(final XliffSegment segment) throws TmException {
        final List<SegmentSuggestionHit> misspells = getRepositoriesProvider().getSegmentSuggestions(segment);

        final XliffTarget target = segment.getTarget();
        if (target != null) {
            ignoreWhitelistedMispells(misspells, target.getTextWithWhite());
        }

        return misspells;
    }

    @Override
    public ServerInfo getServerInfo(final ConnectionInfo connectionInfo) {
        return getRepositoriesProvider().getServerInfo(connectionInfo);
    }

    @Override
    public List<ServerInfo> getServerInfos() throws TmException {
        return getRepositoriesProvider().getServerInfos();
    }

    @Override
    public LocaleAcceptanceLevel getSourceReadLocaleAcceptanceLevel() {
        return getRepositoriesProvider().getSourceReadLocaleAcceptanceLevel();
    }

    @Override
    public LocaleAcceptanceLevel getSourceWriteLocaleAcceptanceLevel() {
        return getRepositoriesProvider().getSourceWriteLocaleAcceptanceLevel();
    }

    /**
     * Single-word suggestions bypass the whitelist hook, so a whitelisted word still gets whatever
     * the wrapped provider reports.
     */
    @Override
    public SuggestionInfo getSuggestions(final String word, final Locale locale) throws TmException {
        return getRepositoriesProvider().getSuggestions(word, locale);
    }

    @Override
    public LocaleAcceptanceLevel getTargetReadLocaleAcceptanceLevel() {
        return getRepositoriesProvider().getTargetReadLocaleAcceptanceLevel();
    }

    @Override
    public LocaleAcceptanceLevel getTargetWriteLocaleAcceptanceLevel() {
        return getRepositoriesProvider().getTargetWriteLocaleAcceptanceLevel();
    }

    /**
     * Forwarding hashCode keeps it consistent with the forwarded equals.
     */
    @Override
    public int hashCode() {
        return getRepositoriesProvider().hashCode();
    }

    @Override
    public void reconnect() throws TmException {
        getRepositoriesProvider().reconnect();
    }

    @Override
    public boolean removeConnector(final ConnectionInfo info) throws TmException {
        return getRepositoriesProvider().removeConnector(info);
    }

    @Override
    public boolean removeConnector(final ServerInfo info) throws TmException {
        return getRepositoriesProvider().removeConnector(info);
    }

    @Override
    public void setSourceReadLocaleAcceptanceLevel(final LocaleAcceptanceLevel localeAcceptanceLevel) {
        getRepositoriesProvider().setSourceReadLocaleAcceptanceLevel(localeAcceptanceLevel);
    }

    @Override
    public void setSourceWriteLocaleAcceptanceLevel(final LocaleAcceptanceLevel localeAcceptanceLevel) {
        getRepositoriesProvider().setSourceWriteLocaleAcceptanceLevel(localeAcceptanceLevel);
    }

    @Override
    public void setTargetReadLocaleAcceptanceLevel(final LocaleAcceptanceLevel localeAcceptanceLevel) {
        getRepositoriesProvider().setTargetReadLocaleAcceptanceLevel(localeAcceptanceLevel);
    }

    @Override
    public void setTargetWriteLocaleAcceptanceLevel(final LocaleAcceptanceLevel localeAcceptanceLevel) {
        getRepositoriesProvider().setTargetWriteLocaleAcceptanceLevel(localeAcceptanceLevel);
    }

    @Override
    public String toString() {
        return getRepositoriesProvider().toString();
    }

    /**
     * Subclass hook called after each segment lookup. It receives the delegate's hits and the text
     * they were computed from: either the plain segment string or the target text with whitespace.
     * It must remove unwanted hits from the given list itself, because its return value is void
     * and callers return that list.
     */
    protected abstract void ignoreWhitelistedMispells(List<SegmentSuggestionHit> misspells, String text);

    /**
     * Every forwarding method goes through this accessor rather than the field, so overriding it
     * redirects the whole wrapper to another provider.
     */
    protected SpellCheckRepositoriesProvider getRepositoriesProvider() {
        return _repositoriesProvider;
    }

}
