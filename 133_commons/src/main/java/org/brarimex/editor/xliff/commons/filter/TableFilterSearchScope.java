/*
 * Five search scopes, each with a title looked up through Messages.getString once, when the enum
 * initialises. getTitle returns that cached string rather than a fresh lookup.
 */
package org.brarimex.editor.xliff.commons.filter;

public enum TableFilterSearchScope {
  CUSTOM_ATTRIBUTES(Messages.getString("TableFilterSearchScope.4")), 
  SOURCE(Messages.getString("TableFilterSearchScope.0")), 
  SOURCE_AND_TARGET(Messages.getString("TableFilterSearchScope.2")), 
  SOURCE_OR_TARGET(Messages.getString("TableFilterSearchScope.3")),
  TARGET(Messages.getString("TableFilterSearchScope.1"));

  private String	_title;

  TableFilterSearchScope (String title) {
    _title = title;
  }

  public String getTitle ( ) {
    return _title;
  }
}
