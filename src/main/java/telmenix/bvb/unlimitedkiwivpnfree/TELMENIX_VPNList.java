/*
 * Builds the server list screen from the local database: refreshDb creates and opens
 * TELMENIX_DataBaseHelper, and onCreate then walks the getAllVpn cursor row by row, turning each
 * row into a TELMENIX_ServerModel held in allserver. That list goes to a TELMENIX_Ad_VpnList
 * adapter on a vertical RecyclerView. Its first click callback sends the tapped model to
 * TELMENIX_VpnConnect as an Intent extra.
 */
package telmenix.bvb.unlimitedkiwivpnfree;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import telmenix.bvb.unlimitedkiwivpnfree.AdFolder.TELMENIX_Ad_VpnList;
import telmenix.bvb.unlimitedkiwivpnfree.InterFol.TELMENIX_OnMyCommonItem;
import telmenix.bvb.unlimitedkiwivpnfree.update.Server;

import java.util.ArrayList;

/**
 * Lists the servers stored in TELMENIX_DataBaseHelper and opens TELMENIX_VpnConnect for the tapped
 * one.
 */
public class TELMENIX_VPNList extends AppCompatActivity {
    RecyclerView recyclerView;
    Context cn=TELMENIX_VPNList.this;
    /**
     * Filled once in onCreate; the adapter receives this same list.
     */
    ArrayList<TELMENIX_ServerModel> allserver = new ArrayList<>();
    TELMENIX_DataBaseHelper db;
    TELMENIX_Ad_VpnList ad_vpnList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.telmenix_vpnlist);
        // refreshDb must run before db is queried, and init must run before setAdapter because it
        // assigns recyclerView.
        refreshDb();
        init();
        resize();
        click();
        Cursor allVpn = db.getAllVpn();
        Log.e("AAA","Count : "+allVpn.getCount());
        // On an empty cursor moveToFirst returns false, so allserver stays empty and an empty
        // adapter is still set.
        if (allVpn.moveToFirst())
        {
            do{
                // Columns are read by position, 0 through 21. This order must match the columns
                // returned by getAllVpn and the parameter order of the TELMENIX_ServerModel
                // constructor.
                int sno =allVpn.getInt(0);
                String HostName =allVpn.getString(1);
                String Ip =allVpn.getString(2);
                String score =allVpn.getString(3);
                String Ping =allVpn.getString(4);
                String Speed =allVpn.getString(5);
                String CountryLong =allVpn.getString(6);
                String CountryShort =allVpn.getString(7);
                String NumVpnSessions =allVpn.getString(8);
                String Uptime =allVpn.getString(9);
                String TotalUsers =allVpn.getString(10);
                String TotalTraffic =allVpn.getString(11);
                String LogType =allVpn.getString(12);
                String Operator =allVpn.getString(13);
                String Message =allVpn.getString(14);
                String OpenVPN_ConfigData_Base64 =allVpn.getString(15);
                int fav =allVpn.getInt(16);
                String scoreNew =allVpn.getString(17);
                int tfav =allVpn.getInt(18);
                String ticstr =allVpn.getString(19);
                Double loc =allVpn.getDouble(20);
                Double lat =allVpn.getDouble(21);
                Log.e("AAA"," "+sno+" "+"Host : "+HostName+" "+"ip : "+Ip);
                // The model receives the values from columns 1 through 21; sno from column 0 is
                // only logged.
                TELMENIX_ServerModel telmenix_serverModel = new TELMENIX_ServerModel(HostName,Ip,score,Ping,Speed,
                        CountryLong,CountryShort,NumVpnSessions,Uptime,TotalUsers,TotalTraffic,LogType,Operator,Message,
                        OpenVPN_ConfigData_Base64,fav,scoreNew,tfav,ticstr,loc,lat);
                allserver.add(telmenix_serverModel);

            }
            while (allVpn.moveToNext());
        }
        // The cursor is closed once every row has been copied into models.
        allVpn.close();
        ad_vpnList = new TELMENIX_Ad_VpnList(cn, allserver, new TELMENIX_OnMyCommonItem() {
            @Override
            public void OnMyClick1(int pos, Object object) {
                // Assumes the adapter passes back a TELMENIX_ServerModel from allserver; any other
                // object type would throw ClassCastException.
                TELMENIX_ServerModel model = (TELMENIX_ServerModel) object;
                // The model is a Server, passed under the key the server screen reads.
                startActivity(new Intent(cn, TELMENIX_VpnConnect.class).putExtra(Server.class.getCanonicalName(),model));
            }

            @Override
            public void OnMyClick2(int pos, Object object) {

            }
        });
        recyclerView.setAdapter(ad_vpnList);
    }

    void refreshDb(){
        db = new TELMENIX_DataBaseHelper(cn);
        // Failures are only printed, and onCreate still goes on to query db.
        try {
            db.createDatabase();
            db.openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void click() {
    }

    private void resize() {
    }

    private void init() {
        recyclerView=findViewById(R.id.recyclerView);
        // A vertical list that is not reversed, so rows appear in cursor order from the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(cn,LinearLayoutManager.VERTICAL,false));
    }
}
