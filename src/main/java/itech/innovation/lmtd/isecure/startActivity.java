/*
 * Shows the onboarding slides from SlideAdapter in a ViewPager. The button opens LoginActivity and
 * finishes this screen.
 */
package itech.innovation.lmtd.isecure;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Onboarding: the slides of SlideAdapter, then on to login.
 */
public class startActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new SlideAdapter(this));
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(startActivity.this, LoginActivity.class));
                // Because this screen finishes, Back from login doesn't return to the slides.
                finish();
            }
        });
    }
}
