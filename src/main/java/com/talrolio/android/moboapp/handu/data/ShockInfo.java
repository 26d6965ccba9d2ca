/*
 * Plain serializable data holder for an event feature. It carries integer status and result codes,
 * the current and next event's names, descriptions, image URL strings and ids, begin and end times
 * and time left, and lists of prizes, along with the JSON key names for those values. It has no
 * behaviour of its own; other code fills and reads the public fields directly. Because the class
 * and its nested PrizeInfo are Serializable, every field type they hold must also be serializable,
 * and String, Date, ArrayList and PrizeInfo all are.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class ShockInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * field changes; changing the number makes those older streams fail to deserialize.
     */
    private static final long serialVersionUID = 16541874L;
    public static final int STATUS_BOOLEAN_UNDOING = 0;
    public static final int STATUS_BOOLEAN_DOIND = 1;
    public static final int STATUS_BOOLEAN_LIMITED = 2;
    /**
     * Result codes reuse the numbers 0 to 2 like the status codes above, so the number alone does
     * not tell which kind of code it is; -1 is the only code outside that range.
     */
    public static final int RESULT_BOOLEAN_LIMITED = 0;
    public static final int RESULT_BOOLEAN_NOWIN = 1;
    public static final int RESULT_BOOLEAN_WIN = 2;
    public static final int RESULT_BOOLEAN_NOEVENT = -1;

    public static final int PRIZE_BONUS = 0;
    public static final int PRIZE_COUPONS = 1;

    public static final int STATUS_NEXTEVENT_NO = 0;
    public static final int STATUS_NEXTEVENT_YES = 1;

    public static final String JSONKEY_STATUS = "Status";
    public static final String JOSNKEY_RESULT_NextEvent_Prizes = "NextEvent_Prizes";

    public static final String JSONKEY_RESULT_NextEvent = "NextEvent";

    public static final String JOSNKEY_RESULT_CurrentEvent_Prizes = "CurrentEvent_Prizes";
    public static final String JSONKEY_RESULT = "Result";
    public static final String JSONKEY_RESULT_Time_Left = "Time_Left";
    public static final String JSONKEY_RESULT_CurrentTime_Left = "CurrentTime_Left";
    public static final String JSONKEY_RESULT_NextBeginTime = "NextBeginTime";
    public static final String JSONKEY_RESULT_NextEndTime = "NextEndTime";
    public static final String JSONKEY_RESULT_NextEventName = "NextEventName";
    public static final String JSONKEY_RESULT_NextEventDescription = "NextEventDescription";
    public static final String JSONKEY_RESULT_CurrentBeginTime = "CurrentBeginTime";
    public static final String JSONKEY_RESULT_CurrentEndTime = "CurrentEndTime";
    public static final String JSONKEY_RESULT_CurrentEventName = "CurrentEventName";
    public static final String JSONKEY_RESULT_CurrentEventDescription = "CurrentEventDescription";

    /**
     * This constant and the next hold the same key text, so either one reads the same JSON entry.
     */
    public static final String JSONKEY_PRIZE_TYPE = "Prize_Type";
    public static final String JSONKEY_Prize_Type = "Prize_Type";

    public static final String JSONKEY_Prize_Name = "Prize_Name";

    public static final String JSONKEY_Prize_Totle = "Prize_Total";
    public static final String JSONKEY_PRIZE_DESCRIBE = "Prize_Describe";

    public int Status;
    public boolean NextEvent;
    public String NextEvent_Image;
    public int NextEvent_Image_ID;
    public Date NextBeginTime;
    public Date NextEndTime;
    public String NextEventName;
    public String NextEventDescription;

    public ArrayList<PrizeInfo> NextEvent_Prizes;

    public String CurrentEvent_Image;
    public int CurrentEvent_Image_ID;
    public int CurrentTime_Left;
    public Date CurrentBeginTime;
    public Date CurrentEndTime;
    public String CurrentEventName;
    public String CurrentEventDescription;
    public ArrayList<PrizeInfo> CurrentEvent_Prizes;
    public int Result;

    public int Prize_Type;
    /**
     * Starts as an empty string rather than null, so it can be concatenated or measured before any
     * value is set.
     */
    public String Prize_Describe = "";
    public int Time_Left;

    /**
     * One prize entry; its own serialVersionUID versions it separately from the outer class.
     */
    public static class PrizeInfo implements Serializable {
        private static final long serialVersionUID = 187891891298L;
        public int Prize_Type;
        public String Prize_Name;
        public int Prize_Total;

    }
}
