package org.callemex.ovo.volume.parser;

/**
 * DurationParser tries to parse text representing durations like "30 minutes".
 */
public interface DurationParser {

    /**
     * parse and return duration in millis; returns Integer.MIN_VALUE if no duration is found
     * @param input the text to parse
     */
    int parse(String input);
}
