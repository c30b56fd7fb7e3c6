/*
 * Binds a list of Posts into single_posts cards for the home feed, using the layout's default
 * colours instead of a title-driven scheme. Each bind fills the header, time and category from
 * HTML and loads the thumbnail with Glide. Tapping the category always opens CategoryPost unless
 * the category reads "null", with no check against a current category. Tapping the card stores the
 * post's news array in the "CYPRUS_MAIL" preferences and opens SwipeNewsDetailActivity titled "TOP
 * STORIES" at the unshifted adapter position.
 */
package com.calvilio.news.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvilio.news.CategoryPost;
import com.calvilio.news.R;
import com.calvilio.news.SwipeNewsDetailActivity;
import com.calvilio.news.utilities.Posts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Post_Home_Adapter extends RecyclerView.Adapter<Post_Home_Adapter.MyViewHolder> {

    /**
     * The caller's list is held by reference; getItemCount reads its size on each call.
     */
    private List<Posts> AwardList;
    private Context context;
    public Post_Home_Adapter(List<Posts> AwardList, Context context){
        this.AwardList=AwardList;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return AwardList.size();
    }

    @Override
    public void onBindViewHolder(final Post_Home_Adapter.MyViewHolder holder, final int position) {
        final Posts post=AwardList.get(position);

        // Any failure reading the "date" or "modified" fields is swallowed by the outer catch so
        // binding continues.
        try {

            String date_of_post=post.getPostObject().getString("date");
            String modified_date_of_post=post.getPostObject().getString("modified");


            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date postDate=dateFormat.parse(date_of_post);
                Date modiDate=dateFormat.parse(modified_date_of_post);


                // Both branches hide m_layout, so it is hidden whenever both dates parse; on a
                // ParseException it keeps its earlier visibility from a recycled bind.
                if (modiDate.getTime()>postDate.getTime()){
                    holder.m_layout.setVisibility(View.GONE);
                }
                else {

                    holder.m_layout.setVisibility(View.GONE);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        catch (Exception e){

        }


        Spanned header=Html.fromHtml(post.getHeader());
        holder.title_txt.setText(header);
        holder.time_txt.setText(post.getTime());
        Spanned category=Html.fromHtml(post.getCategory());

        // A category serialised as "null" is shown as "--" and blocks navigation in the click
        // handler.
        if (category.toString().equalsIgnoreCase("null")){
            holder.category_txt.setText("--");
        }
        else {
            holder.category_txt.setText(category);
        }

        // The listener returns false in both callbacks so Glide keeps its default handling; the
        // image is loaded at full size, centre-cropped, disk-cached in all forms and faded in over
        // 1000 ms.
        Glide.with(context)
                .load(post.getThumbimage())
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
                .diskCacheStrategy( DiskCacheStrategy.ALL )
                .placeholder(R.drawable.postimage)
                .override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                .crossFade(1000)

                .into(holder.post_img);
        holder.post_img.requestLayout();

        holder.category_txt.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                try{


                    // The category text is decoded again here because the handler runs later and
                    // reads the post, not the bound view.
                    if (Html.fromHtml(post.getCategory()).toString().equalsIgnoreCase("null")){
                        Toast.makeText(context,"Category not specified",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        int catId=post.getCatid();
                        Intent intent = new Intent(context, CategoryPost.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("TITLE", Html.fromHtml(post.getCategory()).toString());
                        // CategoryPost gets the decoded name as TITLE and the category id as a
                        // string under ID; FLAG_ACTIVITY_NEW_TASK is set so the start works from
                        // any context, while the Activity cast for the transition still needs an
                        // Activity and is caught below on failure.
                        bundle.putString("ID", String.valueOf(catId));

                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                }
                catch (Exception e){
                    Log.d("ExceptionCategory",""+e.toString());
                }
            }
        });

        holder.single_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                        Log.d("PASSEDARRAY", post.getNewsarray().toString());
                        ImageView m_image = (ImageView) view.findViewById(R.id.post_img);

                    SharedPreferences sharedPreferences = context.getSharedPreferences(
                            "CYPRUS_MAIL", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The news array travels to the detail screen through preferences under ARRAY;
                    // commit is synchronous, so it is written before the activity starts.
                    editor.putString("ARRAY", post.getNewsarray().toString());
                    editor.commit(); // commit changes

                    String listLayout = sharedPreferences.getString("LAYOUT", "NORMAL");

                        Intent intent = new Intent(context, SwipeNewsDetailActivity.class);

                        Bundle bundle = new Bundle();
                        // The detail screen title is fixed here rather than taken from a
                        // constructor argument.
                        bundle.putString("TOOLBARNAME", "TOP STORIES");

                        // Both branches send the same value, so the card at position 3 sends "3"
                        // in either layout; PostAdapter instead adds one outside COMPACT.
                        if (listLayout.equals("COMPACT")) {
                            bundle.putString("POSITION", String.valueOf(position));
                            Log.d("positionget", "" + position);
                        } else {
                            bundle.putString("POSITION", String.valueOf(position));
                            Log.d("positionget", "" + position);
                        }


                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);


                        ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                }
                catch (Exception error) {
                    error.printStackTrace();
                }
            }
        });

    }

    @Override
    public Post_Home_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_posts, parent, false);

        return new Post_Home_Adapter.MyViewHolder(view);
    }

    /**
     * Caches the row's child views once per inflation so binds reuse them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        public ImageView post_img;
        public TextView title_txt, time_txt,category_txt;
        public CardView single_card;
        public RelativeLayout m_layout;

        public MyViewHolder(View itemView) {
            super(itemView);
            post_img=(ImageView)itemView.findViewById(R.id.post_img);
            title_txt=(TextView)itemView.findViewById(R.id.title_txt);
            time_txt=(TextView)itemView.findViewById(R.id.time_txt);
            category_txt=(TextView)itemView.findViewById(R.id.category_txt);
            single_card=(CardView)itemView.findViewById(R.id.single_card);
            m_layout=(RelativeLayout)itemView.findViewById(R.id.m_layout);

        }
    }

    /**
     * Lowercases the text and capitalises each space-separated word, appending a space after each,
     * so "TOP STORIES" becomes "Top Stories "; an empty word from consecutive spaces makes
     * substring(0, 1) throw.
     */
    public String changeCase(String s){
        s = s.toLowerCase();
        String[] strings = s.split(" ");
        s = "";
        for (String s1 : strings) {
            s1 = s1.substring(0, 1).toUpperCase() + s1.substring(1);
            s += s1+" ";
        }
        return s;
    }
}
