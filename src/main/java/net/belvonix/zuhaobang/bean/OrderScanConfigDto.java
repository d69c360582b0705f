/*
 * Holds the scan and upload settings for one order, including upload data lists, teaching pictures
 * and the game's package name.
 */
package net.belvonix.zuhaobang.bean;

import java.util.Date;
import java.util.List;

public class OrderScanConfigDto {

    public Long orderId;

    public String orderNo;

    public List<String> launchUploadDatas;

    public Integer launchUploadType;

    public String loadMsg;

    public Long gameId;

    public String gameIcon;

    public String packageName;

    public Integer qqQuickLogin;

    public List<String> screenshotUploadDatas;

    public Integer screenshotUploadType;

    /**
     * These are java.util.Date, not Long timestamps as in OrderInfoDto.
     */
    public Date startTime;
    public Date endTime;
    public Integer status;
    public Integer wxScanTimeout;
    public List<String> teachPics;
    public Integer gameType;
    public Integer cloudGame;

}
