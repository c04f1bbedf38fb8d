package com.dalmeto.sdk.map.api.util;

/**
 * All codes are negative: search errors run from -200 to -206 and location errors from -210 to
 * -212.
 */
public interface ErrorCode {
    int COMMON_ERROR = -200; // 通用错误 systemErrorInfo
    int PERMISSION_UNFINISHED = -201; // 未授权合乎规范的私密权限  "SDK Initialize not finished"
    int RESULT_NOT_FOUND = -202; // 未找到检索结果 "Search Result Not Found"
    int AMBIGUOUS_KEYWORD = -203; // 检索关键字有歧义 "Ambiguous Keyword"
    int AMBIGUOUS_ROURE_ADDR = -204;// 起终点模糊，需要检索确定起终点"Ambiguous Rroute Addr"
    int REQUEST_ERROR = -205; // 基本请求失败 "IRequest Error"
    int PARAMER_ERROR = -206; // 请求参数错误 "Parameter Error"

    // 定位错误码
    interface Location {
        int LOCATION_ERROR = -211; // 定位失败
        int LOCATION_NO_PERMISSION = -212; // 授权不完整
        int LOCATION_OTHER = -210; // 定位其他错误
    }
}
