/*
 * Builds every server endpoint URL as a static string when the class initializes. NAMESPACE joins
 * the calvenia.server system property, or its built-in default host, with "/jointInterface/", and
 * each endpoint constant appends a path to it. PIC_ROOT is the one address not derived from
 * NAMESPACE, so it ignores the property. Endpoints are grouped by path prefix such as user/,
 * order/, company/ and advert/, and some pairs share one path.
 */
package com.calvenia.app.constant;

public class URLConstants {
    // 图片主目录
    public static final String PIC_ROOT = "http://203.0.113.2:8080/DidiCar";

    /**
     * The property is read once at class load, so it must be set before any constant here is first
     * used; later changes have no effect. Because NAMESPACE is not a compile-time constant, every
     * endpoint below is computed at run time and must stay after it, or the compiler rejects the
     * forward reference.
     */
    public static final String NAMESPACE = System.getProperty("calvenia.server", "http://203.0.113.1:81") + "/jointInterface/";

    /**
     * Example: with the default host, this resolves to that host followed by
     * /jointInterface/user/getVerificationCode.htm; no query string is attached here.
     */
    public static final String GET_VERSION_CODE = NAMESPACE + "user/getVerificationCode.htm"; // 获取验证码
    public static final String VALIDATE_VERSION_CODE = NAMESPACE + "user/VerificationCode.htm"; // 校验验证码
    public static final String GET_LOCATION_LIST = NAMESPACE + "common/GetZnProvince.htm"; // 获取地区列表
    public static final String USER_REGISTER = NAMESPACE + "user/UserRegister.htm"; // 用戶注冊
    public static final String USER_LOGIN = NAMESPACE + "user/login.htm"; // 用戶登录
    public static final String FOGET_PASS_CHECK_CODE = NAMESPACE + "user/ForgotPassword.htm"; // 忘记密码-验证验证吗
    public static final String GET_USER_INFO = NAMESPACE + "user/GetUserInfo.htm"; // 获取用户信息
    public static final String UPDATE_USER_INFO = NAMESPACE + "user/updateUserInfo.htm"; // 更新用户信息
    public static final String SET_THANKS = NAMESPACE + "user/SetRecommend.htm"; // 送感恩
    public static final String GET_MY_BALANCE = NAMESPACE + "user/GetmyBalance.htm"; // 我的余额
    public static final String GET_MY_BALANCE_DETAILS = NAMESPACE + "user/GetmyBalanceDetails.htm"; // 我的余额流水
    /**
     * Recharge creation lives under pay/, while its history is under recharge/.
     */
    public static final String CHONGZHI = NAMESPACE + "pay/CreateRechargeOrder.htm"; // 充值
    public static final String CHONGZHI_RECORD = NAMESPACE + "recharge/queryRecharge.htm"; // 充值记录
    public static final String UPDATE_PASS = NAMESPACE + "user/UpdatePassword.htm"; // 保存新密码
    /**
     * Salary proof upload; one of the user/ paths ending in .do instead of .htm.
     */
    public static final String UPLOAD_PHOTO = NAMESPACE + "user/uploadUserSalary.do"; // 上传薪资凭证

    public static final String GET_INDEX_DATA = NAMESPACE + "indexAction.do"; // 首页
    public static final String ORDER_LIST = NAMESPACE + "order/GetUserOrderInfos.htm"; // 订单列表
    public static final String ORDER_DETAIL = NAMESPACE + "order/GetUserOrderInfoOne.htm"; // 订单详情
    public static final String ORDER_PAY = NAMESPACE + "order/goPayFor.do"; // 订单支付
    public static final String WITHDRAWALS = NAMESPACE + "withdrawwho/createWithdrawWho.htm"; // 提现
    public static final String WITHDRAWALS_RECORDS = NAMESPACE + "withdrawwho/queryWithdrawWho.htm"; // 提现记录
    public static final String HONGBAO_LIST = NAMESPACE + "briberymoney/query.htm"; // 红包列表
    /**
     * PRESS_ENTER, CONFIRM_DUIHUAN and DUIHUAN_THREE map to createone, createtwo and createthree
     * under order/.
     */
    public static final String PRESS_ENTER = NAMESPACE + "order/createone.do"; // 生成订单1
    public static final String CONFIRM_DUIHUAN = NAMESPACE + "order/createtwo.do"; // 生成订单2
    public static final String DUIHUAN_LIST = NAMESPACE + "order/GetUserChageInfo.htm"; // 兑换列表
    public static final String DUIHUAN_DETAIL = NAMESPACE + "order/GetUserChageInfoOne.htm"; // 兑换详情
    /**
     * Completion for local pickup is under companyorder/, unlike the other exchange paths under
     * order/.
     */
    public static final String DUIHUAN_SUCCESS = NAMESPACE + "companyorder/setOverForLocal.do"; // 兑换完成
    public static final String DUIHUAN_THREE = NAMESPACE + "order/createthree.do"; // 生成订单3(本地生活)
    public static final String PAIHANG_LIST = NAMESPACE + "develop/getmoneyorder/search.do";

