/*
 * Keeps a version number in preferences under "pioneerVersionCode": the constructor reads the
 * stored value and uses the given code only when none is stored, and writeVersion puts that same
 * value back, so the first number stored is preserved.
 */
package org.callemex.ovo;

import android.content.SharedPreferences;

public final class VersionCode {

    private int versionCode;

    public VersionCode(SharedPreferences sharedPreferences, int versionCode) {
        this.versionCode = sharedPreferences.getInt("pioneerVersionCode",
                versionCode);
    }

    public final SharedPreferences.Editor writeVersion(SharedPreferences.Editor sharedPreferencesEditor) {
        return sharedPreferencesEditor.putInt("pioneerVersionCode", versionCode);
    }

    @Override
    public final boolean equals(Object o) {
        // Equality and the hash both rest only on the stored number.
        return o instanceof VersionCode && versionCode == ((VersionCode) o).versionCode;
    }

    @Override
    public final int hashCode() {
        return versionCode;
    }
}
