// Replacement of the maker's library: place search as the user types. It watches the text field,
// asks GoogleApiClientHelper for predictions, shows them in the RecyclerView, and on a tap asks
// for the place's details (coordinates and address).
package com.utilities;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.addressfetching.LocationModelFull;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends RecyclerView.Adapter<AutoCompleteAdapter.ViewHolder> {

    private final Context context;
    private final EditText input;
    private final GoogleApiClientHelper helper;
    private final Gson gson = new Gson();
    private final List<LocationModelFull.LocationModel> predictions = new ArrayList<>();
    private final List<String> placeIds = new ArrayList<>();
    private AutoCompleteListener autoCompleteListener;

    public AutoCompleteAdapter(Context context, EditText input, RecyclerView recyclerView, GoogleApiClientHelper helper) {
        this.context = context;
        this.input = input;
        this.helper = helper;
        if (recyclerView.getLayoutManager() == null) recyclerView.setLayoutManager(new LinearLayoutManager(context));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    public void setAutoCompleteListener(AutoCompleteListener autoCompleteListener) {
        this.autoCompleteListener = autoCompleteListener;
    }

    private void search(final String query) {
        if (query.isEmpty()) {
            setPredictions(null);
            return;
        }
        if (autoCompleteListener != null) autoCompleteListener.getPrediction(query);
        helper.getAutocompletePredictions(query, new GoogleApiClientHelper.PlacesListener() {
            @Override
            public void onPlacesResult(JsonElement data) {
                // A reply for text the user has changed since is dropped.
                if (query.equals(input.getText().toString().trim())) setPredictions(data);
            }
        });
    }

    private void setPredictions(JsonElement data) {
        predictions.clear();
        placeIds.clear();
        if (data != null && data.isJsonArray()) {
            for (JsonElement item : data.getAsJsonArray()) {
                predictions.add(gson.fromJson(item, LocationModelFull.LocationModel.class));
                placeIds.add(item.getAsJsonObject().get("place_id").getAsString());
            }
        }
        notifyDataSetChanged();
        if (autoCompleteListener != null) autoCompleteListener.onPredictionResult(new ArrayList<>(predictions));
    }

    private void getDetail(int position) {
        if (autoCompleteListener != null) autoCompleteListener.getPredicationDetail(predictions.get(position));
        helper.getPlaceDetails(placeIds.get(position), new GoogleApiClientHelper.PlacesListener() {
            @Override
            public void onPlacesResult(JsonElement data) {
                LocationModelFull.LocationModel place = data != null && data.isJsonObject()
                        ? gson.fromJson(data, LocationModelFull.LocationModel.class) : null;
                if (autoCompleteListener != null) autoCompleteListener.onPredicationDetailResult(place);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(predictions.get(position).getFulladdress());
    }

    @Override
    public int getItemCount() {
        return predictions.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        final TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(android.R.id.text1);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) getDetail(position);
                }
            });
        }
    }

    public interface AutoCompleteListener {
        void getPrediction(String query);

        void onPredictionResult(List<LocationModelFull.LocationModel> list);

        void getPredicationDetail(LocationModelFull.LocationModel locationModel);

        void onPredicationDetailResult(LocationModelFull.LocationModel locationModel);
    }
}
