/*
 * Writes change records for organisation-dimension members by comparing the entities about to be
 * saved with their stored rows. checkChangeAndSaveRecord keeps only Org-type entities, keyed by
 * id, and reads the stored rows for those ids with the COMPARE_PROPS fields. For each stored row
 * that differs from its new entity, it builds a record from the new values and the old leaf flag.
 * batchSaveRecord then turns the records into fpm_orgchangerecord rows and saves them in one call.
 * The check must run before the entities are saved, since afterwards the stored rows already hold
 * the new values.
 */
package kd.tmc.fpm.business.mvc.service.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.DynamicObjectCompareHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fpm.business.domain.model.dimension.DimOrgMemberChangeRecord;
import kd.tmc.fpm.business.mvc.service.IDimOrgMemberChangeRecordService;
import kd.tmc.fpm.business.mvc.service.dto.DimOrgChangeCheckDTO;
import kd.tmc.fpm.common.enums.DimsionEnums;

/**
 * @Description 组织维成员变更记录
 */
public class DimOrgMemberChangeRecordServiceImpl implements IDimOrgMemberChangeRecordService {

    // 比较的字段，与成员删除时查询的字段一致
    private static final String COMPARE_PROPS = "id,name,number,parent,caporg,caporg.name,isleaf,description,enabledate,disabledate";

    /**
     * Builds a new fpm_orgchangerecord row for each record, field by field, and saves all rows
     * together in a single save call.
     */
    @Override
    public void batchSaveRecord(List<DimOrgMemberChangeRecord> recordList) {
        List<DynamicObject> rows = new ArrayList<>(recordList.size());
        for (DimOrgMemberChangeRecord record : recordList) {
            DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType("fpm_orgchangerecord"));
            row.set("orgname", record.getOrgName());
            row.set("orgnumber", record.getOrgNumber());
            row.set("isleaf", record.isLeaf());
            row.set("parent", record.getParent());
            row.set("relbizorg", record.getRelBizOrg());
            row.set("relorgmembername", record.getRelOrgMemberName());
            row.set("relorgmember", record.getRelOrgMember());
            row.set("enabledate", record.getEnableDate());
            row.set("disabledate", record.getDisableDate());
            row.set("comment", record.getComment());
            rows.add(row);
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }

    @Override
    public void checkChangeAndSaveRecord(DimOrgChangeCheckDTO dimOrgChangeCheckDTO) {
        // 组织维成员，同一成员只记录一次
        Map<Long, DynamicObject> newMemberMap = dimOrgChangeCheckDTO.getNewData().stream()
                .filter(m -> DimsionEnums.ORG.getNumber().equals(m.getString("dimtype")))
                .collect(Collectors.toMap(m -> m.getLong("id"), Function.identity(), (a, b) -> a, LinkedHashMap::new));
        // No Org-type entity was passed, so the method returns without querying with an empty id
        // list and without saving anything.
        if (EmptyUtil.isEmpty(newMemberMap)) {
            return;
        }
        // 数据库中的成员（变更前）
        List<DimOrgMemberChangeRecord> recordList = new ArrayList<>();
        // Only ids that are already stored come back, so an entity that has never been saved gets
        // no record.
        for (DynamicObject oldMember : QueryServiceHelper.query("fpm_member", COMPARE_PROPS,
                new QFilter[]{new QFilter("id", "in", newMemberMap.keySet())})) {
            DynamicObject member = newMemberMap.get(oldMember.getLong("id"));
            // Turns the stored row and the new entity into maps; when the compare helper reports
            // no differing entry, the member counts as unchanged and is skipped.
            if (EmptyUtil.isEmpty(DynamicObjectCompareHelper.entriesDiffering(DynamicObjectCompareHelper.dynamicObj2Map(oldMember),
                    DynamicObjectCompareHelper.dynamicObj2Map(member)))) {
                continue;
            }
            DimOrgMemberChangeRecord record = new DimOrgMemberChangeRecord();
            // Name, number, parent, organisation, dates and description come from the new entity,
            // so the record shows the state after the change for every field except the leaf flag.
            record.setOrgName(member.getString("name"));
            record.setOrgNumber(member.getString("number"));
            // 原本是否为叶子节点
            record.setLeaf(oldMember.getBoolean("isleaf"));
            record.setParent(member.getLong("parent.id"));
            record.setRelBizOrg(member.getLong("caporg.id"));
            record.setRelOrgMemberName(member.getString("caporg.name"));
            record.setRelOrgMember(member.getLong("id"));
            record.setEnableDate(member.getDate("enabledate"));
            record.setDisableDate(member.getDate("disabledate"));
            record.setComment(member.getString("description"));
            recordList.add(record);
        }
        // Called even when no member differed, in which case the list is empty.
        batchSaveRecord(recordList);
    }
}
