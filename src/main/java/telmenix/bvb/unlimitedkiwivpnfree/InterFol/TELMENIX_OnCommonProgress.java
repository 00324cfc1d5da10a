/*
 * Callback reporting whether an operation completed, plus a result object.
 */
package telmenix.bvb.unlimitedkiwivpnfree.InterFol;

public interface TELMENIX_OnCommonProgress {
    void OnComplete(Boolean iscomplete, Object item);
}
