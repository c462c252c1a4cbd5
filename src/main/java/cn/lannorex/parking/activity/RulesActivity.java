/*
 * Shows a rules image full screen. It loads the URI given in the attach extra into a
 * SimpleDraweeView and closes when the finish button is tapped. BerthActivity builds that URI from
 * ConstantUtil.RESOURCE_ADDRESS and its first attachment path.
 */
package cn.lannorex.parking.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import cn.lannorex.parking.R;
import cn.lannorex.parking.view.BottomBar;

import com.facebook.drawee.view.SimpleDraweeView;

public class RulesActivity extends AppCompatActivity
{
    private ImageView mFinish;
    private BottomBar mBottomBar;
    private SimpleDraweeView mImage;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);

        mFinish = findViewById(R.id.activity_rules_finish);
        mImage = findViewById(R.id.activity_rules_image);

        mFinish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Uri.parse is given the extra directly, so the activity needs attach in its Intent to
        // display anything.
        Uri uri = Uri.parse(getIntent().getStringExtra("attach"));
        mImage.setImageURI(uri);

    }
}
