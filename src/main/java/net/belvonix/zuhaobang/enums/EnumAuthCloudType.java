/*
 * Lists the kinds of cloud runtime, each pairing a numeric code from 0 to 9 with a display name
 * that matches its constant's label, and enumByType maps a code back to its constant.
 */
package net.belvonix.zuhaobang.enums;

public enum EnumAuthCloudType {
    海马云游戏_h5(0, "海马云游戏_h5"),
    海马云游戏(1, "海马云游戏"),
    先锋云游戏V2(2, "先锋云游戏V2"),
    阿里云手机_h5(3, "阿里云手机_h5"),
    阿里云手机_androidNative(4, "阿里云手机_androidNative"),
    火山云手机_safari(5, "火山云手机_safari"),
    火山云手机_h5(6, "火山云手机_h5"),
    火山云手机_androidNative(7, "火山云手机_androidNative"),
    火山云游戏(8, "火山云游戏"),
    上号器虚机(9,"上号器虚机")
    ;


    public int cloudType;
    public String name;
    EnumAuthCloudType(int cloudType,String name){
        this.cloudType = cloudType;
        this.name = name;
    }

    /**
     * Scans values() in declaration order and returns null when no constant has the code. The
     * Integer argument is unboxed for ==, so a null argument throws NullPointerException.
     */
    public static EnumAuthCloudType enumByType(Integer cloudType) {
        for (EnumAuthCloudType cloud : EnumAuthCloudType.values()) {
            if (cloud.cloudType == cloudType) {
                return cloud;
            }
        }
        return null;
    }
}
