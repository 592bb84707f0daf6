// Stand-in for the multi-image-selector library's picker (not served by any registry; the app names
// its package in a Picasso tag): a grid of the device's images (MediaStore); a tap selects or
// unselects one, up to the caller's maximum; the confirm button answers RESULT_OK with the chosen
// files' paths as the string list extra "select_result", as the callers of request 1000 read it.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Unlike the library's picker, which reads its limit from "max_select_count" with a default of
 * nine and also offers a camera tile, a single-choice mode and a preselected list, this one reads
 * only "max_count", defaults to one and starts with nothing chosen; like the library, it answers
 * the paths under "select_result".
 */
public class MultiImageSelectorActivity extends Activity {
    /** How many images may be chosen. */
    public static final String EXTRA_MAX_COUNT = "max_count";
    public static final String EXTRA_RESULT = "select_result";

    private final ArrayList<String> images = new ArrayList<String>();
    private final ArrayList<String> chosen = new ArrayList<String>();
    private int max;
    private int size;
    private Button confirm;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
        size = getResources().getDisplayMetrics().widthPixels / 3;
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        while (c != null && c.moveToNext()) {
            images.add(c.getString(0));
        }
        if (c != null) {
            c.close();
        }
        confirm = new Button(this);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, chosen));
                finish();
            }
        });
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            public int getCount() {
                return images.size();
            }

            public Object getItem(int position) {
                return images.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(MultiImageSelectorActivity.this);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                boolean on = chosen.contains(images.get(position));
                // a chosen image is framed in green
                view.setPadding(on ? 8 : 2, on ? 8 : 2, on ? 8 : 2, on ? 8 : 2);
                view.setBackgroundColor(on ? Color.rgb(0x2e, 0xa0, 0x43) : Color.WHITE);
                Picasso.with(MultiImageSelectorActivity.this).load(new File(images.get(position)))
                        .resize(size, size).centerCrop().into(view);
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                // A tap past the limit is ignored without a word here, where the library shows a
                // message.
                if (!chosen.remove(path) && chosen.size() < max) {
                    chosen.add(path);
                }
                update();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(confirm);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        update();
    }

    private void update() {
        confirm.setText("确定 (" + chosen.size() + "/" + max + ")");
        confirm.setEnabled(!chosen.isEmpty());
        adapter.notifyDataSetChanged();
    }
}
