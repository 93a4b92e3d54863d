/*
 * Holds one session definition record and renders a list of them as parenthesised SQL value
 * tuples. Each tuple has twenty-two values in the constructor's parameter order. Text fields are
 * quoted with their single quotes doubled, and int fields are written bare. The insertion output
 * carries a literal 1 in the IsSessionEnable position whatever the item holds, while toString and
 * the getter report the stored value.
 */
package com.alrozo.reallife_exp.model;

import java.util.List;

public class SessionDefItem {
    /**
     * Reads only its argument, not this instance, and returns null for a null or empty list.
     * Otherwise each element adds one tuple followed by a comma, except the last, whose separator
     * is cleared when i equals size - 1. A one-item list thus yields a single tuple with no
     * trailing comma. An item built with isSessionEnable 0 still produces 1 at the nineteenth
     * position, and a name such as Day 1's is written as 'Day 1''s'.
     */
    public String getBunchInsertionIntoTableValue(List<SessionDefItem> list) {
        String separator = ",";
        if (!(list == null || list.size() <= 0)) {
            int i = 0;
            String values = "";
            while (i < list.size()) {
                SessionDefItem sessionDefItem = list.get(i);
                if (i == list.size() - 1) {
                    separator = "";
                }
                // In the statement that builds the tuple, SessDefName goes through replaceAll
                // directly, so a null name throws NullPointerException. The other four text fields
                // go through escapeSqlLiteral, which writes null as 'null'. StartDate, EndDate and
                // LastResetTime are ints and appear unquoted.
                String openParen = "(";
                // New session definitions are always stored as enabled
                values = values + openParen + sessionDefItem.getSessionDefID() + ", " + sessionDefItem.getPakID() + ", '" + escapeSqlLiteral(sessionDefItem.getSessDefType()) + "', '" + sessionDefItem.getSessDefName().replaceAll("'", "''") + "', " + sessionDefItem.getSessDefSeq() + ", '" + escapeSqlLiteral(sessionDefItem.getSessLifeType()) + "', " + sessionDefItem.getSchedRangeFrom() + ", " + sessionDefItem.getSchedRangeTo() + ", " + sessionDefItem.getNotifResponseWin() + ", '" + escapeSqlLiteral(sessionDefItem.getNotifRandSched()) + "', " + sessionDefItem.getNotifSchedID() + ", '" + escapeSqlLiteral(sessionDefItem.getNotifSchedType()) + "', " + sessionDefItem.getStartDate() + ", " + sessionDefItem.getEndDate() + ", " + sessionDefItem.getCompletedInstance() + ", " + sessionDefItem.getNISType() + ", " + sessionDefItem.getTriggerType() + ", " + sessionDefItem.getResetSession() + ", 1, " + sessionDefItem.getYokedNISMaxDelay() + ", " + sessionDefItem.getMinimumSpacingForResetSession() + ", " + sessionDefItem.getLastResetTime() + ")" + separator;
                i++;
            }
            return values;
        }
        return null;
    }

    public int getCompletedInstance() {
        return CompletedInstance;
    }

    public int getEndDate() {
        return EndDate;
    }

    /**
     * Returns the value given to the constructor or setter; getBunchInsertionIntoTableValue does
     * not read it.
     */
    public int getIsSessionEnable() {
        return IsSessionEnable;
    }

    public int getLastResetTime() {
        return LastResetTime;
    }

    public int getMinimumSpacingForResetSession() {
        return MinimumSpacingForResetSession;
    }

    public int getNISType() {
        return NISType;
    }

    public String getNotifRandSched() {
        return NotifRandSched;
    }

    public int getNotifResponseWin() {
        return NotifResponseWin;
    }

    public int getNotifSchedID() {
        return NotifSchedID;
    }

    public String getNotifSchedType() {
        return NotifSchedType;
    }

    public int getPakID() {
        return PakID;
    }

    public int getResetSession() {
        return ResetSession;
    }

    public int getSchedRangeFrom() {
        return SchedRangeFrom;
    }

    public int getSchedRangeTo() {
        return SchedRangeTo;
    }

    public String getSessDefName() {
        return SessDefName;
    }

    public int getSessDefSeq() {
        return SessDefSeq;
    }

    public String getSessDefType() {
        return SessDefType;
    }

    public String getSessLifeType() {
        return SessLifeType;
    }

    public int getSessionDefID() {
        return SessionDefID;
    }

    public int getStartDate() {
        return StartDate;
    }

    public int getTriggerType() {
        return TriggerType;
    }

    public int getYokedNISMaxDelay() {
        return YokedNISMaxDelay;
    }

    public void setCompletedInstance(int completedInstance) {
        CompletedInstance = completedInstance;
    }

    public void setEndDate(int endDate) {
        EndDate = endDate;
    }

    /**
     * Changes only what the getter and toString report; the list insertion still writes 1 in this
     * position.
     */
    public void setIsSessionEnable(int isSessionEnable) {
        IsSessionEnable = isSessionEnable;
    }

    public void setLastResetTime(int lastResetTime) {
        LastResetTime = lastResetTime;
    }

    public void setMinimumSpacingForResetSession(int minimumSpacingForResetSession) {
        MinimumSpacingForResetSession = minimumSpacingForResetSession;
    }

    public void setNISType(int nisType) {
        NISType = nisType;
    }

    public void setNotifRandSched(String notifRandSched) {
        NotifRandSched = notifRandSched;
    }

    public void setNotifResponseWin(int notifResponseWin) {
        NotifResponseWin = notifResponseWin;
    }

