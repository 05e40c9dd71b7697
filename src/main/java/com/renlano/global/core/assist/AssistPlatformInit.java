/*
 * Runs the SDK start-up sequence for an Activity. It first makes sure an ad id is stored in
 * preferences, then waits for the event recorder to start. It reports start-up events, then loads
 * the cached or default config on an IO thread and applies it to the shared SdkSessionState on the
 * main thread. Whether or not that chain fails, it calls the caller's init callback and then asks
 * the server for a fresh config, which is applied and cached for the next launch. scheduleRecord
 * separately arms an alarm that later broadcasts to RoleLoginRecordReceiver.
 */
package com.renlano.global.core.assist;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.renlano.gateway.core.bean.param.InitParam;
import com.renlano.global.base.util.CipherUtil;
import com.renlano.global.base.util.DateUtil;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.PreferenceUtil;
import com.renlano.global.base.net.callback.RequestCallback;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.app.AppUtil;
import com.renlano.global.core.bean.GetConfigBean;
import com.renlano.global.core.cache.SdkCacheStore;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.adid.AdIdManager;
import com.renlano.global.core.moudle.deeplink.DeepLinkHandler;
import com.renlano.global.core.moudle.record.EventRecorder;
import com.renlano.global.core.moudle.record.RoleLoginRecordReceiver;
import com.renlano.global.core.net.ApiClient;
import com.renlano.global.core.net.subscriber.ActivityErrorHandler;
import com.renlano.global.core.net.subscriber.ConfigCallbackSubscriber;
import com.renlano.global.core.utils.ConvertUtil;
import com.renlano.global.core.utils.DeviceUtil;
import com.renlano.global.core.utils.DomainUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Random;

/**
 * Assist平台初始化
 */
public class AssistPlatformInit {

	/**
	 * Runs on the main thread as the first map of runInitChain. The value it receives is whatever
	 * the recorder callback emitted, and it is not read. An exception thrown here skips the rest
	 * of the chain and goes to the observer's onError.
	 */
	private static Boolean onAdIdReady( final Activity activity, final long initStartTime, final String adId ) throws Exception {
		finishInit( activity, initStartTime );
		return true;
	}

	/**
	 * Runs on an IO scheduler because getConfigOrDefault reads the disk cache.
	 */
	private static GetConfigBean fetchConfig( final Activity act, final Boolean ok ) throws Exception {
		return AssistPlatformInit.getConfigOrDefault( act );
	}

	private static Boolean applyConfig( final Activity act, final GetConfigBean config ) throws Exception {
		AssistPlatformInit.initSdk( act, config );
		return true;
	}

	/**
	 * Turns the recorder's callback-style initSdk into a one-value Observable. Nothing downstream
	 * runs until the recorder calls back.
	 */
	private static void subscribeRecord( final ObservableEmitter<String> e ) throws Exception {
		EventRecorder.getDfgaRecorder().initSdk( v -> AssistPlatformInit.emitValue( e, v ) );
	}

	/**
	 * Completes right after the first value, so the chain's maps each run once per emitted value.
	 */
	private static void emitValue( final ObservableEmitter<String> e, final String v ) {
		e.onNext( v );
		e.onComplete();
	}

	/**
	 * Reads the ad id synchronously, so callers must be off the main thread. The mode passed to
	 * AdIdManager is 1 when AppUtil.isAdIdModeEnabled is true and 0 otherwise. Any exception turns
	 * the result into an empty string. The finally block stores the result even when it is empty,
	 * so after a failure the next emitAdId sees an empty value and fetches again synchronously.
	 */
	private static String fetchAdId( final Context ctx ) {
		String adId = "";
		try {
			adId = AdIdManager.create((AppUtil.isAdIdModeEnabled(ctx)) ? 1 : 0 ).getAdIdSync( ctx );
		} catch (Exception e) {
			adId = "";
		}finally {
			Logger.info( "---InitAssistPlatform---更新adid到sp文件：" + adId );
			PreferenceUtil.putString( ctx, "preference_param_advertising_id", adId );
		}
		return adId;
	}

