/*
 * Saves dimension members and keeps the member tree consistent around them. For each saved member,
 * process derives the sort code and level from its parent and turns a leaf parent into a summary
 * branch. It resets the old parent to a leaf when a moved member was its last child. It also
 * recomputes level and leaf flags for every descendant found among all members of the same body
 * system and dimension type. Parent changes are checked for change records before the changed
 * parents and descendants are saved. The descendant ids go into the operation's custom data, and
 * afterProcess can start a member sync operation when a global config flag is on.
 */
package kd.tmc.fpm.opplugin.dimension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fpm.business.mvc.service.IDimOrgMemberChangeRecordService;
import kd.tmc.fpm.business.mvc.service.dto.DimOrgChangeCheckDTO;
import kd.tmc.fpm.business.mvc.service.impl.DimOrgMemberChangeRecordServiceImpl;
import kd.tmc.fpm.business.validate.dimension.MemberSaveValidator;
import kd.tmc.fpm.business.validate.dimension.SubjectMemberSaveValidator;
import kd.tmc.fpm.common.enums.MemberSumEnum;
import kd.tmc.fpm.common.helper.FpmGlobalConfigHelper;
import kd.tmc.fpm.common.utils.FpmSerializeUtil;

/**
 * @Description 维度成员保存插件
 */
