/*
 * The final guide page. It inflates its layout and wires the enter button to open MapActivity and
 * then finish the hosting activity, which removes the guide from the back stack.
 */
package cn.lannorex.parking.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lannorex.parking.R;
import cn.lannorex.parking.activity.MapActivity;

/**
 * Last guide page. Its button enters the app and closes the guide.
 */
public class ThirdFragment extends Fragment {

    public static ThirdFragment newInstance() {
        return new ThirdFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_third, container, false);
        // The listener is set again on each onCreateView, because the pager may rebuild this
        // fragment's view.
        view.findViewById(R.id.fragment_third_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is started before finish, while the hosting activity is still alive to
                // launch it.
                startActivity(new Intent(getActivity(), MapActivity.class));
                getActivity().finish();
            }
        });
        return view;
    }
}
