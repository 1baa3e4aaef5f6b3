/*
 * Checks that TimeLabelTemplate.format puts the given time where the ::time:: marker stands,
 * whether the marker opens, sits inside or ends the pattern.
 */
package org.callemex.ovo.template;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TimeLabelTemplateTest {

    @Test
    public void theTimeTakesThePlaceOfTheMarker() {
        assertEquals("5:00 remaining", new TimeLabelTemplate("::time:: remaining").format("5:00"));
        assertEquals("From 5:00 on", new TimeLabelTemplate("From ::time:: on").format("5:00"));
        assertEquals("Count down from 5:00", new TimeLabelTemplate("Count down from ::time::").format("5:00"));
        // A pattern holding only the marker gives back just the time, with nothing added around
        // it.
        assertEquals("5:00", new TimeLabelTemplate("::time::").format("5:00"));
    }
}
