/*
 * Lets the user pick up to ten news topics from a category menu that is stored as JSON under
 * CATEGORIES in the CYPRUS_MAIL preferences, and saves the picks under CATSTRING in the same file.
 * onCreateView wires two lists: a flat list backed by catList through AddTopicAdapter, and a
 * sectioned list. getList fills the flat list from the cached menu on first view, and again each
 * time setMenuVisibility reports the fragment visible after that. getCategories fills the
 * sectioned list with one header per top-level category, using the cached menu or fetching it with
 * Volley and caching the reply. Every tap path ends in addTopic, which consults sharedpresent
 * before appending to the stored array.
 */
package com.calvilio.news.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calvilio.news.Cyprus_Main;
import com.calvilio.news.R;
import com.calvilio.news.adapters.AddTopicAdapter;
import com.calvilio.news.adapters.CategoryAdapter;
import com.calvilio.news.utilities.Main_Category;
import com.calvilio.news.utilities.RecyclerItemClickListener;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the {@link AddTopicsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AddTopicsFragment extends Fragment {
    private CategoryAdapter mAdapter;
    private AddTopicAdapter catAdapter;
    /**
     * Reassigned by addTopic and sharedpresent on every call, so it carries no state between
     * calls.
     */
    SharedPreferences sharedPreferences;
    /**
     * Top-level categories collected by getCategories; it is cleared at the start of each parse
     * before being refilled.
     */
    List<Main_Category>parent = new ArrayList<>();
    /**
     * Overwritten with each parent title during the section build, so afterwards it holds the last
     * parent's title.
     */
    String header_name;
    private SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * Becomes true only after getList finishes a parse without an exception. It decides between
     * the first load in onCreateView and the refresh in setMenuVisibility.
     */
    Boolean onceviewed=false;
    RecyclerView cat_recycler,list_recycler;
    /**
     * Filled in place by getList; taps on the flat list index into it by adapter position.
     */
    private List<Main_Category> catList = new ArrayList<>();
    /**
     * Created on the first network fetch, reused by later fetches and stopped in onDestroy.
     */
    RequestQueue queue;

    public static AddTopicsFragment newInstance(String param1, String param2) {
        AddTopicsFragment fragment = new AddTopicsFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_add_topics, container, false);
        // Starts empty; this list shows rows only after getCategories adds sections.
        sectionAdapter = new SectionedRecyclerViewAdapter();
        cat_recycler = (RecyclerView) view.findViewById(R.id.category_recycler);
        cat_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        cat_recycler.setAdapter(sectionAdapter);


        list_recycler = (RecyclerView) view.findViewById(R.id.list_recycler);
        catAdapter = new AddTopicAdapter(catList,getActivity());

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        list_recycler.setLayoutManager(mLayoutManager);
        list_recycler.setItemAnimator(new DefaultItemAnimator());
        list_recycler.setAdapter(catAdapter);
        list_recycler.setNestedScrollingEnabled(false);

        // Maps the tapped adapter position to catList. Only when addTopic stores the topic is the
        // entry flagged added and the whole list redrawn, so the row shows its new state. Any
        // exception, such as a position outside catList, is printed and otherwise ignored.
        list_recycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), list_recycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    final Main_Category category = catList.get(position);
                    if (addTopic(category)) {
                        category.setAdded(true);
                        catAdapter.notifyDataSetChanged();
                    }
                }catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));



        // The first creation loads here. A later view recreation with onceviewed true keeps the
        // existing list and relies on setMenuVisibility to refresh it.
        if(!onceviewed) {
            getList();
        }


        return view;
    }

    /**
     * Rebuilds catList from the cached menu. Each menus1 entry whose object is "category" becomes
     * a Main_Category carrying its object_id, menu_item_parent and title, flagged added when
     * sharedpresent finds that id in CATSTRING. When nothing is cached (the NOCAT default),
     * catList is left as it is.
     */
    private void getList() {

        SharedPreferences prf = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
        String response = prf.getString("CATEGORIES", "NOCAT");
        if (!response.equals("NOCAT")) {
            // This method runs again on every visibility change, so the list must be emptied first
            // or each refresh would append a second copy of every entry.
            if (catList.size() > 0) {
                catList.clear();
            }
            try {
                JSONObject jsonobject = new JSONObject(response);
                JSONArray menuarray = jsonobject.getJSONArray("menus1");
                for (int i = 0; i < menuarray.length(); i++) {
                    JSONObject singlecat = menuarray.getJSONObject(i);
                    if (singlecat.getString("object").equals("category")) {
                        Main_Category menucat = new Main_Category();
                        // sharedpresent reads and parses CATSTRING again for each entry, so the
                        // work grows with menu size times the number of saved topics.
                        if (sharedpresent(singlecat.getInt("object_id"))) {
                            menucat.setAdded(true);
                        } else {
                            menucat.setAdded(false);
                        }
                        menucat.setId(singlecat.getInt("object_id"));
                        menucat.setParent(singlecat.getInt("menu_item_parent"));
                        menucat.setTittle(singlecat.getString("title"));
                        // getString returns numeric values as text, so a numeric object_id of 2
                        // compares equal to "2". Only the entry with id 2 at top level (parent 0)
                        // is left out; for example, id 2 under parent 5 is still added.
                        if (singlecat.getString("object_id").equals("2") && singlecat.getString("menu_item_parent").equals("0")) {
                        } else {
                            catList.add(menucat);
                        }
                    }

                }
                catAdapter.notifyDataSetChanged();
                // Set only after the whole menu is parsed. An exception leaves catList partly
                // filled and onceviewed false, so the next onCreateView tries the load again.
                onceviewed=true;
            }catch (Exception e){e.printStackTrace();}


        }
    }


    /**
     * After the first load, each time the fragment becomes visible the list is reloaded, so the
     * added flags reflect topics saved while it was hidden.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // we check that the fragment is becoming visible
        if (menuVisible) {
            if(onceviewed) {
                getList();
            }
        }
    }
    /**
     * Builds one expandable section per top-level category, meaning an object "category" with
     * post_parent 0; nesting here follows post_parent rather than the menu_item_parent that
     * getList reads. With a cached menu the sections are added at once. Otherwise the menu is
     * fetched, cached under CATEGORIES, and the same build runs in the response callback.
     */
    public void getCategories(){
        SharedPreferences prf = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
        String response=prf.getString("CATEGORIES", "NOCAT");
        if(!response.equals("NOCAT")){
            parent.clear();
            try{
                JSONObject jsonobject=new JSONObject(response);
                JSONArray menuarray=jsonobject.getJSONArray("menus1");
                for(int i=0;i<menuarray.length();i++){
                    JSONObject singlemenu=menuarray.getJSONObject(i);
                    int post_parent=singlemenu.getInt("post_parent");
                    if(singlemenu.getString("object").equals("category") && post_parent==0){
                        Main_Category maincat=new Main_Category();
                        maincat.setId(Integer.parseInt(singlemenu.getString("object_id")));
                        // Only top-level titles have &amp; turned back into &; child titles are
                        // used as received.
                        String tittle=singlemenu.getString("title").replace("&amp;","&");
                        maincat.setTittle(tittle);
                        parent.add(maincat);
                    }
                }
                Log.d("MAINLENGTH",""+parent.size());
                // Flattens up to three levels per parent in menus1 order. Example: parent 10 with
                // children 11 and 12, and 13 under 11, gives the rows 11, 13, 12. Deeper
                // descendants are not collected.
                for(int i=0;i<parent.size();i++){
                    Main_Category singlemain=parent.get(i);
                    header_name=singlemain.getTittle();
                    // A separate object carrying the parent's title and id for the header; a
                    // header tap passes it to addTopic.
                    Main_Category mainparent=new Main_Category();
                    mainparent.setTittle(singlemain.getTittle());
                    mainparent.setId(singlemain.getId());
                    Log.d("SINGLEMAIN",""+singlemain.getId());
                    JSONArray jsonArray=jsonobject.getJSONArray("menus1");
                    List<Main_Category> subcategories=new ArrayList<>();
                    for(int m=0;m<jsonArray.length();m++){
                        JSONObject singleobj=jsonArray.getJSONObject(m);

                        if(singleobj.getString("object").equals("category")){
                            Log.d("PARENTID",""+singlemain.getId());
                            if(singlemain.getId()==singleobj.getInt("post_parent")){
                                String objecttitle = singleobj.getString("title");
                                int id=Integer.parseInt(singleobj.getString("object_id"));
                                Log.d("checkObject",""+objecttitle);

                                Main_Category category=new Main_Category();
                                category.setTittle(objecttitle);
                                category.setId(id);
                                subcategories.add(category);
                                for(int n=0;n<jsonArray.length();n++){
                                    JSONObject childobj=jsonArray.getJSONObject(n);
                                    if(childobj.getString("object").equals("category")){
                                        if(childobj.getInt("post_parent")==id){
                                            String objecttitle2 = childobj.getString("title");
                                            int id2=Integer.parseInt(childobj.getString("object_id"));
                                            Log.d("subcheckObject",""+objecttitle2);

                                            Main_Category category2=new Main_Category();
                                            category2.setTittle(objecttitle2);
                                            category2.setId(id2);
                                            subcategories.add(category2);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Each section gets its own row list. The adapter is notified after every
                    // append, so headers appear one by one.
                    ExpandableContactsSection expandableContactsSection = new ExpandableContactsSection(mainparent, subcategories);

                    sectionAdapter.addSection(expandableContactsSection);
                    sectionAdapter.notifyDataSetChanged();
                }

            }catch (Exception e){
                // Any parse error ends the build, and sections added before the failure stay in
                // the adapter.
                Log.d("json error",":"+e.toString());
            }
        }
        else {
            // No cached menu, so the menu is fetched from the server.
            final ProgressDialog pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading");
            pDialog.setCancelable(true);
            if (queue == null) {
                queue = Volley.newRequestQueue(getActivity());
            }
            // Clearing the Volley cache makes the request go to the server instead of reusing an
            // earlier cached reply.
            queue.getCache().clear();
            Log.d("url", "" + "https://news-portal.example/?json=menusidepanel");
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://news-portal.example/?json=menusidepanel",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parent.clear();
                            try {
                                JSONObject jsonobject = new JSONObject(response);
                                // getString throws when status is absent, so a reply without it is
                                // neither cached nor shown.
                                jsonobject.getString("status");
                                SharedPreferences prf=getActivity().getSharedPreferences("CYPRUS_MAIL",Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor=prf.edit();
                                editor.putString("CATEGORIES", response);
                                // commit writes synchronously, so the next getList run finds the
                                // menu under CATEGORIES.
                                editor.commit();
                                JSONArray menuarray=jsonobject.getJSONArray("menus1");
                                for(int i=0;i<menuarray.length();i++){
                                    JSONObject singlemenu=menuarray.getJSONObject(i);
                                    int post_parent=singlemenu.getInt("post_parent");
                                    if(singlemenu.getString("object").equals("category") && post_parent==0){
                                        Main_Category maincat=new Main_Category();
                                        maincat.setId(Integer.parseInt(singlemenu.getString("object_id")));
                                        String tittle=singlemenu.getString("title").replace("&amp;","&");
                                        maincat.setTittle(tittle);
                                        parent.add(maincat);
                                    }
                                }
                                Log.d("MAINLENGTH",""+parent.size());
                                // The same three-level flattening as the cached branch, applied to
                                // the fresh reply.
                                for(int i=0;i<parent.size();i++){
                                    Main_Category singlemain=parent.get(i);
                                    header_name=singlemain.getTittle();
                                    Main_Category mainparent=new Main_Category();
                                    mainparent.setTittle(singlemain.getTittle());
                                    mainparent.setId(singlemain.getId());
                                    Log.d("SINGLEMAIN",""+singlemain.getId());
                                    JSONArray jsonArray=jsonobject.getJSONArray("menus1");
                                    List<Main_Category> subcategories=new ArrayList<>();
                                    for(int m=0;m<jsonArray.length();m++){
                                        JSONObject singleobj=jsonArray.getJSONObject(m);

                                        if(singleobj.getString("object").equals("category")){
                                            if(singlemain.getId()==singleobj.getInt("post_parent")){
                                                String objecttitle = singleobj.getString("title");
                                                int id=Integer.parseInt(singleobj.getString("object_id"));
                                                Log.d("checkObject",""+objecttitle);

                                                Main_Category category=new Main_Category();
                                                category.setTittle(objecttitle);
                                                category.setId(id);
                                                subcategories.add(category);
                                                List<Main_Category> subcategories2=new ArrayList<>();
                                                for(int n=0;n<jsonArray.length();n++){
                                                    JSONObject childobj=jsonArray.getJSONObject(n);
                                                    if(childobj.getString("object").equals("category")){
                                                        if(childobj.getInt("post_parent")==id){
                                                            String objecttitle2 = childobj.getString("title");
                                                            int id2=Integer.parseInt(childobj.getString("object_id"));
                                                            Log.d("checkObject",""+objecttitle2);

                                                            Main_Category category2=new Main_Category();
                                                            category2.setTittle(objecttitle2);
                                                            category2.setId(id2);
                                                            subcategories.add(category2);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    ExpandableContactsSection expandableContactsSection = new ExpandableContactsSection(mainparent, subcategories);

                                    sectionAdapter.addSection(expandableContactsSection);
                                    sectionAdapter.notifyDataSetChanged();
                                }

                            } catch (Exception e) {
                                Log.d("json error", ":" + e.toString());
                            }
                            // Runs after both a successful build and a parse failure, since the
                            // catch above does not return.
                            pDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure dismisses the dialog and leaves the sectioned list
                    // unchanged.
                    pDialog.dismiss();
                }
            });
            // Volley delivers the listener callbacks on the main thread, so the adapter updates in
            // onResponse run on the UI thread.
            queue.add(stringRequest);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue exists only if a fetch was made; stop halts its dispatcher threads.
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Adds the topic to CATSTRING, a JSON array of {id, name} objects, and says so in a snackbar.
     * "EMPTY" means nothing has been saved yet, so a new array is started. At most ten topics are
     * stored: the tenth add succeeds and the eleventh shows the limit message. Returns true only
     * when the topic was stored.
     */
    private boolean addTopic(Main_Category category) {
        sharedPreferences = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
        String catstring = sharedPreferences.getString("CATSTRING", "EMPTY");
        // The duplicate check comes before the limit check. A topic already saved therefore
        // reports "Already added" even when ten topics are stored.
        if (!catstring.equals("EMPTY") && sharedpresent(category.getId())) {
            ((Cyprus_Main) getActivity()).showsnackbar("Already added");
            return false;
        }
        try {
            // Parsing malformed stored text throws, and the catch below returns false without
            // showing any snackbar.
            JSONArray arr = catstring.equals("EMPTY") ? new JSONArray() : new JSONArray(catstring);
            if (arr.length() >= 10) {
                ((Cyprus_Main) getActivity()).showsnackbar("You have added maximum number of topics");
                return false;
            }
            JSONObject catobj = new JSONObject();
            catobj.put("id", category.getId());
            catobj.put("name", category.getTittle());
            arr.put(catobj);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("CATSTRING", arr.toString());
            // A synchronous commit lets an immediate sharedpresent or getList run see the new
            // entry.
            editor.commit();
            ((Cyprus_Main) getActivity()).showsnackbar("Added Successfully");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reports whether CATSTRING holds an entry whose id equals the given id, scanning every entry
     * without stopping early. A missing value or "EMPTY" gives false. Any JSONException, including
     * an entry without a numeric id, resets the result to false even after a match; for example,
     * [{"id":5},{"name":"x"}] checked for 5 gives false.
     */
    public boolean sharedpresent(Integer id) {
        Boolean contains=false;
        sharedPreferences=getActivity().getSharedPreferences("CYPRUS_MAIL",Context.MODE_PRIVATE);
        String catstring=sharedPreferences.getString("CATSTRING","EMPTY");
        if(!catstring.equals("EMPTY")){

            try {
                JSONArray arr=new JSONArray(catstring);
                for(int i=0;i<arr.length();i++){
                    JSONObject obj=arr.getJSONObject(i);
                    int id1=obj.getInt("id");
                    // id is unboxed here, so the test compares numeric values rather than Integer
                    // references.
                    if(id1==id){
                        contains=true;
                    }
                }
            } catch (JSONException e) {
                contains=false;
                e.printStackTrace();
            }

        }else{
            contains=false;
        }
        return contains;
    }

    /**
     * One section of the sectioned list: a header for a top-level category followed by its
     * flattened subcategories, using single_addcategoryheader for the header and
     * single_addcategory for each row.
     */
    private class ExpandableContactsSection extends StatelessSection {

        Main_Category title;
        List<Main_Category> list;
        int position=0;

        boolean expanded = true;

        ExpandableContactsSection(Main_Category title, List<Main_Category> list) {
            super(new SectionParameters.Builder(R.layout.single_addcategory)
                    .headerResourceId(R.layout.single_addcategoryheader)
                    .build());
            this.title = title;
            this.list = list;
            this.position=position;
        }

        @Override
        public int getContentItemsTotal() {
            // While expanded the section shows every subcategory; otherwise only its header is
            // shown.
            return expanded ? list.size() : 0 ;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // position is relative to this section, so it indexes this section's list directly.
            final Main_Category category=list.get(position);
            String name = category.getTittle();
            itemHolder.tvItem.setText(name);
            itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The return value is ignored. The snackbar from addTopic is the only
                    // feedback, and the row itself does not change.
                    addTopic(category);
                }
            });

        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.tvTitle.setText(title.getTittle());
            // A category with subcategories hides its arrow and ignores header taps, so it is
            // chosen through its rows. A category with none is added by tapping the header.
            if(list.size()!=0){
                headerHolder.imgArrow.setVisibility(View.GONE);
            }

            headerHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(list.size()==0){
                        addTopic(title);
                    }

                }
            });
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {

            private final View rootView;

            private final TextView tvItem;

            ItemViewHolder(View view) {
                super(view);

                rootView = view;
                tvItem = (TextView) view.findViewById(R.id.category_txt);
            }
        }

        private class HeaderViewHolder extends RecyclerView.ViewHolder {

            private final View rootView;

            private final TextView tvTitle;
            private final ImageView imgArrow;

            HeaderViewHolder(View view) {
                super(view);

                rootView = view;

                // Resolves the theme's selectableItemBackground to a drawable id so the header
                // shows touch feedback. The TypedArray must be recycled after use. getResourceId
                // returns 0 when the attribute is not resolved, and setBackgroundResource(0)
                // removes the background.
                int[] attrs = new int[] {R.attr.selectableItemBackground};
                TypedArray typedArray = getActivity().obtainStyledAttributes(attrs);
                int backgroundResource = typedArray.getResourceId(0, 0);
                typedArray.recycle();
                rootView.setBackgroundResource(backgroundResource);

                // The header layout uses the same category_txt id for its title text as the row
                // layout.
                tvTitle = (TextView) view.findViewById(R.id.category_txt);
                imgArrow = (ImageView) view.findViewById(R.id.addcat_btn);

            }
        }
    }

}
