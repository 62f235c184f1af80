/*
 * Mutable settings for a glossary search: the repository holder to search, the match location, the
 * result size limit, fuzzy matching and case-insensitive highlighting. Unlike
 * GlossaryOptionsConfigurationItem it tracks no modified state. Until they are set, its fields
 * stay at Java defaults: a null holder and location, false flags and a zero size.
 */
package org.brarimex.editor.glossary.services;

import org.brarimex.tm3.api.QueryMatchLocation;

public class GlossarySearchConfiguration {
  private GlossaryRepositoryHolder _glossaryRepositoryHolder;
  private boolean _ignoreCaseTermHighlights;
  private boolean _incudeFuzzyMatches;
  private QueryMatchLocation _matchLocation;
  private int _maxResultSize;

  public GlossarySearchConfiguration() {
    super();
  }

  public GlossaryRepositoryHolder getGlossaryRepositoryHolder() {
    return _glossaryRepositoryHolder;
  }

  public QueryMatchLocation getMatchLocation() {
    return _matchLocation;
  }

  public int getMaxResultSize() {
    return _maxResultSize;
  }

  public boolean isIgnoreCaseTermHighlights() {
    return _ignoreCaseTermHighlights;
  }

  public boolean isIncudeFuzzyMatches() {
    return _incudeFuzzyMatches;
  }

  public void setGlossaryRepositoryHolder(GlossaryRepositoryHolder glossaryRepositoryHolder) {
    _glossaryRepositoryHolder = glossaryRepositoryHolder;
  }

  public void setIgnoreCaseTermHighlights(boolean ignoreCaseTermHighlights) {
    _ignoreCaseTermHighlights = ignoreCaseTermHighlights;
  }

  public void setIncudeFuzzyMatches(boolean incudeFuzzyMatches) {
    _incudeFuzzyMatches = incudeFuzzyMatches;
  }

  public void setMatchLocation(QueryMatchLocation matchLocation) {
    _matchLocation = matchLocation;
  }

  /**
   * Stored as given, with no range check.
   */
  public void setMaxResultSize(int maxResultSize) {
    _maxResultSize = maxResultSize;
  }
}
