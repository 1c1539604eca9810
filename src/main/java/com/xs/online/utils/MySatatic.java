/*
 * Holds app-wide constants as public statics: HTTP API endpoint URLs built by appending paths to
 * host, the key names under which values are cached, a socket port number and activity request
 * codes.
 */
package com.xs.online.utils;

/**
 * None of the fields are final or private, so any class can reassign them at run time.
 */
public class MySatatic {

    /**
     * Every endpoint below is concatenated from host once, when the class initializes, so
     * reassigning host afterwards leaves the existing URLs pointing at the old server.
     */
    public static String host = "http://server.example:6688/";

    //登陆
    public static String login = host + "api/login";
    //注册
    public static String register = host + "api/register";
    //获取游戏
    public static String getGame = host + "api/getGame";
    //获取线路1
    public static String getServer1 = host + "api/getServer1";
    //获取线路2
    public static String getServer2 = host + "api/getServer2";
    //获取轮播
    public static String getSlide = host + "api/getSlide";
    //获取信息列表
    public static String getMessage = host + "api/getByMessage";
    //修改个人资料
    public static String upUserData = host + "api/upUserData";
    //使用卡密
    public static String useCodes = host + "api/useCodes";
    //签到回调
    public static String signIn = host + "api/signIn";
    //获取商店列表
    public static String getByShopList = host + "api/getByShopList";
    //获取商店日志
    public static String getByShopLog = host + "api/getByShopLog";
    //购买商品
    public static String buyShop = host + "api/buyShop";
    //纠错反馈
    public static String addByFeedback = host + "api/addByFeedback";
    //获取联系方式
    public static String getByQq = host + "api/getByQq";
    //修改密码
    public static String upPassword = host + "api/upPassword";
    //获取更新
    public static String getVersion = host + "api/getVersion";
    //获取下载地址
    public static String getXsUrl = host + "api/getXsUrl";

    //获取头像
    public static String getIcon = host + "xs-image/";

    //ACache存储KEY
    //域名
    public static String ACache_xs_Url = "xs_Url";
    //在线游戏
    public static String ACache_online_game = "online_game";
    //极速加速
    public static String ACache_speed_game = "speed_game";
    //其它游戏
    public static String ACache_else_game = "else_game";
    //完整漫游2
    public static String ACache_select_Server2 = "selectServer2";
    //完整漫游1
    public static String ACache_select_Server1 = "selectServer1";
    //个人资料
    public static String ACache_User = "userdata";
    //消息
    public static String ACache_Message = "online_message";
    //当前选择游戏
    public static String ACache_Select_Game = "select_game";
    //UI所有游戏
    public static String ACache_Look_Game = "look_game";
    //Token
    public static String ACache_Token = "user_token";
    //注册信息
    public static String ACache_Reg = "user_reg";
    //保存当前信息
    public static String ACache_ByMessage = "by_msg";
    //保存头像
    public static String ACache_Icon_Key = "icon_key";
    //轮播的KEY
    public static String ACache_Slide = "slide_list";
    //存房间账号的
    public static String ACache_UserRoom = "user_room";
    //通信端口
    public static int ACache_ServerSocketPort = 28888;

    //RequestCode
    //A碎片处理主Activity回调
    public static int Code_MainActivity = 1;
    //A碎片第一个Tab
    public static int Code_AFragment_Tab1 = 2;
    /**
     * The three request codes are the distinct values 1, 2 and 3, so a result callback can tell
     * them apart by number.
     */
    public static int Code_AFragment_Tab2 = 3;
}
