/*
 * Stores the application instance for static access, then runs start-up in a fixed order:
 * charge-mode setup, device id setup, then Fresco image loading configured not to use native code.
 */
package com.ralnolia.bee;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.ralnolia.bee.org.tools.ChargeModeTools;
import com.ralnolia.bee.util.DeviceUuidFactory;

/**
 * The application: holds the process-wide context and does the start-up that nothing else does.
 */
public class ApplicationGate extends Application {

	private static ApplicationGate application;

	public static ApplicationGate getApplication() {
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the initializers below, so any of them that calls getApplication() gets this
		// instance instead of null.
		application = this;
		// 计费模板：首次启动时从 raw/ct 读取
		ChargeModeTools.initialize();
		DeviceUuidFactory.init(this);
		// 不加载 native 代码
		ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
				.experiment().setNativeCodeDisabled(true)
				.build();
		// Fresco has to be initialized before any drawee view is inflated, so it runs here in
		// onCreate.
		Fresco.initialize(this, config, null, false);
	}
}
