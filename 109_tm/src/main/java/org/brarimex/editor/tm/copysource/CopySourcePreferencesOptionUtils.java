/*
 * Converts copy-source settings between the preference enum and the store enum by matching
 * constant names, so converting one way and back returns the starting constant.
 */
package org.brarimex.editor.tm.copysource;

import org.brarimex.editor.tm.services.CopySourceStoreEnum;

public class CopySourcePreferencesOptionUtils {
  /**
   * Maps each listed store constant to the preference constant of the same name, e.g.
   * TEXT_TERM_INCL to TEXT_TERM_INCL, whose option string is "COPY_SOURCE_COMB_DUPL". A null
   * argument makes the switch throw NullPointerException, and any store constant without a case
   * falls into the default and throws IllegalArgumentException.
   */
  public static CopySourcePreferencesEnum convertToPrefCopySource(CopySourceStoreEnum copySourceStoreOption) {
	CopySourcePreferencesEnum copySourcePreferencesOption = null;	  
	
	switch (copySourceStoreOption) {
	  case TEXT :
	    copySourcePreferencesOption = CopySourcePreferencesEnum.TEXT;
	    break;
	  case TEXT_PLAC :
	    copySourcePreferencesOption = CopySourcePreferencesEnum.TEXT_PLAC;
	    break;
	  case TEXT_PLAC_TERM_INCL :
	    copySourcePreferencesOption = CopySourcePreferencesEnum.TEXT_PLAC_TERM_INCL;
	    break;
      case TEXT_PLAC_TERM_REPL :
    	copySourcePreferencesOption = CopySourcePreferencesEnum.TEXT_PLAC_TERM_REPL;
        break; 
	  case TEXT_TERM_INCL :
	    copySourcePreferencesOption = CopySourcePreferencesEnum.TEXT_TERM_INCL;
	    break;
	  case TEXT_TERM_REPL :
	    copySourcePreferencesOption = CopySourcePreferencesEnum.TEXT_TERM_REPL;
	    break;          	    	  
	  default:
	    throw new IllegalArgumentException("Can't convert storagers copySourceOption \"" + 
	                                copySourceStoreOption + 
				                    "\" to preferences copySourceOption.");
	}
	
	return copySourcePreferencesOption;
  }

  /**
   * Inverse of convertToPrefCopySource; all six preference constants have a case, so the default
   * is reached only if a constant is added to CopySourcePreferencesEnum without a case here. A
   * null argument throws NullPointerException.
   */
  public static CopySourceStoreEnum convertToStoreCopySource(CopySourcePreferencesEnum copySourcePreferencesOption) {
    CopySourceStoreEnum copySourceStoreOption = null;
	  
    switch (copySourcePreferencesOption) {
	  case TEXT :
		copySourceStoreOption = CopySourceStoreEnum.TEXT;
	    break;
	  case TEXT_PLAC :
		copySourceStoreOption = CopySourceStoreEnum.TEXT_PLAC;
	    break;
	  case TEXT_PLAC_TERM_INCL :
		copySourceStoreOption = CopySourceStoreEnum.TEXT_PLAC_TERM_INCL;
	    break;
      case TEXT_PLAC_TERM_REPL :
    	copySourceStoreOption = CopySourceStoreEnum.TEXT_PLAC_TERM_REPL;
        break;
	  case TEXT_TERM_INCL :
		copySourceStoreOption = CopySourceStoreEnum.TEXT_TERM_INCL;
        break;	      
	  case TEXT_TERM_REPL :
	    copySourceStoreOption = CopySourceStoreEnum.TEXT_TERM_REPL;
	    break;
	  default:
	    throw new IllegalArgumentException("Can't convert preferences copySourceOption \"" + 
	                                copySourcePreferencesOption + 
				                    "\" to storagers copySourceOption.");
	}
	
	return copySourceStoreOption;
  }  
}