	/**
	 * The work runs on the IO scheduler and the result is delivered to the observer on the main
	 * thread, which is where initAssist's callback continues the chain.
	 */
	private static void requestAdId( final Activity activity, final Observer<String> observer ) {
		Observable.create( (ObservableOnSubscribe<String>) e -> emitAdId( activity, e ) )
				.subscribeOn( Schedulers.io() )
				.observeOn( AndroidSchedulers.mainThread() )
				.subscribe( observer );
	}

	private static void reportInitTime( final Activity act, final long initStartTime ) {
		EventRecorder.getActivityRecorder().start( act, r -> {
			AssistPlatformInit.handleRecordValue( r );
		} );
		// The elapsed time is nanoseconds divided by one million, formatted to one decimal. For
		// example, a difference of 12,345,678 ns gives "12.3ms". Because Locale.getDefault() is
		// used, some locales write "12,3ms".
		EventRecorder.getDfgaRecorder().recordInitTime(
				PreferenceUtil.getString( act, "preference_param_advertising_id" ),
				String.format( Locale.getDefault(), "%.1fms", (double) ( System.nanoTime() - initStartTime ) / 1_000_000 )
		);
		EventRecorder.getDfgaRecorder().reportStartSdk();
		EventRecorder.getDfgaRecorder().reportStartGame();
		Log.e("SuperPrismGames","ndid:"+DeviceUtil.getDeviceIdentifier(act));
		Log.e("SuperPrismGames","udid:"+DeviceUtil.getDfgaUdid(act));
	}

	private static void startRoleRecord() {
		EventRecorder.getRoleRecorder().reportRestart();
		EventRecorder.getRoleRecorder().reportStartSdk();
	}

	private static void handleRecordValue( final String v ) {
		// The record result is not used.
	}

	/**
	 * When no ad id is cached, the Observable waits for the synchronous fetch before emitting.
	 * When one is cached, the cached value is emitted and completed first, and fetchAdId then
	 * refreshes the stored value. Start-up therefore does not wait for the refresh, but later
	 * reads of the preference see the new id.
	 */
	private static void emitAdId( final Activity activity, final ObservableEmitter<String> emitter ) throws Exception {
		String adId = PreferenceUtil.getString( activity, "preference_param_advertising_id" );
		Logger.info( "---InitAssistPlatform---缓存sp中文件adid:" + adId );
		if( TextUtils.isEmpty( adId ) ) {
			adId = fetchAdId( activity );

			Logger.info( "---InitAssistPlatform---adid为空 第一次获取到的adid:" + adId );

			emitter.onNext( adId );
			emitter.onComplete();
		} else {
			Logger.info( "---InitAssistPlatform---adid不为空 adid:" + adId );

			emitter.onNext( adId );
			emitter.onComplete();

			fetchAdId( activity );
		}

	}

	/**
	 * 更新config;
	 */
	private static void initNetwork( final Activity activity ) {
		// The remote config arrives asynchronously. On success it is applied to the session state
		// and written to SdkCacheStore, so getConfigOrDefault returns it on the next start. On
		// error it is only logged, and the settings applied from the cached or default config
		// remain.
		ApiClient.fetchConfig( activity , false )
				 .subscribe(
						 new ConfigCallbackSubscriber( activity, new ConfigCallbackSubscriber.ConfigCallback() {
							 @Override
							 public void onError(int code, String errorMsg) { //更新败了
								 Logger.info("---InitAssistPlatform---code: "+code+" errorMsg:"+errorMsg);
							 }

							 @Override
							 public void onSuccess(GetConfigBean bean) { //更新成功了
								 //开始进行数据 更新到统一的updateInitData
								 AssistPlatformInit.updateConfig( activity , bean );
								 //更新到本地
								 AssistPlatformInit.saveConfig( activity , bean );
							 }
						 } ) );
		// Starts at the same time as the config request; it does not wait for the config result.
		ApiClient.requestActivity( activity ,new ActivityErrorHandler(activity));
	}

