// Stand-in for the maker's tm3 transcheck library: the quality checks a transcheck configuration
// names. type() is the check's id, as the configuration stores it and the check component is named.
package org.brarimex.tm3.api.transcheck;

public enum ValidationCheckType {

    CHECKBLACKLIST("blacklist", "Blacklisted terms in the target"),
    CHECKCAPITALIZATION("capitalization", "Capitalization differs between source and target"),
    CHECKDIGITMISMATCH("numbers", "Numbers differ between source and target"),
    CHECKEDITEDCONTEXT("editedContext", "Edited context (101%) matches"),
    CHECKEDITEDEXACT("editedExact", "Edited exact (100%) matches"),
    CHECKEDITEDSOURCE("editedSource", "Edited source text"),
    CHECKEMPTYTARGET("emptyTarget", "Empty target"),
    CHECKFORBIDDENCHARS("forbiddenChars", "Forbidden characters in the target"),
    CHECKMISTRANSLATED("mistranslated", "Possible mistranslations"),
    CHECKNOTES("notes", "Segments with notes"),
    CHECKPARAGRAPHLENGTH("paragraphLength", "Paragraph length differs too much"),
    CHECKPUNCTUATION("punctuation", "Punctuation differs between source and target"),
    CHECKREPEATEDWORDS("repeatedWords", "Repeated words in the target"),
    CHECKSEGMENTLENGTH("segmentLength", "Segment length differs too much"),
    CHECKSMARTPUNCTUATION("smartPunctuation", "Smart punctuation"),
    CHECKSOURCECONSISTENCY("sourceConsistency", "Same source translated differently"),
    CHECKSOURCECOPIEDTOTARGET("sourceCopiedToTarget", "Source copied to target"),
    CHECKSPELLING("spelling", "Spelling errors in the target"),
    CHECKTAGS("tags", "Tags differ between source and target"),
    CHECKTARGETCONSISTENCY("targetConsistency", "Same target for different sources"),
    CHECKTERMINOLOGY("terminology", "Glossary terms not used in the target"),
    CHECKUNCONFIRMED("unconfirmed", "Unconfirmed segments"),
    CHECKUNEDITEDALIGNED("uneditedAlignedMatches", "Unedited aligned matches"),
    CHECKUNEDITEDCLIENTPROVIDED("uneditedClientMatches", "Unedited client provided matches"),
    CHECKUNEDITEDEXACT("uneditedExactMatches", "Unedited exact matches"),
    CHECKUNEDITEDFUZZY("uneditedFuzzyMatches", "Unedited fuzzy matches"),
    CHECKUNEDITEDMT("uneditedMtMatches", "Unedited machine translation matches"),
    CHECKUNTRANSLATABLE("untranslatableText", "Untranslatable text changed in the target"),
    CHECKUNTRANSLATED("untranslatedText", "Untranslated text in the target"),
    CHECKWHITESPACE("whitespace", "Whitespace differs between source and target");

    private final String _type;

    private final String _description;

    ValidationCheckType(String type, String description) {
        _type = type;
        _description = description;
    }

    public String type() {
        return _type;
    }

    public String getDescription() {
        return _description;
    }
}
