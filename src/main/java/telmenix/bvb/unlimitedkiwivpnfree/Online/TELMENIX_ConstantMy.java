/*
 * Static state shared across screens: the current server list and a Boolean flag starting true.
 */
package telmenix.bvb.unlimitedkiwivpnfree.Online;

import telmenix.bvb.unlimitedkiwivpnfree.update.Server;

import java.util.ArrayList;

public class TELMENIX_ConstantMy {

    public static ArrayList<Server> allvpn = new ArrayList<>();
    public static  Boolean isfirst = true;
}
