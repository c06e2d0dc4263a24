// Stand-in for an internal class of the Yandex AppMetrica SDK (not served by any registry); plain, for the library's code to compile and run.
// A holder whose superclass keeps the held object in a non-final field.
package com.yandex.metrica.impl;

final class ImplHolder<T> extends ValueHolder<T> {

    ImplHolder(T value) {
        super(value);
    }
}
