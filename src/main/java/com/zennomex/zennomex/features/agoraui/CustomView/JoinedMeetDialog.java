/*
 * A dialog that lists the meetnum of each row. The adapter is filled in list order, so a clicked
 * position indexes the same row in meetList. A click hands that whole row map to the listener and
 * then dismisses the dialog.
 */
package com.zennomex.zennomex.features.agoraui.CustomView;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennomex.zennomex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 历史会议。Tapping a meeting number hands its row to the listener and closes; the clear control
 * calls clearMeetList on the activity that owns the dialog.
 */
public class JoinedMeetDialog extends Dialog {

    public interface OnMeetSelectListener {
        void onSelectMeetInfo(Map map);
    }

    private final ArrayAdapter<String> adapter;
    private List<Map> meetList;

    public JoinedMeetDialog(Context context, List<Map> meetList, OnMeetSelectListener listener) {
        super(context);
        setTitle("历史会议");
        setContentView(R.layout.dialog_joined_meet);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.joined_meet_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Reads the field, not the constructor argument, so positions still match after a
            // later setMeetList.
            listener.onSelectMeetInfo(this.meetList.get(position));
            dismiss();
        });
        // A null list shows as empty.
        setMeetList(meetList != null ? meetList : new ArrayList<>());
    }

    public void setMeetList(List<Map> meetList) {
        this.meetList = meetList;
        // Clearing first makes each call replace the entries instead of appending to them.
        adapter.clear();
        for (Map meet : meetList) {
            // The cast expects meetnum to hold a String, which is what MeetInfoDao puts there.
            adapter.add((String) meet.get("meetnum"));
        }
    }
}
