// Stand-in for the maker's foundation library (project packages): how a package file is encrypted.
package org.brarimex.foundation3.exchangeproject;

public enum EncryptionType {
	NONE
}
