/*
 * Callback with two click hooks, each given a row position and its item.
 */
package telmenix.bvb.unlimitedkiwivpnfree.InterFol;

public interface TELMENIX_OnMyCommonItem  {

    void OnMyClick1(int pos, Object item);
    void OnMyClick2(int pos, Object item);
}
