// Stand-in for an internal class of the Yandex AppMetrica SDK (not served by any registry); plain, for the library's code to compile and run.
package com.yandex.metrica.impl;

class ValueHolder<T> {

    private T value;

    ValueHolder(T value) {
        this.value = value;
    }

    T get() {
        return value;
    }
}
