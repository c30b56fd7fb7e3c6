/*
 * Builds one ViewPager page per SwipeNews item, each showing the item's article JSON: title,
 * relative time, category list, header image, HTML body in a WebView, and comments grouped with
 * their replies. instantiateItem inflates pager_item, points the shared view fields and the
 * per-page lists and adapters at that page, and then calls getLatestPost to fill them from the
 * JSON. These fields are overwritten for each new page, so getLatestPost must run inside the same
 * instantiateItem call. Click handlers capture their own page's list or adapter instead, through
 * the pageCatList and pageAdapter references. getfinaldate turns server timestamps into labels
 * such as "2 hours ago".
 */
package com.calvilio.news.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvilio.news.R;
import com.calvilio.news.utilities.Comments;
import com.calvilio.news.utilities.Main_Category;
import com.calvilio.news.utilities.RecyclerItemClickListener;
import com.calvilio.news.utilities.Replies;
import com.calvilio.news.utilities.SwipeNews;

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

public class NewsViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<SwipeNews> mResources;
    /**
     * These views, lists and adapters refer only to the most recently instantiated page, because
     * ViewPager also builds neighbouring pages ahead of time.
     */
    WebView detail_web_ontent;
    TextView detail_title_text,commentcount_txt,detail_category_list,detail_time;
    ImageView detail_image_url;
    LinearLayout share_layout;
    RecyclerView comments_recycler,catlist_recycler;
    String header_name;
    List<Main_Category> catList;
    private SectionedRecyclerViewAdapter sectionAdapter;
    List<Comments> parent;
    DetailCategoryAdapter catadapter;
    /**
     * The list is held by reference, and getCount follows its size.
     */
    public NewsViewPagerAdapter(Context mContext, List<SwipeNews> mResources){
        this.mContext = mContext;
        this.mResources = mResources;
    }

    @Override
    public int getCount() {
        return mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison
        // matches a page to its key.
        return view == (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View mylayout = LayoutInflater.from(mContext).inflate(R.layout.pager_item, container, false);
        // Tags each page view with its position, for example "POS3" for position 3.
        mylayout.setTag("POS"+position);
        Log.d("MRESORCESIZE",""+mResources.size());
        // Each page reads from its item's JSON object, which getLatestPost parses below.
        JSONObject object=mResources.get(position).getjObject();

        detail_web_ontent=(WebView)mylayout.findViewById(R.id.detail_web_content);
        detail_title_text=(TextView)mylayout.findViewById(R.id.detail_title);
        detail_category_list=(TextView)mylayout.findViewById(R.id.detail_category_list);
        detail_time=(TextView)mylayout.findViewById(R.id.detail_time);
        commentcount_txt=(TextView)mylayout.findViewById(R.id.commentcount_txt);
        detail_image_url=(ImageView) mylayout.findViewById(R.id.detail_image_url);
        share_layout=(LinearLayout)mylayout.findViewById(R.id.share_layout);
        share_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a fixed text line, not the article. FLAG_ACTIVITY_NEW_TASK allows this
                // start from a Context that may not be an Activity.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "Hey, download this CyprusMail app from playstore!");
                mContext.startActivity(share);
            }
        });
        //COMMENTS
        parent = new ArrayList<>();
        // A new sectioned adapter for each page, so comment sections from one article never
        // collect in another page's list.
        sectionAdapter = new SectionedRecyclerViewAdapter();
        comments_recycler=(RecyclerView)mylayout.findViewById(R.id.comments_recycler);
        // Nested scrolling is turned off so this list does not take part in nested scrolling with
        // its parent views.
        comments_recycler.setNestedScrollingEnabled(false);
        comments_recycler.setLayoutManager(new LinearLayoutManager(mContext));
        comments_recycler.setItemAnimator(new DefaultItemAnimator());
        comments_recycler.setAdapter(sectionAdapter);

        //CATEGORY LIST
        catList=new ArrayList<>();
        catlist_recycler=(RecyclerView) mylayout.findViewById(R.id.catlist_recycler);
        // The adapter shares catList by reference, so getLatestPost only adds to the list and then
        // notifies.
        catadapter = new DetailCategoryAdapter(catList, mContext);
        LinearLayoutManager catmanager = new LinearLayoutManager(mContext);
        catlist_recycler.setLayoutManager(catmanager);
        catlist_recycler.setItemAnimator(new DefaultItemAnimator());
        catlist_recycler.setAdapter(catadapter);
        catlist_recycler.setNestedScrollingEnabled(false);
        // This page's own list, since the catList field moves on to the next page created.
        final List<Main_Category> pageCatList = catList;

        catlist_recycler.addOnItemTouchListener(
                new RecyclerItemClickListener(mContext, catlist_recycler, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        // The click position indexes pageCatList, which holds the same rows that
                        // catadapter shows for this page.
                        Main_Category selectedCat=pageCatList.get(position);
                        Log.d("IDTITLE",selectedCat.getTittle()+","+selectedCat.getId()+",position"+position);
                    }
                    @Override public void onLongItemClick(View view, int position) {
                    }
                })
        );
        // Must follow all the setup above, because getLatestPost writes into the fields that were
        // just pointed at this page.
        getLatestPost(object);
        // The page is added to the container before it is returned, as PagerAdapter requires.
        container.addView(mylayout);
        return mylayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes pager_item's root view is a RelativeLayout; any other root type would
        // throw ClassCastException.
        container.removeView((RelativeLayout) object);
    }

    /**
     * Fills the current page step by step. Any missing key or wrong type throws, which is caught
     * at the end and only logged, so views set before that point keep their values and later ones
     * stay as inflated. For example, without "categories" the title and time are shown, but the
     * image, body and comments are not.
     */
    private void getLatestPost(JSONObject object) {
        try {
            Log.d("LOADING","LOADING"+object.toString());
            String
                    latestcontent = object.getString("content"),
                    latesttitle = object.getString("title"),
                    latestdate=object.getString("date");
            // The value is discarded, but a missing "excerpt" key still throws and stops the rest
            // of the fill.
            object.getString("excerpt");

            // The header image URL is read from the path thumbnail_images.full.url.
            JSONObject latestthumb_object=object.getJSONObject("thumbnail_images");
            JSONObject latestfull_object=latestthumb_object.getJSONObject("full");
            String latest_imageurl=latestfull_object.getString("url");

            detail_title_text.setText(latesttitle);
            detail_time.setText(getfinaldate(latestdate));

            Log.d("Success", "Success");

            JSONArray catarray = object.getJSONArray("categories");
            StringBuilder builder = new StringBuilder();
            // An empty array leaves catList empty and the builder at "", so the category line is
            // blank.
            if (catarray.length() != 0) {
                for (int j = 0; j < catarray.length(); j++) {
                    Main_Category catobject=new Main_Category();
                    JSONObject jobject = catarray.getJSONObject(j);
                    String label = jobject.getString("title");
                    Integer categoryid=jobject.getInt("id");
                    Log.d("ApiTITLEID",label+","+categoryid);
                    // Only "&amp;" is decoded. Other entities stay as written.
                    String finaltittle = label.replace("&amp;", "&");
                    catobject.setId(categoryid);
                    catobject.setTittle(finaltittle);
                    catList.add(catobject);
                    // Notifies after each added category, not once after the loop.
                    catadapter.notifyDataSetChanged();
                    builder.append("").append(finaltittle);
                    if (j != catarray.length() - 1) {
                        builder.append(",");
                    }
                }
            }
            detail_category_list.setText(builder.toString());
            Log.d("Success", "Success");

            Glide.with(mContext).load(latest_imageurl)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }

                    }).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.header_image).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).crossFade(1000)
                    .into(detail_image_url);

            Log.d("Success", "Success");
            detail_web_ontent.getSettings().setJavaScriptEnabled(true);
            detail_web_ontent.getSettings().setDefaultFontSize(14);

            String web_fulldata = "";
            // Each replace changes every occurrence, putting a full-width style just after the tag
            // name. For example, "<img src=x>" becomes "<img style='width:100%;height:auto;'
            // src=x>", so images, iframes and divs fit the WebView width.
            if (latestcontent.contains("<img")) {
                latestcontent = latestcontent.replace("<img", "<img style='width:100%;height:auto;'");
            }
            if (latestcontent.contains("<iframe")) {
                latestcontent = latestcontent.replace("<iframe", "<iframe style='width:100%;height:auto;'");
            }
            if (latestcontent.contains("<div")) {
                latestcontent = latestcontent.replace("<div", "<div style='width:100%;height:auto;'");
            }
            web_fulldata = latestcontent;
            Log.d("Detail Content", web_fulldata);

            // The HTML is loaded as a UTF-8 string with an empty base URL and an empty history
            // URL.
            detail_web_ontent.loadDataWithBaseURL("", web_fulldata, "text/html", "UTF-8", "");
            Log.d("Success", "Success");


            // The first pass keeps only top-level comments, those with parent 0. Each one is later
            // paired with the comments whose parent equals its id, so only one level of replies is
            // shown.
            JSONArray comment_array = object.getJSONArray("comments");
            Log.d("response_comments", ":" + comment_array.toString());
            for (int i = 0; i < comment_array.length(); i++) {
                JSONObject cobject = comment_array.getJSONObject(i);
                Integer parentvalue = cobject.getInt("parent");
                if (parentvalue == 0) {
                    Comments mainComments = new Comments();
                    mainComments.setId(cobject.getInt("id"));
                    mainComments.setName(cobject.getString("name"));
                    mainComments.setContent(cobject.getString("content"));
                    mainComments.setDate(cobject.getString("date"));
                    parent.add(mainComments);
                }
            }
            Log.d("MAINLENGTH", "" + parent.size());
            // Counts top-level comments only, so 3 comments with 5 replies between them shows "3
            // Comments".
            commentcount_txt.setText(String.valueOf(parent.size())+" Comments");
            for (int i = 0; i < parent.size(); i++) {
                Comments mainComment = parent.get(i);
                // A copy with the date turned into a relative label; the entry in parent keeps the
                // raw server date.
                Comments comments = new Comments();
                comments.setId(mainComment.getId());
                comments.setDate(getfinaldate(mainComment.getDate()));
                comments.setContent(mainComment.getContent());
                comments.setName(mainComment.getName());
                Log.d("SINGLEMAIN", "" + mainComment.getId());

                // Scans the whole comments array again for each top-level comment, collecting its
                // direct replies.
                JSONArray allComments = object.getJSONArray("comments");
                List<Replies> replyList = new ArrayList<>();
                for (int j = 0; j < allComments.length(); j++) {
                    JSONObject jsonObject2 = allComments.getJSONObject(j);
                    Integer pvalue = jsonObject2.getInt("parent");
                    Log.d("checkObjectID", "" + pvalue);
                    if (mainComment.getId() == jsonObject2.getInt("parent")) {
                        Replies replies = new Replies();
                        replies.setId(jsonObject2.getInt("id"));
                        replies.setName(jsonObject2.getString("name"));
                        replies.setContent(jsonObject2.getString("content"));
                        replies.setDate(getfinaldate(jsonObject2.getString("date")));
                        replies.setParentID(jsonObject2.getInt("parent"));
                        replyList.add(replies);
                    }
                }
                // One section per top-level comment: the header shows the comment and the items
                // show its replies.
                sectionAdapter.addSection(new ExpandableContactsSection(comments, replyList));
                sectionAdapter.notifyDataSetChanged();
            }
            Log.d("Success", "Success");
        }catch (Exception e){
            Log.d("EXCEPTION",e.toString());
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" as GMT+3 and measures the time elapsed until now. Under one day
     * it gives minutes or hours, and from one day on it gives a calendar date. For example, 90
     * seconds gives "1 minute ago", 2 h 30 min gives "2 hours ago", and 26 hours gives "dd MMM
     * yyyy".
     */
    public String getfinaldate(String myDATE) {
        //MULTI TIME ZONE DATEFORMAT
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));
        Date date = null;
        try {
            date = dateFormat.parse(myDATE);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date fixedDate = new Date();
        // A string not matching the pattern leaves date null, so this line throws
        // NullPointerException; inside getLatestPost that is caught and only logged.
        long diff = fixedDate.getTime() - date.getTime();
        // A day is 86,400,000 ms, which fits in an int. Each unit divides what remains after the
        // larger units are removed, so 9,000,000 ms gives 0 days, 2 hours and 30 minutes.
        int numOfDays = (int)(diff / (1000 * 60 * 60 * 24));
        int numOfHour = (int)((diff - (1000 * 60 * 60 * 24 * numOfDays)) / (1000* 60 * 60));
        int numOfMins = (int)(diff - (1000 * 60 * 60 * 24 * numOfDays) - (1000 * 60 * 60 * numOfHour)) / (1000 * 60);
        Log.d("log_tag","Hours: "+numOfHour+", Mins: "+numOfMins);
        String DateToStr = "";
        if(numOfDays==0){
            if(numOfHour==0){
                if(numOfMins==0){
                    DateToStr = "just now";
                }else if(numOfMins==1){
                    DateToStr = numOfMins+" minute ago";
                }
                else{
                    DateToStr = numOfMins+" minutes ago";
                }

            }else{
                if(numOfHour==1){
                    DateToStr = numOfHour+" hour ago";
                }else{
                    DateToStr = numOfHour+" hours ago";
                }

            }
        }else{
            // Dates older than a day are formatted in the device's default time zone and locale,
            // not in GMT+3.
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
            DateToStr = format.format(date);
        }
        return DateToStr;
    }

    /**
     * A comment section where the header, from comment_header, shows one top-level comment and
     * each comment_item row shows one of its replies.
     */
    private class ExpandableContactsSection extends StatelessSection {

        Comments comments;

        int position;
        List<Replies> list;
        boolean expanded = true;
        // The adapter of the page this section was built for, not the latest page's.
        SectionedRecyclerViewAdapter pageAdapter = sectionAdapter;

        ExpandableContactsSection(Comments comments, List<Replies> list) {
            super(new SectionParameters.Builder(R.layout.comment_item)
                    .headerResourceId(R.layout.comment_header)
                    .build());

            this.list = list;
            this.comments = comments;
            this.position = position;
        }

        @Override
        public int getContentItemsTotal() {
            // While expanded is true every reply is shown; otherwise the section has only its
            // header.
            return expanded ? list.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Here position counts only within this section's reply rows, starting at 0.
            Replies reply = list.get(position);
            itemHolder.rname_txt.setText(reply.getName());
            itemHolder.rtime_txt.setText(reply.getDate());
            // From API 24 the compact HTML mode is used; older devices use the one-argument
            // fromHtml.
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
            // The reply area is hidden for a comment with no replies.
            if (list.size() == 0) {
                headerHolder.reply_lay.setVisibility(View.GONE);
            } else {
                headerHolder.reply_lay.setVisibility(View.VISIBLE);
            }

            headerHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redraws the comment list of the page this section belongs to.
                    pageAdapter.notifyDataSetChanged();

                }
            });
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {

            /**
             * Keeps the lookups of the reply row's views so each bind can reuse them.
             */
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


        private class HeaderViewHolder extends RecyclerView.ViewHolder {

            /**
             * Keeps the header's views, including reply_lay, whose visibility depends on the reply
             * count.
             */
            private final View rootView;
            private final TextView cname_txt;
            private final TextView ctime_txt;
            private final TextView comment_txt;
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
