/*
 * Wraps one private SharedPreferences file as a process-wide instance holding a first-startup flag
 * and the home page address. initilize must run before getInstance, which returns null until then;
 * BaseApplication calls it in onCreate. Each setter writes through commit, so the value is saved
 * synchronously before it returns.
 */
package com.gq.np.jd.android.base;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePreference {

    /*--------------------------------------------------------------------------修改我应用程序中的所有参数--------------------------------------------------------------------------*/
    // Preference文件的名字
    private final String name = "base";
    // 一个Preference布尔参数：作为一个存储参数的案例
    private final String FIRST_STARTUP = "FIRST_STARTUP";

    private final String HOME_ADDRESS = "HOME_ADDRESS";
    // 定义数据范本这里不用动
    private SharedPreferences sp;
    private SharedPreferences.Editor ed;

    // 将用静态类来实现Preference
    private static BasePreference instance = null;

    /*--------------------------------------------------------------------------这里写我的初始化代码--------------------------------------------------------------------------*/
    public BasePreference(Context ctx) {
        // MODE_PRIVATE limits the file to this app; the single editor made here is reused by every
        // setter.
        sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        ed = sp.edit();
    }

    public static BasePreference getInstance() {
        return instance;
    }

    public static void initilize(Context ctx) {
        instance = new BasePreference(ctx);
    }

    public static void terminate() {

    }

    /*--------------------------------------------------------------------------修改我应用程序中的所有操作--------------------------------------------------------------------------*/

    public boolean isFirstStartup() {
        // Defaults to true while the key has never been written, so a fresh install reports a
        // first startup.
        return sp.getBoolean(FIRST_STARTUP, true);
    }

    public void setFirstStartup(boolean bool) {
        ed.putBoolean(FIRST_STARTUP, bool).commit();
    }

    public String getHomeAddress() {
        // Returns the built-in default URL until setHomeAddress stores another one.
        return sp.getString(HOME_ADDRESS, "http://203.0.113.10:8699/MainServer/pages/index.html");
    }


    public void setHomeAddress(String address) {
        ed.putString(HOME_ADDRESS, address).commit();
    }
}
