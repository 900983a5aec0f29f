// Stand-in for Google Maps' SupportMapFragment: a support fragment that shows a plain green box
// with the word "Map" and holds one stand-in GoogleMap.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView box = new TextView(getActivity());
        box.setText("Map");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.WHITE);
        box.setBackgroundColor(Color.rgb(0x4c, 0x8c, 0x4a));
        return box;
    }

    public GoogleMap getMap() {
        // This is never null, unlike the real getMap, which gives null until the map is ready.
        return map;
    }
}
