/*
 * Base activity whose onCreate runs the UIFramework hooks after platform setup: views first, then
 * data, then listeners; subclasses must set their layout themselves.
 */
package com.gq.np.jd.android.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class BaseActivity extends Activity implements UIFramework {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById();
        loadData();
        setEventListener();
    }

    public Context getContext(){
        return this;
    }
}
