/*
 * Shows a list of PinData as buttons in a RecyclerView, each labelled with its number. Tapping a
 * button reports its adapter position to the AdapterInterface listener, which comes from the
 * constructor or from setListener.
 */
package com.calmeto.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calmeto.R;
import com.calmeto.modal.PinData;

import java.util.ArrayList;
import java.util.List;

public class DialogAdapter extends RecyclerView.Adapter<DialogAdapter.MyViewHolder> {


    /**
     * The constructor replaces this list with the caller's own list, so the caller's later changes
     * show up here once the adapter is notified.
     */
    List<PinData> pinDataList = new ArrayList<>();
    Context context;
    private AdapterInterface adapterInterface;

    public DialogAdapter(List<PinData> pinDataList, Context context, AdapterInterface adapterInterface) {
        this.pinDataList = pinDataList;
        this.context = context;
        this.adapterInterface = adapterInterface;

    }

    public void setListener(AdapterInterface listener){
        this.adapterInterface = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pin_views, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
       // The position is kept in a final local for the click listener. The listener field itself
       // is read at click time, so setListener also affects rows that are already bound.
       final int index = position;
        final PinData data = pinDataList.get(position);

        // Joining with "" makes a string, so setText never treats the number as a string resource
        // id.
        holder.numBtn.setText(data.getNo() + "");
        holder.numBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              adapterInterface.buttonClick(index);
            }
        });


    }

    @Override
    public int getItemCount() {
        return pinDataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private Button numBtn;
        public MyViewHolder(View itemView) {
            super(itemView);

            numBtn = itemView.findViewById(R.id.text_text_pin);

        }
    }

    public interface AdapterInterface {
        void buttonClick(int position);
    }

}
