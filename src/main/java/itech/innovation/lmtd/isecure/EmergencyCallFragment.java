/*
 * Shows a fixed list of public hotline contacts in a vertical RecyclerView. onCreate builds the
 * contact list, and onCreateView hands it to RecyclerViewAdapter; Android calls onCreate before
 * onCreateView, so the list is always filled by the time the adapter is created.
 */
package itech.innovation.lmtd.isecure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class EmergencyCallFragment extends Fragment {

    private RecyclerView myRecyclerView;
    /**
     * Filled in onCreate and given to the adapter in onCreateView; it is null until onCreate has
     * run.
     */
    private List<Contact> myContact;
    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_emergency_call, container, false);
        myRecyclerView = view.findViewById(R.id.emergency_call_recyclerview);
        // The adapter gets the myContact list that onCreate has already filled.
        RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(getContext(), myContact);
        myRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        myRecyclerView.setAdapter(recyclerViewAdapter);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new list is built each time the fragment is created, so entries never pile up across
        // recreations; every entry uses the same smartphone icon.
        myContact = new ArrayList<>();
        myContact.add(new Contact("Advance Message of Disaster", "10941", R.drawable.ic_smartphone));
        myContact.add(new Contact("Agricultural Information Services", "16123", R.drawable.ic_smartphone));
        myContact.add(new Contact("Anti Corruption Authority", "106", R.drawable.ic_smartphone));
        myContact.add(new Contact("Bangladesh Bank", "16236", R.drawable.ic_smartphone));
        myContact.add(new Contact("Child Helpline", "1098", R.drawable.ic_smartphone));
        myContact.add(new Contact("Dhaka WASA", "16162", R.drawable.ic_smartphone));
        myContact.add(new Contact("Health Services", "16263", R.drawable.ic_smartphone));
        myContact.add(new Contact("Legal Services", "16430", R.drawable.ic_smartphone));
        myContact.add(new Contact("National Help Desk", "999", R.drawable.ic_smartphone));
        myContact.add(new Contact("National ID Card", "105", R.drawable.ic_smartphone));
        myContact.add(new Contact("Police Control Room", "509922", R.drawable.ic_smartphone));
        myContact.add(new Contact("Union Parishad Services", "16256", R.drawable.ic_smartphone));
        myContact.add(new Contact("Women and Children Ministry", "109", R.drawable.ic_smartphone));
        myContact.add(new Contact("Fire Service", "9555555", R.drawable.ic_smartphone));
    }
}
