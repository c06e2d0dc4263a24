// Stand-in for an internal class of the Yandex AppMetrica SDK (not served by any registry); plain, for the library's code to compile and run.
// Holds the core in a field of a parameterized type.
package com.yandex.metrica.impl;

class ProxyBase {

    private final ImplHolder<MetricaCore> coreHolder = new ImplHolder<MetricaCore>(new MetricaCore());

    MetricaCore getCore() {
        return coreHolder.get();
    }
}
