/*
 * Shows one map item in a dialog; tapping its title row moves the main activity's map to the
 * item's position. newInstance keeps the item in a field. The callbacks run in order: onCreateView
 * inflates dialog_fixed_alert, onViewCreated finds the title row, and onStart, which the framework
 * calls after them, attaches this dialog as its click listener. onClick then sends taps on that
 * row to onItemClicked.
 */
package com.pelvevex.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltevo.f.session.GeoPoint;
import com.pelvevex.R;
import com.pelvevex.globals.AppGlobals;
import com.pelvevex.map.MapItem;

public class FixedAlertDialogFragment<E extends MapItem> extends DialogFragment
        implements View.OnClickListener {

    private E item;
    private View itemView;

    public static <E extends MapItem> FixedAlertDialogFragment newInstance(E item) {

        FixedAlertDialogFragment<E> itemDialog = new FixedAlertDialogFragment<>();
        itemDialog.item = item;

        return itemDialog;
    }

    private void onItemClicked() {
        try {

            // A dialog made without an item only logs the click and does not move the map.
            if (item == null) {
                AppGlobals.log("dialog without alert");

            } else {
                GeoPoint p = item.getPosition();
                AppGlobals.getInstance().getActivity().focusOn(p);
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {

                case R.id.dialogFixedItemTitleRow: {

                    onItemClicked();
                }
                break;
            }
        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super view is replaced by the inflated layout; if inflation throws, the super result
        // is returned instead.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        try {

            v = inflater.inflate(R.layout.dialog_fixed_alert, container, false);

        } catch (Throwable t) {
            AppGlobals.logError(t);
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        try {

            // itemView was looked up in onViewCreated, which runs before onStart, so the listener
            // goes onto the inflated title row.
            itemView.setOnClickListener(this);

        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {

            itemView = view.findViewById(R.id.dialogFixedItemTitleRow);


        } catch (Throwable t) {
            AppGlobals.logError(t);
        }
    }
}
