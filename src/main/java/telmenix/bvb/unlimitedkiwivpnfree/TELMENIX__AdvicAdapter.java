/*
 * Feeds a list widget with one row per string in the shared TELMENIX_SplashScreen.packArr2.
 * getCount and getItem read that list at each call, so its current size sets the row count.
 * getView reuses rows through a ViewHolder kept in the view tag, builds the icon URL from a string
 * resource and the entry, and parses the title out of the entry. It binds the same store-opening
 * handler to both the install button and the whole row.
 */
package telmenix.bvb.unlimitedkiwivpnfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Random;

/**
 * Rows come from TELMENIX_SplashScreen.packArr2. Each row shows a remote icon, a title and a
 * randomly chosen frame, and a tap opens the entry's store page.
 */
public class TELMENIX__AdvicAdapter extends BaseAdapter {
    Activity context;
    int width = 0;



    public TELMENIX__AdvicAdapter(Activity context) {
        this.context = context;
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        // Integer division gives a third of the screen width, for example 1080 / 3 = 360 pixels.
        width = displayMetrics.widthPixels / 3;
    }

    @Override
    public int getCount() {

        return  TELMENIX_SplashScreen.packArr2.size();
    }

    @Override
    public Object getItem(int position) {
        return   TELMENIX_SplashScreen.packArr2.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // pick one of the frm0..frm2 frame drawables at random
        Random rand = new Random();
        // A new frame is picked on every bind, so a row can change frame when it is re-bound while
        // scrolling.
        int n = rand.nextInt(3);
        String mDrawableName = context.getPackageName();
        // The name has the "package:drawable/frmN" form, with N from 0 to 2.
        int resID = context.getResources().getIdentifier( mDrawableName+":drawable/frm"+n , null , null );
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),resID);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row is inflated only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ravinainfoweb_ic_advertize, null);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.icon);
            holder.img = convertView.findViewById(R.id.img);
            holder.tvTitle = convertView.findViewById(R.id.title);
            holder.btndownload = convertView.findViewById(R.id.btn_install);
            holder.ll_row = convertView.findViewById(R.id.ll_row);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            String imageUrl;
            // The icon URL joins a fixed base, the icon_id_exitscreen string resource and the raw
            // entry string.
            imageUrl = "http://ads-icons.example/AdsIcon/"+context.getResources().getString(R.string.icon_id_exitscreen)+"/"+TELMENIX_SplashScreen.packArr2.get(position);

            Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.animation);
            Glide.with(context).load(imageUrl).into( holder.imageView);
            holder.imageView.startAnimation(animation);
            holder.tvTitle.setSelected(true);
            // entries look like "<package>_<title>.<ext>"
            holder.tvTitle.setText(TELMENIX_SplashScreen.packArr2.get(position).split("_")[1].substring(0,TELMENIX_SplashScreen.packArr2.get(position).split("_")[1].lastIndexOf(".")));


        } catch (Exception e) {

        }
        // The frame is set outside the try, so it is still applied when the icon or title step
        // throws.
        holder.img.setImageBitmap(largeIcon);


        // The listener is replaced on every bind, so a recycled row opens the store page for its
        // current position. The package id is the text before the first "_", and any exception
        // from starting the store activity is swallowed.
        holder.btndownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent market = new Intent(Intent.ACTION_VIEW);
                    market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    market.setData(Uri.parse("market://details?id=" + TELMENIX_SplashScreen.packArr2.get(position).split("_")[0]));
                    context.startActivityForResult(market, 159);
                } catch (Exception activityNotFoundException) {

                }

            }
        });
        // The whole row gets the same store-opening handler as the install button.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent market = new Intent(Intent.ACTION_VIEW);
                    market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    market.setData(Uri.parse("market://details?id=" + TELMENIX_SplashScreen.packArr2.get(position).split("_")[0]));
                    context.startActivityForResult(market, 159);
                } catch (Exception activityNotFoundException) {

                }

            }

        });

        return convertView;
    }

    private class ViewHolder {
        Button btndownload;
        ImageView imageView, img;
        TextView tvTitle;
        LinearLayout ll_row;
    }
}
