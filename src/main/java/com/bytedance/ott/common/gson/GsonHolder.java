/*
 * Builds shared Gson instances once, at class load. Every builder registers the same JSONObject
 * serializer and deserializer. The plain instance is published as instance. The one returned by
 * getExposeGson also filters fields while serializing. That filter looks only at
 * @Expose(deserialize = false). Fields without @Expose are still written, because
 * excludeFieldsWithoutExposeAnnotation is not called. Deserialization is unaffected, since the
 * strategy is added for serialization only.
 */
package com.bytedance.ott.common.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import org.json.JSONObject;

public final class GsonHolder {
    /**
     * Serialization-only filter: reading JSON with this instance behaves like the plain gson
     * below.
     */
    private static final Gson exposeGson = new GsonBuilder()
            .registerTypeAdapter(JSONObject.class, new JSONObjectSerializer())
            .registerTypeAdapter(JSONObject.class, new JSONObjectDeserializer())
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    if (f != null) {
                        Expose expose = f.getAnnotation(Expose.class);
                        // Only a field annotated @Expose with deserialize = false is dropped from
                        // output. A field with no @Expose, or with deserialize true, is kept. The
                        // annotation's serialize flag is never consulted.
                        if (expose != null && !expose.deserialize()) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    // No whole class is excluded, so filtering happens per field only.
                    return false;
                }
            }).create();
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(JSONObject.class, new JSONObjectSerializer())
            .registerTypeAdapter(JSONObject.class, new JSONObjectDeserializer())
            .create();
    /**
     * Same object as gson, so every caller shares one configured, unfiltered instance.
     */
    public static final Gson instance = gson;
    private static final Gson exposeGsonAlt = new GsonBuilder()
            .registerTypeAdapter(JSONObject.class, new JSONObjectSerializer())
            .registerTypeAdapter(JSONObject.class, new JSONObjectDeserializer())
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    if (f != null) {
                        Expose expose = f.getAnnotation(Expose.class);
                        if (expose != null && !expose.deserialize()) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create();

    /**
     * Private: the holder is used through its static members only.
     */
    private GsonHolder() {
    }

    /**
     * Returns the filtered instance; use instance when every field should be written.
     */
    public static Gson getExposeGson() {
        return exposeGson;
    }
}
