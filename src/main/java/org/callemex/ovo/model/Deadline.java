package org.callemex.ovo.model;

import android.os.SystemClock;

/**
 * Encode the state of the timer in-memory to its compressed
 * representation and back.
 */
public final class Deadline {
    public final long expiry;
    public final boolean extended;

    public Deadline(long expiry, boolean extended) {
        this.expiry = expiry;
        this.extended = extended;
    }

    /**
     * Construct a deadline from the remaining time of a persisted state.
     */
    public Deadline(PersistedState state) {
        this.expiry = SystemClock.elapsedRealtime() + state.remaining;
        this.extended = state.extended;
    }

    /**
     * Unpack timer state from the persisted long.
     */
    public static final Deadline fromBits(long encoded) {
        // The low bit holds the extended flag and the rest holds the expiry; for example 2001
        // decodes to expiry 1000, extended.
        return new Deadline(encoded >> 1, 1 == (encoded & 1));
    }

    /**
     * Convert to the persisted representation with bit packing.
     * @return the long representation to be stored
     */
    public final long toBits() {
        // The top bit of expiry is lost; elapsed-realtime values stay far below that range.
        return expiry << 1
                | (extended ? 1 : 0);
    }

    /**
     * True when expiry is at most one hour, 3600000 ms, from now, including expiries already past.
     */
    public final boolean isWithinHour() {
        return expiry <= SystemClock.elapsedRealtime() + 60*60*1000L;
    }

    @Override
    public final boolean equals(Object object) {
        return null != object && object instanceof Deadline
                && ((Deadline) object).expiry == expiry
                && ((Deadline) object).extended == extended;
    }

    @Override
    public final int hashCode() {
        // the expiry is truncated to an int before shifting
        return ((int) expiry << 1) | (extended ? 1 : 0);
    }
}
