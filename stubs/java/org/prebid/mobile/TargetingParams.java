// Stand-in for the Prebid Mobile SDK (not served): demand requests answer no bids.
package org.prebid.mobile;

public class TargetingParams {
    private static Boolean subjectToGDPR;
    private static String consentString;
    private static String purposeConsents;

    public static void setSubjectToGDPR(Boolean b) { subjectToGDPR = b; }
    public static Boolean isSubjectToGDPR() { return subjectToGDPR; }
    public static void setGDPRConsentString(String s) { consentString = s; }
    public static String getGDPRConsentString() { return consentString; }
    public static void setPurposeConsents(String s) { purposeConsents = s; }
    public static String getPurposeConsents() { return purposeConsents; }
}
