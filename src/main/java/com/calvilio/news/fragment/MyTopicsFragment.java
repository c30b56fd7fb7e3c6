/*
 * Lists the categories the user has picked, read from the same shared-preferences array that
 * MyNewsFragment uses, in a CategoryRemoveAdapter. It shows a placeholder when none are saved.
 * onCreateView loads the list the first time, and after that setMenuVisibility reloads it each
 * time the page becomes visible, so changes made elsewhere appear.
 */
package com.calvilio.news.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calvilio.news.R;
import com.calvilio.news.adapters.CategoryRemoveAdapter;
import com.calvilio.news.utilities.Main_Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyTopicsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class MyTopicsFragment extends Fragment {

    private CategoryRemoveAdapter mAdapter;
    RecyclerView mytopic_recycler;
    RelativeLayout nopost_layout;

    /**
     * This is the list handed to the adapter; getMyTopics clears and refills this same object
     * instead of replacing it.
     */
    List<Main_Category> parent = new ArrayList<>();
    SharedPreferences sharedpreferences;

    /**
     * Becomes true on the first load, which only happens after the views exist, so the reload in
     * setMenuVisibility always has views to update.
     */
    Boolean viewstatus = false;

    /**
     * Both parameters are ignored, and a plain new instance is returned.
     */
    public static MyTopicsFragment newInstance(String param1, String param2) {
        MyTopicsFragment fragment = new MyTopicsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        View rootview = inflater.inflate(R.layout.fragment_my_topics, container, false);

        mytopic_recycler = (RecyclerView) rootview.findViewById(R.id.mytopic_recycler);

        mAdapter = new CategoryRemoveAdapter(parent, getActivity(),MyTopicsFragment.this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mytopic_recycler.setLayoutManager(mLayoutManager);
        mytopic_recycler.setItemAnimator(new DefaultItemAnimator());

        mytopic_recycler.setAdapter(mAdapter);

        nopost_layout = (RelativeLayout) rootview.findViewById(R.id.nopost_layout);
        nopost_layout.setVisibility(View.GONE);

        if(viewstatus==false)
        {
            getMyTopics();
        }

        return rootview;
    }

    private void getMyTopics() {


        // Clearing first stops entries from piling up across repeated reloads.
        parent.clear();
        viewstatus = true;
        sharedpreferences = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
        String CATSTRING = sharedpreferences.getString("CATSTRING", "EMPTY");

        Log.d("CATSTRING", CATSTRING);

        // The "EMPTY" default means nothing has been saved yet, which shows the same placeholder
        // as an empty array.
        if (CATSTRING.equals("EMPTY")) {
            mytopic_recycler.setVisibility(View.GONE);
            nopost_layout.setVisibility(View.VISIBLE);
        } else {

            try {

                JSONArray CATARRAY = new JSONArray(CATSTRING);

                if (CATARRAY.length() == 0) {
                    mytopic_recycler.setVisibility(View.GONE);
                    nopost_layout.setVisibility(View.VISIBLE);
                } else {
                    nopost_layout.setVisibility(View.GONE);
                    mytopic_recycler.setVisibility(View.VISIBLE);
                }

                // Each saved object needs an integer id and a name. A bad entry ends the loop at
                // the catch, and the adapter is not notified of the entries already added.
                for (int x = 0; x < CATARRAY.length(); x++) {

                    Main_Category cat = new Main_Category();

                    JSONObject category = CATARRAY.getJSONObject(x);
                    Integer id = category.getInt("id");
                    String name = category.getString("name");

                    cat.setId(id);
                    cat.setTittle(name);

                    parent.add(cat);
                }

                mAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Skips the first visibility signal, which can arrive before onCreateView has run.
        if (menuVisible && viewstatus==true)
        {
            getMyTopics();
        }
    }

    /**
     * Public so callers outside this class can switch to the placeholder, for example once the
     * list has become empty.
     */
    public void shownopost() {
        mytopic_recycler.setVisibility(View.GONE);
        nopost_layout.setVisibility(View.VISIBLE);
    }
}
