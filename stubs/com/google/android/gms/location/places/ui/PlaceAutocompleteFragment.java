// Stand-in for Google Play services' com.google.android.gms.location.places.ui.PlaceAutocompleteFragment:
// a fragment holding one search field (id place_autocomplete_search_input, as in the real library).
// When the user finishes typing (the field's editor action), the text is looked up with Android's
// Geocoder and the first address found is handed to the listener as a Place; when nothing is found
// or the lookup fails, the listener gets onError.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class PlaceAutocompleteFragment extends Fragment {
    private PlaceSelectionListener m_tListener;

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        m_tListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final EditText searchInput = new EditText(inflater.getContext());
        searchInput.setId(inflater.getContext().getResources().getIdentifier(
                "place_autocomplete_search_input", "id", inflater.getContext().getPackageName()));
        searchInput.setSingleLine(true);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                lookUp(v.getText().toString());
                return true;
            }
        });
        // The field sits in a root of its own, as in the library: a <fragment> tag gives the root
        // the tag's id.
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(searchInput);
        return root;
    }

    private void lookUp(String text) {
        if (m_tListener == null) {
            return;
        }
        try {
            List<Address> found = new Geocoder(getActivity()).getFromLocationName(text, 1);
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : text;
                m_tListener.onPlaceSelected(new Place(line,
                        new LatLng(address.getLatitude(), address.getLongitude())));
            } else {
                m_tListener.onError(new Status(13, "No place found for " + text));
            }
        } catch (Exception e) {
            m_tListener.onError(new Status(8, String.valueOf(e)));
        }
    }
}
