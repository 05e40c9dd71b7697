/*
 * Reads and writes single cache files through FileUtils and JsonUtils, as JSON or, for String
 * data, as raw text. The synchronous readers return null when the file is missing. The async
 * readers run the same read on the RxJava io scheduler and deliver the result or an error to a
 * Callback on the Android main thread. Writes turn the object into text and hand it to FileUtils,
 * either on the calling thread or through ThreadUtils.
 */
package com.renlano.global.core.utils;

import androidx.annotation.UiThread;

import com.renlano.global.base.util.FileUtils;
import com.renlano.global.base.util.JsonUtils;
import com.renlano.global.base.util.Logger;
import com.renlano.global.base.util.ThreadUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * 缓存文件读取工具, 读写为单文件读写
 */
public class FileCacheUtil {
    /**
     * 内部读缓存操作
     *
     * @param file  : 文件
     * @param clazz : 类型
     * @param <T>   : 泛型
     * @return 读取的内容
     */
    public static <T> T readCache(File file, Class<T> clazz) {
        // A missing file yields null rather than an exception; the async path turns that null into
        // an IOException.
        if (!FileUtils.isFileExists(file)) {
            return null;
        }
        String content = FileUtils.readFileToString(file);
        Logger.debug("--FileCacheUtil--read cache form " + file.getName() + ":\n" + content);
        // String targets get the raw file text with no JSON parsing, which matches writeCache
        // storing Strings verbatim.
        if (clazz == String.class) {
            return (T) content;
        }
        return JsonUtils.fromJson(content, clazz);
    }

    /**
     * 内部读缓存操作
     *
     * @param file : 文件
     * @param type : 类型
     * @param <T>  : 泛型
     * @return 读取的内容
     */
    public static <T> T readCache(File file, Type type) {
        if (!FileUtils.isFileExists(file)) {
            return null;
        }
        String content = FileUtils.readFileToString(file);
        Logger.debug("--FileCacheUtil--read cache form " + file.getName() + ":\n" + content);
        // The Type overload allows generic targets such as lists, which a Class token cannot
        // describe.
        return JsonUtils.fromJson(content, type);
    }

    /**
     * 从流读取缓存
     *
     * @param inputStream InputStream
     * @param type        : 类型
     * @param <T>         : 泛型
     * @return 读取的内容
     */
    public static <T> T readCacheFromStream(InputStream inputStream, Type type) {
        // A null stream yields null without reaching FileUtils.
        if (inputStream == null) {
            return null;
        }
        String content = FileUtils.readStreamToString(inputStream);
        Logger.debug("--FileCacheUtil--read content: " + content);
        return JsonUtils.fromJson(content, type);
    }

    /**
     * 异步从文件读缓存
     *
     * @param file     : 文件
     * @param clazz    : 类型
     * @param callback : 回调
     * @param <T>      : 泛型
     */
    @UiThread
    public static <T> void readCacheAsync(final File file, final Class<T> clazz, final Callback<T> callback) {
        // Because Class is more specific than Type, clazz binds to the Class overload of
        // readCacheToEmitter; the read runs on an io thread and observeOn moves onNext and onError
        // to the main thread.
        Observable.<T>create(emitter -> readCacheToEmitter(file, clazz, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(T t) {
                        // The callback may be null, in which case the result is dropped.
                        if (callback != null) {
                            callback.onSuccess(t);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onFail(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 读取缓存并发送给 emitter, 读取不到时发送错误
     *
     * @param file    : 文件
     * @param clazz   : 类型
     * @param emitter : 发送器
     * @throws Exception
     */
    private static void readCacheToEmitter(final File file, final Class clazz, ObservableEmitter emitter) throws Exception {
        // A missing file and content that parses to null both end up in onError as an IOException;
        // exceptions thrown while reading reach onError through Observable.create.
        final Object data = readCache(file, clazz);
        if (data == null) {
            emitter.onError(new IOException(String.format("%s is no exits!", file.getName())));
        } else {
            emitter.onNext(data);
            emitter.onComplete();
        }
    }

    /**
     * 异步从文件读缓存
     *
     * @param file     : 文件
     * @param type     : 类型
     * @param callback : 回调
     * @param <T>      : 泛型
     */
    @UiThread
    public static <T> void readCacheAsync(final File file, final Type type, final Callback<T> callback) {
        // Same threading as the Class variant, but parsing goes through the Type overload of
        // readCache.
        Observable.<T>create(emitter -> readCacheToEmitter(file, type, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(T t) {
                        if (callback != null) {
                            callback.onSuccess(t);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onFail(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 读取type泛型的缓存并发送给 emitter, 读取不到时发送错误
     *
     * @param file    : 文件
     * @param type    : 类型
     * @param emitter : 发送器
     * @throws Exception
     */
    private static void readCacheToEmitter(final File file, final Type type, ObservableEmitter emitter) throws Exception {
        final Object data = readCache(file, type);
        if (data == null) {
            emitter.onError(new IOException(String.format("%s is no exits!", file.getName())));
        } else {
            emitter.onNext(data);
            emitter.onComplete();
        }
    }




    /**
     * 同步将数据写入缓存
     *
     * @param file   : 文件
     * @param object : 数据
     * @param <T>    : 泛型
     * @return boolean 是否成功
     */
    public static <T> boolean writeCache(final File file, final T object) {
        // Returns false without touching the file when either argument is null.
        if (file == null || object == null) {
            return false;
        }
        String json;
        // Strings are written as-is, so readCache with String.class gets back the same text.
        if (object instanceof String) {
            json = (String) object;
        } else {
            json = JsonUtils.toJson(object);
        }

        Logger.debug("--FileCacheUtil--write cache to " + file.getName() + ":\n" + json);
        return FileUtils.writeFileFromString(file, json, false);
    }

    /**
     * 异步 缓存
     *
     * @param file   : 文件
     * @param object : 数据
     * @param <T>    : 泛型
     */
    public static <T> void writeCacheAsync(final File file, final T object) {
        // Runs on ThreadUtils' executor; the success flag from writeCache is discarded, so the
        // caller never learns of a failed write.
        ThreadUtils.execute(() -> writeCacheSync(file, object));
    }

    /**
     * 同步缓存文件
     */
    private static void writeCacheSync(final File file, final Object object) {
        writeCache(file, object);
    }

    /**
     * For each async read, exactly one of these methods is called, on the main thread.
     */
    public interface Callback<T> {
        /**
         * 成功 callback
         *
         * @param data 读取的内容
         */
        void onSuccess(T data);

        /**
         * 失败 callback
         *
         * @param throwable 异常
         */
        void onFail(Throwable throwable);
    }
}
