/*
 * Settings for one spellcheck pass over an XLIFF document, built on the generic iterable processor
 * configuration. Besides the inherited direction and search scope, it carries the hits and word
 * marked as ignored, the replacements to apply, and whether segment hits should be reloaded.
 * Instances are passed to the IteratableSpellcheckService methods.
 */
package org.brarimex.editor.xliff.services.spellcheck;

import java.util.List;

import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;

public class IteratableSpellcheckConfig extends IteratableProcessorConfig {

  /**
   * Hits and replacements are held as given, without copying, so changes to the caller's lists
   * show through here.
   */
  private List<SpellcheckHit> _ignored;
  private String _ignoredWord;
  private boolean _reloadSegmentHits;
  private List<SpellcheckReplacement> _replacement;
  private String _replacementWord;
  private String _replacingWord;

  /**
   * The defaults search downward through target text and reload segment hits. All list and word
   * fields remain null until they are set.
   */
  public IteratableSpellcheckConfig(XliffDocumentHolder xliffDocumentHolder) {
    super(xliffDocumentHolder);
    setDirection(Direction.DOWN);
    setSearchScope(SearchScope.TARGET);
    setReloadSegmentHits(true);
  }

  public List<SpellcheckHit> getIgnored() {
    return _ignored;
  }

  public String getIgnoredWord() {
    return _ignoredWord;
  }

  public List<SpellcheckReplacement> getReplacement() {
    return _replacement;
  }

  public String getReplacementWord() {
    return _replacementWord;
  }

  public String getReplacingWord() {
    return _replacingWord;
  }

  public boolean isReloadSegmentHits() {
    return _reloadSegmentHits;
  }

  public void setIgnored(List<SpellcheckHit> ignored) {
    this._ignored = ignored;
  }

  public void setIgnoredWord(String ignoredWord) {
    this._ignoredWord = ignoredWord;
  }

  public void setReloadSegmentHits(boolean reloadSegmentHits) {
    this._reloadSegmentHits = reloadSegmentHits;
  }

  public void setReplacement(List<SpellcheckReplacement> replacement) {
    this._replacement = replacement;
  }

  public void setReplacementWord(String replacementWord) {
    this._replacementWord = replacementWord;
  }

  public void setReplacingWord(String replacingWord) {
    this._replacingWord = replacingWord;
  }
}
