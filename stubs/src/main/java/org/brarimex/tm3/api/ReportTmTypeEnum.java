// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ReportTmTypeEnum.
package org.brarimex.tm3.api;

public enum ReportTmTypeEnum {
    PRIMARY, SECONDARY, PRIMARY_AND_SECONDARY
}
