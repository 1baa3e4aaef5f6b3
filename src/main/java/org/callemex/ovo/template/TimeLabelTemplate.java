/*
 * Splits the label once at the placeholder and rebuilds it around each time, so "::time:: left"
 * gives a null prefix and the suffix " left", and format("5:00") returns "5:00 left".
 */
package org.callemex.ovo.template;

/**
 * Fills a time into a label that marks its place with "::time::".
 */
public final class TimeLabelTemplate {
    private final String prefix;
    private final String suffix;

    public TimeLabelTemplate(final String source) {
        final int i = source.indexOf("::time::");
        prefix = (i == 0) ? null : source.substring(0, i);
        suffix = (source.length() == (i + "::time::".length()))
                 ? null : source.substring(i + "::time::".length());
    }

    public final String format(final String time) {
        return (prefix == null) ? ((suffix == null) ? time : (time + suffix))
               : (suffix == null) ? (prefix + time)
               : (prefix + time + suffix);
    }
}
