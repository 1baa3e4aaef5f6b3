package org.callemex.ovo.volume.parser;

/**
 * DurationLexicon holds a list of words and phrases that stand for duration
 * units like "minutes" and "seconds" and numerals like "two".
 */
public final class DurationLexicon {

    final String[] halfWords;
    /**
     * numberWords must hold at least ten arrays, since the English parser reads indices 0 through
     * 9.
     */
    final String[][] numberWords;
    final String[] secondWords;
    final String[] minuteWords;
    final String[] hourWords;
	/**
	 * A zero word lets a figure one span earlier still join the following number, and unknown
	 * words right after it are merged into its span.
	 */
	final String[] zeroWords;
    
    /**
     * Creates a DurationLexicon with the specified words. All strings should be in
     * Locale.US, lowercased.
     * 
     * @param halfWords are the words for "half", for "half an hour".
     * @param numberWords are arrays of words for "one", "two", etc. numberWords[n]
     * holds the words for the number n + 1.
     * @param secondWords is an array of words for "second", such as "secs" and "seconds".
     * @param minuteWords is an array of words for "minute".
     * @param hourWords is an array of words for "hour".
     * @param zeroWords is an array of words for "zero".
     */
    public DurationLexicon(final String[] halfWords, final String[][] numberWords,
            final String[] secondWords, final String[] minuteWords,
            final String[] hourWords, final String[] zeroWords) {
        this.halfWords = halfWords;
        this.numberWords = numberWords;
        this.secondWords = secondWords;
        this.minuteWords = minuteWords;
        this.hourWords = hourWords;
		this.zeroWords = zeroWords;
    }
}
