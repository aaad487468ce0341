/*
 * Holds the application context in a static field for classes that have no context of their own.
 * It also sets up Fresco once at start with Java-side image handling: buffer memory chunks, the
 * Java transcoder, and native code turned off.
 */
package com.ixsadex.weathernow;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * The application: keeps the context that the app's classes reach through getContext(), and
 * starts Fresco for the SimpleDraweeViews in its Java-only setup (buffer memory chunks, the Java
 * transcoder, no native code).
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so code that runs later in startup can already reach it.
        context = getApplicationContext();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(this, config, null, false);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
