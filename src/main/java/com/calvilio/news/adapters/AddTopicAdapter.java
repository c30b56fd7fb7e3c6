/*
 * Binds a list of Main_Category topics to cards inflated from single_addcategorylistview.
 * onCreateViewHolder finds the three child views once per holder, and onBindViewHolder sets each
 * card's added marker, background colour and HTML title from the item at that position.
 */
package com.calvilio.news.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvilio.news.R;
import com.calvilio.news.utilities.Main_Category;

import java.util.List;

public class AddTopicAdapter extends RecyclerView.Adapter<AddTopicAdapter.MyViewHolder> {

    /**
     * The caller's list is held by reference, not copied. getItemCount and every bind read it
     * live, so any change to it needs a notify call before the list shows it.
     */
    private List<Main_Category> AwardList;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {


        public TextView category_txt;
        public CardView single_card;
        public RelativeLayout added_layout;

        public MyViewHolder(View view) {
            super(view);

            category_txt = (TextView) view.findViewById(R.id.category_txt);
            single_card = (CardView) view.findViewById(R.id.cat_card);
            added_layout= (RelativeLayout) view.findViewById(R.id.added_layout);

        }
    }

    public AddTopicAdapter(List<Main_Category> moviesList, Context context) {
        this.AwardList = moviesList;
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_addcategorylistview, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return AwardList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Main_Category awd = AwardList.get(position);

        // Both branches set visibility because holders are recycled; without the else, a reused
        // card would keep another topic's marker.
        if (awd.getAdded()) {
            holder.added_layout.setVisibility(View.VISIBLE);
        }
        else {
            holder.added_layout.setVisibility(View.GONE);
        }

        // Items whose parent is 0 get a grey card and all others get a white one.
        if (awd.getParent()==0){
            holder.single_card.setCardBackgroundColor(Color.parseColor("#C7C7CC"));
        }
        else {
            holder.single_card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // The title is parsed as HTML, so entities and tags in it render as formatted text rather
        // than raw markup.
        Spanned sp=Html.fromHtml(awd.getTittle());

        holder.category_txt.setText(sp);

    }

    /**
     * Lowercases the text, splits it on single spaces and capitalises each word's first letter,
     * adding a space after every word, so "hello WORLD" gives "Hello World ". An empty string, or
     * two spaces in a row, yields an empty word, and substring(0, 1) on it throws
     * StringIndexOutOfBoundsException.
     */
    public String changeCase(String inputString) {

        String[] x = inputString.toLowerCase().split(" ");

        StringBuilder sb = new StringBuilder();

        for (String s : x) {
            String cap = s.substring(0, 1).toUpperCase() + s.substring(1);
            sb.append(cap + " ");
        }

        return sb.toString();

    }

}
