package com.beldedor.ads.wrapper.exit;

/**
 * 类描述：退出广告回调接口
 */
public interface BeldedorExitAdListener {

    /**
     * 广告展示
     */
    void onDisplayed();

    /**
     * 取消退出
     */
    void onCancel();

    /**
     * 广告点击
     */
    void onClicked();

    /**
     * 点击更多
     */
    void onClickedMore();

    /**
     * 退出
     */
    void onExit();
}
