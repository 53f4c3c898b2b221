package com.ts.frescouse;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the Fresco sample screens: shows the screen's layout(), then lets it bind its views in
 * initView().
 */
public abstract class BaseActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout is set before initView, so initView can already find its views by id.
        setContentView(layout());
        initView();
    }

    public abstract int layout();

    public abstract void initView();
}