    public static final String GET_CATA_RECOMMEND = NAMESPACE + "commoditysell/GetCategoryRecommended.htm"; // 查询分类推荐
    public static final String QUERY_GOODS = NAMESPACE + "commoditysell/QueryGoods.htm"; // 分页查询商品列表
    public static final String GOODS_DETAIL = NAMESPACE + "goodsinfo/GetGoodsInfo.htm"; // 商品详情

    /**
     * City list uses the bare index.do path, separate from GET_INDEX_DATA's indexAction.do.
     */
    public static final String CITY_LIST = NAMESPACE + "index.do"; // 城市列表
    public static final String GET_USER_COLLECT = NAMESPACE + "collect/GetUserCollect.htm"; // 查看收藏
    public static final String INSERT_COLLECT = NAMESPACE + "collect/InsertUserCollect.htm"; // 添加收藏
    public static final String DELETE_COLLECT = NAMESPACE + "collect/deleteUserCollect.htm"; // 删除收藏
    /**
     * QUERY_COMPANY_BUSINESS, INVEST_INFO_DETAIL and GET_COMPANY_BUSINESS all sit under business/;
     * the last two share a comment but differ in path.
     */
    public static final String QUERY_COMPANY_BUSINESS = NAMESPACE + "business/QueryCompanyBusiness.htm"; // 查询投资列表
    public static final String INVEST_INFO_DETAIL = NAMESPACE + "business/GetCompanyBusinessOne.htm"; // 获取投资信息
    public static final String GET_COMPANY_BUSINESS = NAMESPACE + "business/GetCompanyBusiness.htm"; // 获取投资信息

    public static final String GET_RECIEVE_LIST = NAMESPACE + "receiving/GetUserReceiving.htm"; // 获取地址列表
    public static final String ADDRESS_DETAIL = NAMESPACE + "receiving/GetUserReceivingOne.htm"; // 获取一条地址信息
    public static final String DELETE_ADDRESS = NAMESPACE + "receiving/delete.htm"; // 删除地址
    public static final String SET_ADDRESS_DEFAULT = NAMESPACE + "receiving/updateDefault.htm"; // 设置默认地址
    public static final String ADD_RECIEVE_ADDRESS = NAMESPACE + "receiving/InsertUserReceiving.htm"; // 添加地址
    public static final String UPDATE_ADDRESS = NAMESPACE + "receiving/UpdateUserReceivingOne.htm"; // 更新地址

    public static final String APPLY_SALES = NAMESPACE + "company/RegisterCompany.htm"; // 申请商家
    /**
     * Merchant check uses company/admin.do, while the neighbouring company/ calls end in .htm.
     */
    public static final String IS_SALES = NAMESPACE + "company/admin.do"; // 获取是否是商家
    public static final String GET_SALES_INFO = NAMESPACE + "company/getComPanyByToken.htm"; // 获取商家信息
    public static final String UPDATE_SALES_INFO = NAMESPACE + "company/UpdateCompany.htm"; // 编辑商家信息
    public static final String GET_SALES_GOODS_LIST = NAMESPACE + "goodsinfo/QueryGoodsInfos.htm"; // 获取商家商品列表
    public static final String ADD_GOODS = NAMESPACE + "goodsinfo/InsertGoodsInfo.htm"; // 添加商品
    public static final String QUERY_MORE_GOODS = NAMESPACE + "goodsinfo/queryMoregoods.do"; // 获取更多商品
    public static final String SHANGJIA_GOODS = NAMESPACE + "goodsinfo/AddedGoodsInfo.htm"; // 上架商品
    public static final String SHELVES_GOODS = NAMESPACE + "goodsinfo/ShelvesGoodsInfo.htm"; // 下架商品
    /**
     * Merchant bank update is company/updateBankInfo.htm; the user-side UPDATE_USER_BANK_INFO is
     * user/updateBankInfo.do.
     */
    public static final String UPDATE_BANK_INFO = NAMESPACE + "company/updateBankInfo.htm"; // 商家编辑银行卡信息
    public static final String DEL_GOODS = NAMESPACE + "goodsinfo/DeleteGoodsInfo.htm"; // 商家删除商品
    public static final String SALES_SEND_GOODS = NAMESPACE + "companyorder/setSend.do"; // 商家发货
    /**
     * ADD_ADS and EDIT_SALES_ADS both point to advert/saveAd.do, so changing one path without the
     * other splits create and edit.
     */
    public static final String ADD_ADS = NAMESPACE + "advert/saveAd.do"; // 新增招商项目
    public static final String HANGYE_CATA_LIST = NAMESPACE + "common/QuerySystemCategorys.htm"; // 行业分类
    /**
     * Lists a merchant's own adverts by status, as the note below describes.
     */
    public static final String GET_SALES_LIST_ADS = NAMESPACE + "advert/searchByStatus.do"; // 商家查询自己的广告列表
//    商家广告列表（入驻在审核中,未审核通过,审核通过）
    public static final String ADS_DETAIL = NAMESPACE + "advert/showinfo.do"; // 广告详情
    public static final String EDIT_SALES_ADS = NAMESPACE + "advert/saveAd.do"; // 编辑商家广告
    public static final String GET_ADDREE_AND_PHONE = NAMESPACE + "advert/saveAdLink.do"; // 编辑企业介绍
    public static final String WATCH_ADS = NAMESPACE + "advert/classify.do"; // 分类查询招商项目
    /**
     * PICKUP_YB and PICKUP_YB_NEXT are distinct paths, pickup.do and pickupAction.do, sharing one
     * comment.
     */
    public static final String PICKUP_YB = NAMESPACE + "advert/pickup.do"; // 领取金豆
    public static final String PICKUP_YB_NEXT = NAMESPACE + "advert/pickupAction.do"; // 领取金豆
    public static final String SHARE_YB_NEXT = NAMESPACE + "advert/shareAction.do"; // 分享

