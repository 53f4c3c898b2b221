package com.ts.frescouse;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Screen whose SimpleDraweeView instances are configured in the layout XML; this class only binds
 * them and wires one click listener, so appearance changes belong in activity_xml_config.
 */
public class XmlConfigActivity extends BaseActivity
{

    @Override
    public void initView()
    {
        // Each cast assumes the matching layout id is a SimpleDraweeView; a missing id returns
        // null and a different view type throws ClassCastException.
        image1 = (SimpleDraweeView) findViewById(R.id.id_cb);
        image2 = (SimpleDraweeView) findViewById(R.id.id_circleImageView);
        image3 = (SimpleDraweeView) findViewById(R.id.id_icon1);
        image4 = (SimpleDraweeView) findViewById(R.id.id_logo);
        image5 = (SimpleDraweeView) findViewById(R.id.icon2);
        image6 = (SimpleDraweeView) findViewById(R.id.thumb);
        image7 = (SimpleDraweeView) findViewById(R.id.show1);
        image8 = (SimpleDraweeView) findViewById(R.id.show2);
        image9 = (SimpleDraweeView) findViewById(R.id.show3);
        image10 = (SimpleDraweeView) findViewById(R.id.photo1);
        image11 = (SimpleDraweeView) findViewById(R.id.id_1);

        // id_cb1 must exist in the layout, otherwise setOnClickListener throws
        // NullPointerException.
        findViewById(R.id.id_cb1).setOnClickListener(new ClickListener(this));

    }

    @Override
    public int layout()
    {
        return R.layout.activity_xml_config;
    }

    SimpleDraweeView image1;
    SimpleDraweeView image2;
    SimpleDraweeView image3;
    SimpleDraweeView image4;
    SimpleDraweeView image5;
    SimpleDraweeView image6;
    SimpleDraweeView image7;
    SimpleDraweeView image8;
    SimpleDraweeView image9;
    SimpleDraweeView image10;
    SimpleDraweeView image11;
}
