/*
 * ViewPager adapter that makes one ImageView per banner name and loads it with Picasso.
 * instantiateItem adds each page to the container and returns the view itself as the page key.
 * That is why isViewFromObject compares by identity and destroyItem casts the key back to a View
 * to remove it.
 */
package com.teldatra.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.teldatra.base.ApiUrls;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    Context context;
    List<String> banners;

    public BannerPagerAdapter(Context context, List<String> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String name = banners.get(position);
        // Names already starting with "http" are used as they are; any other name is appended to a
        // fixed image path.
        String url = name.startsWith("http") ? name : "https://www.healthstore.example/images/small/" + name;
        // Picks a local drawable by cycling through BANNER_IMAGES; with three images, position 4
        // uses index 1. The drawable shows while the image loads and also if the load fails.
        int image = ApiUrls.BANNER_IMAGES[position % ApiUrls.BANNER_IMAGES.length];
        Picasso.with(context).load(url).placeholder(image).error(image).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
