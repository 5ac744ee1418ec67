/*
 * Parses telco lines of the form mcc-mnc|country|operator|shortCode|keyWord and finds a line by
 * its mcc and mnc in the list from NordedexConstants.getTelcoList.
 */
package in.co.cc.nsdk.model;

import in.co.cc.nsdk.constants.NordedexConstants;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One telco entry parsed from a pipe-separated line.
 */
public class TelcoModel {

    public int mcc;
    public int mnc;
    public String country;
    public String operator;
    public String shortCode;
    public String keyWord;
    public String entireLine;
    public int id;

    /**
     * Example: "111-22|C|O|S|K" gives mcc 111, mnc 22 and country "C". Fewer than five fields, a
     * missing dash or non-numeric codes throw instead of leaving defaults.
     */
    public TelcoModel(String telcoString) {
        entireLine = telcoString;
        String[] str = telcoString.split("\\|");
        String[] mncMcc = str[0].split("-");
        mcc = Integer.valueOf(mncMcc[0]);
        mnc = Integer.valueOf(mncMcc[1]);
        country = str[1];
        operator = str[2];
        shortCode = str[3];
        keyWord = str[4];
    }


    /**
     * Returns the first matching entry's whole line, or null. The list obtained is cleared after
     * the search whether or not a match was found.
     */
    public static String getEntireLineFromMccMnc(int mcc, int mnc) {
        String valueToReturn = null;
        ArrayList<TelcoModel> list = NordedexConstants.getTelcoList();
        if (list != null && list.size() > 0) {
            Iterator<TelcoModel> iterator = list.iterator();
            while (iterator.hasNext()) {
                TelcoModel t = iterator.next();
                if (t == null) {
                    continue;
                }
                if (t.mcc == mcc && t.mnc == mnc) {
                    valueToReturn = t.entireLine;
                    break;
                }
            }
        }
        if (list != null) {
            list.clear();
        }
        return valueToReturn;
    }
}
