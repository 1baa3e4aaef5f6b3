package org.callemex.ovo.model;

import android.os.SystemClock;

/**
 * Allow easy (de)serialization of the persistent timer state
 * and compress it to a primitive integer value.
 */
public final class PersistedState {
    /**
     * Milliseconds remaining.
     */
    public int remaining;
    public boolean extended;
    private byte flags;

    /**
     * Construct a persisted timer state by its direct properties.
     */
    public PersistedState(int remaining, boolean extended, byte flags) {
        this.remaining = remaining;
        this.extended = extended;
        this.flags = flags;
    }

    public PersistedState(Deadline deadline, byte flags) {
        // Remaining time is measured from now and is negative once the deadline has passed.
        this.remaining = (int) (deadline.expiry - SystemClock.elapsedRealtime());
        this.extended = deadline.extended;
        this.flags = flags;
    }

    /**
     * Convert to the persistent integer representation.
     * @return the integer code of the stored timer state
     */
    public final int encode() {
        // Remaining time fits in 24 bits of the int; flags must fit in 4 bits because load reads
        // only bits 2 to 5.
        return remaining << 8
                | flags << 2
                | (extended ? 2 : 0)
                | 1;
    }

    /**
     * Set the given bit flags.
     */
    public final void addFlags(int flags) {
        this.flags |= flags;
    }

    /**
     * Reset the given bit flags.
     * @return true if no bit flags remain set
     */
    public final boolean clearFlags(int flags) {
        // Both clears the bits and reports whether the flags are now zero.
        return 0 == (this.flags &= ~flags);
    }

    /**
     * Check whether all of the given bit flags are set.
     */
    public final boolean hasFlags(int flags) {
        return flags == (this.flags & flags);
    }

    /**
     * The argument is ignored; only the value 1 is compared.
     */
    public final boolean hasOnlyFlag(int flags) {
        return 1 == this.flags;
    }
}
