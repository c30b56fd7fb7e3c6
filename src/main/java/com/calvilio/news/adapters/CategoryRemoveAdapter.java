/*
 * Lists the user's chosen topics and removes one from the saved selection when its remove icon is
 * tapped. The click handler deletes the preference keyed by the topic id and rewrites the
 * CATSTRING array without that id. It then drops the row, and when the array is empty it calls
 * shownopost on the hosting MyTopicsFragment.
 */
package com.calvilio.news.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilio.news.R;
import com.calvilio.news.fragment.MyTopicsFragment;
import com.calvilio.news.utilities.Main_Category;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRemoveAdapter extends RecyclerView.Adapter<CategoryRemoveAdapter.MyViewHolder> {
    SharedPreferences sharedPreferences;
    /**
     * Must be a MyTopicsFragment, because the click handler casts it once the selection empties;
     * any other type throws ClassCastException there.
     */
    Fragment fragment;
    private Context context;
    private List<Main_Category> AwardList;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView removecat_img;
        public TextView category_txt;
        public CardView cat_card;

        public MyViewHolder(final View view) {
            super(view);

            removecat_img = (ImageView) view.findViewById(R.id.removecat_img);
            category_txt = (TextView) view.findViewById(R.id.category_txt);
            cat_card = (CardView) view.findViewById(R.id.cat_card);

        }
    }

    public CategoryRemoveAdapter(List<Main_Category> moviesList, Context context,Fragment fragment) {
        this.AwardList = moviesList;
        this.context = context;
        this.fragment=fragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_removecategory, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return AwardList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Main_Category awd = AwardList.get(position);

        holder.category_txt.setText(awd.getTittle());

        holder.removecat_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sharedPreferences = context.getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE);
                // Removes a separate key named by the id, so id 12 clears the key "12". This runs
                // before CATSTRING is parsed, so it happens even when parsing then fails.
                sharedPreferences.edit().remove(String.valueOf(awd.getId())).commit();

                String shared_cat = sharedPreferences.getString("CATSTRING", "EMPTY");


                try {
                    // With no saved selection the default "EMPTY" is not valid JSON. The
                    // constructor throws, the catch only logs, and the list stays unchanged.
                    JSONArray existingArray = new JSONArray(shared_cat);

                    // Copies every entry whose id differs, so all entries with the tapped id are
                    // dropped, duplicates included; ids [3, 7, 3] with id 3 become [7].
                    JSONArray mainArray = new JSONArray();
                    for (int j = 0; j < existingArray.length(); j++) {
                        JSONObject jsonObject = existingArray.getJSONObject(j);
                        if (jsonObject.getInt("id") != awd.getId()) {
                            mainArray.put(jsonObject);
                        }
                    }

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("CATSTRING", mainArray.toString());
                    editor.commit();

                    // The row is removed by the position captured at bind time, and
                    // notifyDataSetChanged below rebinds the remaining rows with their new
                    // positions.
                    AwardList.remove(position);

                    // The empty state is decided by the saved array rather than by AwardList, so
                    // it follows what is stored.
                    if (mainArray.length()==0){
                        ((MyTopicsFragment)fragment).shownopost();
                    }

                    notifyDataSetChanged();


                    // Anchored to the tapped icon, with the same red background and white text as
                    // the snackbar in Weather.
                    Snackbar snackbar = Snackbar.make(view, "Removed Successfully", Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.parseColor("#C40034"));
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

}
