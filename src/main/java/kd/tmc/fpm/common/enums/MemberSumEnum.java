/*
 * Sum types of a member; SubjectMemberSaveValidator accepts a set sumtype only if it equals one of
 * these codes.
 */
package kd.tmc.fpm.common.enums;

/**
 * @Description 成员汇总方式
 */
public enum MemberSumEnum {
    PLUS("+"),
    MINUS("-");

    private final String code;

    MemberSumEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