public class MemberSaveOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        // Both validators are returned, so general member rules and subject-member rules are both
        // checked for the same save.
        return new AbstractTmcBizOppValidator[]{
                new MemberSaveValidator(),
                new SubjectMemberSaveValidator()
        };
    }

    @Override
    public ITmcBizOppService getBizOppService() {
        return new AbstractTmcBizOppService() {

            // Used only once per process call, to check and record changes in the saved members
            // and the parents they changed.
            private IDimOrgMemberChangeRecordService changeRecordService = new DimOrgMemberChangeRecordServiceImpl();

            @Override
            public List<String> getSelector() {
                List<String> selector = super.getSelector();
                // 构造参数
                selector.add("dimension");
                // sumtype is selected so the empty-value default in process can be applied to it.
                selector.add("sumtype");
                return selector;
            }

            @Override
            public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
                // Only delegates to the base behaviour.
                super.beforeCommit(dataEntities);
            }

            @Override
            public void process(DynamicObject[] dataEntities) throws KDException {
                //记录保存过程影响其他成员
                if (dataEntities.length == 0) {
                    // This also guards the later dataEntities[0] lookups that define which members
                    // are loaded into allNode.
                    return;
                }

                //1、父成员ID集合，包含本次保存的父成员以及数据库中的父成员
                List<Object> memberParentIdList = Arrays.stream(dataEntities).filter(v -> Objects.nonNull(v.getDynamicObject("parent"))).map(v -> v.getDynamicObject("parent").getPkValue()).collect(Collectors.toList());

                // 3、数据库中的当前成员，集合
                DynamicObject[] membersFromDB = TmcDataServiceHelper.load(Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).toArray(), EntityMetadataCache.getDataEntityType("fpm_member"));
                // Members that are new in this save are absent here. This map decides whether a
                // sort code may be set and whether a member's old parent must be checked.
                Map<Object, DynamicObject> memberFromDBMap = Arrays.stream(membersFromDB).collect(Collectors.toMap(DataEntityBase::getPkValue, o1 -> o1, (o1, o2) -> o1, HashMap::new));

                //2、数据库中的父成员，集合
                memberParentIdList.addAll(Arrays.stream(membersFromDB).filter(v -> Objects.nonNull(v.getDynamicObject("parent"))).map(v -> v.getDynamicObject("parent").getPkValue()).collect(Collectors.toList()));
                memberParentIdList = memberParentIdList.stream().sorted().collect(Collectors.toList());

                // The set holds the parent ids from both the incoming and the stored members.
                // Later, a member whose id is in it is treated as having at least one child.
                Set<Object> memberParentIds = new HashSet<>(memberParentIdList);
                // These parents are loaded as full objects because process changes their isleaf,
                // issum and level and saves them through saveList.
                DynamicObject[] memberParentIdsFromDB = BusinessDataServiceHelper.load(memberParentIds.toArray(), EntityMetadataCache.getDataEntityType("fpm_member"));
                // The keys come from a set, so toMap without a merge function meets no duplicate
                // ids here.
                Map<Object, DynamicObject> memberParentFromDBMap = Arrays.stream(memberParentIdsFromDB).collect(Collectors.toMap(DataEntityBase::getPkValue, Function.identity()));

                // 同一体系、同一维度类型下的所有成员
                DynamicObject[] allNode = BusinessDataServiceHelper.load(
                        "fpm_member",
                        "id,number,name,parent.id,level,isleaf,issum",
                        new QFilter[]{
                                new QFilter("bodysystem", "=", dataEntities[0].getDynamicObject("bodysystem").getPkValue()).and("dimtype", "=", dataEntities[0].getString("dimtype"))
                        });

                // 维护成员树形的父成员列表
                List<DynamicObject> saveList = new ArrayList<>(dataEntities.length);
                //维护成员树形的子成员列表
                List<DynamicObject> saveChildList = new ArrayList<>();
                //需要提交的子成员ID列表
                List<Long> submitIdList = new ArrayList<>();
                //成员ID：成员排序码
                Map<Object, String> memberIdSortCodeMap = new HashMap<>(dataEntities.length);

                // The order of dataEntities matters. A new member can take its sort code from a
                // new parent only if that parent appears earlier in the array and has already put
                // its code into memberIdSortCodeMap.
                for (DynamicObject member : dataEntities) {
                    //汇总方式为空时默认为加
                    String sumType = member.getString("sumtype");
                    if (StringUtils.isEmpty(sumType)) {
                        // An empty sumtype becomes the PLUS code before the member is saved.
                        member.set("sumtype", MemberSumEnum.PLUS.getCode());
                    }

                    //当前成员的父成员
                    DynamicObject parent = member.getDynamicObject("parent");
                    //当前成员的编码
                    String number = member.getString("number");

                    // It stays null for a root member. The moved-parent check below then treats
                    // any stored parent of a member that is now a root as an old parent.
                    Object parentId = null;
                    //本级排序码，与上级排序码以“!”拼接
                    String sortCodeOfCurrMember = "Z" + number;

                    //如果当前成员有父成员，则排序码与层级根据父成员得到，父成员设为枝干成员
                    if (parent != null && parent.getPkValue() != null) {
                        parentId = parent.getPkValue();

                        // The catch block also runs when the parent is missing from
                        // memberParentFromDBMap. In that case parentFromDB is null, the getBoolean
                        // call below throws, and the leaf flags are set from memberParentIds
                        // instead of from the parent.
                        try {
                            // 被改动的父级成员
                            DynamicObject parentFromDB = memberParentFromDBMap.get(parent.getPkValue());
                            // 获取当前成员的排序码
                            if (EmptyUtil.isNoEmpty(parentFromDB)) {
                                // 从数据库中获取父级的排序码
                                String parentSortCode = parentFromDB.getString("sortcode");
                                // 获取当前成员的排序码
                                String memberSortCode = String.join("!", parentSortCode, sortCodeOfCurrMember);
                                // Example: parent sortcode "ZA" and member number "B" give
                                // "ZA!ZB". setSortCode keeps the stored code of a member that
                                // already exists.
                                setSortCode(member, memberSortCode, memberFromDBMap);
                                memberIdSortCodeMap.put(member.getPkValue(), memberSortCode);
                            } else {
                                // This covers a parent that is new in the same batch and was
                                // handled earlier in the loop; the member's level follows that
                                // parent's. If the parent is not there either, no sort code is set.
                                if (memberIdSortCodeMap.containsKey(parentId)) {
                                    String parentSortCode = memberIdSortCodeMap.get(parentId);
                                    String memberSortCode = String.join("!", parentSortCode, sortCodeOfCurrMember);
                                    setSortCode(member, memberSortCode, memberFromDBMap);
                                    memberIdSortCodeMap.put(member.getPkValue(), memberSortCode);
                                    for (DynamicObject batchParent : dataEntities) {
                                        if (parentId.equals(batchParent.getPkValue())) {
                                            member.set("level", batchParent.getInt("level") + 1);
                                        }
                                    }
                                }
                            }

                            // Gaining a child turns a leaf parent into a summary branch.
                            if (parentFromDB.getBoolean("isleaf")) {
                                //设置当前父成员的最新，枝干数据
                                parentFromDB.set("isleaf", false);
                                parentFromDB.set("issum", true);
                            }
                            Object parentLevel = parentFromDB.get("level");
                            if (parentLevel == null) {
                                // A parent with no level is treated as level 1, so its child below
                                // gets level 2.
                                parentFromDB.set("level", 1);
                            }
                            // Example: a parent at level 3 gives the member level 4.
                            member.set("level", parentFromDB.getInt("level") + 1);

                            // The same parent can be added once for each child in the batch, so
                            // saveList may hold duplicates.
                            saveList.add(parentFromDB);
                        } catch (Exception e) {
                            //父成员不在数据库中时，按当前成员是否为其他成员的父成员设置叶子标识
                            if (memberParentIds.contains(member.getPkValue())) {
                                // The member becomes a branch when some incoming or stored member
                                // names it as parent, and a leaf otherwise.
                                member.set("isleaf", false);
                                member.set("issum", true);
                            } else {
                                member.set("isleaf", true);
                                member.set("issum", false);
                            }
                        }
                    } else {
                        //根成员：层级为1，排序码即本级排序码
                        member.set("level", 1);
                        // A root gets just its own code, for example "ZA" for number "A", and only
                        // if it is new.
                        setSortCode(member, sortCodeOfCurrMember, memberFromDBMap);

                        memberIdSortCodeMap.put(member.getPkValue(), sortCodeOfCurrMember);
                    }

                    // 上级被改变了，若原本的上级没有子成员了，设置isleaf为true
                    DynamicObject memberFromDB = memberFromDBMap.getOrDefault(member.getPkValue(), null);
                    // A member that already exists may have moved. Its stored parent is compared
                    // with the new parentId.
                    if (EmptyUtil.isNoEmpty(memberFromDB)) {
                        // 从数据库级别获取parent，比较获取到的parent
                        parent = memberFromDB.getDynamicObject("parent");
                        // Example: a member moved from parent 10 to parent 20 reaches this branch
                        // with 10 as the old parent.
                        if (parent != null && parent.getPkValue() != null && !parent.getPkValue().equals(parentId)) {
                            // 原上级不为空，并且原上级不等于新的上级
                            boolean hasSubs = QueryServiceHelper.exists("fpm_member", new QFilter[]{
                                    new QFilter("parent", "=", parent.getPkValue()).and("id", "!=", member.getPkValue())
                            });
                            // The exists query ignores the moving member itself, so hasSubs is
                            // false only when the old parent keeps no other child in the database.
                            if (!hasSubs) {
                                // The old parent came from membersFromDB, so its id is among the
                                // parents loaded into memberParentFromDBMap.
                                parent = memberParentFromDBMap.get(parent.getPkValue());
                                // 把之前的上级的isleaf设置为true
                                parent.set("isleaf", true);
                                parent.set("issum", false);
                                saveList.add(parent);
                            }
                        }
                    } else if (memberParentIds.contains(member.getPkValue())) {
                        //如果在父成员列表中，说明当前成员，至少有一个子成员存在
                        member.set("isleaf", false);
                        // A new member counts as a branch when another member, incoming or stored,
                        // already names it as parent.
                        member.set("issum", true);
                    } else {
                        //没有任何子成员，就是一个叶子成员
                        member.set("isleaf", true);
                        member.set("issum", false);
                    }

                    // allNode holds every member with the same bodysystem and dimtype as the first
                    // entity. The descendants found there get levels counted from this member's
                    // level, and their leaf flags follow whether they have children.
                    List<DynamicObject> tChildren = this.getAllChildNodeId(allNode,
                            member,
                            member.getInt("level"));
                    if (!CollectionUtils.isEmpty(tChildren)) {
                        // Any descendant found means the member is a branch, even if an earlier
                        // step marked it as a leaf.
                        member.set("isleaf", false);
                        //子节点的层级、叶子标识已更新，一并保存
                        saveChildList.addAll(tChildren);
                        //提交子节点
                        List<Long> childPkIds = tChildren.stream().map(c -> c.getLong("id")).collect(Collectors.toList());
                        // The ids of all descendants, at any depth, are gathered for the custom
                        // data set after the saves.
                        submitIdList.addAll(childPkIds);
                    }
                }

                // 保存过程影响其他成员
                DimOrgChangeCheckDTO dimOrgChangeCheckDTO = new DimOrgChangeCheckDTO();
                // The incoming members plus the parents changed above are handed to the change
                // check.
                List<DynamicObject> newData = new ArrayList<>(Arrays.asList(dataEntities));
                newData.addAll(saveList);
                dimOrgChangeCheckDTO.setNewData(newData);
                // This check runs before the saves below, so it can compare the new values with
                // what is still stored.
                changeRecordService.checkChangeAndSaveRecord(dimOrgChangeCheckDTO);

                // The incoming members themselves are not saved here. Only the changed parents and
                // the recomputed descendants are written.
                SaveServiceHelper.save(saveList.toArray(new DynamicObject[0]));
                SaveServiceHelper.save(saveChildList.toArray(new DynamicObject[0]));
                // The descendant ids are serialized to JSON under this key in the operation
                // result's custom data.
                operationResult.getCustomData().put("chain_op_sumbitop_data", FpmSerializeUtil.serializeJson(submitIdList));
            }

            /**
             * 设置排序码
             *
             * @param member             当前成员
             * @param memberSortCode     当前成员排序码
             * @param memberFromDBMap    数据库中已存在的成员
             */
            private void setSortCode(DynamicObject member, String memberSortCode, Map<Object, DynamicObject> memberFromDBMap) {
                // Only new members get a sort code. An existing member keeps its stored code even
                // when it moves to another parent.
                boolean alreadyExist = memberFromDBMap.containsKey(member.getPkValue());

                // 如果成员已经存在数据库中，不改变排序码
                if (alreadyExist) {
                    return;
                }

                member.set("sortcode", memberSortCode);
            }

            @Override
            public void afterProcess(DynamicObject[] dataEntities) throws KDException {
                //开启同步配置时执行成员同步操作
                super.afterProcess(dataEntities);
                // The member sync operation runs only when the global config key startmutilsync is
                // true.
                boolean isMutilSync = FpmGlobalConfigHelper.getBooleanConfigByKey("startmutilsync");
                if (isMutilSync) {
                    // Runs the syncmember_mdd operation on fpm_member for the same data entities,
                    // with default options.
                    OperationServiceHelper.executeOperate("syncmember_mdd", "fpm_member", dataEntities, OperateOption.create());
                }
            }

            /**
             * 获得当前操作节点下所有的子节点 递归调用，获取所有子节点
             */
            private List<DynamicObject> getAllChildNodeId(DynamicObject[] col, DynamicObject member, int tParentLevel) {
                // Starts the recursion with the member's id and level. The result lists all
                // descendants, not only the direct children.
                return this.getChildNodeId(col, member.getLong("id"), tParentLevel);
            }

            /**
             * 遍历全部节点 递归调用，获取所有子节点
             *
             * @param col          集合节点
             * @param parentId     父节点id
             * @param tParentLevel 父级别
             * @return childItems
             */
            private List<DynamicObject> getChildNodeId(DynamicObject[] col, Long parentId, int tParentLevel) {
                List<DynamicObject> childItems = new ArrayList<>(0);
                // Each recursion step adds one level. With a member at level 2, its children get
                // level 3 and its grandchildren get level 4.
                tParentLevel++;
                for (DynamicObject dynamicObject : col) {
                    // This is a full scan of col at every level, so the work grows with the number
                    // of descendants times the size of col.
                    if (parentId.compareTo(dynamicObject.getLong("parent.id")) == 0) {
                        //更新子节点层级
                        dynamicObject.set("level", tParentLevel);
                        //递归获取下级节点，无下级节点则为叶子
                        List<DynamicObject> tChildItems = this.getChildNodeId(col, dynamicObject.getLong("id"), tParentLevel);
                        // A child whose recursive search finds nothing is marked as a leaf and not
                        // a summary.
                        if (tChildItems.size() < 1) {
                            dynamicObject.set("isleaf", Boolean.TRUE);
                            dynamicObject.set("issum", Boolean.FALSE);
                        } else {
                            dynamicObject.set("isleaf", Boolean.FALSE);
                        }
                        // Each child is added before its own descendants, so the list is in
                        // depth-first pre-order.
                        childItems.add(dynamicObject);

                        childItems.addAll(tChildItems);
                    }
                }
                return childItems;
            }
        };
    }
}