	/**
	 * reportInitTime must run before startRoleRecord; this keeps the start-up time measurement and
	 * the start events ahead of the role events.
	 */
	private static void finishInit( final Activity act, final long initStartTime ) {
		reportInitTime( act, initStartTime );
		startRoleRecord();
	}

	/**
	 * initGateway runs after updateConfig, so the domains it reads come from this config. It also
	 * runs before setPrivacyAgreed(true), because initGateway returns early once that flag is
	 * true. As a result, a later call skips the gateway step while the flag stays set. Callers
	 * must pass an Activity, because initGateway casts the context.
	 */
	private static void initSdk( final Context ctx, final GetConfigBean config ) {
		updateConfig( ctx, config );
		//DFGA
		initGateway( ctx );
		SdkSessionState.getInstance().setAiHelpConfig( config.getAiHelpConfig() );
		SdkSessionState.getInstance().setPrivacyAgreed(true);
		DeepLinkHandler.dispatchPending();
	}

	/**
	 * initStartTime is taken before the ad id work, so the reported init time includes it. Both
	 * the success and error callbacks continue with runInitChain, so start-up goes on even when
	 * the ad id cannot be obtained.
	 */
	public static void initAssist( final Activity activity, final IGlobalSdkAPICallback.IInitCallback listener ) {
		final long initStartTime = System.nanoTime();
		requestAdId( activity, new RequestCallback() {

			@Override
			protected String getTag() {
				return activity.toString();
			}

			@Override
			protected void onSuccess(String result) {
				runInitChain( activity, initStartTime, listener );
			}

			@Override
			protected void onError(String error) {
				runInitChain( activity, initStartTime, listener );
			}
		} );
	}

