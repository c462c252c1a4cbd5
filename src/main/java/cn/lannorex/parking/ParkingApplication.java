package cn.lannorex.parking;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * Application class: sets up Fresco once, before any SimpleDraweeView is inflated.
 */
public class ParkingApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Java memory chunks: the default native ones need libimagepipeline.so, which a JVM host lacks.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }
}
