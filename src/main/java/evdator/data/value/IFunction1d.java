package evdator.data.value;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

/**
 * A function y(x) of one variable.
 */
public interface IFunction1d extends Serializable
{
    /** The function as points joined by straight lines, with x in the given unit. */
    PiecewiseFunction1d toPiecewise(Unit<?> xUnit);
}
