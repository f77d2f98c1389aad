/*
 * Builds a Gson whose JSON keys come from Java field names with the leading m removed and the next
 * letter lowercased, so mUserId becomes userId.
 */
package com.lordavia.tibeticenglish.network;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;

public class GsonFactory {
    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder()
                .setFieldNamingStrategy(new MPrefixFieldNamingStrategy());
        return gsonBuilder.create();
    }

    private static class MPrefixFieldNamingStrategy implements FieldNamingStrategy {
        @Override
        public String translateName(Field field) {
            // A field not starting with m throws IllegalArgumentException when Gson names it. A
            // field named just m leaves an empty string, whose charAt(0) throws
            // StringIndexOutOfBoundsException.
            if (!field.getName().startsWith("m")) {
                throw new IllegalArgumentException("Don't know how to handle field not starting with m prefix: " + field.getName());
            } else {
                return decapitalize(field.getName().substring(1));
            }
        }

        private String decapitalize(String input) {
            return Character.toLowerCase(input.charAt(0)) + input.substring(1, input.length());
        }
    }
}
