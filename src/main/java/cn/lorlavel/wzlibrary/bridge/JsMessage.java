/*
 * Bridge message names, each string equal to its field name. Interface fields are implicitly
 * public static final, so these are compile-time constants usable as switch labels. Callers
 * compiled against them hold their own copy of the text, so changing a value means rebuilding
 * those callers too, and the web page must send the same text.
 */
package cn.lorlavel.wzlibrary.bridge;

public interface JsMessage {

    /**
     * app更新消息
     */
    String appUpdate = "appUpdate";

    /**
     * 联系电话
     */
    String phoneCall = "phoneCall";

    /**
     * 获取定位
     */
    String getLocation = "getLocation";

    /**
     * 打开定位
     */
    String openLocation = "openLocation";

    /**
     * 资金账户绑卡
     */
    String capitalBingCard = "capitalBingCard";

    /**
     * h5关闭页面
     */
    String navigateBack = "navigateBack";

    /**
     * 资金账单
     */
    String capitalBill = "capitalBill";

    /**
     * 资金支付
     */
    String capitalPay = "capitalPay";


    /**
     * 资金申请
     */
    String capitalApply = "capitalApply";

    /**
     * App download URL; the page must use this exact spelling.
     */
    String appDownloadUrl = "appDownloadUrl";

    /**
     * Same text as JsMethod.isAppUpdate, so a plain string match can't tell which of the two
     * interfaces a name came from.
     */
    String isAppUpdate = "isAppUpdate";

    /**
     * 特权
     */
    String getPrivilege = "getPrivilege";

    /**
     * 选择图片
     */
    String selectImage = "selectImage";

    /**
     * 打开特权
     */
    String openPrivilege = "openPrivilege";


    /**
     * 无密支付
     */
    String withoutPassword = "withoutPassword";

    /**
     * 微信支付
     */
    String wechatPay = "wechatPay";

    /**
     * 钱包支付
     */
    String walletPay = "walletPay";

    /**
     * 创建交易密码
     */
    String createPassword = "createPassword";

    /**
     * 一键登录
     */
    String oneClickLogin = "oneClickLogin";

    /**
     * 打开钱包
     */
    String openWallet = "openWallet";

    /**
     * 地图导航
     */
    String mapNavigation = "mapNavigation";

    /**
     * 加油图片
     */
    String scanOilPic = "scanOilPic";

    /**
     * 银行卡列表
     */
    String openBank = "openBank";

    /**
     * 绑定银行卡
     */
    String openBindBankCard = "openBindBankCard";


    /**
     * 修改密码
     */
    String changePassword = "changePassword";


    /**
     * 重置密码
     */
    String resetPassword = "resetPassword";


    /**
     * 融宝支付
     */
    String reapalPay = "reapalPay";
}