	private static void runInitChain(
			final Activity activity,
			final long initStartTime,
			final IGlobalSdkAPICallback.IInitCallback listener
	) {
		// The source has no subscribeOn, so the recorder is started on the calling thread, which
		// is the main thread here. Each observeOn switches the thread for the maps after it:
		// recorder events run on main, the config load on IO, and applying the config on main.
		Observable.create( (ObservableOnSubscribe<String>) e -> subscribeRecord( e ) )
				.observeOn( AndroidSchedulers.mainThread() )
				.map( v -> onAdIdReady( activity, initStartTime, v ) )
				.observeOn( Schedulers.io() )
				.map( ok -> fetchConfig( activity, ok ) )
				.observeOn( AndroidSchedulers.mainThread() )
				.map( config -> applyConfig( activity, config ) )
				.observeOn( AndroidSchedulers.mainThread() )
				.subscribe( new Observer<Boolean>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(Boolean aBoolean) {

					}

					@Override
					public void onError( Throwable error ) {
						Logger.error( "---InitAssistPlatform---", error );
						initSdk( activity, GetConfigBean.getDefaultInstance() );
						listener.finish();
						initNetwork( activity );
					}

					@Override
					public void onComplete() {
						listener.finish();
						initNetwork( activity );
					}
				} );
	}

	private static void initGateway( Context context ) {

		// The privacy flag doubles as the guard that prevents building the gateway a second time.
		if( SdkSessionState.getInstance().isPrivacyAgreed() ) {
			Logger.debug( "---InitAssistPlatform---GateWaySDK is already initialized" );
			return;
		}

		// The ad id comes from the preference that emitAdId or fetchAdId fills. The app package is
		// passed in two positions.
		InitParam.DfgaParam dfgaParam = new InitParam.DfgaParam(
				PreferenceUtil.getString( context, "preference_param_advertising_id" ),
				PreferenceUtil.getString( context, "preference_param_appsflyer_id" ),
				AppUtil.getAppPackage( context ),
				AppUtil.getAppVersion( context ),
				AppUtil.getAppPackage( context ),
				DomainUtils.getDfgaClientDomains(),
				DomainUtils.getDfgaLogxDomains()
		);

		// The private key is produced at run time by CipherUtil.decrypt from two constant strings.
		InitParam.Builder builder =
				new InitParam.Builder()
						.setAppId( 23 )
						.setPrivateKey(
								CipherUtil.decrypt(
										"p+hwBI+7VpXwiVPI16Swdgnst94qNZj+GbCphnCIRJ+lpigMhNIoKKkPJtoS4tCUCwvx1T3DULq783Qabk1dv5d23O6Agc3aoW2a3s4nOegUghzKxvjLcCO7bclNtHnngkaKaOhYU9jGQkS6hGT6i2FjqjDVFYvO8nhg+h2kK9jGvjgb6R42g5qSTBisd+HzZGeYo/zHONXsDI+C6PHHUGFor3dRJX7TGfZBvcoQdL6tvVjSpW5XvytjSFSTyvpqApvQI0iE1INfJFvc+eRlWAClXcO8vrgAIR7d1CLLWUpusDyQPEiosvaP8qu6RQxAVCdIkJ4+Nr6KptRO2FA+f6OcmU2m9LFVcnxGRqY7Xbdbf+CGx4jtvMu7jyCFZ+zFRk+Zti0TlrdP/+lDRWJIg+K4lhDA6aJfvbZZARn/St4N6eFT46AMzyenCoQtf9vAareYqTEICdSIOUpmhK8LH/Towi8kDTzcr7Q2HfCN/nA6Vm15X6/zZkvnqWsIuoQTcE+SD+/Kit0kjnRJHCMrFLY1jzek966hdady9PyaFbQtU5d/gBTFmKb0DtrQZTrsz47LWBBgkzxZx+bY0H1fQ9492Tg4LBpflre3OMhj0Zz3x9/MsHedJTOg3q+EJkI/qlUVEdmCFI2+oTuGxLVLE+36Q6mzbWRwJSXj7K7v7F8VbB7A1mDGtjJ8fOsYzk2lJGY/alMX+2vHYVTeXb9tNcY/diQjAtJYv393nKfyjiL2wDya/KshjNPPeW5tJgM4rLEaJDPYM8B/Zmh8oMabkko+UWgJnfz7h4FUecjAZkOaytfegSjnf0yYRVAouZn/Q73NT79qQE0Xj8GrhtOM+gwBZDFYlQBSwOIfoqAIUUDy3+AdlFOgYPH2L5v0/GoT3Vy2iAxmCzfbnL1Xs/XLTFmn4wiRlFBHxC5n+C/LktbmbgYv6BeQgBx8hgvaqPy0/wh6MyOmNZXxuoVDttmdz3dE8JmZKDbME+MUaRnuzbLQ6YyB4CQOVKpi1VNKLA2q7MPzMwWRPUpdYLULtDbsiWyfXkfHQOeThDBS2AcJbR9tJXVnaxs9CylhJ8MbQLpVvB8gf4zW5cNWvXAEur4tzvV5KHGWVs7Cm3eCfb2Zqmopq09+S/CC/yAlQ+mz8xR9",
										"PRIVATE_KEY_DECRYPT_KEY_PLACEHOLDER"
								)
						).setDfgaParam( dfgaParam )
						.setDeviceId( DeviceUtil.getDeviceIdentifier( context ) )
						.setDebug( Logger.isDebug() )
						.setDomain( DomainUtils.getGatewayDomains() );

		// This cast throws ClassCastException when the context is not an Activity.
		PayAssistPlatform.init( (Activity) context, builder.build() );

	}

	/**
	 * A null config leaves the session unchanged. Domains, the language list, the default
	 * language, the AiHelp config and the login types are always overwritten. Most optional string
	 * fields are applied only when they are non-empty, so an empty server value keeps the previous
	 * one.
	 */
	public static void updateConfig(Context context, GetConfigBean data ) {

		if( data == null ) {
			return;
		}

		Logger.debug( "---InitAssistPlatform---updateInitData data : " + data.toString() );

		//设置域名
		DomainUtils.updateDomains( data.getDomains() );
		DomainUtils.updateActivityDomains( data.getActivityProHosts() );
		//设置语言列表
		SdkSessionState.getInstance().setEventList( data.getLanguages() );
		//设置默认语言
		SdkSessionState.getInstance().setUid( data.getLanguageDefault() );
		if( !TextUtils.isEmpty( data.getUrlHelp() ) ) SdkSessionState.getInstance().setCountryCode( data.getUrlHelp() );
		//打印开关
		if( data.getKgLog() == 1 ) Logger.setLogEnabled( true );
		if( !TextUtils.isEmpty( data.getUrlProtocol() ) ) SdkSessionState.getInstance().setChannel( data.getUrlProtocol() );
		//设置AiHelp相关信息
		SdkSessionState.getInstance().setAiHelpConfig( data.getAiHelpConfig() );
		//设置登录渠道列表
		SdkSessionState.getInstance().setIdList( ConvertUtil.convertLoginTypes( data.getLoginTypes() ) );
		SdkSessionState.getInstance().updateLoginType(
				data.getKgPrivacy(), data.getPrivacyType()
		);
		if( !TextUtils.isEmpty( data.getUrlPrivacy() ) ) {
			SdkSessionState.getInstance().setPrivacyVersion( data.getUrlPrivacy() );
			SdkSessionState.getInstance().setPrivacyContent( data.getPrivacyContent() );
		}
		if( data.getPushContract() != null && !TextUtils.isEmpty( data.getPushContract().getContent() ) ) {
			SdkSessionState.getInstance().setServerId( data.getPushContract().getContent() );
		}
		// A timeout of 0 means no value was provided, so the session keeps its current timeout.
		if( data.getNetworkTimeout() != 0 ) SdkSessionState.getInstance().setTimeoutSeconds( data.getNetworkTimeout() );
		//设置google翻译
		if( !TextUtils.isEmpty( data.getGoogleTranslateKey() ) ) SdkSessionState.getInstance().setLanguageTag( data.getGoogleTranslateKey() );

	}

	/**
	 * A cached config takes priority. The default instance is used only when nothing is cached,
	 * for example on the very first launch.
	 */
	private static GetConfigBean getConfigOrDefault( final Activity activity ) {
		GetConfigBean config = SdkCacheStore.getInstance().loadGetConfig( activity );
		if( config != null ) {
			return config;
		}
		return GetConfigBean.getDefaultInstance();
	}

	public static void saveConfig( Context context, GetConfigBean config ) {
		SdkCacheStore.getInstance().saveGetConfig( context, config );
	}


	/**
	 * Uses a fixed request code and the same intent each time. Because AlarmManager treats equal
	 * PendingIntents as one alarm, scheduling again replaces the pending alarm rather than adding
	 * another one.
	 */
	public static void scheduleRecord( final Context context, final long intervalTime ) {
		PendingIntent pi = PendingIntent.getBroadcast( context, 0, new Intent( context, RoleLoginRecordReceiver.class ), PendingIntent.FLAG_IMMUTABLE );
		long currentTime = SystemClock.elapsedRealtime();
		// The random delay falls between 0 and 299,999 ms. For example, with currentTime
		// 1,000,000, intervalTime 3,600,000 and random 120,000, the result is recordTime 4,720,000
		// on the elapsed-realtime clock.
		long random = new Random().nextInt( 5 * 60 * 1000 );
		long recordTime = currentTime + intervalTime + random;

		Logger.debug(
				"RoleLogin record：" +
						"\ncurrentTime :" + currentTime +
						"\nintervalTime:" + intervalTime +
						"\nrandom:" + random +
						"\nintervalTime+random:" + ( intervalTime + random ) +
						"\nrecordTime  :" + recordTime +
						"\ndata Time   :" + DateUtil.format( System.currentTimeMillis() + intervalTime + random, "yyyy-MM-dd HH:mm:ss" )
		);

		AlarmManager am = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
		// On versions above M the alarm may fire while the device is idle. From KitKat through M
		// it is exact but not allowed in idle. On older versions the plain set is used.
		if( android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M ) {
			am.setExactAndAllowWhileIdle( AlarmManager.ELAPSED_REALTIME_WAKEUP, recordTime, pi );
		} else if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ) {
			am.setExact( AlarmManager.ELAPSED_REALTIME_WAKEUP, recordTime, pi );
		} else {
			am.set( AlarmManager.ELAPSED_REALTIME_WAKEUP, recordTime, pi );
		}
	}
}
