/*
 * Lists topics not yet chosen and moves a tapped one into the saved selection. Each card's click
 * listener appends an {id, name} object to the JSON array stored under CATSTRING in the
 * CYPRUS_MAIL preferences, then drops the item from the shown list. The stored array is the same
 * one CategoryRemoveAdapter filters when a topic is removed.
 */
package com.calvilio.news.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilio.news.R;
import com.calvilio.news.utilities.Main_Category;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

    private List<Main_Category> AwardList;
    private Context context;
    /**
     * Looked up again on every click rather than once in the constructor.
     */
    SharedPreferences sharedPreferences;

    public class MyViewHolder extends RecyclerView.ViewHolder {


        public TextView category_txt;
        public CardView cat_card;

        public MyViewHolder(View view) {
            super(view);

            category_txt = (TextView) view.findViewById(R.id.category_txt);
            cat_card=(CardView)view.findViewById(R.id.cat_card);

        }
    }

    public CategoryAdapter(List<Main_Category> moviesList, Context context) {
        this.AwardList = moviesList;
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_addcategory, parent, false);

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

        // The listener keeps the position from this bind. After a removal, notifyDataSetChanged
        // rebinds every visible row, so each card then carries its new position.
        holder.cat_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedPreferences=context.getSharedPreferences("CYPRUS_MAIL",Context.MODE_PRIVATE);
                    String sharedcat=sharedPreferences.getString("CATSTRING","EMPTY");

                // "EMPTY" is the default when CATSTRING was never saved. In that case a new
                // one-element array such as [{"id":3,"name":"Sports"}] is written instead of
                // parsing the stored text.
                if (sharedcat.equals("EMPTY")){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id",awd.getId());
                        jsonObject.put("name",awd.getTittle());

                        JSONArray array = new JSONArray();
                        array.put(jsonObject);

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("CATSTRING", array.toString());
                        // commit writes synchronously, so the stored string is updated before the
                        // item leaves the list.
                        editor.commit();

                        AwardList.remove(position);
                        notifyDataSetChanged();

                        Toast.makeText(context,"Added Successfully",Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {

                    // If the stored text is not a JSON array, the constructor throws and the catch
                    // only logs, so neither the preferences nor the list change.
                    JSONArray existingArray = null;
                    try {
                        existingArray = new JSONArray(sharedcat);

                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("id",awd.getId());
                        jsonObject2.put("name",awd.getTittle());

                        // The new topic goes at the end of the array, and its id is not checked
                        // against the entries already stored.
                        existingArray.put(jsonObject2);

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("CATSTRING", existingArray.toString());
                        editor.commit();

                        AwardList.remove(position);
                        notifyDataSetChanged();

                        Toast.makeText(context,"Added Successfully",Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

}
