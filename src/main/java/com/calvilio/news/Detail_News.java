/*
 * Shows one news post chosen by the "POSTID" intent extra, along with its comments. onCreate binds
 * the views and attaches an empty sectioned comment list, then getLatestPost sends a Volley
 * request for that id. The response callback fills in the title, relative date, category line,
 * header image, HTML body and comment sections. Comments are grouped two levels deep: entries with
 * parent 0 become section headers, and entries whose parent equals a header's id become that
 * section's replies. Each ExpandableContactsSection keeps its own expanded flag and shows its
 * replies only while expanded.
 */
package com.calvilio.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvilio.news.adapters.Detaill_News_Adapter;
import com.calvilio.news.utilities.Comments;
import com.calvilio.news.utilities.Posts;
import com.calvilio.news.utilities.Replies;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Detail_News extends Cyprus_Main {
    WebView detail_web_ontent;
    /**
     * Post id read from the launching intent in onCreate and appended to the request URL in
     * getLatestPost.
     */
    String id = "";
    List<Posts> news_detail;
    TextView detail_title_text, detail_category_list;
    ImageView detail_image_url;
    TextView detail_time;
    Context context;
    /**
     * Top-level comments (parent 0) collected in the first pass over the response; each one later
     * becomes one section.
     */
    List<Comments> parent;
    TextView commentcount_txt;
    RecyclerView comments_recycler;
    Detaill_News_Adapter detaill_news_adapter;
    /**
     * Measured size of the header image, written only by the global layout listener registered in
     * the response callback.
     */
    int width, height;
    LinearLayout share_layout;
    String header_name;
    /**
     * Holds one ExpandableContactsSection per top-level comment, added in the order the server
     * lists them.
     */
    private SectionedRecyclerViewAdapter sectionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_detail__news, this, "");
        detail_web_ontent = (WebView) findViewById(R.id.detail_web_content);
        detail_title_text = (TextView) findViewById(R.id.detail_title);
        detail_category_list = (TextView) findViewById(R.id.detail_category_list);
        detail_time = (TextView) findViewById(R.id.detail_time);
        commentcount_txt = (TextView) findViewById(R.id.commentcount_txt);
        share_layout = (LinearLayout) findViewById(R.id.share_layout);
        // Sharing sends a fixed plain-text message only; no title, id or link of the current post
        // is put in the intent.
        share_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setType("text/plain");
                String shareBody = "Hey, download this IslandDaily app from playstore!";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(share);
            }
        });
        news_detail = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry a "POSTID" string; it is the only input the request
        // uses.
        id = bundle.getString("POSTID");
        parent = new ArrayList<>();
        sectionAdapter = new SectionedRecyclerViewAdapter();
        comments_recycler = (RecyclerView) findViewById(R.id.comments_recycler);
        // With nested scrolling off, the comment list hands scroll gestures to its parent instead
        // of scrolling on its own.
        comments_recycler.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        comments_recycler.setLayoutManager(mLayoutManager);
        comments_recycler.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with no sections; they are added inside the response callback, after
        // the comments are parsed.
        comments_recycler.setAdapter(sectionAdapter);
        getLatestPost();
    }

    //Getting the post detail and its comments from the web service
    private void getLatestPost() {
        // The dialog is dismissed in both the success and error callbacks, and again at the end of
        // a successful parse.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Loading posts");
        progress.setCancelable(false);
        RequestQueue queue = getRequestQueue();
        Cache cache = queue.getCache();
        // clear() empties the whole cache of the shared queue, not just this URL, so the post and
        // its comments are fetched fresh each time.
        cache.clear();
        String url = "https://islanddaily.example/?json=get_post&post_id=" + id;
        // Volley delivers both callbacks on the main thread, which is why the response handler can
        // set views directly.
        StringRequest jsObjRequest = new StringRequest
                (com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        try {
                            JSONObject jObject = new JSONObject(response);
                            Log.d("detail_jObject", "" + response);
                            String status = jObject.getString("status");
                            // Any status other than "ok" returns quietly, leaving every view empty
                            // and the comment list without sections.
                            if (!status.equals("ok")) {
                                return;
                            }
                            Posts posts = new Posts();
                            JSONObject jsonObject = jObject.getJSONObject("post");
                            Log.d("detail_jsonObject", "" + jsonObject.toString());
                            String content = jsonObject.getString("content");
                            String title = jsonObject.getString("title");
                            String date = jsonObject.getString("date");
                            // A post with no "thumbnail_images" or "full" entry gets an empty image
                            // url, so Glide shows the placeholder and the title, body and comments
                            // still load.
                            JSONObject thumbnail = jsonObject.optJSONObject("thumbnail_images");
                            Log.d("detail_jsonObject1", "" + thumbnail);
                            JSONObject full = thumbnail == null || !thumbnail.has("full") ? new JSONObject() : thumbnail.getJSONObject("full");
                            Log.d("detail_jsonObject2", "" + full.toString());
                            String actual_url = full.optString("url");
                            // Width and height default to "0" when missing, so parseDouble below
                            // always gets a number string.
                            String actual_width = full.optString("width", "0");
                            String actual_height = full.optString("height", "0");
                            posts.setContent(content);
                            posts.setTitle(title);
                            posts.setImage_url(actual_url);
                            news_detail.add(posts);
                            detail_title_text.setText(title);
                            // Turns the server timestamp into relative text such as "3 hours ago",
                            // or into a day-month-year string once a day has passed.
                            String dateformat = getfinaldate(date);
                            detail_time.setText(dateformat);
                            JSONArray categoryarray = jsonObject.getJSONArray("categories");
                            StringBuilder category = new StringBuilder();
                            // Joins category titles with commas and decodes only "&amp;". For
                            // example, "Local" and "Sports &amp; Leisure" give "Local,Sports &
                            // Leisure". An empty array leaves the text empty.
                            if (categoryarray.length() != 0) {
                                for (int k = 0; k < categoryarray.length(); k++) {
                                    JSONObject categoryObject = categoryarray.getJSONObject(k);
                                    String category_name = categoryObject.getString("title");
                                    String conv_category_name = category_name.replace("&amp;", "&");
                                    category.append("").append(conv_category_name);
                                    if (k != categoryarray.length() - 1) {
                                        category.append(",");
                                    }
                                }
                            }
                            detail_category_list.setText(category.toString());
                            detail_image_url = (ImageView) findViewById(R.id.detail_image_url);
                            // The listener removes itself on its first call, so the size is
                            // recorded once. The pre-Jelly Bean branch calls the older method name
                            // because removeOnGlobalLayoutListener only exists from API 16.
                            detail_image_url.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        detail_image_url.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } else {
                                        detail_image_url.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                    width = detail_image_url.getMeasuredWidth();
                                    height = detail_image_url.getMeasuredHeight();
                                }
                            });
                            Log.d("actual_height", "" + width);
                            // Scales the server image height to the width field. With width 1080
                            // and an 800x600 image: 1080*600/800 = 810.
                            double d_width = (double) width * Double.parseDouble(actual_height);
                            double converted_height = d_width / Double.parseDouble(actual_width);
                            // Both listener methods return false, so Glide still applies the image
                            // or the error handling itself. centerCrop fills the view,
                            // DiskCacheStrategy.ALL caches both the source and the cropped result,
                            // and the placeholder shows while loading.
                            Glide.with(getApplicationContext()).load(actual_url)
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
                                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.postimage)
                                    .crossFade(1000)
                                    .into(detail_image_url);
                            detail_web_ontent.getSettings().setJavaScriptEnabled(true);
                            detail_web_ontent.getSettings().setDefaultFontSize(14);
                            String summary = content;
                            // replace changes every "<img" occurrence, so "<img src=a>" becomes
                            // "<img style='width:100%;height:auto;' src=a>" and each image fits
                            // the WebView's width. Uppercase "<IMG" tags are left as they are.
                            if (summary.contains("<img")) {
                                summary = summary.replace("<img", "<img style='width:100%;height:auto;'");
                            }
                            Log.d("Detail Content", summary);
                            detail_web_ontent.loadDataWithBaseURL("", summary, "text/html", "UTF-8", "");
                            //Getting comments
                            JSONArray commentArray = jsonObject.getJSONArray("comments");
                            Log.d("response_comments", ":" + commentArray.toString());
                            // The first pass keeps only comments with parent 0. Their raw date
                            // strings are stored here and formatted later when each section's copy
                            // is built.
                            for (int i = 0; i < commentArray.length(); i++) {
                                JSONObject commentObject = commentArray.getJSONObject(i);
                                Integer parent_id = commentObject.getInt("parent");
                                if (parent_id == 0) {
                                    Comments comment = new Comments();
                                    int id = commentObject.getInt("id");
                                    String name = commentObject.getString("name");
                                    String commentContent = commentObject.getString("content");
                                    String commentDate = commentObject.getString("date");
                                    comment.setId(id);
                                    comment.setName(name);
                                    comment.setContent(commentContent);
                                    comment.setDate(commentDate);
                                    parent.add(comment);
                                }
                            }
                            Log.d("MAINLENGTH", "" + parent.size());
                            // The count covers top-level comments only. For example, 3 top-level
                            // comments and 5 replies show "3 Comments".
                            commentcount_txt.setText(String.valueOf(parent.size())+" Comments");
                            // For each top-level comment, the whole comments array is scanned
                            // again to collect the entries whose parent equals its id. A reply to
                            // a reply has a parent that matches no top-level id, so it lands in no
                            // section.
                            for (int k = 0; k < parent.size(); k++) {
                                Comments comments = parent.get(k);
                                Comments main_comment = new Comments();
                                main_comment.setId(comments.getId());
                                main_comment.setDate(getfinaldate(comments.getDate()));
                                main_comment.setContent(comments.getContent());
                                main_comment.setName(comments.getName());
                                Log.d("SINGLEMAIN", "" + comments.getId());
                                JSONArray commentsarray = jsonObject.getJSONArray("comments");
                                List<Replies> replies = new ArrayList<>();
                                for (int i = 0; i < commentsarray.length(); i++) {
                                    JSONObject commentObject = commentsarray.getJSONObject(i);
                                    Log.d("checkObjectID", "" + commentObject.getInt("parent"));
                                    if (comments.getId() == commentObject.getInt("parent")) {
                                        Replies reply = new Replies();
                                        int id = commentObject.getInt("id");
                                        String name = commentObject.getString("name");
                                        String commentContent = commentObject.getString("content");
                                        String commentDate = commentObject.getString("date");
                                        String date_Format = getfinaldate(commentDate);
                                        int parentID = commentObject.getInt("parent");
                                        reply.setId(id);
                                        reply.setName(name);
                                        reply.setContent(commentContent);
                                        reply.setDate(date_Format);
                                        reply.setParentID(parentID);
                                        replies.add(reply);
                                    }
                                }
                                // The section receives the copy with the formatted date, together
                                // with its own replies list, which may be empty.
                                sectionAdapter.addSection(new ExpandableContactsSection(main_comment, replies, sectionAdapter));
                                sectionAdapter.notifyDataSetChanged();
                            }
                            progress.dismiss();
                        } catch (Exception e) {
                            // Any JSON or date failure ends the fill at that point. Views set
                            // before the failure keep their values, and the sections added so far
                            // stay shown.
                            Log.d("Exception", "" + e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        if (progress != null) {
                            progress.dismiss();
                        }
                        // The toast text is "error" followed by the VolleyError's string form.
                        Toast.makeText(Detail_News.this, "error" + volleyError, Toast.LENGTH_SHORT).show();
                    }
                });
        queue.add(jsObjRequest);
    }

    //Getting exact date difference Format
    public String getfinaldate(String date) {
        // Server timestamps are read as "yyyy-MM-dd HH:mm:ss" in GMT+3. The fallback day string
        // below is formatted in the device's default zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));
        Date fromDate = null;
        String finaldate = "";
        try {
            fromDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long dateDiff = new Date().getTime() - fromDate.getTime();

        long secondInMillis = 1000;
        long minuteInMillis = secondInMillis * 60;
        long hourInMillis = minuteInMillis * 60;
        long dayInMillis = hourInMillis * 24;
        // Elapsed time is split by integer division into whole days, then hours and minutes of the
        // remainder. For example, a difference of 2h 5m gives 0 days and 2 hours, so the result is
        // "2 hours ago". A difference of 90 s gives 1 minute, so the result is "1 minute ago".
        int elapsedDays = (int) (dateDiff / dayInMillis);
        dateDiff = dateDiff - (dayInMillis * elapsedDays);
        int elapsedHours = (int) (dateDiff / hourInMillis);
        dateDiff = dateDiff - (hourInMillis * elapsedHours);
        int elapsedMinutes = (int) (dateDiff / minuteInMillis);


        Log.d("log_tag", "Hours: " + elapsedHours + ", Mins: " + elapsedMinutes);

        // Only the largest non-zero unit under one day is reported, with the singular word used
        // for a count of 1. One day or more switches to an absolute date such as "05 Mar 2019".
        if (elapsedDays == 0) {
            if (elapsedHours == 0) {
                if (elapsedMinutes == 0) {
                    return "just now";
                } else if (elapsedMinutes == 1) {
                    return elapsedMinutes + " minute ago";
                } else {
                    return elapsedMinutes + " minutes ago";
                }
            } else {
                if (elapsedHours == 1) {
                    return elapsedHours + " hour ago";
                } else {
                    return elapsedHours + " hours ago";
                }
            }
        } else {
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM yyyy");
            finaldate = dayFormat.format(fromDate);
            return finaldate;
        }
    }

    //MainComments Adapter holder ,adding section and view holder Methods
    static class ExpandableContactsSection extends StatelessSection {

        /**
         * Every section starts collapsed; only the header's click listener flips this flag.
         */
        boolean expanded = false;
        /**
         * Replies whose parent is this section's comment id, in server order.
         */
        List<Replies> list;
        Comments comments;
        int position;
        SectionedRecyclerViewAdapter sectionAdapter;

        ExpandableContactsSection(Comments comments, List<Replies> list, SectionedRecyclerViewAdapter sectionAdapter) {
            // Reply rows use comment_item and the section header uses comment_header; the library
            // inflates these and passes the views to the holder factories below.
            super(new SectionParameters.Builder(R.layout.comment_item)
                    .headerResourceId(R.layout.comment_header)
                    .build());

            this.sectionAdapter = sectionAdapter;
            this.list = list;
            this.comments = comments;
            this.position = position;
        }

        @Override
        public int getContentItemsTotal() {
            // A collapsed section reports 0 items, so only its header row is shown. An expanded
            // one shows list.size() reply rows.
            int count = 0;
            if (expanded) {
                count = list.size();
            }
            return count;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // The position counts from this section's first reply, so it indexes straight into
            // list.
            Replies reply = list.get(position);
            itemHolder.rname_txt.setText(reply.getName());
            itemHolder.rtime_txt.setText(reply.getDate());
            // From API 24 the flags overload of Html.fromHtml is used; earlier versions only have
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                itemHolder.reply_txt.setText(Html.fromHtml(reply.getContent(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                itemHolder.reply_txt.setText(Html.fromHtml(reply.getContent()));
            }
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.cname_txt.setText(comments.getName());
            headerHolder.ctime_txt.setText(comments.getDate());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                headerHolder.comment_txt.setText(Html.fromHtml(comments.getContent(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                headerHolder.comment_txt.setText(Html.fromHtml(comments.getContent()));
            }
            // The reply row is hidden for comments that have no replies and shown again for the
            // others, since a recycled header may have hidden it.
            if (list.size() == 0) {
                headerHolder.reply_lay.setVisibility(View.GONE);
            } else {
                headerHolder.reply_lay.setVisibility(View.VISIBLE);
            }
            // The listener is set on every bind and captures this section. Tapping the header
            // flips expanded and refreshes the whole adapter, so getContentItemsTotal is read
            // again. A header with no replies toggles too but gains no rows.
            headerHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expanded = !expanded;

                    sectionAdapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * Looks up the three reply TextViews once per inflated row, so binding only sets their
         * text.
         */
        private class ItemViewHolder extends RecyclerView.ViewHolder {

            private final View rootView;
            private final TextView rname_txt;
            private final TextView rtime_txt;
            private final TextView reply_txt;


            ItemViewHolder(View view) {
                super(view);
                rootView = view;
                rname_txt = (TextView) view.findViewById(R.id.rname_txt);
                rtime_txt = (TextView) view.findViewById(R.id.rtime_txt);
                reply_txt = (TextView) view.findViewById(R.id.reply_txt);
            }
        }

        /**
         * Caches the header's text views and the reply row that onBindHeaderViewHolder hides or
         * shows.
         */
        private class HeaderViewHolder extends RecyclerView.ViewHolder {

            private final View rootView;
            private final TextView cname_txt, ctime_txt, comment_txt;
            private final RelativeLayout reply_lay;

            HeaderViewHolder(View view) {
                super(view);
                rootView = view;
                cname_txt = (TextView) view.findViewById(R.id.cname_txt);
                ctime_txt = (TextView) view.findViewById(R.id.ctime_txt);
                comment_txt = (TextView) view.findViewById(R.id.comment_txt);
                reply_lay = (RelativeLayout) view.findViewById(R.id.reply_lay);
            }
        }
    }
}
