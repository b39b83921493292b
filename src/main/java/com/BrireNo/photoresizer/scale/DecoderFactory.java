/*
 * A generic factory whose make method builds a T and may fail with the listed reflection and
 * instantiation exceptions.
 */
package com.BrireNo.photoresizer.scale;

import java.lang.reflect.InvocationTargetException;

public interface DecoderFactory<T> {
    T make() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
