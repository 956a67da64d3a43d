package com.beldedor.ads.manager.load;

/**
 * Class desc: AdAdapter 加载状态监听
 */
public interface LoadCallback<T>  {
    /**
     * 加载成功
     */
    public void onLoaded(T data);

    /**
     * 加载失败
     */
    public void onError(T data, String error);
}
