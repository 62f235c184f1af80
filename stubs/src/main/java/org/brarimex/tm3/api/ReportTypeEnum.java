// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ReportTypeEnum.
package org.brarimex.tm3.api;

public enum ReportTypeEnum {
    FULL
}
