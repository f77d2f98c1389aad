/*
 * Lets Retrofit send and receive String bodies as raw text instead of passing them to another
 * converter.
 */
package com.lordavia.tibeticenglish.network;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class StringConverterFactory extends Converter.Factory {

    static final MediaType PLAIN_TEXT_TYPE = MediaType.parse("text/plain");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only the exact String type is claimed. Returning null tells Retrofit to ask the next
        // registered factory, so other types reach later converters, such as a Gson one.
        if (String.class.equals(type)) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    // string() reads the whole body into memory, decoding it by the response
                    // charset or by UTF-8 when none is given, and closes the body.
                    return value.string();
                }
            };
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (String.class.equals(type)) {
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) throws IOException {
                    // The text/plain type carries no charset, so OkHttp encodes the string as
                    // UTF-8 and adds that charset to the content type.
                    return RequestBody.create(PLAIN_TEXT_TYPE, value);
                }
            };
        }
        return null;
    }
}