    /**
     * Payment-password calls live under user/payforpass/, one level deeper than the other user/
     * paths.
     */
    public static final String GET_PAY_VERSION_CODE = NAMESPACE + "user/payforpass/getVC.do"; // 支付密码验证码
    public static final String SAVE_PAY_PASS = NAMESPACE + "user/payforpass/savePayforPass.do"; // 保存新支付密码

    /**
     * Coupon endpoints under coupon/ for the user list, search and receive; the merchant list and
     * save appear further down.
     */
    public static final String MY_COUPONS_LIST = NAMESPACE + "coupon/userlist.do";
    public static final String YOUHUI_LIST = NAMESPACE + "coupon/search.do";
    public static final String ADAPT_COUPONS = NAMESPACE + "coupon/receive.do";
    public static final String UPDATE_USER_BANK_INFO = NAMESPACE + "user/updateBankInfo.do";

    /**
     * Red-packet sending; its list counterpart HONGBAO_LIST is also under briberymoney/.
     */
    public static final String SEND_HONGBAO = NAMESPACE + "briberymoney/send.htm";

    /**
     * CANCEL_ORDER and SET_CLOSE resolve to the same companyorder/setClose.do URL.
     */
    public static final String CANCEL_ORDER = NAMESPACE + "companyorder/setClose.do"; //cancel order

    /**
     * Merchant detail and search both use .do paths under company/.
     */
    public static final String SALES_INFO_DETAIL = NAMESPACE+"company/showinfo.do";  // sales detail

    public static final String FIND_SALES_LIST = NAMESPACE + "company/search.do";   //find sales list

    public static final String MY_MESSAGE_LIST = NAMESPACE + "notice/list.do";

    public static final String ADD_COUPONS = NAMESPACE + "coupon/save.do"; //add coupons

    public static final String ADD_INVEST = NAMESPACE+"business/InsertCompanyBusiness.htm";

    public static final String SALES_COUPONS_LIST = NAMESPACE+"coupon/companylist.do"; //商家优惠券列表

    public static final String SALES_ORDER_SEARCH = NAMESPACE+"companyorder/search.do"; //商家订单列表

    public static final String SALES_ORDER_DETAIL = NAMESPACE+"companyorder/info.do"; //商家订单详情

    /**
     * Image upload goes to common/, not a company/ path.
     */
    public static final String SALES_UPLOAD = NAMESPACE+"common/uploadImgage.htm"; //商家上传图片

    /**
     * listChangeAddress, saveChangeAddress and delChangeAddress under company/ form one list, save
     * and delete set.
     */
    public static final String LIST_ADDRESS = NAMESPACE+"company/listChangeAddress.do"; //使用说明列表
    /**
     * Mail completion counterpart of DUIHUAN_SUCCESS's setOverForLocal.do, both under
     * companyorder/.
     */
    public static final String SET_OVER_FOR_MAIL = NAMESPACE+"companyorder/setOverForMail.do";
    public static final String SALES_ADD_ADDRESS = NAMESPACE+"company/saveChangeAddress.do";
    public static final String SALES_DEL_ADDRESS = NAMESPACE+"company/delChangeAddress.do";
    public static final String SET_CLOSE = NAMESPACE+"companyorder/setClose.do";


}
