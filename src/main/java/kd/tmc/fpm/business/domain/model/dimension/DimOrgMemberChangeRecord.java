/*
 * Holds one change record of an organisation-dimension member. checkChangeAndSaveRecord fills it
 * from the member's new values, except the leaf flag, which it takes from the stored row before
 * the change. batchSaveRecord then copies each property into the matching field of one
 * fpm_orgchangerecord row. The getters and setters do no checks. Unset references stay null and an
 * unset leaf flag stays false.
 */
package kd.tmc.fpm.business.domain.model.dimension;

import java.util.Date;

/**
 * @Description 组织维成员变更记录，存为实体 fpm_orgchangerecord 的一行
 */
public class DimOrgMemberChangeRecord {

    // 组织名称
    private String orgName;
    // 组织编码
    private String orgNumber;
    // 变更前是否为叶子
    private boolean leaf;
    // 上级成员ID
    private Long parent;
    // 关联业务组织ID
    private Long relBizOrg;
    // 关联组织名称
    private String relOrgMemberName;
    // 变更的组织维成员ID
    private Long relOrgMember;
    // 启用日期
    private Date enableDate;
    // 禁用日期
    private Date disableDate;
    // 备注
    private String comment;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    /**
     * Holds the state before the change. Saving B as the first child of leaf A records A with true
     * here, although A is no longer a leaf afterwards.
     */
    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    /**
     * The parent member's id, read from parent.id of the new entity, so a moved member is recorded
     * with its new parent.
     */
    public Long getParent() {
        return parent;
    }

    public void setParent(Long parent) {
        this.parent = parent;
    }

    public Long getRelBizOrg() {
        return relBizOrg;
    }

    public void setRelBizOrg(Long relBizOrg) {
        this.relBizOrg = relBizOrg;
    }

    public String getRelOrgMemberName() {
        return relOrgMemberName;
    }

    public void setRelOrgMemberName(String relOrgMemberName) {
        this.relOrgMemberName = relOrgMemberName;
    }

    /**
     * Id of the changed member itself; tests find a member's records by this value through
     * relorgmember.
     */
    public Long getRelOrgMember() {
        return relOrgMember;
    }

    public void setRelOrgMember(Long relOrgMember) {
        this.relOrgMember = relOrgMember;
    }

    public Date getEnableDate() {
        return enableDate;
    }

    public void setEnableDate(Date enableDate) {
        this.enableDate = enableDate;
    }

    public Date getDisableDate() {
        return disableDate;
    }

    public void setDisableDate(Date disableDate) {
        this.disableDate = disableDate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
