/*
 * Carries the member entities as they will be saved into checkChangeAndSaveRecord, which compares
 * them with the stored rows.
 */
package kd.tmc.fpm.business.mvc.service.dto;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 组织维成员变更检查参数
 */
public class DimOrgChangeCheckDTO {

    // 变更后的成员
    private List<DynamicObject> newData;

    public List<DynamicObject> getNewData() {
        return newData;
    }

    public void setNewData(List<DynamicObject> newData) {
        this.newData = newData;
    }
}
