/*
 * Adapter for a searchable list of Server rows, each showing IP, long country name, a flag
 * drawable and a connection-quality icon. It keeps the source list by reference and renders from a
 * separate filtered list. The Filter rebuilds that filtered list from the source by matching a
 * substring of the country name. setvalue resets the filtered list to the whole source after the
 * caller changes it. Row taps go to OnMyClick1, and the delete button, visible only in bookmark
 * mode, goes to OnMyClick2.
 */
package telmenix.bvb.unlimitedkiwivpnfree.Online.AdFolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import telmenix.bvb.unlimitedkiwivpnfree.TELMENIX_MyUtils;
import telmenix.bvb.unlimitedkiwivpnfree.InterFol.TELMENIX_OnMyCommonItem;
import telmenix.bvb.unlimitedkiwivpnfree.R;
import telmenix.bvb.unlimitedkiwivpnfree.update.ConnectionQuality;
import telmenix.bvb.unlimitedkiwivpnfree.update.Server;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;

public class TELMENIX_Ad_onlinelist extends RecyclerView.Adapter<TELMENIX_Ad_onlinelist.Holder> implements Filterable {

    /**
     * Source list, held by reference from the caller; this adapter only reads it.
     */
    ArrayList<Server> allvpn = new ArrayList<>();
    /**
     * Rows actually displayed; the positions passed to the callbacks index this list, not allvpn.
     */
    ArrayList<Server> allvpnfilter = new ArrayList<>();
    Context cn;
    TELMENIX_OnMyCommonItem onMyCommonItem;
    Boolean isbookmark;
    public TELMENIX_Ad_onlinelist(Context cn, ArrayList<Server> allvpn, Boolean isbookmark, TELMENIX_OnMyCommonItem onMyCommonItem) {

        super();
        this.cn = cn;
        this.allvpn = allvpn;
        this.isbookmark = isbookmark;
        // Starts as a copy of the full source, so every server shows before any search.
        this.allvpnfilter.addAll(allvpn);
        this.onMyCommonItem = onMyCommonItem;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(cn).inflate(R.layout.telmenix_ad_onlinelist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

        resize(holder);

        Server onlineMod = allvpnfilter.get(position);

        holder.setip.setText(onlineMod.getIp());
        holder.setcountry.setText(onlineMod.getCountryLong());
        holder.laymain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onMyCommonItem.OnMyClick1(position, onlineMod);
            }
        });
        holder.btndelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMyCommonItem.OnMyClick2(position, onlineMod);
            }
        });

        // Flag drawables are named by the lowercased short country code, using Locale.ROOT so the
        // result does not vary with the device language.
        String cod = onlineMod.getCountryShort().toLowerCase(Locale.ROOT);
        // A resource cannot be named do because that is a Java keyword, so this code's flag is
        // looked up as dom.
        if (cod.equals("do")) cod="dom";
        holder.imgthumb.setImageResource(cn.getResources().getIdentifier(cod, "drawable", cn.getPackageName()));

        // The quality value is mapped to an icon name, and Glide loads that PNG from the network
        // folder of the app's assets.
        String url = "file:///android_asset/network/" + ConnectionQuality.getConnectIcon(onlineMod.getQuality()) + ".png";
        Glide.with(cn).load(url).into(holder.ivnetwork);

        // Both branches set visibility because recycled holders may still carry the state of a
        // previous row.
        if (isbookmark) {

            holder.btndelete.setVisibility(View.VISIBLE);
        }else {

            holder.btndelete.setVisibility(View.GONE);
        }

    }

    private void resize(Holder holder) {
        LinearLayout.LayoutParams params = TELMENIX_MyUtils.getParamsLSquare(cn, 105);
        holder.imgthumb.setLayoutParams(params);

        params = TELMENIX_MyUtils.getParamsLSquare(cn, 90);
        holder.btndelete.setLayoutParams(params);

        params = TELMENIX_MyUtils.getParamsLSquare(cn, 60);
        holder.ivnetwork.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return allvpnfilter.size();
    }

    /**
     * Call after the source list changes; it drops any active search result and shows every server
     * again.
     */
    public void setvalue() {

        allvpnfilter.clear();
        allvpnfilter.addAll(allvpn);
        notifyDataSetChanged();

    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Server> filterList = new ArrayList<>();
                // Both the pattern and each country name are lowercased with the default locale,
                // so matching ignores case.
                String filterPattern = constraint.toString().toLowerCase();
                if(filterPattern.length()<=0){
                    //No change; copy so the filtered list never aliases the source list
                    filterList.addAll(allvpn);
                }else{
                    for (Server object : allvpn) {
                        // Substring match: the pattern uni keeps United States and United Kingdom
                        // but drops Germany.
                        if(object.getCountryLong().toLowerCase().contains(filterPattern)) {
                            filterList.add(object); //add this item in filterList
                        }
                    }
                }
                results.values = filterList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering on a worker thread and this method on the main
                // thread, so the displayed list is swapped only here.
                allvpnfilter = (ArrayList<Server>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class Holder extends RecyclerView.ViewHolder {

        LinearLayout laymain;
        TextView setip, setcountry;
        ImageView btndelete, imgthumb,ivnetwork;

        public Holder(@NonNull View itemView) {
            super(itemView);

            laymain = itemView.findViewById(R.id.laymain);
            setip = itemView.findViewById(R.id.setip);
            setcountry = itemView.findViewById(R.id.setcountry);
            btndelete = itemView.findViewById(R.id.btndelete);
            imgthumb = itemView.findViewById(R.id.imgthumb);
            ivnetwork = itemView.findViewById(R.id.imageConnect);
        }
    }
}
