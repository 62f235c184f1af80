/*
 * Adds, removes and edits single blacklist terms through the updater and browser of an
 * IBlacklistComponentProvider. Failures are logged and rethrown as BlacklistServiceException, so
 * callers handle one exception type.
 */
package org.brarimex.editor.blacklist.services.impl;

import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.api.blacklist.BlacklistTerm;
import org.brarimex.tm3.api.blacklist.IBlacklistBrowser;
import org.brarimex.tm3.api.blacklist.IBlacklistComponentProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlacklistUpdater {

  private static final Logger LOG = LoggerFactory.getLogger(BlacklistUpdater.class);
  
  public boolean addTerm(IBlacklistComponentProvider provider, String source, String target, Locale locale) {
    // The target text becomes the term's only suggestion.
    String[] suggesnted = {target};
    BlacklistTerm term = new BlacklistTerm(source, suggesnted, locale);
    try {
      // APPEND is passed to the updater. A false result is turned into an exception, so this
      // method only ever returns true.
      boolean successUpdate = provider.getUpdater().addTerm(term, UpdateOption.APPEND);
      if (!successUpdate) {
        throw new BlacklistServiceException(Messages.getString("BlacklistUpdater.0")); //$NON-NLS-1$
      }
      return successUpdate;
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);
      throw new BlacklistServiceException(e);
    }
  }

  public boolean removeTerm(IBlacklistComponentProvider componentProvider, String termId) {
    // A null provider is rejected up front with its own message.
    if (componentProvider == null) {
      throw new BlacklistServiceException(Messages.getString("BlacklistUpdater.1")); //$NON-NLS-1$
    }
    try {
      BlacklistTerm term = componentProvider.getBrowser().getTermById(termId);
      return componentProvider.getUpdater().removeTerm(term);
    } catch (Exception e) {
      LOG.error(e.getMessage(), e);
      throw new BlacklistServiceException(e);
    }

  }

  public BlacklistTerm update(IBlacklistComponentProvider componentProvider, String termId, String source, String target) {
    try {
      BlacklistTerm term = componentProvider.getBrowser().getTermById(termId);
      // An unknown id is reported with the id appended to the message.
      if (term == null) {
        throw new BlacklistServiceException(Messages.getString("BlacklistUpdater.2") + termId); //$NON-NLS-1$
      }
      term.setText(source);
      term.setSuggestions(new String[] {target});
      // The term is saved with its modification user and date cleared to null.
      removeModificationUserDate(term);
      IBlacklistBrowser browser = componentProvider.getBrowser();
      // Changes are written back through the browser by term id, not through the updater.
      browser.updateTermById(term);
      return term;
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);
      throw new BlacklistServiceException(Messages.getString("BlacklistUpdater.3"), e); //$NON-NLS-1$
    }
  }

  private void removeModificationUserDate(BlacklistTerm term) {
    term.setModificationUser(null);
    term.setModificationDate(null);
  }

}
