/*
 * Activity whose image views are set up in its XML layout; it binds each SimpleDraweeView from
 * that layout to a field and wires one click handler.
 */
package com.ts.frescouse;

import com.facebook.drawee.view.SimpleDraweeView;

public class XmlConfigActivity extends BaseActivity
{

    @Override
    public void initView()
    {
        // Binding needs the layout that layout() names to be inflated first, or findViewById
        // returns null and every field stays null.
        toggleImage = (SimpleDraweeView) findViewById(R.id.id_cb);
        circleImage = (SimpleDraweeView) findViewById(R.id.id_circleImageView);
        icon1 = (SimpleDraweeView) findViewById(R.id.id_icon1);
        logo = (SimpleDraweeView) findViewById(R.id.id_logo);
        icon2 = (SimpleDraweeView) findViewById(R.id.icon2);
        thumb = (SimpleDraweeView) findViewById(R.id.thumb);
        show1 = (SimpleDraweeView) findViewById(R.id.show1);
        show2 = (SimpleDraweeView) findViewById(R.id.show2);
        show3 = (SimpleDraweeView) findViewById(R.id.show3);
        photo1 = (SimpleDraweeView) findViewById(R.id.photo1);
        pressedImage = (SimpleDraweeView) findViewById(R.id.id_1);

        // The listener gets this activity; the package-private fields below are visible to
        // same-package classes like it.
        findViewById(R.id.id_cb1).setOnClickListener(new ClickListener(this));

    }

    @Override
    public int layout()
    {
        return R.layout.activity_xml_config;
    }

    /**
     * Each field stays null until initView runs.
     */
    SimpleDraweeView toggleImage;
    SimpleDraweeView circleImage;
    SimpleDraweeView icon1;
    SimpleDraweeView logo;
    SimpleDraweeView icon2;
    SimpleDraweeView thumb;
    SimpleDraweeView show1;
    SimpleDraweeView show2;
    SimpleDraweeView show3;
    SimpleDraweeView photo1;
    SimpleDraweeView pressedImage;
}
