/*
 * Reads a boolean switch from fpm_globalconfig by querying the named column over all rows and
 * using only the first row; no rows gives false.
 */
package kd.tmc.fpm.common.helper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 全局配置，实体 fpm_globalconfig
 */
public class FpmGlobalConfigHelper {

    /**
     * 配置行中字段 key 的值；没有配置行或没有值时为 false
     */
    public static boolean getBooleanConfigByKey(String key) {
        DynamicObjectCollection configs = QueryServiceHelper.query("fpm_globalconfig", key, new QFilter[0]);
        return !configs.isEmpty() && configs.get(0).getBoolean(key);
    }
}
