/*
 * Turns any object into a JSON string with fastjson's JSON.toJSONString.
 */
package kd.tmc.fpm.common.utils;

import com.alibaba.fastjson.JSON;

/**
 * @Description 序列化工具
 */
public class FpmSerializeUtil {

    public static String serializeJson(Object object) {
        return JSON.toJSONString(object);
    }
}
