/*
 * Declares the ways to save a bilingment: save and saveAs take the bilingment and a monitor, and
 * saveTranslatedFile takes all of its inputs bundled in a BilingmentSaverConfiguration.
 */
package org.brarimex.editor.xliff.services.saver;

import java.io.File;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;

public interface BilingmentSaverService {
    
    public void save(Bilingment bilingment, ProcessMonitor monitor) throws BilingmentSaverException;
    
    public void saveAs(Bilingment bilingment, File file, ProcessMonitor monitor) throws BilingmentSaverException;
    
    public void saveTranslatedFile(BilingmentSaverConfiguration config) throws BilingmentSaverException;

}
