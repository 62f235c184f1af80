// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ImporterOptions.
package org.brarimex.tm3.importer.model;

/**
 * Options of an import; the stand-in has none beyond the importer configuration.
 */
public class ImporterOptions {
}
