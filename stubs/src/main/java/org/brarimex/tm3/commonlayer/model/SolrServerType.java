// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): SolrServerType.
package org.brarimex.tm3.commonlayer.model;

public enum SolrServerType {
    LOCAL_TM, LOCAL_GLOSSARY, LOCAL_BLACKLIST
}
