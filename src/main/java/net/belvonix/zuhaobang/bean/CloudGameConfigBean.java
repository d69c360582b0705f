/*
 * Carries the settings for one cloud game session as a Serializable object with public fields.
 * Most strings default to empty rather than null, and several numbers and flags start with preset
 * values, so a freshly built instance already has those values. token, name, accountId, qq,
 * passwd, cloudUrl, vpn, cloudCookie, cloudUa, cloudJs, deviceInfo, userType, wyParam and links
 * stay null until they are assigned.
 */
package net.belvonix.zuhaobang.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Map;

import net.belvonix.zuhaobang.enums.LaunchTypeEnum;

public class CloudGameConfigBean implements Serializable {
    public Long orderId;
    public Integer launchType = LaunchTypeEnum.QQ托管.type;
    public String token;
    public String openId = "";
    public String name;
    public Long accountId;
    public String qq;
    public String passwd;
    public Long playerId = 0L;
    public String cloudUrl;
    /**
     * A nested ProxyConfig stays null until it is set. When one is created, its type starts as
     * hmsocks.
     */
    public ProxyConfig vpn;
    public String cloudCookie;
    public String cloudUa;
    public String cloudJs;
    public Boolean instantStatus = false;
    public String accessKeyId = "";
    public String accessKey = "";
    public String channelId = "";
    public String hmyUserId = "";
    public String userToken = "";
    public String ctoken = "";
    public String extraId = "";
    public String configInfo = "";
    public String packageName = "";
    public String appChannel = "";

    public Boolean archived = false;
    public Integer playTime = 0;
    public String deviceInfo;
    public Integer userType;
    public Integer countDownTimer = 0;
    public Integer priority = 0;

    public Integer streamType = 1;
    public Integer noInputTime = 60000;
    public Long cidCacheInterval = -1L;
    public String cid = "";
    public Integer orientaion = 0;

    public String authCode = "";

    public String protoData = "";

    public Boolean needLaunchHmy = true;
    /**
     * Kept as a raw fastjson JSONObject, so this class does not check its keys or value types.
     */
    public JSONObject wyParam;
    public Integer qrAuthType = 4;

    public Boolean cloudV2 = false;
    public Integer cloudGameType = 1;

    public Map<String, String> links;
}
