/*
 * Names for the bridge's second set of calls, each string equal to its field name. As with
 * JsMessage, a value must match the text the web page uses exactly, and isAppUpdate appears in
 * both sets.
 */
package cn.lorlavel.wzlibrary.bridge;

public interface JsMethod {

    /**
     * app版本
     */
    String appVersion = "appVersion";

    /**
     * app是否更新
     */
    String isAppUpdate = "isAppUpdate";

    /**
     * 定位
     */
    String location   = "location";

    /***
     * 图片地址
     */
    String imageURL   = "imageURL";

    /***
     * 特权
     */
    String setPrivilege = "setPrivilege";

    /***
     * 扫油卡图片数据
     */
    String scanOilPicData = "scanOilPicData";

    /***
     * 微信支付成功
     */
    String wxPaySuccess = "wxPaySuccess";

    /**
     * 关闭支付页面
     */
    String closePay = "closePay";

    /**
     * 通知web登录token
     */
    String loginToken = "loginToken";

    /**
     * 融宝支付成功
     */
    String reapalSuccess = "reapalSuccess";

    /**
     * 绑卡成功
     */
    String bindCardSuccess = "bindCardSuccess";

    /**
     * 删除支付交易token
     */
    String removePayToken = "removePayToken";
}
