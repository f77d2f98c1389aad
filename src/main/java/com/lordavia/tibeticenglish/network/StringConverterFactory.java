package com.lordavia.tibeticenglish.network;

import c.ab;
import c.ad;
import c.v;

import d.s;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Converts only values declared as String, in both directions. Both factory methods return null
 * for any other type.
 */
public class StringConverterFactory extends d.f.a_2 {

    static final v PLAIN_TEXT_TYPE = v.b("text/plain");

    @Override
    public d.f<ad, ?> a(Type type, Annotation[] annotations, s retrofit) {
        if (String.class.equals(type)) {
            return new d.f<ad, String>() {
                @Override
                public String a(ad value) throws IOException {
                    return value.string();
                }
            };
        }
        return null;
    }

    @Override
    public d.f<?, ab> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, s retrofit) {
        if (String.class.equals(type)) {
            return new d.f<String, ab>() {
                @Override
                public ab a(String value) throws IOException {
                    // String values are wrapped with PLAIN_TEXT_TYPE.
                    return ab.create(PLAIN_TEXT_TYPE, value);
                }
            };
        }
        return null;
    }
}
