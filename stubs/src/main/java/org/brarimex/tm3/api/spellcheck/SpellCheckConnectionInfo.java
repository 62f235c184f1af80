// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): SpellCheckConnectionInfo.
package org.brarimex.tm3.api.spellcheck;

public abstract class SpellCheckConnectionInfo extends org.brarimex.tm3.api.ConnectionInfo {
}
