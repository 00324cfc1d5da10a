package telmenix.bvb.unlimitedkiwivpnfree.AdFolder;

import android.content.Context;

import telmenix.bvb.unlimitedkiwivpnfree.InterFol.TELMENIX_OnMyCommonItem;
import telmenix.bvb.unlimitedkiwivpnfree.Online.AdFolder.TELMENIX_Ad_onlinelist;
import telmenix.bvb.unlimitedkiwivpnfree.TELMENIX_ServerModel;

import java.util.ArrayList;

/**
 * Lists the bundled servers in the rows of the online list, without the delete button; a tap sends
 * the server to OnMyClick1.
 */
public class TELMENIX_Ad_VpnList extends TELMENIX_Ad_onlinelist {

    public TELMENIX_Ad_VpnList(Context cn, ArrayList<TELMENIX_ServerModel> allserver, TELMENIX_OnMyCommonItem onMyCommonItem) {
        super(cn, new ArrayList<>(allserver), false, onMyCommonItem);
    }
}
