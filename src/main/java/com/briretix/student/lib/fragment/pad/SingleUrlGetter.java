/*
 * Builds the web addresses the pad app opens for each of its web-hosted sections. Each getter
 * formats a fixed query onto a server prefix read from BriretixProp and adds the encoded token
 * from AppLike. Both values are read again on every call, so a changed token or server shows up in
 * the next URL. getUser differs: it points at a page bundled in the app's assets and passes the
 * server in as query parameters instead of as the prefix.
 */
package com.briretix.student.lib.fragment.pad;

import com.briretix.student.lib.AppLike;
import com.briretix.util.BriretixProp;

public class SingleUrlGetter {
    public static String getHome(){
        // The %s before "static/" joins the prefix directly, so the server value must end with a
        // slash; String.format inserts each value as given, with no URL-encoding.
        return String.format("%sstatic/yxt/?isAndroidPad=true&appType=home&token=%s&oemName=%s", BriretixProp.getOem_server(), AppLike.getAppLike().getEncodeToken(),BriretixProp.getOem());
    }

    public static String getMini(){
        return String.format("%sstatic/yxt/?isAndroidPad=true&appType=miniLesson&token=%s", BriretixProp.getOem_server(), AppLike.getAppLike().getEncodeToken());
    }

    public static String getLiveclass(){
        // %d needs getBriretixUserId to return an integer type; any other type makes String.format
        // throw IllegalFormatConversionException.
        return String.format("%sstatic/yxt/?isAndroidPad=true&appType=liveclass&androidversion=%s&token=%s&userType=t&userid=%d", BriretixProp.getOem_server(), BriretixProp.getApp_ver(), AppLike.getAppLike().getEncodeToken(),AppLike.getAppLike().getBriretixUserId());
    }
    //新qa
    public static String getTutor(){
        return String.format("%sstatic/yxt/?isAndroidPad=true&appType=newqa&token=%s", BriretixProp.getOem_server(), AppLike.getAppLike().getEncodeToken());
    }
    public static String getZy(){
        return String.format("%sstatic/yxt/?isAndroidPad=true&appType=nhomework&token=%s", BriretixProp.getOem_server(), AppLike.getAppLike().getEncodeToken());
    }
    public static String getData(){
        return String.format("%sstatic/yxt/?isAndroidPad=true&appType=teachingresearch&token=%s", BriretixProp.getOem_server(), AppLike.getAppLike().getEncodeToken());
    }
    public static String getZiliao(){
        return String.format("%sstatic/yxt/?singlepage=true&isAndroidPad=true&appType=resources&token=%s", BriretixProp.getOem_server(), AppLike.getAppLike().getEncodeToken());
    }
    public static String getZyj(){
        return String.format("%sstatic/yxt/?isAndroidPad=true&appType=teachingresearch&token=%s", BriretixProp.getOem_server(), AppLike.getAppLike().getEncodeToken());
    }

    public static String getUser(){
        // The thrift server is passed twice: alone as dhost, and with "static/yxt/" appended as
        // rhost.
        return String.format("file:///android_asset/new_zy.html?isAndroidPad=true&appType=userinfo&token=%s&dhost=%s&rhost=%sstatic/yxt/&androidVersion=%s", AppLike.getAppLike().getEncodeToken(), BriretixProp.getThrift_server(), BriretixProp.getThrift_server(), BriretixProp.getApp_ver());
    }
    public static String getMsg(){
        return String.format("%sstatic/yxt/?isAndroidPad=true&appType=messagecontent&token=%s", BriretixProp.getOem_server(), AppLike.getAppLike().getEncodeToken());
    }
}
