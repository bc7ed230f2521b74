/*
 * Help screen that fills two included list items with question and answer strings; the toolbar
 * arrow and the back key both close it with animFinish.
 */
package com.bradarix.privacy;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

//帮助
public class UserHelpActivity extends BaseActivity {

    /**
     * mQues[i] pairs with mAnswer[i]; initView reads only indices 0 and 1, so both arrays need at
     * least two entries.
     */
    private final int[] mQues = new int[]{
            R.string.help_ques_1,
            R.string.help_ques_2
    };
    private final int[] mAnswer = new int[]{
            R.string.help_answer_1,
            R.string.help_answer_2
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userhelp);
        init();
        initView();
    }

    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_help);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
    }

    private void initView() {
        View buyView = findViewById(R.id.listitem_user_help_1);
        // Both included items use the same child ids, so each lookup is done inside its own parent
        // view rather than on the activity.
        TextView item_title = (TextView) buyView.findViewById(R.id.itemText);
        TextView item_text = (TextView) buyView.findViewById(R.id.help_text_detail);
        item_title.setText(mQues[0]);
        item_text.setText(mAnswer[0]);
        View restoreView = findViewById(R.id.listitem_user_help_2);
        item_title = (TextView) restoreView.findViewById(R.id.itemText);
        item_text = (TextView) restoreView.findViewById(R.id.help_text_detail);
        item_title.setText(mQues[1]);
        item_text.setText(mAnswer[1]);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here so leaving uses animFinish; the event is consumed and
        // default handling is skipped.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            animFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
