package com.ralrorix.wandamovie.activity;

/**
 * 初始化一些视图组件 接口定义
 */
public interface InitView {
    /**
     * 获取视图组件
     */
    void getViews();

    /**
     * 给视图组件设置监听器
     */
    void setListeners();

    /**
     * Activity初始化时，给视图组件初始化一些参数
     */
    void init();
}
