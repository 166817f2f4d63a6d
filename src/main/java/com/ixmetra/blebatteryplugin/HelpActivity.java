/*
 * Shows a screen that lists name-and-time records read from the BleBatteryDB2 database, with a
 * close icon that finishes the activity and a scrollable text view. onCreate opens the database
 * before initView, because initView builds the list adapter from getData, which queries it.
 */
package com.ixmetra.blebatteryplugin;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetra.blebatteryplugin.db.BleBatteryDB2;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助类
 *
 */
public class HelpActivity extends Activity implements View.OnClickListener {
    private ImageView mClosd;
    private ListView listView;
    private BleBatteryDB2 db2;
    private TextView mCeshiTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);
        // Must be created before initView runs, because getData reads from it while the adapter is
        // built.
        db2 = new BleBatteryDB2(this);//定义数据库
        initView();
    }

    private void initView() {
        this.mClosd = (ImageView) this.findViewById(R.id.iv_delete);
        mClosd.setOnClickListener(this);
        this.listView = (ListView) findViewById(R.id.list_time);
        // The list is filled once here, so later database changes are not shown until the activity
        // is recreated.
        listView.setAdapter(new ArrayAdapter(
                this, android.R.layout.simple_expandable_list_item_1,
                getData()));
        mCeshiTv = (TextView) this.findViewById(R.id.tv_ceshixinxi);
        mCeshiTv.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Builds one entry per cursor row: the "tname" value, a full-width colon, a line break, then
     * the "time" value. A null or empty cursor gives an empty list.
     */
    private List<String> getData() {
        List<String> data = new ArrayList<String>();//我们生成的数据
        //从数据库相并且取出数据
        Cursor cursor = db2.selectDate();
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String tName = cursor.getString(cursor.getColumnIndex("tname"));
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    data.add(tName + "：\n" + time);
                }
            }
            // Closed whether or not any rows were read, once their values have been copied into
            // the list.
            cursor.close();
        }
        return data;
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is handled; a click on any other view is ignored.
        switch (v.getId()) {
            case R.id.iv_delete:
                this.finish();
                break;
            default:
                break;
        }

    }
}