    public void setNotifSchedID(int notifSchedID) {
        NotifSchedID = notifSchedID;
    }

    public void setNotifSchedType(String notifSchedType) {
        NotifSchedType = notifSchedType;
    }

    public void setPakID(int pakID) {
        PakID = pakID;
    }

    public void setResetSession(int resetSession) {
        ResetSession = resetSession;
    }

    public void setSchedRangeFrom(int schedRangeFrom) {
        SchedRangeFrom = schedRangeFrom;
    }

    public void setSchedRangeTo(int schedRangeTo) {
        SchedRangeTo = schedRangeTo;
    }

    public void setSessDefName(String sessDefName) {
        SessDefName = sessDefName;
    }

    public void setSessDefSeq(int sessDefSeq) {
        SessDefSeq = sessDefSeq;
    }

    public void setSessDefType(String sessDefType) {
        SessDefType = sessDefType;
    }

    public void setSessLifeType(String sessLifeType) {
        SessLifeType = sessLifeType;
    }

    public void setSessionDefID(int sessionDefID) {
        SessionDefID = sessionDefID;
    }

    public void setStartDate(int startDate) {
        StartDate = startDate;
    }

    public void setTriggerType(int triggerType) {
        TriggerType = triggerType;
    }

    public void setYokedNISMaxDelay(int yokedNISMaxDelay) {
        YokedNISMaxDelay = yokedNISMaxDelay;
    }

    @Override
    public String toString() {
        // Lists all twenty-two fields, including IsSessionEnable. Text fields are wrapped in
        // single quotes without doubling inner quotes, so this text differs from the escaped
        // insertion values.
        return "SessionDefItem{" +
                "SessionDefID=" + SessionDefID +
                ", PakID=" + PakID +
                ", SessDefType='" + SessDefType + '\'' +
                ", SessDefName='" + SessDefName + '\'' +
                ", SessDefSeq=" + SessDefSeq +
                ", SessLifeType='" + SessLifeType + '\'' +
                ", SchedRangeFrom=" + SchedRangeFrom +
                ", SchedRangeTo=" + SchedRangeTo +
                ", NotifResponseWin=" + NotifResponseWin +
                ", NotifRandSched='" + NotifRandSched + '\'' +
                ", NotifSchedID=" + NotifSchedID +
                ", NotifSchedType='" + NotifSchedType + '\'' +
                ", StartDate=" + StartDate +
                ", EndDate=" + EndDate +
                ", CompletedInstance=" + CompletedInstance +
                ", NISType=" + NISType +
                ", TriggerType=" + TriggerType +
                ", ResetSession=" + ResetSession +
                ", IsSessionEnable=" + IsSessionEnable +
                ", YokedNISMaxDelay=" + YokedNISMaxDelay +
                ", MinimumSpacingForResetSession=" + MinimumSpacingForResetSession +
                ", LastResetTime=" + LastResetTime +
                '}';
    }

    /**
     * Doubles single quotes for use inside an SQL string literal; for example, a'b becomes a''b.
     * Null becomes the text null instead of raising an exception.
     */
    private static String escapeSqlLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    private int CompletedInstance;

    private int EndDate;

    private int IsSessionEnable;

    private int LastResetTime;

    private int MinimumSpacingForResetSession;

    private int NISType;

    private int ResetSession;

    private int SessDefSeq;

    private int SessionDefID;

    private int StartDate;

    private int TriggerType;

    private int YokedNISMaxDelay;

    private String NotifRandSched;

    private String NotifSchedType;

    /**
     * The only text field that the list insertion writes without escapeSqlLiteral, so it must be
     * non-null before that method runs.
     */
    private String SessDefName;

    private String SessDefType;

    private String SessLifeType;

    private int PakID;

    private int SchedRangeFrom;

    private int SchedRangeTo;

    private int NotifResponseWin;

    private int NotifSchedID;

    /**
     * Copies all twenty-two arguments unchanged, with no validation or defaults. Null text
     * arguments stay null and are rendered as 'null', except SessDefName, on which the list
     * insertion calls replaceAll directly.
     */
    public SessionDefItem(int sessionDefID, int pakID, String sessDefType, String sessDefName, int sessDefSeq, String sessLifeType, int schedRangeFrom, int schedRangeTo, int notifResponseWin, String notifRandSched, int notifSchedID, String notifSchedType, int startDate, int endDate, int completedInstance, int nisType, int triggerType, int resetSession, int isSessionEnable, int yokedNISMaxDelay, int minimumSpacingForResetSession, int lastResetTime) {
        SessionDefID = sessionDefID;
        PakID = pakID;
        SessDefType = sessDefType;
        SessDefName = sessDefName;
        SessDefSeq = sessDefSeq;
        SessLifeType = sessLifeType;
        SchedRangeFrom = schedRangeFrom;
        SchedRangeTo = schedRangeTo;
        NotifResponseWin = notifResponseWin;
        NotifRandSched = notifRandSched;
        NotifSchedID = notifSchedID;
        NotifSchedType = notifSchedType;
        StartDate = startDate;
        EndDate = endDate;
        CompletedInstance = completedInstance;
        NISType = nisType;
        TriggerType = triggerType;
        ResetSession = resetSession;
        IsSessionEnable = isSessionEnable;
        YokedNISMaxDelay = yokedNISMaxDelay;
        MinimumSpacingForResetSession = minimumSpacingForResetSession;
        LastResetTime = lastResetTime;
    }
}
