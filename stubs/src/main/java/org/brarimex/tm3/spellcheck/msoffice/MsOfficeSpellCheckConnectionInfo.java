// Stand-in for the maker's tm3 spell-check library: spell checking by an installed Microsoft Office.
// Office is not reachable here, so no connector serves this info.
package org.brarimex.tm3.spellcheck.msoffice;

import org.brarimex.tm3.api.spellcheck.SpellCheckConnectionInfo;

public class MsOfficeSpellCheckConnectionInfo extends SpellCheckConnectionInfo {

    @Override
    public String getAddress() {
        return "msoffice:" + getSource();
    }
}
