// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): BlacklistConnectionInfo.
package org.brarimex.tm3.api.blacklist;

public abstract class BlacklistConnectionInfo extends org.brarimex.tm3.api.ConnectionInfo {
}
