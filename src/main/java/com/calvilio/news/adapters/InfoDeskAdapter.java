/*
 * Binds a list of InfoDesk entries to rows inflated from single_infodesk, each row showing only
 * the entry's title. The caller's list is kept by reference, so getItemCount and onBindViewHolder
 * read its current contents, and a change to it needs a notify call to appear.
 */
package com.calvilio.news.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvilio.news.R;
import com.calvilio.news.utilities.InfoDesk;

import java.util.List;

public class InfoDeskAdapter extends RecyclerView.Adapter<InfoDeskAdapter.MyViewHolder> {

    private List<InfoDesk> AwardList;
    private Context context;

    SharedPreferences sharedPreferences;


    public class MyViewHolder extends RecyclerView.ViewHolder {


        public TextView info_txt;

        public MyViewHolder(View view) {
            super(view);

            // Looked up once per holder, so a recycled row does not search its view tree again on
            // every bind.
            info_txt = (TextView) view.findViewById(R.id.info_txt);
         }
    }

    public InfoDeskAdapter(List<InfoDesk> moviesList, Context context) {
        this.AwardList = moviesList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_infodesk, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return AwardList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final InfoDesk awd = AwardList.get(position);
        holder.info_txt.setText(awd.getTitle());

    }


}
