/*
 * Builds resource request URLs by appending an identifier to a prefix that a private type code
 * selects from SagaUrl.ResourceUpdateUrl. Codes 0 and 1 share one prefix, so CTP and test-server
 * URLs differ only in the appended type, for example "ctp" versus "speedtest".
 */
package com.chinamobile.ots.saga.updateres;

import com.chinamobile.ots.saga.url.SagaUrl;

/**
 * 资源更新地址拼接类，将资源更新的拼接整理出来，方便管理
 *
 */
public class ResourceUpdateUrlFactory {


    /**
     * 返回ctp服务器的uri
     *
     * @param typenumber 服务器类型标识
     * @return uri
     */
    public static String getCTPServerFullUri(String typenumber) {
        // The type is appended as given, with no escaping.
        return getUrlPrefix(0) + typenumber;
    }


    /**
     * 返回测试服务器的全路径
     *
     * @param typenumber 测试服务器一个标识
     * @return uri
     */
    public static String getTestServerFullUri(String typenumber) {
        return getUrlPrefix(1) + typenumber;
    }


    /**
     * 返回获取设备列表的uri
     *
     * @param modeltype 设备的型号信息
     * @return uri
     */
    public static String getDeviceListFullUri(String modeltype) {
        // Only spaces are escaped: a model "A B" gives the prefix plus "A%20B", and other
        // characters pass through unchanged.
        if (modeltype.contains(" ")) {
            modeltype = modeltype.replace(" ", "%20");
        }
        return getUrlPrefix(2) + modeltype;
    }

    /**
     * 返回发牌单位信息中英文
     *
     * @param languageType 语言标识
     * @return uri
     */
    public static String getLicenseInfoUri(int languageType) {
        // The int is appended as decimal text, for example 10001 for English.
        return getUrlPrefix(3) + languageType;
    }

    /**
     * 获取web页面路径
     *
     * @param languageType 语言标识
     * @return uri
     */
    public static String getWebUri(String languageType) {
        return getUrlPrefix(4) + languageType;
    }

    /**
     * 获取视频路径
     *
     * @param languageType 语言标识
     * @return uri
     */
    public static String getVideoUri(String languageType) {
        return getUrlPrefix(5) + languageType;
    }


    /**
     * uri的前缀部分
     *
     * @param type 前缀的标识
     * @return 返回的前缀
     */
    private static String getUrlPrefix(int type) {
        // An unknown code leaves the prefix empty, so the result is just the appended identifier.
        String prefix = "";
        switch (type) {
            case 0:
                prefix = SagaUrl.ResourceUpdateUrl.TESTANDCTPSERVER_PREFIXURL;
                break;
            case 1:
                prefix = SagaUrl.ResourceUpdateUrl.TESTANDCTPSERVER_PREFIXURL;
                break;
            case 2:
                prefix = SagaUrl.ResourceUpdateUrl.DEVICESERVER_PREFIXURL;
                break;
            case 3:
                prefix = SagaUrl.ResourceUpdateUrl.LICENSEINFO_PREFIXURL;
                break;
            case 4:
                prefix = SagaUrl.ResourceUpdateUrl.WEB_PREFIXURL;
                break;
            case 5:
                prefix = SagaUrl.ResourceUpdateUrl.VIDEO_PREFIXURL;
                break;
            default:
                break;
        }

        return prefix;
    }
}
