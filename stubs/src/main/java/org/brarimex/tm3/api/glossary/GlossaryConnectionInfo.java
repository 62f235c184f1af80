// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): GlossaryConnectionInfo.
package org.brarimex.tm3.api.glossary;

public abstract class GlossaryConnectionInfo extends org.brarimex.tm3.api.ConnectionInfo {
}
