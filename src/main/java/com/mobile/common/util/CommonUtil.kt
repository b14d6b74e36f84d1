/*
 * Reads JSON text stored in the application's MMKV instance and turns it into a typed list or
 * object with fastjson, after a quick bracket check on the stored string. It also reports the
 * app's own package version code. The parse helpers never throw for a missing key, a blank value
 * or a bracket mismatch; they return an empty list or null instead.
 */
package com.mobile.common.util

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.alibaba.fastjson.JSON
import com.mobile.common.BaseApplication
import com.mobile.scaffold.net.ApiParams

object CommonUtil {
    //校验json字符串是否是json格式
    fun checkJson(content: String): Boolean {
        // Only the first and last characters are tested, so "{x}" passes while " {}" with a
        // leading space fails; nothing in between is checked.
        return content.startsWith("{") && content.endsWith("}")
    }
    //校验json数组字符串是否是json数组格式
    fun checkJsonArray(content: String): Boolean {
        return content.startsWith("[") && content.endsWith("]")
    }
    //获取当前包版本号
    fun getPackageVersionCode(): Int {
        try {
            val pm: PackageManager = BaseApplication.context.getPackageManager()
            // Flags 0 asks for no extra package data; any lookup failure is caught below and turns
            // into 0.
            val packageInfo : PackageInfo  = pm.getPackageInfo(BaseApplication.context.getPackageName(),0)
            return packageInfo.versionCode
        } catch (ex: Exception) {
            //获取失败时返回0
        }
        return 0
    }
    //操作可传递的参数
    fun operateRequestParams(apiParams: ApiParams) {
        ApiParams()
    }
    //将mmkv中的数据，转换为数组对象
    fun <T> parseMMKVArray(mmkvKey: String, clazz: Class<T>):MutableList<T>{
        if(BaseApplication.instance.mmkvInstance.contains(mmkvKey)){
            val mmkvStr = BaseApplication.instance.mmkvInstance.decodeString(mmkvKey,"")
            if(!mmkvStr.isNullOrBlank()){
                if(checkJsonArray(mmkvStr)){//判断json合法
                    return JSON.parseArray(mmkvStr, clazz)
                }
            }
        }
        // An absent key, a blank value or text not wrapped in square brackets all give a new empty
        // list rather than null, so callers can add to it directly.
        return arrayListOf()
    }

    //将mmkv中的数据，转换为对象
    fun <T> parseMMKVObject(mmkvKey: String, clazz: Class<T>): T? {
        if(BaseApplication.instance.mmkvInstance.contains(mmkvKey)){
            val mmkvStr = BaseApplication.instance.mmkvInstance.decodeString(mmkvKey,"")
            if(!mmkvStr.isNullOrBlank()){
                if(checkJson(mmkvStr)){//判断json合法
                    // Errors thrown by fastjson while parsing are not caught here and reach the
                    // caller.
                    return JSON.parseObject(mmkvStr, clazz)
                }
            }
        }
        return null
    }
}
