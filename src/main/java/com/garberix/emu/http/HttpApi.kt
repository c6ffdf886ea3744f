package com.garberix.emu.http

import com.garberix.emu.cache.bean.Version
import com.garberix.emu.room.model.bean.GameCategoryBean
import com.garberix.emu.room.model.bean.GameInfoBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * 绑定URL,返回数据
 */
interface HttpApi {
    /**
     * 获取游戏分类
     */
    @GET("category/list")
    fun getCategoryList(): Observable<GameCategoryBean>

    /**
     * 获取分类游戏列表
     * @param infoMap 参数列表
     */
    @GET("category/apps")
    fun getCategoryGameInfo(@QueryMap infoMap: Map<String, Any>): Observable<GameInfoBean>

    /**
     * 获取QQ群Key
     */
    @POST("get")
    fun getQQGroupKey(): Observable<Version>
}
