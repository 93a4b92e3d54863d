/*
 * Turns prompt responses and push messages into scheduled notifications (NIS) for the sessions
 * they trigger, working on the local SQLite tables through AppController's database and
 * notification manager. A push, whether received directly, fetched from the server or built from a
 * local response, is checked against its Pak and stored in PushData by
 * processTriggerPushNotificationData. Its response is then matched against
 * PromptTriggerInformation and PromptTriggerCondition rows, and each matching session is routed by
 * trigger type to the timed or the trigger-initiated scheduler. Session IDs to enable gather in
 * the shared sessionDefIDsSet until updateSessionEnableToDB writes and clears them.
 * scheduleTriggerNIS ends each run by asking the notification manager to handle past entries and
 * schedule the rest.
 */
package com.alrozo.reallife_exp.manager;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alrozo.reallife_exp.app.AppController;
import com.alrozo.reallife_exp.call_back_interface.PushGetServiceListener;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.model.PromptTriggerConditionItem;
import com.alrozo.reallife_exp.model.PromptTriggerInformationItem;
import com.alrozo.reallife_exp.model.PushDataItem;
import com.alrozo.reallife_exp.model.SessionDefItem;
import com.alrozo.reallife_exp.model.TriggerTimedNISScheduleFixedItem;
import com.alrozo.reallife_exp.model.TriggerTimedNISScheduleRandomItem;
import com.alrozo.reallife_exp.utils.CustonGson;
import com.alrozo.reallife_exp.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class TriggerManager {

    static private TriggerManager triggerManager = null;
    public Context context = null;
    /**
     * Pending SessionDefIDs to mark IsSessionEnable = 1; filled by
     * setSessionDefIDsForSessionEnable and emptied only by updateSessionEnableToDB, so IDs from
     * several calls can pile up between flushes.
     */
    public Set sessionDefIDsSet = new HashSet();
    /**
     * Used to convert the row lists from selectColumns into model arrays through a JSON round
     * trip: the list is serialized, then parsed as the item array type.
     */
    public Gson gson;

    /**
     * Keeps the context, which processPushDataFromServiceCall uses to find the current user, and
     * builds the Gson instance every row conversion relies on.
     */
    public TriggerManager(Context context){
        this.context = context;
        this.gson = new CustonGson().create();
    }

    // Insert PushData into Database and return the new PushID
    private int insertPushDataIntoDB(PushDataItem insertObj){
        // Values are built into the SQL text, so every numeric field goes in through %d and only
        // Response needs quoting.
        String query = "insert into PushData (PushInformationID, UserID, PakID, DownloadNo, SessionDefID, PromptID, Response, ResponseTime, ResponseTimeOffset, ReceiveTime, ReceiveTimeOffset, IsPushReceived) values ";
        // A null response is written as the SQL literal null; any other string is quoted and
        // escaped by sqlEscapeString so quotes inside the answer cannot break the statement.
        String responseValue = insertObj.getResponse() == null ? "null" : DatabaseUtils.sqlEscapeString(insertObj.getResponse());
        String values = String.format("(%d, %d, %d, %d, %d, %d, %s, %d, %d, %d, %d, %d)", insertObj.getPushInformationID(), insertObj.getUserID(), insertObj.getPakID(), insertObj.getDownloadNo(), insertObj.getSessionDefID(), insertObj.getPromptID(), responseValue, insertObj.getResponseTime(), insertObj.getResponseTimeOffset(), insertObj.getReceiveTime(), insertObj.getReceiveTimeOffset(), insertObj.getIsPushReceived());
        query += values;
        AppController.getsqliteDbInstance().executeQuery(query);

        String[] coloumnName = {"max(PushID)"};
        String where = "";
        String orderBy = "";
        String limit = "";
        // The new row's ID is read back as max(PushID), which assumes the row just inserted holds
        // the highest PushID; get(0) is safe because an aggregate query always returns one row.
        int pushID = Utils.checkInteger(AppController.getsqliteDbInstance().selectColumns("PushData", coloumnName, where, orderBy, limit).get(0).get(coloumnName[0]));
        return pushID;
    }

    // Check if session On trigger is possible and update LastResetTime value
    public boolean checkAndUpdateValueOnResetForSession(SessionDefItem sess, int onDate){
        // Reset is allowed when the session was never reset (LastResetTime 0) or when the spacing
        // has fully passed. Example: LastResetTime 1000 and spacing 3600 reject onDate 4600 (4600
        // < 4600 is false) but accept 4601. A negative LastResetTime falls to the else branch and
        // is rejected.
        if(sess.getLastResetTime() == 0){
            // perform
        }else if(sess.getLastResetTime() > 0 && (sess.getLastResetTime() + sess.getMinimumSpacingForResetSession()) < onDate){
            // perform
        }else {
            return false;
        }

        // Update value
        String[] coloumnName = {"LastResetTime"};
        // Recording onDate as the new LastResetTime makes the next call measure spacing from this
        // reset.
        String[] values = {""+onDate};
        String where = " Where SessionDefID = "+sess.getSessionDefID();
        AppController.getsqliteDbInstance().updateRecordIntoTable("SessionDef",coloumnName, values, where);

        return true;
    }

    // Check enabling for trigger from response
    public ArrayList<HashMap<String, String>> checkTriggerInformationWithPromptID(int promptID, int pushID, String response, int responseTime, int responseTimeOffset, PakItem pakItem, int triggerInitUserID, int triggerYokeUser){
        String[] coloumnName = DbConfig.PromptTriggerInformationName;
        String where = " Where PromptID = "+promptID;
        String orderBy = "";
        String limit = "";
        // Loads every trigger definition for the prompt; each row names one SessionDefID that a
        // matching response can enable.
        ArrayList results = AppController.getsqliteDbInstance().selectColumns("PromptTriggerInformation", coloumnName, where, orderBy, limit);

        String jsonStringResults = gson.toJson(results);
        PromptTriggerInformationItem[] promptTrInfArr = gson.fromJson(jsonStringResults, PromptTriggerInformationItem[].class);
        List<PromptTriggerInformationItem> promptTriggerInformation = Arrays.asList(promptTrInfArr);
        ArrayList<HashMap<String, String>> sessionDefValuesToBeScheduled = new ArrayList<HashMap<String, String>>();

        for(int i=0;i<promptTriggerInformation.size();i++){

            PromptTriggerInformationItem promptTrInf = promptTriggerInformation.get(i);

            // Only definitions whose TriggerYokeUser equals the requested value count;
            // processTriggerPushNotificationData always asks for 1.
            if(triggerYokeUser != promptTrInf.getTriggerYokeUser()){
                continue;
            }

            // Check for each PromptTriggerConditionID(PromptTriggerInformationID) for trigger enabling
            if(isTriggerConditionFullfilledForResponse(response, promptID, promptTrInf.getPromptTriggerInformationID())){

                HashMap<String, String> curResultDict = new HashMap<String, String>();
                curResultDict.put("PakID", ""+pakItem.getPakID());
                curResultDict.put("UserID", ""+pakItem.getUserID());
                curResultDict.put("PakStartDate", ""+pakItem.getStartDate());
                curResultDict.put("PakEndDate", ""+pakItem.getEndDate());
                curResultDict.put("DownloadNo", ""+pakItem.getDownloadNo());

                curResultDict.put("SessionDefID", ""+promptTrInf.getSessionDefID());
                curResultDict.put("PromptID", ""+promptID);
                curResultDict.put("Response", response);
                curResultDict.put("ResponseTime", ""+responseTime);
                curResultDict.put("ResponseTimeOffset", ""+responseTimeOffset);
                curResultDict.put("PushID", ""+pushID);

                sessionDefValuesToBeScheduled.add(curResultDict);
            }
        }
        return sessionDefValuesToBeScheduled;
    }

    // Remove all NIS for SessionDefID for mentioned time onwards
    public void deleteAllNISAndRemindersForSessionDefID(int sessionDefID, int afterTime){
        // Clears every notification the OS is showing, not just this session's.
        AppController.getNotifManagerInstance().removeAllNotificationFromOS();
        // Reminders go first because their subquery finds NISReminderMap values through this
        // session's NISInfo rows; deleting NISInfo before this would leave the matching reminders
        // unreachable. Only reminders scheduled at or after afterTime are removed.
        AppController.getsqliteDbInstance().deleteRecordFromTable("SessionReminder", " Where ScheduleTime >= "+afterTime+" and NISReminderMap in (select NISReminderMap from NISInfo where SessionDefID = "+sessionDefID+")");
        // Paired with makeSessionInvalidForSessionDefID at the same time, this deletes future
        // entries while earlier ones are kept and only flagged invalid.
        AppController.getsqliteDbInstance().deleteRecordFromTable("NISInfo", " Where SessionDefID = "+sessionDefID+" and ScheduleTime >= "+afterTime);
    }

    // Get MAX ResponseTime for a sessionDefID
    public int getMaxResponseTimeForCurrentGMTForSessionDefID(int sessionDefID){

        // The third column is the sum used for ordering, so the row with the latest ResponseTime +
        // ResponseTimeOffset for this session and user is picked.
        String[] coloumnName = {"ResponseTime", "ResponseTimeOffset", "(ResponseTime + ResponseTimeOffset)"};
        String where = " Where SessionDefID = "+sessionDefID+" and UserID = "+Utils.getUserInfoItem(AppController.getInstance().getApplicationContext()).getUserID();
        String orderBy = " order by 3 desc Limit 1";
        ArrayList responseDataArray = AppController.getsqliteDbInstance().selectColumns("PushData", coloumnName, where, "", orderBy);
        int responseTime = 0;
        if(responseDataArray.size() > 0){
            HashMap presponseObj = (HashMap)responseDataArray.get(0);
            if(presponseObj.get("ResponseTime") != null){
                // Returns the raw ResponseTime of that row, not the sum; with no row or a null
                // ResponseTime the result stays 0, which scheduleTimedTriggerNISWithSession treats
                // as "no time known".
                responseTime = Utils.checkInteger((String) presponseObj.get("ResponseTime"));
                int responseTimeOffset = Utils.checkInteger((String) presponseObj.get("ResponseTimeOffset"));

            }
        }

        return responseTime;
    }

    // Get Push info from NISInfo for session and downloadNo
    public HashMap getPushDataForSessionDefID(int sessionDefID, int downloadNo){

        HashMap pushDataToBeReturned = new HashMap();

        int pushID = 0;
        String[] columns = {"PushID, TriggerPromptID"};
        String where = " Where DownloadNo = "+downloadNo +" and SessionDefID = "+sessionDefID;
        // Descending NISInfoID with limit 1 picks the most recently inserted NISInfo row for this
        // download and session.
        String orderBy = " order by NISInfoID desc Limit 1";

        ArrayList response = AppController.getsqliteDbInstance().selectColumns("NISInfo", columns, where, "", orderBy);
        int promptID = 0;

        if(response.size() > 0){
            HashMap presponseObj = (HashMap)response.get(0);
            pushID = Utils.checkInteger((String) presponseObj.get("PushID"));
            promptID = Utils.checkInteger((String) presponseObj.get("TriggerPromptID"));
        }

        // Both keys are always present as strings; "0" means no NISInfo row was found.
        pushDataToBeReturned.put(("PushID"), ""+pushID);
        pushDataToBeReturned.put(("TriggerPromptID"), ""+promptID);

        return pushDataToBeReturned;
    }

    // Fetch push data from server and process the entries not yet stored
    public void getPushDataFromServer(){
        // The call completes asynchronously; the listener only processes a non-null array with no
        // error, and a failed fetch is dropped without retry.
        AppController.getPushGetServiceInstance().getPushListWithCompletionBlock(new PushGetServiceListener() {
            @Override
            public void onPushGetService(JSONArray response, Object error) {
                if(error == null){
                    if(response != null){
                        processPushDataFromServiceCall(response);
                    }
                }
            }
        });
    }

    // Save response for prompts in pushData
    public HashMap<String, String> insertPromptResponsesInPushData(ArrayList<HashMap<String, String>> sessionDefValues, int responseTime, int responseTimeOffset){

        // Maps each input position, as a string ("0", "1", ...), to the PushID inserted for that
        // session.
        HashMap inertedPushIDs = new HashMap();
        for(int i=0;i<sessionDefValues.size();i++){
            HashMap<String, String> curSession = sessionDefValues.get(i);
            PushDataItem insertObj = new PushDataItem();

            // PushInformationID 0 marks a row made locally from a response;
            // processPushDataFromServiceCall skips such rows when it gathers server IDs.
            insertObj.setPushInformationID(0);
            insertObj.setUserID(Utils.checkInteger(curSession.get("UserID")));
            insertObj.setPakID(Utils.checkInteger(curSession.get("PakID")));
            insertObj.setDownloadNo(Utils.checkInteger(curSession.get("DownloadNo")));
            insertObj.setSessionDefID(Utils.checkInteger(curSession.get("SessionDefID")));
            insertObj.setPromptID(Utils.checkInteger(curSession.get("PromptID")));
            insertObj.setResponse(curSession.get("Response"));
            insertObj.setResponseTime(Utils.checkInteger(curSession.get("ResponseTime")));
            insertObj.setResponseTimeOffset(Utils.checkInteger(curSession.get("ResponseTimeOffset")));
            // ReceiveTime takes the responseTime argument, while ResponseTime comes from each
            // session map.
            insertObj.setReceiveTime(responseTime);
            insertObj.setReceiveTimeOffset(responseTimeOffset);
            insertObj.setIsPushReceived(0);

            // The session is only queued here; it is not enabled in SessionDef until
            // updateSessionEnableToDB runs.
            setSessionDefIDsForSessionEnable(insertObj.getSessionDefID());

            int currentPushID = insertPushDataIntoDB(insertObj);
            inertedPushIDs.put(""+i, ""+currentPushID);
        }
        return inertedPushIDs;
    }

    // Check if current there is any notification for session def
    public boolean isNISScheduledForSessionDefID(int sessionDefID){
        // Counts any NISInfo row for the session, whatever its isValid flag or schedule time, so
        // even invalidated rows make this return true.
        long count = AppController.getsqliteDbInstance().getRowCount("NISInfo", "count(*)", " Where SessionDefID = "+sessionDefID+" Limit 1");
        if(count > 0){
            return true;
        }

        return false;
    }

    // Matches response to the mentioned Criteria in PromptTriggerInformation for the promptID
    public boolean isTriggerConditionFullfilledForResponse(String response, int promptID, int promptTriggerInformationID){

        // The response is read as an integer option ID; a response that Utils.checkInteger cannot
        // parse gives whatever value that helper returns for bad input.
        int optionID = Utils.checkInteger(response);
        String[] pCol = {"PromptType"};
        // Expects a Prompt row for promptID to exist; get(0) on an empty result throws.
        HashMap pResults = (HashMap)AppController.getsqliteDbInstance().selectColumns("Prompt", pCol, " Where PromptID = "+promptID, "","").get(0);
        int promptType = Utils.checkInteger((String) pResults.get("PromptType"));
        int curOptionVal = optionID;

        // For prompt types 4 and 8 the option ID is swapped for the option's stored OptionVal
        // before comparing; if no Option row or a null OptionVal is found, the raw ID is compared
        // instead.
        if(promptType == 4 || promptType == 8){
            String[] cols = {"OptionVal"};
            ArrayList results = AppController.getsqliteDbInstance().selectColumns("Option", cols, " Where OptionID = "+optionID+" and PromptID = "+promptID, "","");
            if(results.size() > 0){
                HashMap response2 = (HashMap)results.get(0);
                if(response2.get("OptionVal") != null){
                    curOptionVal = Utils.checkInteger((String) response2.get("OptionVal"));
                }
            }
        }

        String jsonStringResults;
        String[] coloumnName;
        String where;
        String orderBy;
        String limit;
        ArrayList results;

        coloumnName = DbConfig.PromptTriggerConditionName;
        where = " Where PromptTriggerInformationID = "+promptTriggerInformationID;
        orderBy = "";
        limit = "";
        results = AppController.getsqliteDbInstance().selectColumns("PromptTriggerCondition", coloumnName, where, orderBy, limit);

        jsonStringResults = gson.toJson(results);
        PromptTriggerConditionItem[] promptTrCondArr = gson.fromJson(jsonStringResults, PromptTriggerConditionItem[].class);
        List<PromptTriggerConditionItem> promptTriggerCondition = Arrays.asList(promptTrCondArr);

        // Check each condition
        for(int j=0;j<promptTriggerCondition.size();j++){

            PromptTriggerConditionItem promptTrCond = promptTriggerCondition.get(j);
            // Check specific values
            if(promptTrCond.getTriggerCondition() == 1 && curOptionVal == promptTrCond.getValueFrom()){
                return true;
            }
            // Less than
            else if(promptTrCond.getTriggerCondition() == 2 && curOptionVal < promptTrCond.getValueFrom()){
                return true;
            }
            // Less than or equal to
            else if(promptTrCond.getTriggerCondition() == 3 && curOptionVal <= promptTrCond.getValueFrom()){
                return true;
            }
            // Greater than
            else if(promptTrCond.getTriggerCondition() == 4 && curOptionVal > promptTrCond.getValueFrom()){
                return true;
            }
            // Greater than or equal to
            else if(promptTrCond.getTriggerCondition() == 5 && curOptionVal >= promptTrCond.getValueFrom()){
                return true;
            }
            //between
            else if(promptTrCond.getTriggerCondition() == 6 && (curOptionVal >= promptTrCond.getValueFrom() && curOptionVal <= promptTrCond.getValueTo())){
                return true;
            }
        }
        return false;
    }

    //Set isValid=0 to all valid sessions scheduled up to afterTime
    public void makeSessionInvalidForSessionDefID(int sessionDefID, int afterTime){
        // Flags earlier entries for the session invalid instead of deleting them; rows already at
        // isValid 0 and rows later than afterTime are left unchanged.
        String[] coloumnName = {"isValid"};
        String[] values = {"0"};
        String where = " Where SessionDefID = "+sessionDefID+" and isValid = 1 and ScheduleTime <= "+afterTime;
        AppController.getsqliteDbInstance().updateRecordIntoTable("NISInfo",coloumnName, values, where);
    }

    // Reciever for Push For trigger
    public void onReceiveTriggerPushNotification(HashMap<String, Object> data){

        PushDataItem receivedPush = new PushDataItem();
        // Every value in data is cast to String, so the caller must supply each field as a String;
        // another type throws ClassCastException.
        receivedPush.setPushInformationID(Utils.checkInteger((String)data.get("PushInformationID")));
        receivedPush.setUserID(Utils.checkInteger((String)data.get("UserID")));
        receivedPush.setPakID(Utils.checkInteger((String)data.get("PakID")));
        receivedPush.setDownloadNo(Utils.checkInteger((String)data.get("DownloadNo")));
        receivedPush.setSessionDefID(Utils.checkInteger((String)data.get("SessionDefID")));
        receivedPush.setPromptID(Utils.checkInteger((String) data.get("PromptID")));
        receivedPush.setResponse((String) data.get("Response"));
        receivedPush.setResponseTime(Utils.checkInteger((String)data.get("ResponseTime")));
        receivedPush.setResponseTimeOffset(Utils.checkInteger((String)data.get("ResponseTimeOffset")));
        receivedPush.setIsPushReceived(1);

        // Pushes addressed to a different user ID than the stored user are dropped.
        if(Utils.getUserInfoItem(AppController.getInstance().getApplicationContext()).getUserID() != receivedPush.getUserID()){
            return;
        }

        String[] coloumnName = {"count(PushInformationID)"};
        String where = " Where PushInformationID = "+receivedPush.getPushInformationID()+" Limit 1";
        // A push whose PushInformationID is already stored in PushData is ignored, so a repeated
        // delivery does not schedule twice.
        long resCount = AppController.getsqliteDbInstance().getRowCount("PushData", coloumnName[0], where);

        if(resCount == 1){
            return;
        }

        // ReceiveTime and ReceiveTimeOffset are filled in there, not here.
        processTriggerPushNotificationData(receivedPush);
        return;
    }

    // If any pushData from server is available then process the same
    public void processPushDataFromServiceCall(JSONArray response){

        HashSet pushInformationIDArray = new HashSet();
        HashSet alreadyReceivedPushInfoIDArray = new HashSet();
        HashMap pushResponseDict = new HashMap();

        //decode json to get values etc
        if(response != null){
            String jsonStringResult = response.toString();
            PushDataItem[] pushDataArr = gson.fromJson(jsonStringResult, PushDataItem[].class);
            List<PushDataItem> pushData = Arrays.asList(pushDataArr);

            for(int i=0;i<pushData.size();i++){
                PushDataItem curPush = pushData.get(i);
                // Keyed by PushInformationID, so duplicates in the server array collapse and the
                // last item with a given ID is the one processed.
                pushResponseDict.put(curPush.getPushInformationID(), curPush);
                pushInformationIDArray.add(curPush.getPushInformationID());
            }
        }

        if(pushInformationIDArray.size() == 0){
            return;
        }

        // Get already stored values
        String[] coloumnName = {"PushInformationID"};
        // Only rows from the server (PushInformationID not 0) for the current user are compared.
        String where = " Where PushInformationID != 0 and UserID = "+Utils.getUserInfoItem(this.context).getUserID();
        String orderBy = "";
        String limit = "";
        ArrayList results = AppController.getsqliteDbInstance().selectColumns("PushData", coloumnName, where, orderBy, limit);

        // Collect already stored PushInformationIDs
        for(int i=0;i<results.size();i++){
            HashMap curResultDict = (HashMap)results.get(i);
            // Both sets hold Integer values, so removeAll below matches server IDs against stored
            // ones by value.
            alreadyReceivedPushInfoIDArray.add(Utils.checkInteger((String) curResultDict.get("PushInformationID")));
        }

        // Keep only the PushInformationIDs not yet stored
        pushInformationIDArray.removeAll(alreadyReceivedPushInfoIDArray);

        // schedule for these pushData
        for (Object i : pushInformationIDArray){
            PushDataItem curPUSh = (PushDataItem)pushResponseDict.get(i);
            processTriggerPushNotificationData(curPUSh);
        }

        return;
    }

    // Main function to process trigger
    public void processTriggerPushNotificationData(PushDataItem pushData){

        // Receive time is stamped here, so every entry path records when the push was handled
        // locally.
        pushData.setReceiveTime(Utils.getCurrentTimestamp());
        pushData.setReceiveTimeOffset(Utils.getGMTTime());

        // Check if this is for valid pak
        String[] cols = DbConfig.PakName;
        String where = " where PakID = " + pushData.getPakID();
        String orderBy = "";
        String limit = "";
        ArrayList pakC = AppController.getsqliteDbInstance().selectColumns("Pak", cols,where,orderBy,limit);

        String jsonStringResults = gson.toJson(pakC);
        PakItem[] pakArr = gson.fromJson(jsonStringResults, PakItem[].class);
        List<PakItem> pak = Arrays.asList(pakArr);

        // The push is dropped without being stored when its Pak is missing or its StartupComplete
        // is not 1.
        if(pakC.size() <= 0){
            return;
        }

        PakItem pakItem = pak.get(0);
        if(pakItem.getStartupComplete() != 1){
            return;
        }

        // Check if down load No is Provided
        if(pushData.getDownloadNo() == 0){
            // A DownloadNo of 0 means none was sent, so the Pak's current DownloadNo is used.
            pushData.setDownloadNo(pakItem.getDownloadNo());
        }

        // The row is stored before trigger matching so that its new PushID can travel with every
        // session scheduled from it; it is stored even when no trigger matches.
        int currentPushID = insertPushDataIntoDB(pushData);

        //Check Enabling Criteria - one Push Notification can enable multiple sessions
        ArrayList<HashMap<String, String>> sessionDefValuesToBeScheduled = checkTriggerInformationWithPromptID(pushData.getPromptID(), currentPushID, pushData.getResponse(), pushData.getResponseTime(), pushData.getResponseTimeOffset(), pakItem, pushData.getSessionDefID(), 1); // Mention triggerYokeType

        for(int i=0;i<sessionDefValuesToBeScheduled.size();i++){
            HashMap<String, String> curSession = sessionDefValuesToBeScheduled.get(i);
            // Matching sessions are queued and then written in one update before scheduling, so
            // scheduleTriggerNIS sees them already enabled.
            setSessionDefIDsForSessionEnable(Utils.checkInteger(curSession.get("SessionDefID")));
        }
        updateSessionEnableToDB();
        scheduleTriggerNIS(sessionDefValuesToBeScheduled);
    }

    //  Schedule Notification for Random Times Starting from mentioned time
    public int scheduleRandomNotificationWithStartTime(int startTime, int endTime, int spacing, int sessionCnt, int notifSessPerDay){

        // With a single session per day no spacing is applied
        if(notifSessPerDay == 1){
            spacing = 0;
        }

        // Calculate time between, shared among the remaining sessions
        int maxTime = (endTime - startTime - sessionCnt * spacing * 60);
        int divisibleBy = maxTime/sessionCnt;
        int onlyStart = startTime + spacing * 60;

        // Skipping the random part when divisibleBy is 0 avoids a modulo by zero; sessionCnt
        // itself must not be 0, which the random scheduler keeps true by passing at least 1.
        if (divisibleBy != 0) {
            onlyStart += Utils.arc4random(divisibleBy) % divisibleBy;
        }

        return onlyStart;
    }

    // Schedule Timed NIS with session after receiving a push
    public void scheduleTimedTriggerNISWithSession(SessionDefItem sess, int pakStartDate, int pakEndDate, int responseTime, int pakID, int userID, int downloadNo, boolean triggerOnResponse, int pushID, int promptID, boolean shouldNotifyForPast){

        // With no response time given, the latest stored ResponseTime for the session is used; if
        // there is none either, nothing is scheduled.
        if(responseTime == 0){
            responseTime = getMaxResponseTimeForCurrentGMTForSessionDefID(sess.getSessionDefID());
            if(responseTime == 0){
                return;
            }
        }

        // The notification manager returns the allowed window and whether the session has fired as
        // string values in a map.
        HashMap sessionWindow = AppController.getNotifManagerInstance().getSessionScheduleRange(sess, pakID, pakStartDate, pakEndDate, shouldNotifyForPast, responseTime);

        int startScheduleTime = Utils.checkInteger((String) sessionWindow.get("startScheduleTime"));
        int endScheduleTime = Utils.checkInteger((String) sessionWindow.get("endScheduleTime"));
        int IsSessionFired = Utils.checkInteger((String)sessionWindow.get("isSessionFired"));

        // If this is onetime NIS and already scheduled - do noting
        if(sess.getResetSession() == 0 && IsSessionFired > 0){
            return;
        }
        // If this is repeatable NIS or trigger based On Reset after spacing done else do nothing
        else if(sess.getResetSession() == 1 && triggerOnResponse == true){
            if(sess.getMinimumSpacingForResetSession() > 0 && checkAndUpdateValueOnResetForSession(sess, responseTime) == false){
                // Do Nothing
                return;
            }
            int currentTime = Utils.getCurrentTimestamp();
            makeSessionInvalidForSessionDefID(sess.getSessionDefID(), currentTime);

            // Remove all reminders for notification
            deleteAllNISAndRemindersForSessionDefID(sess.getSessionDefID(), currentTime);
        }


        // Any NotifSchedType other than "fixed" or "random" schedules nothing; the clearing above
        // may already have happened by then.
        if(sess.getNotifSchedType().equals("fixed")){
            scheduleTriggerTimedFixedNISWithResponseTime(responseTime, startScheduleTime, endScheduleTime, pakID, userID, downloadNo, sess, pushID, promptID, shouldNotifyForPast);
        }else if(sess.getNotifSchedType().equals("random")){
            scheduleTriggerTimedRandomNISWithResponseTime(responseTime, startScheduleTime, endScheduleTime, pakID, userID, downloadNo, sess, pushID, promptID, shouldNotifyForPast);
        }
        return;
    }

    // Schedule Trigger based NIS with session after receiving a push
    public void scheduleTriggerInitiatedNISWithSession(SessionDefItem sess, int pakID, boolean triggerOnResponse, int pushID, int promptID, int receiveTime){

        // get Pak details
        String[] cols = DbConfig.PakName;
        String where = " Where PakID = "+pakID;
        // The Pak row must exist; get(0) on an empty list throws.
        ArrayList responseArray = AppController.getsqliteDbInstance().selectColumns("Pak", cols,where,"","");

        String jsonStringResults = gson.toJson(responseArray);
        PakItem[] pakArr = gson.fromJson(jsonStringResults, PakItem[].class);
        List<PakItem> pakLst = Arrays.asList(pakArr);
        PakItem pak = pakLst.get(0);

        // Each branch either returns early or clears the old schedule; only "sameAsPak" and
        // "limitOnDay" fall through to the final scheduleNISForSessionDef call, while
        // "limitOnRange" schedules on its own, and any other life type does nothing.
        if (sess.getSessLifeType().equals("sameAsPak")) {

            boolean isNISScheduled = isNISScheduledForSessionDefID(sess.getSessionDefID());

            // If this is one time NIS then keep the assigned as pak value (pak endDate)
            if (sess.getResetSession() == 0) {
                // A one-time session with any NISInfo row, even an invalid one, is not scheduled
                // again.
                if (isNISScheduled) {
                    return;
                }
            } else if (sess.getResetSession() == 1 && triggerOnResponse == true) {

                // With minimum spacing possibility
                if (sess.getMinimumSpacingForResetSession() == 0 || checkAndUpdateValueOnResetForSession(sess, receiveTime)) {

                    if (isNISScheduled) {
                        int currentTime = Utils.getCurrentTimestamp();
                        makeSessionInvalidForSessionDefID(sess.getSessionDefID(), currentTime);

                        // Remove all reminders for notification
                        deleteAllNISAndRemindersForSessionDefID(sess.getSessionDefID(), currentTime);
                    }
                } else {
                    return;
                }
            } else {
                return;
            }

        }else if (sess.getSessLifeType().equals("limitOnDay")) {

            boolean isNISScheduled = isNISScheduledForSessionDefID(sess.getSessionDefID());
            // If this is one time NIS then keep the assigned as pak value (pak endDate)
            if (sess.getResetSession() == 0) {

                if (isNISScheduled) {
                    return;
                } else{
                    // A one-time "limitOnDay" session gets its StartDate and EndDate counted from
                    // the trigger day before its first schedule.
                    updateSessionDateForTriggerTypeLimitOnDays(sess, receiveTime);
                }
            } else if (sess.getResetSession() == 1 && triggerOnResponse == true) {

                // With minimum spacing possibility
                if (sess.getMinimumSpacingForResetSession() == 0 || checkAndUpdateValueOnResetForSession(sess, receiveTime)) {

                    // Dates are recomputed on each accepted reset, before the old entries are
                    // cleared.
                    updateSessionDateForTriggerTypeLimitOnDays(sess, receiveTime);

                    if (isNISScheduled) {
                        int currentTime = Utils.getCurrentTimestamp();
                        makeSessionInvalidForSessionDefID(sess.getSessionDefID(), currentTime);

                        // Remove all reminders for notification
                        deleteAllNISAndRemindersForSessionDefID(sess.getSessionDefID(), currentTime);
                    }
                } else {
                    return;
                }
            } else {
                return;
            }

        }else if (sess.getSessLifeType().equals("limitOnRange")) {

            // Unlike the other life types, a reset here does not depend on triggerOnResponse.
            if (sess.getResetSession() == 1) {

                // With minimum spacing possibility
                if (sess.getMinimumSpacingForResetSession() == 0 || checkAndUpdateValueOnResetForSession(sess, receiveTime)) {

                    // A reset starts the instance count again at 0 in both the object and
                    // SessionDef, so the range scheduler below counts from zero.
                    sess.setCompletedInstance(0);
                    String[] colName = {"CompletedInstance"};
                    String[] vals = {""+sess.getCompletedInstance()};
                    String wh = " Where SessionDefID = "+sess.getSessionDefID();
                    AppController.getsqliteDbInstance().updateRecordIntoTable("SessionDef", colName, vals, wh);

                } else {
                    return;
                }

            } else if (sess.getResetSession() == 0) {

                // A one-time range session stops once CompletedInstance reaches SchedRangeFrom.
                if (sess.getCompletedInstance() >= sess.getSchedRangeFrom()) {
                    return;
                }
            } else{
                return;
            }
            AppController.getNotifManagerInstance().scheduleLimitToRangOfResponseNISForSessionDef(sess, pak, sess.getCompletedInstance(), pushID, promptID, true, receiveTime);
            return;
        } else {
            return;
        }

        // Finally schedule
        AppController.getNotifManagerInstance().scheduleNISForSessionDef(sess, pak, pushID, promptID, true, receiveTime);
        return;
    }

    // Schedule a NIS for received push
    public void scheduleTriggerNIS(ArrayList<HashMap<String, String>> sessionDefIDS){

        if(sessionDefIDS == null){
            return;
        }

        final int currentTime = Utils.getGMTTime();

        for(int i=0;i<sessionDefIDS.size();i++){

            HashMap<String, String> sessionObj = sessionDefIDS.get(i);

            int pakID = Utils.checkInteger(sessionObj.get("PakID"));
            int userID = Utils.checkInteger(sessionObj.get("UserID"));
            int sessionDefID = Utils.checkInteger(sessionObj.get("SessionDefID"));
            int promptID = Utils.checkInteger(sessionObj.get("PromptID"));
            int pushID = Utils.checkInteger(sessionObj.get("PushID"));
            int responseTime = Utils.checkInteger(sessionObj.get("ResponseTime"));
            int responseTimeOffset = Utils.checkInteger(sessionObj.get("ResponseTimeOffset"));

            String[] cols = DbConfig.SessionDefName;
            String where = " Where SessionDefID = "+ sessionDefID;
            // SessionDef must contain the ID; get(0) on an empty result throws.
            ArrayList responseArray = AppController.getsqliteDbInstance().selectColumns("SessionDef", cols,where,"","");

            String jsonStringResults = gson.toJson(responseArray);
            SessionDefItem[] sessionArr = gson.fromJson(jsonStringResults, SessionDefItem[].class);
            List<SessionDefItem> sessLi = Arrays.asList(sessionArr);

            SessionDefItem sess = sessLi.get(0);

            // Trigger type 2 goes to the trigger-initiated scheduler with the response time as the
            // receive time; type 1 goes to the timed scheduler with the Pak dates from the map;
            // any other type is skipped.
            if (sess.getTriggerType() == 2) {
                scheduleTriggerInitiatedNISWithSession(sess, pakID, true, pushID, promptID, responseTime); // Should be true for trigger based
            }else if (sess.getTriggerType() == 1) {
                int endDate = Utils.checkInteger(sessionObj.get("PakEndDate"));
                int pakStartDate = Utils.checkInteger(sessionObj.get("PakStartDate"));
                int downloadNo = Utils.checkInteger(sessionObj.get("DownloadNo"));
                scheduleTimedTriggerNISWithSession(sess, pakStartDate, endDate, responseTime, pakID, userID,  downloadNo, true, pushID, promptID, true);
            }

        }

        // Runs once after all sessions in the list are handled, so entries stored for past times
        // and prepared NISInfo data from every session are processed together.
        AppController.getNotifManagerInstance().processPastNIS();
        AppController.getNotifManagerInstance().insertRemainingDataAndSchedule();
    }

    //Schedule Timed Fixed Notification
    public void scheduleTriggerTimedFixedNISWithResponseTime(int responseTimeGMT, int startScheduleTime, int endScheduleTime, int pakID, int userID, int downloadNo, SessionDefItem sess, int pushID, int promptID, boolean shouldNotifyForPast){

        int currentTime = Utils.getCurrentTimestamp();

        // get Range
        ArrayList response = AppController.getsqliteDbInstance().selectColumns("TriggerTimedNISScheduleFixed", DbConfig.TriggerTimedNISScheduleFixedName, " Where SessionDefID = "+sess.getSessionDefID(),"","");

        String jsonStringResults = gson.toJson(response);
        TriggerTimedNISScheduleFixedItem[] tNISSchArr = gson.fromJson(jsonStringResults, TriggerTimedNISScheduleFixedItem[].class);
        List<TriggerTimedNISScheduleFixedItem> triggerTimedNISSchedFixedItems = Arrays.asList(tNISSchArr);

        for(int i=0;i<triggerTimedNISSchedFixedItems.size();i++) {

            TriggerTimedNISScheduleFixedItem triggerTimedNISScheduleFixedItem = triggerTimedNISSchedFixedItems.get(i);

            // Next time of fire
            int onlyStart = triggerTimedNISScheduleFixedItem.getScheduleTime() + responseTimeGMT;

            //If past logics is allowed change the startTIme
            if (shouldNotifyForPast && onlyStart < startScheduleTime) {
                startScheduleTime = onlyStart;
            }

            if (onlyStart >= startScheduleTime && onlyStart <= endScheduleTime) {
                // Times inside the window still in the future are prepared as NISInfo; past ones
                // are stored for late processing only when shouldNotifyForPast is set, and
                // otherwise dropped.
                if (onlyStart > currentTime){

                    int schedTimeOffset = Utils.getTimeOffset(onlyStart);
                    int schedTimeDSTOffset = Utils.getTimeDSTOffsetInSec(onlyStart);

                    AppController.getNotifManagerInstance().prepareNISInfoDataWithPakID(pakID, userID, sess.getSessionDefID(), onlyStart, downloadNo,
                            triggerTimedNISScheduleFixedItem.getTotalReminder(), triggerTimedNISScheduleFixedItem.getReminderSpacing(), endScheduleTime, pushID, promptID, false, "", schedTimeOffset, schedTimeDSTOffset);
                }else if(shouldNotifyForPast){
                    AppController.getNotifManagerInstance().storePastNISForLateProcessingWithPakID(pakID, userID, sess.getSessionDefID(), onlyStart, downloadNo,
                            triggerTimedNISScheduleFixedItem.getTotalReminder(), triggerTimedNISScheduleFixedItem.getReminderSpacing(), endScheduleTime, pushID, promptID);
                }
            }
        }
    }

    // Schedule Timed Random Notification
    public void scheduleTriggerTimedRandomNISWithResponseTime(int responseTimeGMT, int startScheduleTime, int endScheduleTime, int pakID, int userID, int downloadNo, SessionDefItem sess, int pushID, int promptID, boolean shouldNotifyForPast){

        int currentTime = Utils.getCurrentTimestamp();

        // get Range
        ArrayList response = AppController.getsqliteDbInstance().selectColumns("TriggerTimedNISScheduleRandom", DbConfig.TriggerTimedNISScheduleRandomName, " Where SessionDefID = "+sess.getSessionDefID(),"","");

        String jsonStringResults = gson.toJson(response);
        TriggerTimedNISScheduleRandomItem[] randomNISSchedFixedItemsArr = gson.fromJson(jsonStringResults, TriggerTimedNISScheduleRandomItem[].class);
        List<TriggerTimedNISScheduleRandomItem> triggerTimedNISSchedRandomItems = Arrays.asList(randomNISSchedFixedItemsArr);

        for(int i=0;i<triggerTimedNISSchedRandomItems.size();i++) {

            TriggerTimedNISScheduleRandomItem triggerTimedNISScheduleRandomItem = triggerTimedNISSchedRandomItems.get(i);

            // Each random row gives a start and end offset from the response time; the window
            // actually used is the overlap of that range with the session window.
            int startDateTime = triggerTimedNISScheduleRandomItem.getScheduleStartTime() + responseTimeGMT;
            int endDateTime = triggerTimedNISScheduleRandomItem.getScheduleEndTime() + responseTimeGMT;

            int localStartScheduleTime = startDateTime > startScheduleTime ? startDateTime : startScheduleTime;
            int localEndScheduleTime = endDateTime < endScheduleTime ? endDateTime : endScheduleTime;

            // startDateTime is overwritten each pass, so each later session is placed after the
            // one before. With three per day the session counts passed are 3, 2, 1, and the time
            // left is shared among the sessions still to place.
            for(int j=0;j<triggerTimedNISScheduleRandomItem.getNotifSessPerDay();j++){

                // The row's own end, not the clamped localEndScheduleTime, bounds the random pick;
                // times beyond the session window are dropped by the check below.
                startDateTime = scheduleRandomNotificationWithStartTime(startDateTime, endDateTime, triggerTimedNISScheduleRandomItem.getNotifRandSpacing(), triggerTimedNISScheduleRandomItem.getNotifSessPerDay()-j, triggerTimedNISScheduleRandomItem.getNotifSessPerDay());

                //If past logics is allowed change the startTIme
                if (shouldNotifyForPast && startDateTime < localStartScheduleTime) {
                    localStartScheduleTime = startDateTime;
                }

                // As in the fixed case, future times are prepared and past ones stored only when
                // past notification is allowed, and the clamped end is passed as the end time.
                if (startDateTime >= localStartScheduleTime && startDateTime <= localEndScheduleTime) {

                    if (startDateTime > currentTime){

                        int schedTimeOffset = Utils.getTimeOffset(startDateTime);
                        int schedTimeDSTOffset = Utils.getTimeDSTOffsetInSec(startDateTime);

                        AppController.getNotifManagerInstance().prepareNISInfoDataWithPakID(pakID, userID, sess.getSessionDefID(), startDateTime, downloadNo,
                                triggerTimedNISScheduleRandomItem.getTotalReminder(), triggerTimedNISScheduleRandomItem.getReminderSpacing(), localEndScheduleTime, pushID, promptID, false, "", schedTimeOffset, schedTimeDSTOffset);
                    }else if(shouldNotifyForPast){
                        AppController.getNotifManagerInstance().storePastNISForLateProcessingWithPakID(pakID, userID, sess.getSessionDefID(), startDateTime, downloadNo,
                                triggerTimedNISScheduleRandomItem.getTotalReminder(), triggerTimedNISScheduleRandomItem.getReminderSpacing(), localEndScheduleTime, pushID, promptID);
                    }
                }
            }
        }
    }

    public void sendPushInfoConfirmationToServer(){
        // Passes confirmation sending to the push confirm service, which sends its data
        // asynchronously.
        AppController.getPushConfirmServiceInstance().sendPushInfoDataAsynchronously();
    }

    public void setSessionDefIDsForSessionEnable(int sessionDefID){
        // The set removes duplicates, so a session triggered several times is written once.
        this.sessionDefIDsSet.add(sessionDefID);
    }

    public void updateSessionDateForTriggerTypeLimitOnDays(SessionDefItem session, int triggerDate){

        //set triggerDate start as 12:00 AM
        int todaysMidnight = Utils.getTimeStampFromDate(Utils.getMidNightForDate(triggerDate));

        // Days are counted from the trigger day's midnight in 86400 steps. Example: SchedRangeFrom
        // 1 starts at midnight M; SchedRangeTo 2 ends at M - 1 + 172800, the last second of the
        // second day.
        int startDate = (todaysMidnight) + (session.getSchedRangeFrom()-1) * 86400;
        int endDate = 0;

        // A SchedRangeTo of 0 or less leaves EndDate as 0.
        if(session.getSchedRangeTo() > 0){
            endDate = (todaysMidnight-1) + session.getSchedRangeTo() * 86400;
        }

        String[] cols = {"StartDate", "EndDate"};
        String[] vals = {String.valueOf(startDate), String.valueOf(endDate)};
        String wh = " Where SessionDefID = "+session.getSessionDefID();
        AppController.getsqliteDbInstance().updateRecordIntoTable("SessionDef", cols, vals, wh);
    }


    public void updateSessionEnableToDB(){

        if(sessionDefIDsSet.size() > 0){
            // Joins the queued IDs into an IN list, e.g. {3, 7} becomes "3, 7".
            String sessionDefIDsString = TextUtils.join(", ", sessionDefIDsSet);
            String[] coloumnName = {"IsSessionEnable"};
            String[] values = {"1"};
            // Only sessions still disabled are touched, so running it again for the same IDs
            // changes no rows.
            String where = " Where IsSessionEnable = 0 and SessionDefID IN ("+sessionDefIDsString+")";
            AppController.getsqliteDbInstance().updateRecordIntoTable("SessionDef",coloumnName, values, where);
            // Clearing after the write keeps IDs from being applied twice; an empty set skips the
            // update entirely.
            sessionDefIDsSet.clear();
        }
    }


}
