/*
 * TM counterpart of GlossaryConnectionDataOverrider. It has override overloads for a TM connection
 * descriptor and a TM description, each returning a boolean, plus a skip method.
 */
package org.brarimex.editor.project.exportimport.services;

import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.foundation3.exchangeproject.items.TmDescription;

public interface TmConnectionDataOverrider {

  public boolean override(TmConnectionDescriptor tmConnectionDescriptor);

  public boolean override(TmDescription tmDescription);

  public boolean skipTmProcessing();
}
