/*
 * Builds one shared Gson when the class loads, with a PostProcessingEnabler type-adapter factory
 * registered, and hands it out through getGson or the public field.
 */
package api;

import com.google.gson.Gson;
import com.cybenex.network.processapi.PostProcessingEnabler;

public class GsonHolder {

    public static com.google.gson.GsonBuilder gsonBuilder;

    public static synchronized Gson getGson() {
        return gson;
    }

    public static Gson gson;


    static {
        GsonHolder.gsonBuilder = new com.google.gson.GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler());
        GsonHolder.gson = (GsonHolder.gsonBuilder).create();
    }
}
