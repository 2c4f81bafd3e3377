/*
 * HTTP environment for the SDK. The constructor registers three XML response factories with
 * XmlParser, sets up NetworkStatus and publishes itself as the static instance. After that it
 * hands out a shared main handler, a new HttpRequester on each request and a single-thread queue
 * for reports. createRequester needs ChargeManager's data store to be ready when it is called.
 */
package com.renlatro.jplugin;

import android.content.Context;
import android.os.Handler;

import com.renlatro.baseHttp.HttpEnvironment;
import com.renlatro.baseHttp.HttpRequester;
import com.renlatro.baseHttp.model.ExceptionXmlFactory;
import com.renlatro.baseHttp.model.ServerMtkFeeResponseXmlFactory;
import com.renlatro.baseHttp.model.ServertMtkRegisterResponceXmlFactory;
import com.renlatro.util.networkstatus.NetworkStatus;
import com.renlatro.util.xml.XmlParser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SdkBootstrap implements HttpEnvironment {

	/**
	 * Each constructor call replaces this, so it always points to the newest instance.
	 */
	public static SdkBootstrap instance = null;
	/**
	 * Static, so every instance shares one MainHandler, created when the class is first
	 * initialized.
	 */
	private static Handler handler = new MainHandler();
	private Context context;
	private HttpRequester httpClient;
	private NetworkStatus networkStatus;
	/**
	 * Runs the reports one at a time, in the order they were submitted.
	 */
	private final ExecutorService reportQueue = Executors.newSingleThreadExecutor();

	public SdkBootstrap(Context context) {
		SdkBootstrap.instance = this;
		this.context = context;

		XmlParser.registerFactory(new ServerMtkFeeResponseXmlFactory());
		XmlParser
				.registerFactory(new ServertMtkRegisterResponceXmlFactory());
		XmlParser.registerFactory(new ExceptionXmlFactory());

		NetworkStatus.init(this.context);
		this.networkStatus = NetworkStatus.getInstance();
	}

	@Override
	public final Handler getHandler() {
		return handler;
	}

	@Override
	public final HttpRequester createRequester() {
		this.httpClient = new HttpRequester(
				ChargeManager.getInstance().getDataStore());
		return this.httpClient;
	}

	public final NetworkStatus getNetworkStatus() {
		return networkStatus;
	}

	public final ExecutorService getReportQueue() {
		return reportQueue;
	}

}
