// Stand-in for the maker's tm3 leverager library: the segments, words and characters an analysis
// counted in one match band (context matches, repetitions, 100%, a fuzzy band or no match). A plain
// bean, so reports can store and restore it property by property.
package org.brarimex.tm3.leverager;

public class MatchBandBucket {

    private String _name;
    private int _minScore;
    private int _maxScore;
    private int _segments;
    private int _words;
    private int _characters;

    public MatchBandBucket() {
    }

    public MatchBandBucket(String name, int minScore, int maxScore) {
        _name = name;
        _minScore = minScore;
        _maxScore = maxScore;
    }

    /** Counts one segment. */
    public void add(int words, int characters) {
        _segments++;
        _words += words;
        _characters += characters;
    }

    void append(MatchBandBucket other) {
        _segments += other._segments;
        _words += other._words;
        _characters += other._characters;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public int getMinScore() {
        return _minScore;
    }

    public void setMinScore(int minScore) {
        _minScore = minScore;
    }

    public int getMaxScore() {
        return _maxScore;
    }

    public void setMaxScore(int maxScore) {
        _maxScore = maxScore;
    }

    public int getSegments() {
        return _segments;
    }

    public void setSegments(int segments) {
        _segments = segments;
    }

    public int getWords() {
        return _words;
    }

    public void setWords(int words) {
        _words = words;
    }

    public int getCharacters() {
        return _characters;
    }

    public void setCharacters(int characters) {
        _characters = characters;
    }
}
