package net.belvonix.zuhaobang.bean;

import androidx.annotation.Keep;

/**
 * 描述：更新信息对象
 */
@Keep
public class SysConfUpdateInfo {

    //当前版本号
    public String version = "";
    //更新的类型
    public Integer updateType = 0;
    //标题文字
    public String title;
    //发布内容信息
    public String content;
    //按钮文字
    public String buttonText;
    //更新的下载地址
    public String downloadUrl;
    //商店路径
    public String storeUrl;
    //更新包的字节大小
    public Long apkSize = 0l;
    //更新包的文字描述
    public String apkSizeDesc;

}
