/*
 * Shows the meeting participant list that actionStart passes in as serialized extras. Peers with
 * the camera on are sorted first, and rows are filtered by the search text. A not-exported
 * receiver applies later changes, additions and removals by peer id. Each of these rewrites
 * dataList through rangeJoinusers and then calls the adapter's overridden notifyDataSetChanged,
 * which rebuilds the visible rows from dataList and searchText.
 */
package com.zennomex.zennomex.common.zegos.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennomex.zennomex.R;
import com.zennomex.zennomex.common.zegos.Beans.ZgJoinPeer;
import com.zennomex.zennomex.features.zegoui.ZegoNaviLayout;
import com.zennomex.zennomex.features.zegoui.ZegoSearchView;
import com.qiniu.android.utils.StringUtils;

import java.util.ArrayList;

public class ZegoJoinActivity extends BaseActivity  implements ZegoNaviLayout.OnTitleBarClickListener, ZegoSearchView.SearchViewListener {

    private String TAG = ZegoJoinActivity.class.getSimpleName();

    private ZegoNaviLayout naviLayout;
    private ZegoSearchView searchView;
    private ZegoJoinCastReceiver castReceiver;


    /**
     * Full ordered participant list. rangeJoinusers clears and refills it in place, and the
     * adapter reads it each time the adapter is notified.
     */
    private ArrayList<ZgJoinPeer> dataList = new ArrayList<ZgJoinPeer>();
    private ListView zegojoinList;
    private ListViewJoinAdapter joinAdapter = new ListViewJoinAdapter();
    /**
     * The signed-in user. Its id marks the row shown with the "（我）" suffix, and change broadcasts
     * for the same id replace it.
     */
    private ZgJoinPeer currentPeer;
    /**
     * Starts empty so that every peer is shown until onSearch sets a filter.
     */
    private String searchText = "";

