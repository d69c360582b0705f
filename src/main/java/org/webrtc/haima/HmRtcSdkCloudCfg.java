/*
 * Decides whether a cloud-controlled SDK module stays on for the current device and cloud id. The
 * constructor loads the cloud string and copies the list fields. If the config says enable, it
 * keeps the module on only when isSupported accepts the device, then may turn it off again by the
 * last two digits of the cloud id. isSupported checks the white list first, then the black list,
 * then the OS version and model lists. Bad entries are reported through CountlyUtil under the
 * caller's key, and an exception during setup disables the module.
 */
package org.webrtc.haima;

import android.os.Build;
import android.text.TextUtils;

import com.haima.hmcp.countly.CountlyUtil;

import org.hmwebrtc.Logging;
import org.hmwebrtc.utils.FiledStringParser;

public class HmRtcSdkCloudCfg extends HMRTConfig {
    private static final String DEFAULT_CFG = "enable:0";
    private static final Boolean DEFAULT_ENABLE = false;
    private static final String HMRTC_KEY = "HmRtcSdkCloudCfg";
    private static final String FIELD_VERSION_LIST = "os_ver_list";
    private static final String FIELD_MODEL_LIST = "model_list";
    private static final String FIELD_WHITE_LIST = "white_list";
    private static final String FIELD_BLACK_LIST = "black_list";
    private static final String FIELD_CID_TAIL_NUM = "cid_tail_num";
    private static final String TAG = "HmRtcSdkCloudCfg";
    /**
     * Caller-supplied name used as the prefix of every reported event. It is separate from
     * HMRTC_KEY, which is what gets passed to loadData.
     */
    private String key;
    private String mVersionList;
    private String mModelList;
    private String mWhiteList;
    private String mBlackList;
    private String mCidTailNum;

    /**
     * A bare "?" matches any brand. Otherwise the comparison is case-insensitive equality, so
     * "samsung" matches a Build.BRAND of "Samsung".
     */
    private boolean brandMatch(String input, String brand) {
        if (input == null || brand == null)
            return false;

        if (input.equalsIgnoreCase("?"))
            return true;

        if (brand.equalsIgnoreCase(input))
            return true;

        return false;
    }

    /**
     * The first "?" turns the entry into a case-insensitive prefix match on the text before it,
     * and anything after the "?" is ignored. For example, "SM-G9?" matches "sm-g991b", and "?"
     * alone matches every model.
     */
    private boolean modelMatch(String input, String model) {
        if (input == null || model == null)
            return false;

        boolean exactMatch = false;
        int pos = input.indexOf("?");
        if (pos < 0)
            exactMatch = true;

        if (exactMatch) {
            if (model.equalsIgnoreCase(input))
                return true;
        } else {
            String fuzzyModel = input.substring(0, pos);
            if (model.toLowerCase().startsWith(fuzzyModel.toLowerCase()))
                return true;
        }

        return false;
    }

    /**
     * Uses the same rule as modelMatch against the "andrN" string from getOsVersion. For example,
     * "andr1?" matches andr1 and andr10 through andr14, while "andr12" matches only andr12.
     */
    private boolean osMatch(String input, String ver) {
        if (input == null || ver == null)
            return false;

        boolean exactMatch = false;
        int pos = input.indexOf("?");
        if (pos < 0)
            exactMatch = true;

        if (exactMatch) {
            if (ver.equalsIgnoreCase(input))
                return true;
        } else {
            String fuzzyVer = input.substring(0, pos);
            if (ver.toLowerCase().startsWith(fuzzyVer.toLowerCase()))
                return true;
        }

        return false;
    }


