/*
 * Wraps a Glp file with optional glossary and TM connection overriders and an internal-file flag
 * fixed at construction.
 */
package org.brarimex.editor.context.services;

import java.io.File;

import org.brarimex.editor.project.exportimport.services.GlossaryConnectionDataOverrider;
import org.brarimex.editor.project.exportimport.services.TmConnectionDataOverrider;

public class GlpHolder {

    /**
     * Null until setGlossaryConnectionDataOverrider is called, so readers must handle null.
     */
    private GlossaryConnectionDataOverrider _glossaryConnectionDataOverrider;
    /**
     * Assigned only through the private setter, which only the constructor calls, so no outside
     * code can replace the file.
     */
    private File _glpFile;
    /**
     * Read and written through getTmConnectionDataOverrider and setTmConnectionDataOverrider; null
     * until set.
     */
    private TmConnectionDataOverrider _tmConnectoConnectionDataOverrider;
    /**
     * Final; the one-argument constructor passes false.
     */
    private final boolean _txmlInternalFile;

    public GlpHolder(File glpFile) {
        this(glpFile, false);
    }

    public GlpHolder(File glpFile, boolean txmlInternalFile) {
        setGlpFile(glpFile);
        _txmlInternalFile = txmlInternalFile;
    }

    public GlossaryConnectionDataOverrider getGlossaryConnectionDataOverrider() {
        return _glossaryConnectionDataOverrider;
    }

    public File getGlpFile() {
        return _glpFile;
    }

    public TmConnectionDataOverrider getTmConnectionDataOverrider() {
        return _tmConnectoConnectionDataOverrider;
    }

    public boolean isTxmlInternalFile() {
        return _txmlInternalFile;
    }

    public void setGlossaryConnectionDataOverrider(GlossaryConnectionDataOverrider glossaryConnectionDataOverrider) {
        _glossaryConnectionDataOverrider = glossaryConnectionDataOverrider;
    }

    public void setTmConnectionDataOverrider(TmConnectionDataOverrider tmConnectoConnectionDataOverrider) {
        _tmConnectoConnectionDataOverrider = tmConnectoConnectionDataOverrider;
    }

    private void setGlpFile(File file) {
        _glpFile = file;
    }
}
