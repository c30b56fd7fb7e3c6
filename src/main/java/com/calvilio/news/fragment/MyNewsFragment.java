/*
 * Shows the latest posts from the categories the user has picked, as a list with one section per
 * category. When the fragment becomes visible, setMenuVisibility reads the saved category array
 * from shared preferences, joins the ids with commas and calls getmyNews once. getmyNews sends a
 * Volley GET and passes the body to getParseView, which adds one ExpandableContactsSection per
 * category, holding at most four Posts, to the shared sectionAdapter. getfinaldate turns each
 * post's timestamp into a relative label. In a section, tapping the header or a post's category
 * opens CategoryPost, and tapping a card opens SwipeNewsDetailActivity.
 */
package com.calvilio.news.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvilio.news.CategoryChooseActivity;
import com.calvilio.news.CategoryPost;
import com.calvilio.news.Main_DashBoard;
import com.calvilio.news.R;
import com.calvilio.news.SwipeNewsDetailActivity;
import com.calvilio.news.utilities.Main_Category;
import com.calvilio.news.utilities.Posts;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNewsFragment extends Fragment {
    /**
     * The views are set in onCreateView, so setMenuVisibility only works once that has run.
     */
    ImageView add_img;
    LinearLayout start_layout;
    Button add_btn;
    SharedPreferences sharedPreferences;
    String multipleids;
    /**
     * Set to true by getmyNews before its request goes out, so later visibility changes never
     * fetch again, even after a failed request.
     */
    Boolean viewstatus = false;
    private SectionedRecyclerViewAdapter sectionAdapter;
    RecyclerView mypost_recycler;

    /**
     * Overwritten for each post parsed in getParseView; only the value read for the current post
     * is used.
     */
    String singlegetcat1;
    Integer singlegetcatId;
    RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_my_news, container, false);

        add_img = (ImageView) rootview.findViewById(R.id.add_img);
        add_btn = (Button) rootview.findViewById(R.id.add_btn);
        start_layout = (LinearLayout) rootview.findViewById(R.id.start_layout);

        sectionAdapter = new SectionedRecyclerViewAdapter();
        mypost_recycler = (RecyclerView) rootview.findViewById(R.id.mypost_recycler);
        mypost_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mypost_recycler.setAdapter(sectionAdapter);

        // Hidden until setMenuVisibility finds that no categories are saved.
        start_layout.setVisibility(View.GONE);

        // The image and the button both open the category picker with the same transition.
        add_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), CategoryChooseActivity.class));
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), CategoryChooseActivity.class));
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        return rootview;
    }

    /**
     * Takes the comma-joined id string built in setMenuVisibility, for example "3,7,12", and
     * appends it to the request URL as the cat parameter.
     */
    private void getmyNews(final String catids) {

        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage("Loading My News...");
        progress.setCancelable(false);
        viewstatus = true;

        // One queue per fragment, created on the first call and stopped in onDestroy.
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }
        // Clearing the Volley cache makes the request fetch a fresh response instead of reusing a
        // stored one.
        queue.getCache().clear();
        String URL_JSON_NEWS = "https://newsportal.example/category/main/?json=get_categorymore_posts&cat=" + catids;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_JSON_NEWS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has been detached; getActivity()
                        // is then null and nothing is updated.
                        if (getActivity() == null) {
                            return;
                        }
                        progress.dismiss();
                        Log.d("RESPONSE", response);
                        getParseView(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                // The cast means the host activity must be Main_DashBoard for the error snackbar
                // to appear.
                progress.dismiss();
                ((Main_DashBoard) getActivity()).showSnack(error);
            }
        });
        // Allows a 60-second timeout with one retry before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    /**
     * Expects an object whose allPosts array holds entries with a category {title, id} and a posts
     * array. Any missing key or wrong type ends parsing at the catch, and sections already added
     * stay in the adapter.
     */
    private void getParseView(String response) {

        try {

            JSONObject mainobj = new JSONObject(response);

            JSONArray allPosts = mainobj.getJSONArray("allPosts");

            if (allPosts.length() > 0) {
                for (int i = 0; i < allPosts.length(); i++) {

                    Main_Category mc = new Main_Category();

                    JSONObject post = allPosts.getJSONObject(i);
                    JSONObject category = post.getJSONObject("category");
                    String catname = category.getString("title");
                    Integer catid = category.getInt("id");
                    mc.setTittle(catname);
                    mc.setId(catid);

                    JSONArray posts = post.getJSONArray("posts");

                    List<Posts> list = new ArrayList<>();
                    // A category with an empty posts array gets no section, so no header is shown
                    // for it either.
                    if (posts.length() > 0) {

                        // at most four posts per category
                        for (int j = 0; j < Math.min(4, posts.length()); j++) {
                            Posts p = new Posts();

                            JSONObject singlepost = posts.getJSONObject(j);
                            Integer id = singlepost.getInt("id");
                            String header = singlepost.getString("title");
                            String time = singlepost.getString("date");
                            String thumbimage = "";
                            // Only an object value is read for the thumbnail; any other type, or a
                            // missing post-thumb-3 url, leaves thumbimage as "" and Glide shows
                            // the placeholder.
                            if (singlepost.has("thumbnail_images") && singlepost.get("thumbnail_images") instanceof JSONObject) {

                                try {

                                    JSONObject thumbnail_images = singlepost.getJSONObject("thumbnail_images");
                                    JSONObject post_thumb_3 = thumbnail_images.getJSONObject("post-thumb-3");
                                    thumbimage = post_thumb_3.getString("url");

                                } catch (Exception e) {
                                    Log.d("post_thumb_mynews", "" + e.toString());
                                }
                            }

                            JSONArray catArray = singlepost.getJSONArray("categories");
                            JSONArray sortedcat = getsortedArray(catArray);
                            // After the ascending sort, the last index is the category with the
                            // highest id. An empty categories array throws here and ends parsing.
                            JSONObject categories = sortedcat.getJSONObject(catArray.length() - 1);

                            // The label and id on each item come from primary_category and
                            // primary_categoryid, not from the categories array.
                            singlegetcat1 = singlepost.getString("primary_category");
                            singlegetcatId = singlepost.getInt("primary_categoryid");

                            StringBuilder stringBuilder = new StringBuilder();
                            if (catArray.length() != 0) {

                                for (int x = 0; x < catArray.length(); x++) {

                                    JSONObject cat = catArray.getJSONObject(x);
                                    // Decodes only the &amp; entity; every other entity is left as
                                    // it is.
                                    String title1 = cat.getString("title").replace("&amp;", "&");
                                    stringBuilder.append("").append(title1);
                                    if (x != catArray.length() - 1) {
                                        stringBuilder.append(",");
                                    }
                                }

                            }

                            p.setId(id);
                            p.setCategory(singlegetcat1);
                            p.setHeader(header);
                            p.setThumbimage(thumbimage);
                            // Turns the raw date into text once, at parse time, so the label does
                            // not change while the list stays on screen.
                            p.setTime(getfinaldate(time));
                            // Stores the whole posts array for the category, not just the first
                            // four, so the detail screen can page through all of them starting
                            // from the tapped index.
                            p.setNewsarray(posts);
                            p.setPostObject(singlepost);
                            p.setCatid(singlegetcatId);

                            list.add(p);
                        }
                        // Sections are appended in the order the server returns categories, and
                        // the list is redrawn after each one.
                        sectionAdapter.addSection(new ExpandableContactsSection(mc, list, getActivity()));
                        sectionAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ERROR", e.toString());
        }
    }

    /**
     * Reads timestr as "yyyy-MM-dd HH:mm:ss" in GMT+3 and splits the time since then into whole
     * days, hours and minutes. For example, a 5,400,000 ms gap gives 0 days, 1 hour and 30
     * minutes, which becomes "1 hour ago", since minutes are dropped once hours is not zero.
     */
    public String getfinaldate(String timestr) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));

        Date date = null;
        try {
            date = simpleDateFormat.parse(timestr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date currentdate = new Date();
        long diff = currentdate.getTime() - date.getTime();

        // 86,400,000 ms is one day. Each step removes the whole units already counted, so the gap
        // left for hours is always under a day.
        long daysInMilli = 86400000;
        int days = (int) (diff / daysInMilli);
        diff = diff - (days * daysInMilli);
        int hours = (int) (diff / (60 * 60 * 1000));
        diff = diff - (hours * 60 * 60 * 1000);
        // The cast to int comes before the division, which is fine here because diff is now under
        // 3,600,000.
        int minutes = (int) diff / (60 * 1000);
        Log.d("log_tag", "Hours: " + hours + ", Mins: " + minutes);

        String timeAgo = "";
        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    timeAgo = "just now";
                } else if (minutes == 1) {
                    timeAgo = minutes + " minute ago";
                } else {
                    timeAgo = minutes + " minutes ago";
                }
            } else if (hours == 1) {
                timeAgo = hours + " hour ago";
            } else {
                timeAgo = hours + " hours ago";
            }
        } else {
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
            timeAgo = outputFormat.format(date);
        }

        return timeAgo;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue keeps pending requests from reaching the listeners after the fragment
        // is destroyed.
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Used as a "page became visible" hook: the saved categories are checked again every time the
     * fragment is shown.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        if (visible) {
            sharedPreferences = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
            // The "EMPTY" default means nothing has been saved yet; the saved value is a JSON
            // array of objects with id and name.
            String CATSTRING = sharedPreferences.getString("CATSTRING", "EMPTY");
            Log.d("CATSTRING", CATSTRING);

            // With no saved categories, only the start layout is shown and no request is made.
            if (CATSTRING.equals("EMPTY")) {
                start_layout.setVisibility(View.VISIBLE);
            } else {

                try {

                    JSONArray CATARRAY = new JSONArray(CATSTRING);
                    if (CATARRAY.length() != 0) {
                        start_layout.setVisibility(View.GONE);

                        StringBuilder ids = new StringBuilder();

                        // Builds "a,b,c" with no trailing comma. The name is read but not used
                        // here.
                        for (int x = 0; x < CATARRAY.length(); x++) {
                            JSONObject category = CATARRAY.getJSONObject(x);
                            String id = category.getString("id");
                            String name = category.getString("name");
                            ids.append(id);
                            if (x != CATARRAY.length() - 1) {
                                ids.append(",");
                            }
                        }

                        multipleids = ids.toString();

                        // Only the first visible call with categories fetches; sections from that
                        // call remain on later visits.
                        if (viewstatus == false) {
                            getmyNews(multipleids);
                        }
                    } else {
                        start_layout.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * One list section: a category header followed by up to four post cards. expanded is never
     * changed here, so every post in the list is always shown.
     */
    private class ExpandableContactsSection extends StatelessSection {

        int position;
        Context context;

        Main_Category heading_title;
        List<Posts> list;
        boolean expanded = true;

        ExpandableContactsSection(Main_Category heading_title, List<Posts> list, Context context) {
            super(new SectionParameters.Builder(R.layout.single_posts)
                    .headerResourceId(R.layout.mynews_header)
                    .build());

            this.heading_title = heading_title;
            this.list = list;
            this.position = position;
            this.context = context;
        }

        @Override
        public int getContentItemsTotal() {
            return expanded ? list.size() : 0; // number of items of this section
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            final Posts post = list.get(position);
            Spanned heading_span = Html.fromHtml(post.getHeader());
            itemHolder.title_txt.setText(heading_span); // bind the data with view

            itemHolder.time_txt.setText(post.getTime());

            final Spanned categorySpanned = Html.fromHtml(post.getCategory());
            itemHolder.category_txt.setText(categorySpanned);

            itemHolder.category_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent category_post = new Intent(context, CategoryPost.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("TITLE", categorySpanned.toString());
                    bundle.putString("ID", String.valueOf(post.getCatid()));
                    category_post.putExtras(bundle);
                    startActivity(category_post);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });

            // Both listener callbacks return false, so Glide still puts the image or error result
            // into the view itself.
            Glide.with(context).load(post.getThumbimage())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }


                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }


                    })
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.postimage)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .crossFade(1000)
                    .into(itemHolder.post_img);
            itemHolder.post_img.requestLayout();


            itemHolder.single_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // commit() writes synchronously, so the post array is stored before the detail
                    // activity starts and reads it.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE).edit();
                    editor.putString("ARRAY", post.getNewsarray().toString());
                    editor.commit();

                    Intent i = new Intent(getActivity(), SwipeNewsDetailActivity.class);

                    Bundle b = new Bundle();
                    b.putString("POSITION", String.valueOf(position));
                    // The detail screen's toolbar shows the section's category title.
                    b.putString("TOOLBARNAME", heading_title.getTittle());
                    i.putExtras(b);

                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            // The whole header row opens the category's own post list, using the section's
            // category title and id.
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            Spanned catname = Html.fromHtml(heading_title.getTittle());
            headerHolder.tvTitle.setText(catname);

            headerHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent custompost = new Intent(context, CategoryPost.class);
                    Bundle b = new Bundle();

                    b.putString("TITLE", heading_title.getTittle());
                    b.putString("ID", String.valueOf(heading_title.getId()));
                    custompost.putExtras(b);
                    startActivity(custompost);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);

                }
            });
        }

        private class HeaderViewHolder extends RecyclerView.ViewHolder {

            private final View rootView;
            private final TextView tvTitle;
            private final ImageView imgArrow;

            HeaderViewHolder(View view) {
                super(view);

                rootView = view;
                tvTitle = (TextView) view.findViewById(R.id.category_txt);
                imgArrow = (ImageView) view.findViewById(R.id.addcat_btn);
            }
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {

            private final View rootView;
            private CardView single_card;
            private ImageView post_img;
            private TextView title_txt;
            private TextView time_txt;
            private TextView category_txt;

            ItemViewHolder(View itemView) {
                super(itemView);

                rootView = itemView;
                single_card = (CardView) itemView.findViewById(R.id.single_card);
                post_img = (ImageView) itemView.findViewById(R.id.post_img);
                title_txt = (TextView) itemView.findViewById(R.id.title_txt);
                time_txt = (TextView) itemView.findViewById(R.id.time_txt);
                category_txt = (TextView) itemView.findViewById(R.id.category_txt);
            }
        }
    }

    /**
     * Returns a new array of jsonArr's objects sorted by ascending "id". If an element is not an
     * object, the exception is swallowed and the array comes back empty.
     */
    private JSONArray getsortedArray(JSONArray jsonArr) {
        JSONArray sortedJsonArray = new JSONArray();

        try {

            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
            for (int i = 0; i < jsonArr.length(); i++) {
                jsonValues.add(jsonArr.getJSONObject(i));
            }
            // sort categories by ascending id
            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                private static final String KEY_NAME = "id";

                @Override
                public int compare(JSONObject a, JSONObject b) {
                    // If either id is missing, both values stay 0 and the pair compares as equal.
                    Integer valA = 0;
                    Integer valB = 0;

                    try {
                        valA = (Integer) a.get(KEY_NAME);
                        valB = (Integer) b.get(KEY_NAME);
                    } catch (JSONException e) {
                    }

                    return valA.compareTo(valB);
                }
            });

            for (int i = 0; i < jsonArr.length(); i++) {
                sortedJsonArray.put(jsonValues.get(i));
            }

            Log.d("CATARRAYSORTED", sortedJsonArray.toString());

        } catch (Exception e) {

        }

        return sortedJsonArray;
    }
}
