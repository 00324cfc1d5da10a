/*
 * Adapter that shows one row per entry of a map from country label to drawable name. Each row
 * displays the key as text and the image found under the value's name. Tapping a row hands the
 * position and the drawable name to OnMyClick1. Keys are copied into a list at construction so
 * that row positions can index them. resize runs on every bind to set the image, row and
 * check-mark sizes.
 */
package telmenix.bvb.unlimitedkiwivpnfree.Online.AdFolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import telmenix.bvb.unlimitedkiwivpnfree.TELMENIX_MyUtils;
import telmenix.bvb.unlimitedkiwivpnfree.InterFol.TELMENIX_OnMyCommonItem;
import telmenix.bvb.unlimitedkiwivpnfree.R;

import java.util.ArrayList;
import java.util.Map;

public class TELMENIX_Ad_Country extends RecyclerView.Adapter<TELMENIX_Ad_Country.Holder> {

    Context cn;
    Map<String, String> allcountry;
    ArrayList<String> allkey = new ArrayList<>();
    TELMENIX_OnMyCommonItem onMyCommonItem;
    public TELMENIX_Ad_Country(Context cn, Map<String, String> allcountry, TELMENIX_OnMyCommonItem onMyCommonItem) {
        this.cn = cn;
        this.allcountry = allcountry;
        this.onMyCommonItem = onMyCommonItem;
        // Row order is the map's own key iteration order, copied once here; keys added to the map
        // later are not in this list.
        allkey = new ArrayList<>(allcountry.keySet());
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(cn).inflate(R.layout.telmenix_ad_country, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

        resize(holder);

        String key = allkey.get(position);

        holder.setcountry.setText(key);

        String thumb = allcountry.get(key);

        // The map value is looked up as a drawable resource name in this package;
        // Resources.getIdentifier returns 0 when no drawable has that name.
        holder.imgthumb.setImageResource(cn.getResources().getIdentifier(thumb, "drawable", cn.getPackageName()));



        holder.laymain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The callback receives the drawable name from the map value, not the country
                // label shown in the row.
                onMyCommonItem.OnMyClick1(position, thumb);
            }
        });

    }

    private void resize(Holder holder) {

        LinearLayout.LayoutParams params = TELMENIX_MyUtils.getParamsLSquare(cn, 105);
        holder.imgthumb.setLayoutParams(params);

        params = TELMENIX_MyUtils.getParamsL(cn, 972,156);
        holder.laymain.setLayoutParams(params);

        params = TELMENIX_MyUtils.getParamsLSquare(cn, 90);
        holder.setdone.setLayoutParams(params);

    }

    @Override
    public int getItemCount() {
        // The count comes from the map while positions index allkey, so the two agree only while
        // the map keeps the size it had at construction.
        return allcountry.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        LinearLayout laymain;
        ImageView imgthumb, setdone;
        TextView setcountry;


        public Holder(@NonNull View itemView) {
            super(itemView);

            laymain = itemView.findViewById(R.id.laymain);
            setcountry = itemView.findViewById(R.id.setcountry);
            imgthumb = itemView.findViewById(R.id.imgthumb);
            setdone = itemView.findViewById(R.id.setdone);
        }
    }
}
