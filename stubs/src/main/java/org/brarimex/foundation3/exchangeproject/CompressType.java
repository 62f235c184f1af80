// Stand-in for the maker's foundation library (project packages): how a package file is packed.
package org.brarimex.foundation3.exchangeproject;

public enum CompressType {
	ZIP
}
