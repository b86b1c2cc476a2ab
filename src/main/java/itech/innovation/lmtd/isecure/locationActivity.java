/*
 * Shows two tabs, Share Location and Find People, in a ViewPager linked to a TabLayout, and
 * publishes the running instance in the static cn.
 */
package itech.innovation.lmtd.isecure;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

public class locationActivity extends AppCompatActivity {

    public static locationActivity cn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cn is set first and never cleared here, so it points at the last instance created.
        cn = this;
        setContentView(R.layout.activity_tabs);

        ViewPager viewPager = findViewById(R.id.viewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.AddFragment(new FragmentShare(), "Share Location");
        adapter.AddFragment(new FragmentView(), "Find People");
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }
}