    public static final String SER_KEY = "com.zego.ser";
    public static final String SER_PEER = "com.zego.peer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zegomeet_join);
        initView();
        registerCastReceiver();
    }

    private void initView(){
        LinearLayout layout = findViewById(R.id.meetjoin_Container);
        layout.setBackgroundColor(Color.rgb(241, 243, 250));
        naviLayout=findViewById(R.id.topnavBar);
        naviLayout.setTextTitle("参与者");
        naviLayout.setClickListener(this);

        searchView=findViewById(R.id.search_Container);
        searchView.setSearchViewListener(this);

        zegojoinList = findViewById(R.id.zegojoin_listView);

        Intent intent = getIntent();

        currentPeer = (ZgJoinPeer) intent.getSerializableExtra(SER_PEER);
        ArrayList<ZgJoinPeer> newdataList = (ArrayList<ZgJoinPeer>)intent.getSerializableExtra(SER_KEY);
        // The list must be ordered into dataList before the adapter is notified, because
        // notifyDataSetChanged copies from dataList. A missing SER_KEY extra leaves the list
        // empty.
        rangeJoinusers(newdataList);
        joinAdapter.notifyDataSetChanged();

        zegojoinList.setAdapter(joinAdapter);
    }

    /**
     * Reorders in two passes: peers whose cancamera is "true" come first, then all the others in
     * their original order. Example: [A false, B true, C false] becomes [B, A, C]. Because
     * dataList is cleared first, callers must pass a separate list, never dataList itself. A null
     * argument leaves dataList untouched. cancamera must be non-null.
     */
    private void rangeJoinusers(ArrayList<ZgJoinPeer> arrayList){
        if (arrayList == null) return;
        dataList.clear();
        for (ZgJoinPeer peer:arrayList){
            if (peer.cancamera.equals("true")){
                dataList.add(peer);
            }
        }
        for (ZgJoinPeer peer:arrayList){
            // contains uses equals, so a peer already placed by the first pass is not added twice.
            if (!dataList.contains(peer)){
                dataList.add(peer);
            }
        }
    }

    private void registerCastReceiver(){
        castReceiver = new ZegoJoinCastReceiver();
        // The receiver only hears broadcasts with this action. RECEIVER_NOT_EXPORTED restricts it
        // to senders inside this app.
        IntentFilter filter =  new IntentFilter("com.zegoJoinReceiver.contet");
        ContextCompat.registerReceiver(this, castReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onSearch(String text) {
        // Only stores the text. The adapter's notifyDataSetChanged applies it as a substring match
        // on displayname.
        searchText = text;
        joinAdapter.notifyDataSetChanged();
    }



    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(castReceiver);
        super.onDestroy();
    }


    private class ZegoJoinCastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // One intent can carry any mix of the change, add and delete extras. Each is checked
            // on its own, in that order.
            ZgJoinPeer changePeer = (ZgJoinPeer) intent.getSerializableExtra("com.zegoSocket.changepeer");

            if (changePeer != null){
                Log.e(TAG,"拿到了变更用户的信息");
                // Matching is by getId() and not by object identity, because the broadcast carries
                // a new deserialized copy.
                if (currentPeer != null && changePeer.getId().equals(currentPeer.getId())){
                    currentPeer = changePeer;
                }
                // Stays -1 when no entry has the id, and then the list is left as it was. The peer
                // is still re-sorted in case its camera flag changed its place.
                int changeIndex = -1;
                if (dataList != null && !dataList.isEmpty()){
                    for (ZgJoinPeer peer : dataList) {
                        if (changePeer.getId().equals(peer.getId())) {
                            changeIndex = dataList.indexOf(peer);
                            break;
                        }
                    }
                    if (changeIndex >= 0){
                        dataList.set(changeIndex,changePeer);
                    }
                }

                // The copy is needed because rangeJoinusers clears dataList before it reads its
                // argument.
                ArrayList<ZgJoinPeer> newArrList = new ArrayList<>();
                newArrList.addAll(dataList);
                rangeJoinusers(newArrList);
                joinAdapter.notifyDataSetChanged();
            }

            changePeer = (ZgJoinPeer) intent.getSerializableExtra("com.zegoSocket.agoraPeerAdd");

            if (changePeer != null){
                // An addition is applied only when the list already holds someone. A broadcast
                // that arrives while the list is empty changes nothing.
                if (dataList != null && !dataList.isEmpty()){
                    ArrayList<ZgJoinPeer> newArrList = new ArrayList<>();
                    newArrList.addAll(dataList);
                    newArrList.add(changePeer);
                    rangeJoinusers(newArrList);
                    joinAdapter.notifyDataSetChanged();
                }
            }

            changePeer = (ZgJoinPeer) intent.getSerializableExtra("com.zegoSocket.agoraPeerDelete");

            if (changePeer != null){
                if (dataList != null && !dataList.isEmpty()){
                    // The entry is found by id and then removed by reference from the copy. If no
                    // peer has that id, the list and the view stay unchanged.
                    ZgJoinPeer deletePeer = null;
                    for (ZgJoinPeer joinPeer: dataList
                    ) {
                        if (joinPeer.getId().equals(changePeer.getId())){
                            deletePeer = joinPeer;
                            break;
                        }
                    }
                    ArrayList<ZgJoinPeer> newArrList = new ArrayList<>();
                    newArrList.addAll(dataList);
                    if (deletePeer != null){
                        newArrList.remove(deletePeer);
                        rangeJoinusers(newArrList);
                        joinAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Serves showList, the filtered view of dataList, so positions in getView refer to filtered
     * rows and not to dataList indices.
     */
    private class ListViewJoinAdapter extends BaseAdapter {
        /** The rows of dataList whose display name contains searchText, all for empty text. */
        private ArrayList<ZgJoinPeer> showList = new ArrayList<ZgJoinPeer>();

        public ListViewJoinAdapter(){

        }

        @Override
        public void notifyDataSetChanged() {
            // Each notify rebuilds the rows before the views are told to refresh. Example: with
            // searchText "an", a null displayname is skipped and "Zhang" is kept.
            showList.clear();
            for (ZgJoinPeer peer : dataList) {
                if (searchText.isEmpty() || (peer.displayname != null && peer.displayname.contains(searchText))) {
                    showList.add(peer);
                }
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return showList.size();
        }

        @Override
        public Object getItem(int position) {
            return showList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position, and convertView is not reused.
            View view = View.inflate(ZegoJoinActivity.this, R.layout.zegojoin_info,null);
            ZgJoinPeer peer = showList.get(position);
            TextView nametxt = view.findViewById(R.id.zegojoinnametxt);
            ImageView joinPhoto = view.findViewById(R.id.zegojoin_photo);
            ImageView videoImgV = view.findViewById(R.id.zegovideo_Indicate);
            ImageView audioImgV = view.findViewById(R.id.zegoaudio_Indicate);

            // With no currentPeer every row takes the plain-name branch. An empty or null
            // displayname shows an empty label, with no suffix.
            if (currentPeer != null){
                if (currentPeer.id.equals(peer.id)){ //当前登陆用户
                    joinPhoto.setImageResource(R.drawable.zegojoinbormal_photo);
                    if (!StringUtils.isNullOrEmpty(peer.displayname)){
                        nametxt.setText( peer.displayname + "（我）");
                    }else{
                        nametxt.setText("");
                    }
                }else { //其它用户
                    if (!StringUtils.isNullOrEmpty(peer.displayname)){
                        nametxt.setText( peer.displayname);
                    }else{
                        nametxt.setText("");
                    }
                }
            }else {
                if (!StringUtils.isNullOrEmpty(peer.displayname)){
                    nametxt.setText( peer.displayname);
                }else{
                    nametxt.setText("");
                }
            }

            // Compared as strings: only the exact text "true" lights the video or audio icon, and
            // any other value shows the off state.
            if (peer.cancamera.equals("true")){
                videoImgV.setImageResource(R.drawable.zegovideo_pressed);
            }else {
                videoImgV.setImageResource(R.drawable.zegovideo_nodisplay);
            }

            if (peer.canspeak.equals("true")){
                audioImgV.setImageResource(R.drawable.zegoaudio_pressed);
            }else {
                audioImgV.setImageResource(R.drawable.zegoaudio_mute);
            }

            return view;
        }

    }


    /**
     * Static launcher: it packs the peer list and the current user into a Bundle under SER_KEY and
     * SER_PEER, which initView reads back.
     */
    public static void actionStart(Activity activity, ArrayList<ZgJoinPeer> dataList, ZgJoinPeer currentPeer) {
        Intent intent = new Intent(activity, ZegoJoinActivity.class);
        // Copies the caller's list into a new ArrayList, so later changes to the caller's list do
        // not alter the list placed in the extras.
        ArrayList<ZgJoinPeer> newlist = new ArrayList<>();
        for (ZgJoinPeer peer : dataList){
            newlist.add(peer);
        }
        Bundle mBundle = new Bundle();   //用来存放数据
        mBundle.putSerializable(SER_KEY, newlist);
        mBundle.putSerializable(SER_PEER, currentPeer);
        intent.putExtras(mBundle);

        activity.startActivity(intent);
    }
}
