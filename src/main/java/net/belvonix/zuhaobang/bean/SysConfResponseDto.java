/*
 * Holds the system configuration from the server, including websocket details, splash-screen
 * settings, update info and safety-check settings. safeCheckType, safeCheckInterval and openLog
 * have defaults, so a reply that lacks them still yields values.
 */
package net.belvonix.zuhaobang.bean;

import androidx.annotation.Keep;

/**
 * 描述：系统配置
 */
@Keep
public class SysConfResponseDto {

    public Integer openPush;
    public Long screenshotTime;
    //ws连接地址
    public String wsAddress;
    //ws连接密码
    public String wsPasswd;
    //开屏广告
    public String openScreenUrl;
    //开屏广告跳转时间
    public Integer openScreenTime;
    // 上传二维码
    public Integer uploadQr;
    //更新信息
    public SysConfUpdateInfo updateInfo;
    //安全检测类型
    public Integer safeCheckType = 2;
    //安全检测周期，单位毫秒，默认5分钟
    public Long safeCheckInterval = 300000l;
    public String permissionName;
    public Integer openLog = 0;

    public Long playerId;

    public String route;


}
