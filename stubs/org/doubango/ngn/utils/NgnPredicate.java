package org.doubango.ngn.utils;

/** Stand-in for the doubango engine: a test on a value. */
public interface NgnPredicate<T> {
    boolean apply(T t);
}
