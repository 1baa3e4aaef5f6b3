package org.callemex.ovo.input;

/** Represents a type of user input. */
public interface TimeInput
{
}
