/*
 * Builds the guide pages from a list of string resources, inflating one page for each, makes the
 * start button visible only on the last page and hands the pages to a ViewPager. Pressing start
 * opens the contact list and finishes the guide, so Back does not return to it.
 */
package cn.elvimex.voicecall.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.elvimex.voicecall.R;

/**
 * 首次运行的引导页，最后一页的按钮进入联系人界面
 */
public class WhatsnewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsnew);
        int[] words = { R.string.guide_1, R.string.guide_2, R.string.guide_3 };
        LayoutInflater inflater = getLayoutInflater();
        ArrayList pages = new ArrayList();
        // Keeps the last inflated page after the loop; words must not be empty, or page stays null
        // and findViewById throws.
        View page = null;
        for (int word : words) {
            page = inflater.inflate(R.layout.guide_page, null);
            ((TextView) page.findViewById(R.id.guide_word)).setText(word);
            pages.add(page);
        }
        View start = page.findViewById(R.id.guide_start);
        start.setVisibility(View.VISIBLE);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WhatsnewActivity.this, ContactListActivity.class));
                finish();
            }
        });
        ((ViewPager) findViewById(R.id.guide_pager)).setAdapter(new GuidePagerAdapter(this, pages));
    }

    /**
     * Looks up guide_image inside the given page, so the page must be inflated from guide_page.
     */
    static void setGuideImage(WhatsnewActivity activity, View page, int drawableId) {
        ((ImageView) page.findViewById(R.id.guide_image)).setImageResource(drawableId);
    }
}
