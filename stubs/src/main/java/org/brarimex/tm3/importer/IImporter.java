// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IImporter.
package org.brarimex.tm3.importer;

import org.brarimex.tm3.importer.model.ImportResult;

/**
 * Imports the items of a file into a repository; failures are reported in the result.
 */
public interface IImporter {

    ImportResult importItems();
}
