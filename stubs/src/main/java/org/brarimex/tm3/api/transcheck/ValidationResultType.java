// Stand-in for the maker's tm3 transcheck library: the severity a configured check reports with.
package org.brarimex.tm3.api.transcheck;

public enum ValidationResultType {
    WARNING
}
