/*
 * Shows each Main_Category title as a plain text row inflated from single_category, with no click
 * handling. The caller's list is held by reference, so getItemCount and onBindViewHolder always
 * read its current contents.
 */
package com.calvilio.news.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvilio.news.R;
import com.calvilio.news.utilities.Main_Category;

import java.util.List;

public class DetailCategoryAdapter extends RecyclerView.Adapter<DetailCategoryAdapter.MyViewHolder> {

    private List<Main_Category> AwardList;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {


        public TextView detailcat_txt;


        public MyViewHolder(View view) {
            super(view);

            detailcat_txt=(TextView)view.findViewById(R.id.detailcat_txt);

        }
    }

    public DetailCategoryAdapter(List<Main_Category> moviesList, Context context) {
        this.AwardList = moviesList;
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return AwardList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Only the title is used; no other field of the category reaches this row.
        Main_Category awd = AwardList.get(position);

       holder.detailcat_txt.setText(awd.getTittle());

    }

}
