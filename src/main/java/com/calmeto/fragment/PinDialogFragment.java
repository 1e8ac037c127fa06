/*
 * Inflates the pin layout as the dialog's content, then runs initViews and initViewsWithData on it
 * in that order. DialogAdapter reports number presses to it through buttonClick, passing the
 * pressed position.
 */
package com.calmeto.fragment;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calmeto.R;
import com.calmeto.adapter.DialogAdapter;
import com.calmeto.modal.PinData;

import java.util.ArrayList;
import java.util.List;

/**
 * PIN dialog; receives number button clicks from DialogAdapter through AdapterInterface.
 */
public class PinDialogFragment extends DialogFragment implements DialogAdapter.AdapterInterface {

    private RecyclerView mRecyclerView;
    /**
     * All four slots are null until fields are assigned to them.
     */
    private EditText[] allPin;
    private DialogAdapter adapter;
    /**
     * Starts empty, and addData appends to it, so each call to addData adds nine more entries.
     */
    private List<PinData> pinDataList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pin, container, false);
        initViews(v);
        initViewsWithData(v);


        return v;
    }

    private void initViews(View v) {
        // Room for four PIN fields.
        allPin = new EditText[4];
    }

    private void initViewsWithData(View v) {
    }

    @Override
    public void buttonClick(int position) {

    }

    /**
     * Appends numbers in ascending order, so list index i holds number i + 1; for example, index 0
     * holds 1 and index 8 holds 9.
     */
    private void addData() {

        // Builds PinData 1 to 9; the bound excludes 10, giving nine entries.
        for (int number = 1; number < 10; number++) {
            pinDataList.add(new PinData(number));
        }


    }
}
