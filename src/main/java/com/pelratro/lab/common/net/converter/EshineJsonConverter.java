/*
 * Retrofit converter factory with no overrides, so it converts no types.
 */
package com.pelratro.lab.common.net.converter;

import retrofit2.Converter;

public class EshineJsonConverter extends Converter.Factory {
    public EshineJsonConverter() {

    }
}
