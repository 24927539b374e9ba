/*
 * Lists the stored Level records sorted by "order", checks the one whose id arrived in the intent,
 * and posts a ChangeLevelEvent carrying the tapped level's id on the default EventBus before
 * finishing. The close button simply finishes, while back starts HomeActivity in a fresh task.
 */
package com.norsavio.online;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsavio.online.adapters.LevelAdapter;
import com.norsavio.online.base.BaseActivity;
import com.norsavio.online.events.ChangeLevelEvent;
import com.norsavio.online.models.Level;

import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;

public class LevelChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = "LevelChooseActivity";
    public static final String ARG_LEVEL_ID = "level_id";

    @BindView(R.id.listView)    ListView      listView;
    @BindView(R.id.toolbar)     View          toolbarView;
    @BindView(com.norsavio.online.release.R.id.closeButton) ImageButton   closeButton;

    RealmResults<Level> levelList;
    LevelAdapter mAdapter;
    String selectedLevelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_choose);
        ButterKnife.bind(this);

        // May be null when the extra is absent; then no level matches and nothing is checked.
        selectedLevelId = getIntent().getStringExtra(ARG_LEVEL_ID);

        applyToolbarHeight(toolbarView, -1);

        levelList = getRealm().where(Level.class).sort("order").findAll();

        mAdapter = new LevelAdapter(this);
        mAdapter.setData(levelList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.invalidate();
        mAdapter.notifyDataSetChanged();

        closeButton.setOnClickListener(this);

        // The counter matches list positions because the adapter is given this same sorted result,
        // e.g. a selected id on the third level checks position 2.
        int position = 0;
        for (Level level : levelList) {
            if (level.getId().equals(selectedLevelId)) {
                listView.setItemChecked(position, true);
                break;
            }
            position++;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The level is read from the adapter at the tapped position, and the activity closes right
        // after posting.
        EventBus.getDefault().post(new ChangeLevelEvent(mAdapter.getItem(position).getId()));
        finish();
    }
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back goes to onBackPressed; key repeats fall through to the
        // default handling.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        Intent dIntent = new Intent(this, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK starts HomeActivity as the only activity of a new task,
        // removing this screen with the old one.
        dIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(dIntent);
    }
}
