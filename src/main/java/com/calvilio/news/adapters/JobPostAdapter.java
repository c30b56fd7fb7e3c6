/*
 * Shows a list of Posts as job cards in a RecyclerView, where each card opens its post in
 * CommonWebView_Activity when tapped. onCreateViewHolder inflates singlejoblayout, and
 * MyViewHolder looks up the card's views once so each bind can reuse them. onBindViewHolder then
 * fills those views from the Posts entry at that position and loads its thumbnail with Glide. The
 * click handler casts the Context to an Activity, so the adapter must be built with an Activity.
 */
package com.calvilio.news.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvilio.news.CommonWebView_Activity;
import com.calvilio.news.R;
import com.calvilio.news.utilities.Posts;

import java.util.List;

public class JobPostAdapter extends RecyclerView.Adapter<JobPostAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied, so the caller's later changes show here once the adapter is
     * notified.
     */
    private List<Posts> AwardList;
    private Context context;
    private String title;
    public JobPostAdapter(List<Posts> postsList, Context context, String title) {
        this.AwardList = postsList;
        this.context = context;
        this.title = title;
    }

    @Override
    public int getItemCount() {
        return AwardList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Final so the click listener below keeps the post for this bind; a later rebind of the
        // same holder sets a new listener.
        final Posts localAwards = AwardList.get(position);
        // maintitle may hold HTML entities or tags, which Html.fromHtml turns into styled text;
        // the other two fields are shown raw.
        Spanned jobTitle = Html.fromHtml(localAwards.getMaintitle());
        holder.jobtitle_txt.setText(jobTitle);
        holder.jobcompany_txt.setText(localAwards.getTitle());
        holder.joblocation_txt.setText(localAwards.getContent());

        // Both callbacks return false, so Glide still sets the image or the error state itself.
        // SIZE_ORIGINAL loads the image at full size, and the placeholder shows until loading
        // ends.
        Glide.with(context).load(localAwards.getThumbimage()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }

        }).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.postimage).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).crossFade(1000)
                .into(holder.post_img);

        holder.post_img.requestLayout();

        holder.single_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer gets the post's main title under NAME and its header value under URL.
                Intent i = new Intent(context, CommonWebView_Activity.class);
                Bundle b = new Bundle();
                b.putString("NAME", localAwards.getMaintitle());
                b.putString("URL", localAwards.getHeader());
                i.putExtras(b);
                // After starting the viewer, the context is cast to Activity to set the
                // transition; a non-Activity context throws ClassCastException here.
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.singlejoblayout, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView jobtitle_txt, jobcompany_txt, joblocation_txt;
        public ImageView post_img;
        public CardView single_card;

        public MyViewHolder(View view) {
            super(view);
            post_img = (ImageView) view.findViewById(R.id.post_img);
            jobtitle_txt = (TextView) view.findViewById(R.id.jobtitle_txt);
            jobcompany_txt = (TextView) view.findViewById(R.id.jobcompany_txt);
            joblocation_txt = (TextView) view.findViewById(R.id.joblocation_txt);
            single_card = (CardView) view.findViewById(R.id.single_card);

        }
    }
    /**
     * Lowercases the text, splits it on single spaces, and capitalises the first letter of each
     * word, adding a space after every word. For example, "SENIOR java DEV" becomes "Senior Java
     * Dev ", with a trailing space.
     */
    public String changeCase(String original_string){

        String new_string="";

        String[] words=original_string.toLowerCase().split(" ");

        for(String word:words){
            new_string+= word.substring(0,1).toUpperCase()+word.substring(1) + " ";
        }
        return new_string;
    }
}
