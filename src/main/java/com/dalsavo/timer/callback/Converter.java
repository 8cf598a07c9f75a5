/*
 * A one-method callback that turns a handed-over value into a result of another type.
 */
package com.dalsavo.timer.callback;

/**
 * Hands a value over once it is ready and turns it into the caller's result.
 *
 * @param <R> the result
 * @param <P> the value handed over
 */
public interface Converter<R, P> {

    R apply(P value);
}
