/*
 * Lists the people who have shared their location with the user, fetched from Firebase in two
 * stages. getSharedLocations reads users/<own mobile>/locPermission once, a map of mobile to name.
 * For each entry it then reads locationsJson/<mobile> once and builds a loc_preview from its
 * place, latitude, longitude and time fields, or a placeholder row when that node is empty. The
 * fields count and messageList are shared across these nested callbacks, and the list is redrawn
 * and the loading indicators cleared only when messageList reaches count entries. A swipe refresh
 * clears the list and repeats the fetch without the centre progress bar.
 */
package itech.innovation.lmtd.isecure;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class FragmentView extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout swipeRefreshLayout;
    Context c;
    RecyclerView list;
    ProgressBar Pbar;
    TextView empty;

    TextView heading;

    Madapter adapter;
    ArrayList<loc_preview> messageList;

    /**
     * True only for a fetch started from onRefresh, where the swipe indicator already shows, so
     * the centre progress bar stays hidden.
     */
    boolean isSwipeRefresh;

    /**
     * Number of entries under locPermission, i.e. how many second-stage replies must arrive before
     * the list is shown.
     */
    int count;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_view, container, false);

        //layout
        c = getActivity().getApplicationContext();

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        isSwipeRefresh = false;

        list = v.findViewById(R.id.List);
        Pbar = v.findViewById(R.id.ppp);
        empty = v.findViewById(R.id.t3);

        LinearLayoutManager llm = new LinearLayoutManager(c, LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(llm);
        list.addItemDecoration(new DividerItemDecoration(locationActivity.cn, DividerItemDecoration.VERTICAL));

        messageList = new ArrayList<>();
        adapter = new Madapter(messageList, c);
        list.setAdapter(adapter);

        //init
        empty.setVisibility(View.INVISIBLE);
        Pbar.setVisibility(View.INVISIBLE);

        //get shared locations
        getSharedLocations();

        return v;
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // The stale rows are cleared and drawn away before the reload begins.
        messageList.clear();
        adapter.notifyDataSetChanged();

        isSwipeRefresh = true;

        getSharedLocations();
    }

    private void getSharedLocations() {

        // Offline, no Firebase request is made and the empty text shows the connection message
        // instead.
        if(pinActivity.isInternetAvailable(getContext())) {

            if(!isSwipeRefresh) Pbar.setVisibility(View.VISIBLE);

            ValueEventListener countValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    Object rcvdObj = dataSnapshot.getValue();

                    // A null value means the locPermission node doesn't exist, i.e. no one has
                    // granted permission, which leads to the "no one has shared" message.
                    if(rcvdObj!=null) {

                        // Assumes each child is a mobile key with a string name value, the shape
                        // FragmentShare writes.
                        Map<String, String> rcvd = (Map<String, String>)rcvdObj;

                        count = rcvd.entrySet().size();

                        // Cleared right before the second stage so that messageList.size() counts
                        // only replies to this request.
                        messageList.clear();

                        for(Map.Entry<String, String> e: rcvd.entrySet()) {

                            final String mob = e.getKey();
                            final String name = e.getValue();

                            // One single-value listener per mobile; replies arrive asynchronously,
                            // so the rows end up in reply order, not map order.
                            ValueEventListener listenerShare = new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot2) {

                                   final Object o1 = dataSnapshot2.getValue();

                                    if(o1!=null) {
                                        Map<String, Object> otherUser = (Map<String, Object>)o1;

                                        loc_preview p1 = new loc_preview();
                                        p1.name = name;
                                        p1.mobile = mob;
                                        p1.place = (String)otherUser.get("place");
                                        // Read as Number because Firebase returns whole numbers as
                                        // Long and others as Double; a stored 23 becomes "23.0".
                                        p1.lat = Double.toString(((Number)otherUser.get("latitude")).doubleValue());
                                        p1.lan = Double.toString(((Number)otherUser.get("longitude")).doubleValue());
                                        // The time field is taken as epoch milliseconds for the
                                        // Date.
                                        long lastSeen = (long)otherUser.get("time");
                                        p1.lastUpdate = new Date(lastSeen);

                                        // An empty place string is replaced with a label so the
                                        // row still shows text.
                                        if(p1.place.length()==0)p1.place="(Map View Only)";

                                        messageList.add(p1);

                                    } else {

                                        // A row is still added when the contact has no location
                                        // node, so the expected count can be reached; lat and lan
                                        // hold the text "null" and lastUpdate stays unset.
                                        loc_preview p1 = new loc_preview();
                                        p1.name = name;
                                        p1.mobile = mob;
                                        p1.place = "User hasn't shared location yet";
                                        p1.lat = "null";
                                        p1.lan = "null";

                                        messageList.add(p1);
                                    }

                                    // With 3 permitted contacts, the first two replies only add
                                    // rows; the third makes the size equal 3, which triggers the
                                    // redraw and hides all indicators.
                                    if(messageList.size()==count) {
                                        adapter.notifyDataSetChanged();
                                        Pbar.setVisibility(View.INVISIBLE);
                                        empty.setVisibility(View.INVISIBLE);
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            };

                            FirebaseDatabase.getInstance().getReference().child("locationsJson").child(mob).addListenerForSingleValueEvent(listenerShare);
                        }

                    } else {
                        Pbar.setVisibility(View.INVISIBLE);
                        empty.setText("Sorry! no one has shared location with you");
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed first stage only stops the indicators; the list keeps whatever it
                    // held.
                    Pbar.setVisibility(View.INVISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            };

            SharedPreferences pref = c.getSharedPreferences("all", Context.MODE_PRIVATE);
            // The user's own mobile selects the permission node; the fallback text is used as the
            // path key when none is saved.
            String mobile = pref.getString("mobile", "MOBILE_NO_NOT_FOUND");


            FirebaseDatabase.getInstance().getReference().child("users").child(mobile).child("locPermission").addListenerForSingleValueEvent(countValueEventListener);

        } else {
            empty.setText("Internet Connection Not Available");
            empty.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
        }

        // Reset as soon as the request is issued, not when replies arrive; the progress-bar check
        // above has already run.
        isSwipeRefresh = false;
    }
}
