/*
 * Supplies the pages of an onboarding pager, one page per slide. Each page is inflated from
 * slide_layout and filled with the image, heading and description found at the same index of three
 * parallel arrays. The pager adds and removes the page views through instantiateItem and
 * destroyItem.
 */
package itech.innovation.lmtd.isecure;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class SlideAdapter extends PagerAdapter{

    Context context;
    LayoutInflater layoutInflater;


    public int[] slide_images= {
            R.drawable.virus_scan_shield,
            R.drawable.emergency_safety,
            R.drawable.smart_siren,
            R.drawable.sim_replacement_alert,
            R.drawable.location_finder,
            R.drawable.smart_backup,
            R.drawable.secret_snap
    };

    public String[] slide_headings= {
            "Virus Scan",
            "Emergency Safety",
            "Smart Siren",
            "SIM Replace Alert",
            "Location Finder",
            "Smart Backup",
            "Secret Snap"
    };

    public String[] slide_descs= {
            "iSecure Makes Your Mobile Safe & Secure",
            "Press Power Button Three Times To Notify Your Family/Friends",
            "Your lost phone or silent phone will be played via a message easily",
            "You can easily find the new SIM number used on your stolen phone",
            "You Can Easily Share Your Location With Permission To Special Persons",
            "Save Your Desired Number Through The Smart Backup",
            "Automatically captures and saves photos when someone tries to unlock your device or your locked applications"
    };

    public SlideAdapter(Context context) {
        this.context= context;
    }

    @Override
    public int getCount() {
        // The count is taken from the headings alone, so slide_images and slide_descs need at
        // least as many entries in the same order. Otherwise instantiateItem indexes past their
        // end or pairs the wrong text with a picture.
        return slide_headings.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view,@NonNull Object o) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is all the matching needs.
        return view== o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The inflater is fetched again for every page and stored in the field, which only this
        // method reads.
        layoutInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added to the container explicitly below, once
        // its contents are set.
        View view= layoutInflater.inflate(R.layout.slide_layout,container,false);

        ImageView slideImageView= view.findViewById(R.id.slide_image);
        TextView slideHead= view.findViewById(R.id.slide_heading);
        TextView slideDesc= view.findViewById(R.id.slide_desc);

        slideImageView.setImageResource(slide_images[position]);
        slideHead.setText(slide_headings[position]);
        slideDesc.setText(slide_descs[position]);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast expects the root of slide_layout to be a ConstraintLayout. Any other root type
        // throws ClassCastException here.
        container.removeView((ConstraintLayout)object);
    }
}
