/*
 * Copies objects and lists into another model class by serializing them to a JSON string with
 * fastjson and parsing that string as the target class.
 */
package com.mobile.base.util

import com.alibaba.fastjson.JSON

object BeanCopier {
    /**
     *  指定JAVA类型的模型拷贝
     */
    fun <T,K> copyBean(source:T, target:Class<K>): K {
        // Only fields whose JSON names match a target property carry over, so the others are
        // dropped.
        val result = JSON.toJSONString(source)
        return JSON.parseObject(result, target)
    }

    /**
     *  指定kt类型List模型拷贝
     */
    fun <T,K> copyList(source:List<T>, target:Class<K>): List<K> {
        val result = JSON.toJSONString(source)
        return JSON.parseArray(result, target)
    }

    /**
     * Same JSON round trip as copyList, but the parsed list is returned typed as a MutableList.
     */
    fun <T,K> copyMutableList(source: MutableList<T>, target:Class<K>): MutableList<K> {
        val result = JSON.toJSONString(source)
        return JSON.parseArray(result, target)
    }
}
