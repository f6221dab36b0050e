/*
 * Base for native-result callbacks that carries the response class used to parse JSON results. The
 * no-argument constructor leaves that class null.
 */
package com.gardenor.core.ads.smart.interfaces;

import com.gardenor.core.ads.smart.models.EasyBasicSmartResponse;

public abstract class EasyOnSmartNativeResult<T extends EasyBasicSmartResponse> implements EasyOnSASNativeResult<T> {

    private Class<T> mGenericClass;

    public EasyOnSmartNativeResult(Class<T> genericClass) {
        mGenericClass = genericClass;
    }

    public EasyOnSmartNativeResult() {}

    public Class<T> getGenericClass() { return mGenericClass; }

}
