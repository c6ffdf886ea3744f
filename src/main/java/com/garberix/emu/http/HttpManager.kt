/*
 * Each method gets an HttpApi proxy from a Retrofit instance and subscribes with an Observer. That
 * Observer logs every lifecycle event and passes only onNext results to the caller's
 * RequestCallback. getGameCategory and getGameInfoList share the retrofitGame instance.
 * getQQGroupKey builds its own Retrofit on every call. On failure the caller is never told:
 * onError only writes a log line.
 */
package com.garberix.emu.http

import android.annotation.SuppressLint
import android.util.Log
import com.garberix.emu.cache.bean.Version
import com.garberix.emu.room.model.bean.GameCategoryBean
import com.garberix.emu.room.model.bean.GameInfoBean
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Static entry points that run HttpApi calls on a background scheduler and deliver results to a
 * RequestCallback on the main thread.
 */
class HttpManager {
    companion object {

        /**
         * Built once, when the companion is first used, so BASE_HOST is read at that moment. Later
         * changes to the emu.api property do not reach getGameCategory or getGameInfoList.
         */
        private val retrofitGame = Retrofit.Builder()
                .baseUrl(HttpConfig.BASE_HOST)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(
                        RxJava2CallAdapterFactory.create())
                .build()
        @SuppressLint("checkResult")
        fun getQQGroupKey(callBack: RequestCallback<Version>) {
            // A new Retrofit per call reads BASE_HOST at call time, unlike retrofitGame. Otherwise
            // it is configured the same way.
            val retrofit = Retrofit.Builder()
                    .baseUrl(HttpConfig.BASE_HOST)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(
                            RxJava2CallAdapterFactory.create())
                    .build()
            val api = retrofit.create(HttpApi::class.java)
            // subscribeOn runs the network call on the io scheduler. observeOn delivers onNext,
            // onError and onComplete on the Android main thread, so the callback may touch views.
            api.getQQGroupKey()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Version> {
                        override fun onSubscribe(d: Disposable) {
                            Log.e("dasda", "开始")
                        }

                        override fun onNext(data: Version) {
                            callBack.callBack(data)
                            Log.e("dasda", "成功: " + data.data)
                        }

                        // With RxJava2CallAdapterFactory, a non-2xx response or a Gson parse
                        // failure arrives here instead of onNext, so callBack is not invoked.
                        override fun onError(e: Throwable) {
                            Log.e("dasda", "失败 " + e.message)
                        }

                        override fun onComplete() {
                            Log.e("dasda", "完成")
                        }
                    })
        }

        @SuppressLint("checkResult")
        fun getGameCategory(callBack: RequestCallback<GameCategoryBean>) {
            // Creates a new HttpApi proxy from the shared retrofitGame on every call. Threading
            // and error handling match getQQGroupKey.
            retrofitGame.create(HttpApi::class.java).getCategoryList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<GameCategoryBean> {
                        override fun onSubscribe(d: Disposable) {
                            Log.e("dasda", "开始")
                        }

                        override fun onNext(data: GameCategoryBean) {
                            callBack.callBack(data)
                            Log.e("dasda", "成功: " + data.Message)
                        }

                        override fun onError(e: Throwable) {
                            Log.e("dasda", "失败 " + e.message)
                        }

                        override fun onComplete() {
                            Log.e("dasda", "完成")
                        }
                    })
        }
        /**
         * infoMap is sent through HttpApi.getCategoryGameInfo as query parameters.
         */
        @SuppressLint("checkResult")
        fun getGameInfoList(callBack: RequestCallback<GameInfoBean>, infoMap: Map<String, Any>) {
            // Results reach callBack on the main thread, and errors are only logged, as in
            // getGameCategory.
            retrofitGame.create(HttpApi::class.java).getCategoryGameInfo(infoMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<GameInfoBean> {
                        override fun onSubscribe(d: Disposable) {
                            Log.e("dasda", "开始")
                        }

                        override fun onNext(data: GameInfoBean) {
                            callBack.callBack(data)
                            Log.e("dasda", "成功: " + data.Message)
                        }

                        override fun onError(e: Throwable) {
                            Log.e("dasda", "失败 " + e.message)
                        }

                        override fun onComplete() {
                            Log.e("dasda", "完成")
                        }
                    })
        }
    }
}
