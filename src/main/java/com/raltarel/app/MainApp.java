/*
 * Sets up process-wide state once when the application process starts. It configures logging and
 * debug mode, initialises the shared AppContext with its channel and sites URL, and installs the
 * web view, image engine, network provider and log handler. It then loads three plugins and starts
 * them together, registers a connectivity receiver, and adds a fixed set of page classes to
 * ClassRegistry. The order matters: AppContext is initialised before anything reads it, and every
 * plugin is loaded before startPlugins runs.
 */
package com.raltarel.app;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.content.res.Configuration;

import com.raltarel.page.jssdk.GM;
import com.raltarel.page.jssdk.Via;

import app.sdk.common.AppConfig;
import app.config.SiteManager;
import app.core.AppContext;
import app.common.log.Logger;
import app.net2.NetClient;
import app.image2.ImageLoader;
import app.registry.ClassRegistry;
import app.sdk.setup.impl.LogHandler;
import app.sdk.setup.impl.NetProvider;
import app.sdk.setup.impl.SetupHelper;

public class MainApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppConfig.setLogLevel(0);
		AppConfig.setDebug(true);
		
		AppContext app = AppContext.getInstance();
		// init has to come first, since every later call on this instance relies on it.
		app.init(this, "appara");
		
		// The channel must be set here, because the next line reads it back through
		// AppContext.getChannel() to build the sites URL.
		app.setChannel("browser.web5.app");
		// Sites other than the channel's own are found under its sites folder (the system site too).
		SiteManager.setSiteConfig(String.format("https://%s/sites/", AppContext.getChannel()), false);
		
		app.initWebView();
		
		//添加图片加载引擎
		app.setImageEngine(new ImageLoader());
		
		SetupHelper.attach(this);
		SetupHelper.init((Context) this);

		NetClient.getInstance().setProvider(new NetProvider(this));
		
		//配置日志组件
		Logger.getInstance().setHandler(new LogHandler(this));
		
		// Each loadPlugin call only queues its plugin. None of them runs until startPlugins below.
		app.loadPlugin("com.raltarel.webapp.LauncherApp").chain();
		
		app.loadPlugin("com.raltarel.siteviewer.SiteViewerApp").chain();
		
		app.loadPlugin("com.raltarel.push.DemoApplication").chain();
		
		app.startPlugins();

		// Registered at runtime for connectivity-change broadcasts, on the Application context.
		registerReceiver(new com.raltarel.core.receiver.SystemMsgReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		// All seven classes are added in a single call, after the plugins have started.
		ClassRegistry.getInstance().addClasses(new Class[]{
				com.raltarel.page.jssdk.Internal.class,
				com.raltarel.page.jssdk.System.class,
				com.raltarel.page.jssdk.Network.class,
				com.raltarel.page.jssdk.Route.class,
				com.raltarel.page.jssdk.Widget.class,
				Via.class,
				GM.class});
	}

	/**
	 * This override and the three lifecycle overrides after it only pass through to Application.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}	
}