    /*
    osVer-brand.model|osVer-brand.model|osVer-brand.model
    brand "?" matches any brand; a "?" in osVer or model matches by the prefix before it
    returns 1 if an entry matches the device, 0 if none matches,
    -1 if the list or the device brand/model is empty
     */
    private int checkDeviceList(String list, String listName) {
        if (TextUtils.isEmpty(list))
            return -1;

        // The "|" is escaped because split takes a regex.
        String[] infoArray = list.split("\\|");
        if (infoArray == null || infoArray.length == 0)
            return -1;

        boolean haveError = false;
        String brand = Build.BRAND;
        String model = Build.MODEL;

        int ret = 0;
        if (TextUtils.isEmpty(model) || TextUtils.isEmpty(brand)) {
            ret = -1;
        } else {
            String osVersion = getOsVersion();

            for (int i = 0; i < infoArray.length; i++) {
                // The first "-" ends the OS part and the first "." ends the brand. For example,
                // "andr12-samsung.SM-G9?" gives "andr12", "samsung" and "SM-G9?", and the model
                // part may itself contain "-" or ".".
                int pos = infoArray[i].indexOf("-");
                // An entry with no "-" or an empty OS part is skipped. Only the first bad entry in
                // a call is reported.
                if (pos < 1) {
                    if (!haveError) {
                        CountlyUtil.recordEvent("13339", key + ": checkDeviceList pos < 1:" + infoArray[i]);
                        haveError = true;
                    }
                    continue;
                }

                int pos1 = infoArray[i].indexOf(".");
                if (pos1 < 1) {
                    if (!haveError) {
                        CountlyUtil.recordEvent("13339", key + ": checkDeviceList pos1 < 1:" + infoArray[i]);
                        haveError = true;
                    }
                    continue;
                }

                // Rejects an empty brand ("andr12-.x") and a "." that comes before the "-", which
                // is the case when the OS part contains a dot.
                if (pos1 <= pos + 1) {
                    if (!haveError) {
                        CountlyUtil.recordEvent("13339", key + ": checkDeviceList pos1 <= pos + 1:" + infoArray[i]);
                        haveError = true;
                    }
                    continue;
                }

                String fuzzyVersionString = infoArray[i].substring(0, pos);
                String fuzzyBrandString = infoArray[i].substring(pos + 1, pos1);
                String fuzzyModelString = infoArray[i].substring(pos1 + 1, infoArray[i].length());

                ret = 0;
                // The parts are checked in order, and the first part that fails moves on to the
                // next entry. The first entry where all three match ends the loop with 1; if none
                // matches, the result stays 0.
                boolean fuzzyVersionEnabled = osMatch(fuzzyVersionString, osVersion);
                if (!fuzzyVersionEnabled)
                    continue;

                boolean fuzzyBrandEnabled = brandMatch(fuzzyBrandString, brand);
                if (!fuzzyBrandEnabled)
                    continue;

                boolean fuzzyModelEnabled = modelMatch(fuzzyModelString, model);
                if (fuzzyVersionEnabled && fuzzyBrandEnabled && fuzzyModelEnabled) {
                    ret = 1;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Keeps only the major version so list entries can be written as "andrN". For example, "13.0"
     * gives "andr13", "8.1.0" gives "andr8", and "12" (no dot) stays "andr12".
     */
    private String getOsVersion() {
        String currentVersion = Build.VERSION.RELEASE;
        try {
            String[] versions = currentVersion.split("\\.");
            if (versions != null && versions.length > 1)
                currentVersion = versions[0];
        } catch (Exception e) {
        }

        String osVersion = "andr" + currentVersion;
        return osVersion;
    }


    /**
     * Returns -1 when os_ver_list is empty, 1 when any "|"-separated entry matches under osMatch
     * (for example "andr9|andr1?"), and 0 otherwise.
     */
    private int checkOsVersion() {
        String targetVersions = mVersionList;
        int ret = 0;

        String osVersion = getOsVersion();
        if (TextUtils.isEmpty(osVersion) || TextUtils.isEmpty(targetVersions))
            ret = -1;

        if (ret < 0)
            return ret;

        String[] infoArray = targetVersions.split("\\|");
        if (infoArray == null)
            return -1;

        boolean fuzzyVersionEnabled = false;
        ret = 0;
        for (int i = 0; i < infoArray.length; i++) {
            fuzzyVersionEnabled = osMatch(infoArray[i], osVersion);
            if (fuzzyVersionEnabled) {
                ret = 1;
                break;
            }
        }

        return ret;
    }

    /**
     * Entries are "brand.model" separated by "|". Splitting on "." must give exactly two parts, so
     * a model containing a dot is reported and skipped. Returns -1 when the list or the device
     * brand or model is empty.
     */
    private int checkModel() {
        String model = Build.MODEL;
        String brand = Build.BRAND;
        int ret = 0;
        if (TextUtils.isEmpty(model) || TextUtils.isEmpty(brand) || TextUtils.isEmpty(mModelList))
            ret = -1;

        if (ret < 0)
            return ret;


        String[] infoArray = mModelList.split("\\|");
        if (infoArray == null)
            return -1;

        boolean haveError = false;
        for (int i = 0; i < infoArray.length; i++) {
            String[] brandModelStr = infoArray[i].split("\\.");
            if (brandModelStr.length != 2) {
                // report illegal record
                if (!haveError) {
                    CountlyUtil.recordEvent("13339", key + ": BrandModel err:" + infoArray[i]);
                    haveError = true;
                }
                continue;
            }

            boolean fuzzyBrandEnabled = brandMatch(brandModelStr[0], brand);
            if (!fuzzyBrandEnabled)
                continue;

            boolean fuzzyModelEnabled = modelMatch(brandModelStr[1], model);
            if (fuzzyBrandEnabled && fuzzyModelEnabled) {
                ret = 1;
                break;
            }
        }

        return ret;
    }

    /**
     * Absent fields become empty strings, which makes checkDeviceList, checkOsVersion and
     * checkModel each return -1 ("no rule").
     */
    private void extractValue(FiledStringParser parser) {
        mVersionList = parser.getStringValue(FIELD_VERSION_LIST, "");
        mModelList = parser.getStringValue(FIELD_MODEL_LIST, "");
        mWhiteList = parser.getStringValue(FIELD_WHITE_LIST, "");
        mBlackList = parser.getStringValue(FIELD_BLACK_LIST, "");
        mCidTailNum = parser.getStringValue(FIELD_CID_TAIL_NUM, "");
    }

    //note:不支持每个开关独立的配置，仅用作整个模块的开关，调用时需要先判断enable
    public HmRtcSdkCloudCfg(String configKey, String cloudCfg, String cloudId) {
        // Starts disabled. loadData then overwrites the flag from the cloud or default string.
        super(DEFAULT_ENABLE);

        // Set before anything else so that every report made during setup carries the caller's
        // key.
        key = configKey;
        try {
            loadData(cloudCfg, HMRTC_KEY, DEFAULT_CFG, DEFAULT_ENABLE);
            extractValue(getFieldParser());

            // The module stays on only if the config enables it and the device passes isSupported.
            // isSupported is not evaluated when the config already says disabled.
            if (this.isEnable() && isSupported()) {
            } else {
                this.setEnable(false);
            }

            // Runs after the device check and does nothing once the module is disabled.
            checkCIDWithTailNum(cloudId);
        } catch (Exception e) {
            // An exception from the parser or from any check disables the whole module.
            setEnable(false);
            CountlyUtil.recordEvent("13339", key + ": parse Exception:" + e.toString());
        }
    }

    @Override
    public String ToString() {
        // Rebuilds the "enable:x" prefix and appends each non-empty list field in key:value form,
        // separated by commas.
        String result = super.ToString();

        if (!TextUtils.isEmpty(mVersionList))
            result += ("," + FIELD_VERSION_LIST + ":" + mVersionList);
        if (!TextUtils.isEmpty(mModelList))
            result += ("," + FIELD_MODEL_LIST + ":" + mModelList);
        if (!TextUtils.isEmpty(mWhiteList))
            result += ("," + FIELD_WHITE_LIST + ":" + mWhiteList);
        if (!TextUtils.isEmpty(mBlackList))
            result += ("," + FIELD_BLACK_LIST + ":" + mBlackList);
        if (!TextUtils.isEmpty(mCidTailNum))
            result += ("," + FIELD_CID_TAIL_NUM + ":" + mCidTailNum);
        return result;
    }

    // cidRange has the form "start-end"; the last two digits of cid must be in [start, end)
    public boolean checkCID(String cid, String cidRange) {
        Logging.d(TAG, "HMConf checkCID cid:" + cid);
        Logging.d(TAG, "HMConf checkCID cidTailNumString:" + cidRange);

        // An empty range places no restriction, so any cid passes. Once a range exists, an empty
        // cid fails.
        if (TextUtils.isEmpty(cidRange))
            return true;

        if (TextUtils.isEmpty(cid))
            return false;

        try {
            // A range that does not split into exactly two parts, such as "10-20-30", is logged
            // and treated as allowed.
            String[] infoArray = cidRange.split("-");
            if (infoArray != null && infoArray.length != 2) {
                Logging.d(TAG, "HMConf checkCID cidRange format err!");
                return true;
            }
            // A non-numeric bound or cid throws, and the catch below reports it and returns false.
            int start = Integer.parseInt(infoArray[0]);
            int end = Integer.parseInt(infoArray[1]);

            long cidNumber = Long.parseLong(cid);

            if (cidNumber <= 0)
                return false;

            // The tail is the value mod 100. For example, cid "123456" has tail 56, which passes
            // "50-60" and fails "60-70". "0-100" admits every positive cid, because the end is
            // exclusive.
            int cidTail = (int) (cidNumber % 100);

            if (cidTail >= start && cidTail < end) {
                return true;
            }
        } catch (Exception e) {
            Logging.d(TAG, "HMConf checkCID err:" + e.toString());
            CountlyUtil.recordEvent("13339", key + ":HMConf checkCID err:" + e.toString());
            return false;
        }

        return false;
    }

    public void checkCIDWithTailNum(String cloudId) {
        // extractValue defaults this field to an empty string, and checkCID passes an empty range.
        // So only a configured range can disable the module here.
        if (mCidTailNum == null)
            return;

        if (!isEnable())
            return;

        boolean isCIDAllowed = checkCID(cloudId, mCidTailNum);
        if (!isCIDAllowed) {
            Logging.d(TAG, "cloudId:" + cloudId + " is not allowed to use");
            setEnable(false);
        }

    }

    /**
     * A white-list match always wins, and otherwise a black-list match always loses. After that,
     * each of the version and model checks returns -1 when its list is empty. With both lists
     * empty, the result is true only if the white list was also empty (-1), not merely unmatched
     * (0). With one list set, that list's result decides. With both set, a match in either one
     * passes. For example, with only os_ver_list "andr1?" on an andr13 device, osVersionRet is 1
     * and modelRet is -1, so the device is supported.
     */
    private boolean isSupported() {
        int matchWhiteList = checkDeviceList(mWhiteList, "white");
        if (matchWhiteList == 1)
            return true;

        int matchBlackList = checkDeviceList(mBlackList, "black");
        if (matchBlackList == 1)
            return false;

        int osVersionRet = checkOsVersion();
        int modelRet = checkModel();

        if (osVersionRet < 0 && modelRet < 0) {
            return matchWhiteList != 0;
        } else if (osVersionRet >= 0 && modelRet < 0) {
            return osVersionRet != 0;
        } else if (osVersionRet < 0 && modelRet >= 0) {
            return modelRet != 0;
        } else if (osVersionRet > 0 || modelRet > 0) {
            return true;
        }

        return false;
    }

    public static String getHMRTCName() {
        return HMRTC_KEY;
    }

    public String getCidTailNum() {
        return mCidTailNum;
    }
}
