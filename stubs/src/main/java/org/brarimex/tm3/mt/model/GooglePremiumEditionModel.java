// Stand-in for the maker's tm3 MT library: the Google premium translation model.
package org.brarimex.tm3.mt.model;

public enum GooglePremiumEditionModel {
    NMT
}
