// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): CoresRepositoryManager.
package org.brarimex.tm3.solr;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmIoException;
import org.brarimex.tm3.commonlayer.model.SolrServerHeader;

/**
 * Works on the folders of local repositories as a whole.
 */
public class CoresRepositoryManager {

    /** Copies a repository folder (e.g. as a backup before an upgrade). */
    public void copyCores(String fromPath, String toPath) throws TmException {
        try {
            FileUtils.copyDirectory(LocalSolrRepositoryManager.folder(fromPath).toFile(),
                    new File(LocalSolrRepositoryManager.folder(toPath).toString()));
        } catch (IOException e) {
            throw new TmIoException("Cannot copy " + fromPath + " to " + toPath, e);
        }
    }

    /** What the repository in the folder (or "local://" URL) says about itself. */
    public SolrServerHeader loadSolrHeader(String path) throws TmException {
        return RepositoryStore.readHeader(LocalSolrRepositoryManager.folder(path));
    }
}
