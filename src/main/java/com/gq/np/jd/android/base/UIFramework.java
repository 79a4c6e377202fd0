/*
 * Three setup hooks, which BaseActivity.onCreate calls in the order declared.
 */
package com.gq.np.jd.android.base;

public interface UIFramework
{

    /*查找View*/
    public void findViewById();

    /**
     * 加载数据
     */
    public void loadData();

    /**
     * 设置事件监听（事件处理）
     */
    public void setEventListener();
}
