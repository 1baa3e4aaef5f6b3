/*
 * Maps an input progress value to an eased output value.
 */
package org.callemex.common.helpers;

public interface Interpolator {
	double interpolate(double input);
}
