package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class AdapterFieldGetter implements FieldGetter {
    AdapterFieldGetter(FacebookAdIntegration integration) {
        this.adapter = integration;
    }

    private FacebookAdIntegration adapter;

    @Override
    public final Field[] get(Object obj) {
        return adapter.getAgent().getFields(obj, true);
    }

}
