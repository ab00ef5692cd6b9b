/*
 * Dimension types with the codes that fpm_member.dimtype holds; ORG selects change recording and
 * SUBJECT the sum-type check.
 */
package kd.tmc.fpm.common.enums;

/**
 * @Description 维度类型，fpm_member.dimtype 存其编码
 */
public enum DimsionEnums {
    ORG("Org"),
    SUBJECT("Subject");

    private final String number;

    DimsionEnums(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
