/*
 * Parses a date string with a SimpleDateFormat whose pattern is chosen by an integer code from 1
 * to 16.
 */
package com.pelrenor.mobile.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    // 长时间
    public static int yyyy_MM_dd_HH_mm_ss = 5;

    /**
     * 将字符串日期转换为指定格式日期
     *
     * @param date   字符串日期
     * @param format 时间格式
     * @return 转换后的日期
     * @throws Exception 时间格式错误异常
     */
    public static Date getDateFormat(String date, int format) throws Exception {
        // A code outside 1 to 16 matches no case, so parsing falls back to the default pattern of
        // this no-argument SimpleDateFormat, which depends on the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat();
        switch (format) {
            case 1:
                sdf.applyPattern("yyyy-MM-dd");
                break;
            case 2:
                sdf.applyPattern("yyyy-M-d");
                break;
            case 3:
                sdf.applyPattern("yy-MM-dd");
                break;
            case 4:
                sdf.applyPattern("yy-M-d");
                break;
            case 5:
                sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
                break;
            case 6:
                sdf.applyPattern("yyyy-M-d H:m:s");
                break;
            case 7:
                sdf.applyPattern("yy-MM-dd HH:mm:ss");
                break;
            case 8:
                sdf.applyPattern("yy-M-d H:m:s");
                break;
            case 9:
                sdf.applyPattern("yyyy");
                break;
            case 10:
                sdf.applyPattern("yyyy-MM");
                break;
            case 11:
                sdf.applyPattern("yyyyMMdd");
                break;
            case 12:
                sdf.applyPattern("yyyyMM");
                break;
            case 13:
                sdf.applyPattern("yyMMddHHmmss");
                break;
            case 14:
                sdf.applyPattern("yyyyMMddHHmmss");
                break;
            case 15:
                sdf.applyPattern("yyyy-MM-dd HH:mm:ss.SSSZ");
                break;
            case 16:
                sdf.applyPattern("yyMMddHHmmssSSS");
                break;
        }
        // parse reads from the start of the string and ignores trailing text, so code 1 applied to
        // a string that also carries a time gives midnight of that day. The formatter is lenient
        // by default, so a month of 13 rolls over into the next year. Text that does not match
        // throws ParseException to the caller.
        return sdf.parse(date);
    }
}
