/*
 * Records the change that deleting dimension members causes in their parent members. beforeProcess
 * runs first and stores a snapshot, keyed by id, of each selected member and of each member's
 * parent reference in the shared originObjMap. process then reads the current state of the parents
 * that are not being deleted themselves. It keeps only those in the organisation dimension,
 * compares each with its snapshot and writes one DimOrgMemberChangeRecord per parent whose fields
 * differ. All records are saved in one batch call to changeRecordService.
 */
package kd.tmc.fpm.opplugin.dimension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.DynamicObjectCompareHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fpm.business.domain.model.dimension.DimOrgMemberChangeRecord;
import kd.tmc.fpm.business.mvc.service.IDimOrgMemberChangeRecordService;
import kd.tmc.fpm.business.mvc.service.impl.DimOrgMemberChangeRecordServiceImpl;
import kd.tmc.fpm.business.validate.dimension.MemberDeleteValidator;
import kd.tmc.fpm.common.enums.DimsionEnums;

/**
 * @Description 成员删除
 */
public class MemberDeleteOp extends TmcOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(MemberDeleteOp.class);

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // Checks on whether the members may be deleted live in MemberDeleteValidator; this plug-in
        // only adds the change recording.
        return new MemberDeleteValidator();
    }

    @Override
    public ITmcBizOppService getBizOppService() {
        return new AbstractTmcBizOppService() {

            // One service instance is created per anonymous service object and is used only to
            // batch-save the change records built in process.
            private IDimOrgMemberChangeRecordService changeRecordService = new DimOrgMemberChangeRecordServiceImpl();
            //key:成员id  value：成员原始数据（删除前版本）
            private Map<Long, DynamicObject> originObjMap = new HashMap<>(8);

            @Override
            public List<String> getSelector() {
                List<String> selector = super.getSelector();
                // 构造参数
                selector.add("dimension");
                // parent is selected so that getDynamicObject("parent") in beforeProcess and
                // process returns the parent reference instead of null.
                selector.add("parent");
                return selector;
            }

            // The snapshot must be taken here, before process, because process compares it with
            // the data read back later. Collectors.toMap has no merge function for the member ids,
            // so two entities with the same id throw IllegalStateException.
            @Override
            public void beforeProcess(List<ExtendedDataEntity> dataEntities) throws KDException {
                // 记录变更
                originObjMap = dataEntities.stream().map(ExtendedDataEntity::getDataEntity).filter(Objects::nonNull)
                        .collect(Collectors.toMap(k -> k.getLong("id"), Function.identity()));
                // 添加操作被删对象的父对象记录（值为被删除对象的父，可能重复）
                Map<Long, DynamicObject> parentMap = dataEntities.stream().map(ExtendedDataEntity::getDataEntity).filter(Objects::nonNull)
                        .map(i -> i.getDynamicObject("parent")).filter(Objects::nonNull)
                        .collect(Collectors.toMap(k -> k.getLong("id"), Function.identity(), (a, b) -> a));
                // The merge (a, b) -> a keeps the first copy when several deleted members share a
                // parent. putAll overwrites a deleted member's own entry when it is also the
                // parent of another deleted member, so that id then maps to the parent reference.
                if (EmptyUtil.isNoEmpty(parentMap)) {
                    originObjMap.putAll(parentMap);
                }
            }

            @Override
            public void process(DynamicObject[] dynamicObjects) throws KDException {
                // 记录变更前的原始数据，按照修改来记录
                // 要删除的新数据集合
                Set<Long> newDataIds = Arrays.stream(dynamicObjects)
                        .map(i -> i.getLong("id")).collect(Collectors.toSet());
                //父id集合(排除本来要删除的id)
                Set<Long> parentSetIds = Arrays.stream(dynamicObjects)
                        .map(i -> i.getDynamicObject("parent")).filter(Objects::nonNull)
                        .filter(i -> !newDataIds.contains(i.getLong("id"))).map(i -> i.getLong("id")).collect(Collectors.toSet());
                // Parents that are in the same delete batch are excluded above, so if every parent
                // is being deleted, or no member has a parent, there is nothing to compare.
                if (EmptyUtil.isEmpty(parentSetIds)) {
                    // 没有新的不需要处理
                    return;
                }
                // 查询最新的父节点信息
                String prop = "id,name,number,parent,caporg,caporg.name,isleaf,description,enabledate,disabledate";
                // The dimtype filter limits the records to organisation-dimension members, so a
                // delete in any other dimension finds no rows and stops at the next check.
                DynamicObjectCollection query = QueryServiceHelper.query("fpm_member",
                        prop,
                        new QFilter[]{
                                new QFilter("id", "in", parentSetIds),
                                //组织维
                                new QFilter("dimtype", "=", DimsionEnums.ORG.getNumber())
                        });
                if (EmptyUtil.isEmpty(query)) {
                    return;
                }
                // 查找出有修改的组织数据，保存变更记录
                List<DimOrgMemberChangeRecord> recordList = new ArrayList<>(query.size());
                // Each row is the current state of one parent. Its snapshot comes from
                // originObjMap, filled in beforeProcess.
                for (DynamicObject dynamicObject : query) {
                    // 可以从选中的数据中匹配到的
                    DynamicObject dbObj = originObjMap.get(dynamicObject.getLong("id"));
                    // A parent with no snapshot cannot be compared, so no record is written for
                    // it.
                    if (dbObj == null) {
                        // 没有原始数据
                        continue;
                    }
                    //封装数据
                    Map<String, Object> newDataEntity = DynamicObjectCompareHelper.dynamicObj2Map(dynamicObject);
                    Map<String, Object> oldDataEntity = DynamicObjectCompareHelper.dynamicObj2Map(dbObj);
                    // Both objects are first flattened to field maps. An empty diff means the
                    // deletion left the parent unchanged, for example when it still has other
                    // children and keeps its isleaf flag.
                    Map<String, List<Object>> diffs = DynamicObjectCompareHelper.entriesDiffering(oldDataEntity, newDataEntity);
                    if (EmptyUtil.isEmpty(diffs)) {
                        // 没有差异
                        continue;
                    }
                    // 记录变更记录
                    DimOrgMemberChangeRecord record = new DimOrgMemberChangeRecord();
                    record.setOrgName(dynamicObject.getString("name"));
                    record.setOrgNumber(dynamicObject.getString("number"));
                    // 原本是否为叶子节点
                    record.setLeaf(dbObj.getBoolean("isleaf"));
                    record.setParent(dynamicObject.getLong("parent"));
                    record.setRelBizOrg(dynamicObject.getLong("caporg"));
                    record.setRelOrgMemberName(dynamicObject.getString("caporg.name"));
                    // RelOrgMember holds the id of the changed parent itself, not the id of the
                    // deleted member.
                    record.setRelOrgMember(dynamicObject.getLong("id"));
                    record.setEnableDate(dynamicObject.getDate("enabledate"));
                    record.setDisableDate(dynamicObject.getDate("disabledate"));
                    record.setComment(dynamicObject.getString("description"));
                    recordList.add(record);
                }
                // Saved once after the loop. The list can be empty if no parent differed from its
                // snapshot.
                changeRecordService.batchSaveRecord(recordList);
            }
        };
    }
}
