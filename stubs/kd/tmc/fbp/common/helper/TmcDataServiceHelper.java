/*
 * Stand-in of the treasury base layer: loads data entities through the platform.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcDataServiceHelper {

    public static DynamicObject[] load(Object[] pkValues, DynamicObjectType type) {
        return BusinessDataServiceHelper.load(pkValues, type);
    }
}
