/*
 * The second of three guide pages; it only inflates a fixed layout and keeps no state.
 */
package cn.lannorex.parking.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lannorex.parking.R;

/**
 * Guide page 2 of 3.
 */
public class SecondFragment extends Fragment {

    /**
     * Factory that passes no arguments, so the system can also recreate the fragment through its
     * empty constructor.
     */
    public static SecondFragment newInstance() {
        return new SecondFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_second, container, false);
    }
}
