// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ReportFormatEnum.
package org.brarimex.tm3.api;

public enum ReportFormatEnum {
    WFP_HTML, WFP_CSV
}
